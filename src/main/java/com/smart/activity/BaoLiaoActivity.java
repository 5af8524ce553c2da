/*
 * A posting screen where a signed-in user sends a text message, optionally with one photo or one
 * video. The choose dialog starts a camera or gallery activity, and onActivityResult turns the
 * returned Uri into a file path kept in mUploadFile before previewing it with ShowPic or
 * ShowVideo. CompleteBaoliao checks the network, the login and the content, then posts a multipart
 * form whose byte progress drives mProgressBar. The request is tagged with this activity, so
 * StopUpload can cancel it, and every callback ends in uploadFinish, which clears the form. The
 * play button's visibility is shared state that marks the selection as a video.
 */
package com.smart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.smart.common.OkHttpClientManager;
import com.smart.common.SmartApplication;
import com.smart.dialog.ShootOffChooseDialog;
import com.smart.helpers.ToastHelper;
import com.smart.jiangyou.R;
import com.smart.model.UploadResult;
import com.smart.user.UserLoginActivity;
import com.smart.utils.ConnectionUtil;
import com.smart.utils.DeviceUtil;
import com.smart.utils.FileUtil;
import com.smart.utils.ImageUtil;
import com.smart.utils.StringUtil;
import com.squareup.okhttp.Request;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BaoLiaoActivity extends BaseActivity implements View.OnClickListener{
	
	/* 拍照申请的结果 */
	public static final int PIC_CAMERA_RESULT = 1;
    /* 选择图片申请的结果 */
    public static final int PIC_SELECT_RESULT = 2;
    /* 摄像申请的结果 */
    public static final int VIDEO_CAMERA_RESULT = 3;
    /* 视频选择申请的结果 */
    public static final int VIDEO_SELECT_REUSLT = 4;	
    
    private String pic_cache_path = ImageLoader.getInstance().getDiscCache().getDirectory().getAbsolutePath();
    
    private EditText mUserInput = null;    
    private ProgressBar mProgressBar = null;
    private FrameLayout mShowContent = null;
    private ImageView mPlayBtn = null;
    private ShootOffChooseDialog chooseDialog;
    /**
     * Absolute path of the selected photo or video, or "" when none is selected; isHaveContent and
     * the upload's file argument both test it for emptiness.
     */
    private String mUploadFile = "";
    /**
     * Sent as the "lmid" form field; it comes from the "send_int" extra and falls back to 1 when
     * that extra is absent.
     */
    private int lmid;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        // getExtras() is dereferenced directly, so the launching intent must carry an extras
        // bundle.
        lmid = this.getIntent().getExtras().getInt("send_int", 1);
        setContentView(R.layout.activity_baoliao); 
        initView();    
    }
    
    private void initView() {
    	findViewById(R.id.back).setOnClickListener(this);
    	((TextView) findViewById(com.jal.umshare.R.id.title)).setText("上传");
        mUserInput = (EditText)findViewById(R.id.user_input);
        mProgressBar = (ProgressBar)findViewById(R.id.upload_progress);
        mShowContent = (FrameLayout) findViewById(R.id.baoliao_content);
        mShowContent.setOnLongClickListener(new MyOnLongClickListener());
        mPlayBtn = (ImageView) findViewById(R.id.baoliao_play_btn);
        findViewById(R.id.text_input).setOnClickListener(this);
        findViewById(R.id.upload_input).setOnClickListener(this);
        findViewById(R.id.choose_input).setOnClickListener(this);
        chooseDialog = new ShootOffChooseDialog(this, R.style.dialog);
        chooseDialog.setOnDialogOnClickListener(new ShootOffChooseDialog.OnDialogOnClickListenr() {
			@Override
			public void onDialogOnClick(int index) {
				// Dialog index 1 takes a photo, 2 picks an image, 3 records a video and 4 picks a
				// video; each uses its own request code so onActivityResult can tell the results
				// apart.
				switch (index) {
				case 1:
					OpenCamera(MediaStore.ACTION_IMAGE_CAPTURE,PIC_CAMERA_RESULT);
					break;
				case 2:
					Intent albumintent = new Intent(Intent.ACTION_PICK);
					albumintent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(albumintent, PIC_SELECT_RESULT);
					break;
				case 3:
					OpenCamera(MediaStore.ACTION_VIDEO_CAPTURE,VIDEO_CAMERA_RESULT);
					break;
				case 4:
					Intent videointent = new Intent(Intent.ACTION_PICK,null);
					videointent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,"video/*");
					Intent wrapperIntent=  Intent.createChooser(videointent, null);
					startActivityForResult(wrapperIntent, VIDEO_SELECT_REUSLT);
					break;

				default:
					break;
				}
			}
		});
    }

    @Override
    public void onClick(View v) {
    	switch(v.getId()){
	    	case R.id.text_input:
	    		// Makes the input focusable and toggles the soft keyboard, so a second tap hides
	    		// it again.
	    		mUserInput.setFocusable(true);
	    		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);		    		
	    		break;
	    	case R.id.upload_input:
	    		CompleteBaoliao();
	    		break;
	    	case R.id.choose_input:
	    		if(!chooseDialog.isShowing()){
	    			chooseDialog.show();
	    		}
	    		break;
	    	case R.id.back:
	    		finish();
	    		break;
    	}
    }
    
    /**
     * Returns false while an upload is running (progress strictly between 0 and 100) and shows a
     * dialog instead; confirming that dialog only cancels the upload and leaves the screen open.
     * For example, progress 45 asks and returns false, while progress 0 cancels any tagged
     * requests and returns true.
     */
    public boolean Back(){    	
    	if(mProgressBar!=null){
    		if(mProgressBar.getProgress()>0 && mProgressBar.getProgress()<100){
    			new AlertDialog.Builder(this).setTitle("提示").setMessage("正在上传是否退出？")
    				.setPositiveButton("退出", new DialogInterface.OnClickListener(){
     			  		public void onClick(DialogInterface dialog, int which){
     			  			StopUpload();		    			  			
     			       	}
    				})	
    				.setNegativeButton("取消", null).show();				    			
    			return false;
    		}
    	}
    	StopUpload();
    	return true;
    }
    
    
    @Override
    public void onBackPressed() {
    	// The default back handling runs only when Back allows it.
    	if (Back()) {
    		super.onBackPressed();
    	}
    }

    private void StopUpload(){ 
        // Cancels every request tagged with this activity, which is the tag CompleteBaoliao passes
        // to postAsyn.
        OkHttpClientManager.cancelTag(this);
    }
    
    private void ResetLayout(){
    	mUserInput.setText("");
    	mUploadFile = "";
    	mShowContent.removeAllViews();
    	mPlayBtn.setVisibility(View.GONE);
    	StopUpload();
    }
    
    /**
     * Checks run in order: network, then login (opening the login screen if no user is signed in),
     * then content; any failure shows a toast and sends nothing.
     */
    private void CompleteBaoliao(){
    	if(!ConnectionUtil.isNetworkAvailable(this)) {
    		Toast.makeText(this,"没有网络，请开启Wifi或者3G",Toast.LENGTH_SHORT).show();
    		return;
    	}
    	if(SmartApplication.getInstance().getCurrentUser()==null){
   			Toast.makeText(this,"登录后才能上传",Toast.LENGTH_SHORT).show();
   			Intent intent = new Intent(this, UserLoginActivity.class);
   			intent.putExtra("send_boolean", false);
   			startActivity(intent);
   			return;
   		}
    	if(!isHaveContent()){
    		Toast.makeText(this,"请输入文字或者选择一个文件",Toast.LENGTH_SHORT).show();
    		return;
    	}	    	
    	OkHttpClientManager.ProgressRequestListener mProgressRequestListener = new OkHttpClientManager.ProgressRequestListener() {
            @Override
            public void onRequestProgress(long bytesWritten, long contentLength, boolean done) {
            	// Multiplies before dividing in long arithmetic, so 512 of 2048 bytes gives
            	// 51200/2048 = 25 instead of truncating to 0.
            	mProgressBar.setProgress((int)(100*bytesWritten/contentLength));
            }
        };
    	
        OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[4];
        params[0] = new OkHttpClientManager.Param("uid", SmartApplication.getInstance().getCurrentUser().getId()+ "");
        params[1] = new OkHttpClientManager.Param("message", mUserInput.getText().toString().trim());
        // ShowVideo makes the play button visible and ShowPic hides it, so a text-only post is
        // sent with type "image".
        params[2] = new OkHttpClientManager.Param("type", mPlayBtn.getVisibility() == View.VISIBLE ? "vod" : "image");
        params[3] = new OkHttpClientManager.Param("lmid", this.lmid + "");
                
        // Passes null for the files when no path is selected, and a one-element array under field
        // "onefile" otherwise.
        OkHttpClientManager.getUploadDelegate().postAsyn("http://www.upload-server.example/do/myapi/upload.php", 
        		new String[]{"onefile"}, 
        		StringUtil.isEmpty(mUploadFile) ? null : new File[]{new File(mUploadFile)},
        		params, new OkHttpClientManager.ResultCallback<UploadResult>() {

					@Override
					public void onError(Request request, Exception e) {
						ToastHelper.showToastShort(R.string.netword_error);
	    				uploadFinish();
					}

					@Override
					public void onResponse(UploadResult response) {
						// uploadFinish runs before the result is inspected, so the form is cleared
						// on success and on failure alike.
						uploadFinish();
						if (response != null) {
	    					if (response.isOK()) {  
	    						// On success, the signed-in user's icon is replaced with the icon
	    						// returned by the server.
	    						SmartApplication.getInstance().getCurrentUser().setIcon(response.getIcon());
	    						ToastHelper.showToastShort("上传成功");
							} else {
		    					ToastHelper.showToastShort("上传失败:" + response.getErrMessage());
							}
						} else {
    						ToastHelper.showToastShort("上传失败");
						}
					}
				},this, mProgressRequestListener);
    
    }
    
    private boolean isHaveContent(){
    	String strText = mUserInput.getText().toString().trim();
    	// Whitespace-only text counts as empty because it is trimmed first.
    	if( strText.length() != 0 || mUploadFile.length() != 0){  
    		return true;
    	}else{
    		return false;
    	}
    }
    
       
    /**
     * Starts the given action with no output extras, so the result is read from the returned
     * intent's data Uri or its extras.
     */
    private void OpenCamera(String strType,int nResultCode){
    	Intent intent = new Intent();
        intent.setAction(strType);
    	startActivityForResult(intent, nResultCode);
    }
    
    /**
     * Reads the DATA column of the first row, or "" when there is no row, column or value;
     * managedQuery leaves the cursor to the activity to manage.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = managedQuery(contentUri, null, null, null, null);  
        if (!cursor.moveToFirst()) {
            return "";
        }
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        return column_index < 0 || cursor.isNull(column_index) ? "" : cursor.getString(column_index);  
    }
    
    private void ShowPic(){
    	// Hides the play button first, so the upload type becomes "image" even if a video was
    	// selected before.
    	mPlayBtn.setVisibility(View.GONE);
    	Bitmap bt = BitmapFactory.decodeFile(mUploadFile);
    	// A file that cannot be decoded as a bitmap clears the selection and the preview.
    	if (bt == null) {
    		// Nothing to show, so nothing is kept to upload.
    		mUploadFile = "";
    		mShowContent.removeAllViews();
    		Toast.makeText(this, "出错啦", Toast.LENGTH_LONG).show();
    		return;
    	}
		ImageView im = new ImageView(this);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    	// Shrinks the bitmap when it is taller than half the screen or wider than the screen: on a
    	// 1080x1920 screen, a 2000x1500 image exceeds 960 in height and is zoomed toward 1080x960.
    	if(bt.getHeight() > (DeviceUtil.getScreenHeight(getApplicationContext())/2) ||
    			bt.getWidth() > DeviceUtil.getScreenWidth(getApplicationContext())){
    		bt = ImageUtil.zoomDrawable(getApplicationContext(),bt,DeviceUtil.getScreenWidth(getApplicationContext()), DeviceUtil.getScreenHeight(getApplicationContext())/2);
    	}
    	im.setImageBitmap(bt);
    	im.setScaleType(ImageView.ScaleType.FIT_CENTER);  
    	mShowContent.removeAllViews();
    	mShowContent.addView(im, layout);
    }
    
    private void ShowVideo(){
    	// A visible play button is what makes CompleteBaoliao send type "vod".
    	mPlayBtn.setVisibility(View.VISIBLE);
    	Bitmap bt = ThumbnailUtils.createVideoThumbnail(mUploadFile,MediaStore.Video.Thumbnails.MINI_KIND);
    	ImageView im = new ImageView(getApplicationContext());
    	LinearLayout.LayoutParams imlayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    	im.setImageBitmap(bt);
    	im.setScaleType(ImageView.ScaleType.FIT_CENTER);  
    	mShowContent.removeAllViews();
    	mShowContent.addView(im, imlayout);
    	
    	// The listener reads mUploadFile when it is tapped, not when it is set, so it opens
    	// whichever path is current.
    	mPlayBtn.setOnClickListener(new View.OnClickListener(){ 
			@Override
			public void onClick(View v) {
                // The stored path is handed to any viewer as a file URI of type video/mp4.
                Uri uri = Uri.fromFile(new File(mUploadFile));  
                Intent intent = new Intent(Intent.ACTION_VIEW);  
                intent.setDataAndType(uri, "video/mp4");  
                startActivity(intent);  
			}
    	});
    }
     
    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // 如果相机或者相册 或者视频 成功
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PIC_CAMERA_RESULT://相机
                        Uri uri = data.getData();
                        // Some camera apps return no Uri, only a bitmap under the "data" extra;
                        // that bitmap is inserted into the MediaStore and its new entry is
                        // resolved to a path.
                        if (uri == null) {
                                //use bundle to get data
                        	Bundle bundle = data.getExtras();
                                if (bundle == null) {
                                	Toast.makeText(this, "出错啦", Toast.LENGTH_LONG).show();
                                	return;
                                }
                                Bitmap photo = (Bitmap) bundle.get("data"); //get bitmap
                               
                                uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), photo, null,null));
                                mUploadFile = getRealPathFromURI(uri);
                        } else {
                        	mUploadFile = getRealPathFromURI(uri);
                        }
                        // The preview is shown only when a path was resolved; an empty path leaves
                        // the preview unchanged.
                        if(!StringUtil.isEmpty(mUploadFile)){
                        	ShowPic();
                        }
                 break;
                case PIC_SELECT_RESULT://相册
                		uri = data.getData();       
                		// A file Uri already holds the path; other schemes are resolved through
                		// the MediaStore DATA column.
                		if(uri.getScheme().equals("file")){
                			mUploadFile = uri.getPath();
                		}else{
                			mUploadFile =getRealPathFromURI(uri);
                		}
                		ShowPic();
                break;
                case VIDEO_CAMERA_RESULT://摄像
                	uri = data.getData();
                	mUploadFile = getRealPathFromURI(uri);
                	ShowVideo();
                break;
                case VIDEO_SELECT_REUSLT:
                	uri = data.getData();
                	// If querying the content Uri throws, the Uri's own path is used instead.
                	try{
                		mUploadFile =getRealPathFromURI(uri);
                	}catch(Exception e){
                		mUploadFile =uri.getPath();
                	}
                	ShowVideo();
                break;
            }
        }
    }
    
	/**
	 * Writes the bitmap as a JPEG at quality 100, overwriting any existing file; returns true only
	 * if no exception occurred, and prints the stack trace otherwise.
	 */
	private boolean saveImage(Bitmap photo,String path){
    	boolean isSuccess = false;
    	try {  
    		if(!FileUtil.fileIsExists(path)){
    			new File(path).mkdirs();
    		}
            File file = new File(path);    
            BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(file, false));
            photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);   
            bos.flush();    
            bos.close();  
            isSuccess = true;
        } catch (Exception e) {    
            e.printStackTrace();    
        } 
    	return isSuccess;
    }
	
	private void uploadFinish() {
		// Setting progress back to 0 makes Back treat the upload as no longer running.
		mProgressBar.setProgress(0);
		ResetLayout();
	}
	
	/**
	 * A long press on the preview asks for confirmation and then clears the selected file and the
	 * preview but keeps the typed text; it returns true in every case, so it always consumes the
	 * long click.
	 */
	private class MyOnLongClickListener implements View.OnLongClickListener{
		public boolean onLongClick(View v) {
			if(isHaveContent()){
				new AlertDialog.Builder(BaoLiaoActivity.this).setTitle("提示").setMessage("确定删除？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPlayBtn.setVisibility(View.GONE);
						mShowContent.removeAllViews();
						mUploadFile = "";
					}
				})	
				.setNegativeButton("取消", null).show();
			}
			return true;
		}
    }
}
