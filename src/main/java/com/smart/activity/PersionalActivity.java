/*
 * Shows and edits the logged-in user's profile. On create it fills a list with fixed field labels,
 * loads the avatar and fetches the profile from the server; only after that fetch succeeds do list
 * taps and the avatar open edit dialogs. Each edit stages its new value in mUserTemp and posts it
 * through executeUpdate; when the server returns status 1, updateOk copies the value into the
 * shared current user held by SmartApplication and into the row's text. Avatar changes run a
 * pick-or-capture, crop, then upload chain driven by onActivityResult around the shared mFileTemp
 * file.
 */
package com.smart.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.smart.adapter.PersionalListAdapter;
import com.smart.common.OkHttpClientManager;
import com.smart.common.SmartApplication;
import com.smart.dialog.ChooseDialog;
import com.smart.dialog.InputDialog;
import com.smart.dialog.UpdatePassword_dialog;
import com.smart.helpers.PreferencesHelper;
import com.smart.helpers.ToastHelper;
import com.smart.jiangyou.R;
import com.smart.model.BaseResult;
import com.smart.model.UploadResult;
import com.smart.model.User;
import com.smart.model.UserResult;
import com.smart.user.UserLoginActivity;
import com.smart.utils.ImageUtil;
import com.smart.utils.StringUtil;
import com.squareup.okhttp.Request;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 个人信息 界面
 */
public class PersionalActivity extends BaseActivity implements View.OnClickListener{
	 /**
	  * Code passed to updateOk after a successful avatar upload; it sits above the row codes 1 to
	  * 5, so it cannot clash with them.
	  */
	 private static final int         MSG_WAHT_HEADIAMGE         = 6;
	/**
	 * Row labels; each label's index equals the MSG_WHAT_* code handled for that row in
	 * onItemClick, so the order matters. Position 0 has no case, so tapping it does nothing.
	 */
	private static final List<String> mListStr                   = Arrays.asList(new String[] { "用户名", "昵称", "性别", "密码", "邮箱" });
	/**
	 * Request codes passed to startActivityForResult and told apart in onActivityResult.
	 */
	public static final int REQUEST_CODE_GALLERY      = 0x1;                 // 从相册
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;                 // 相机拍摄
	public static final int REQUEST_CODE_CROP_IMAGE   = 0x3;                 // 裁剪图片
	/**
	 * The photo picked from the gallery or taken with the camera is kept in this file until
	 * cropping and upload.
	 */
	public static final String          TEMP_PHOTO_FILE_NAME       = "temp_headimage.jpg";        // 临时图片保存

	/**
	 * Mutable copy of the labels, so getDataOk can append a sixth row and updateOk can remove it
	 * again.
	 */
	private List<String> mListData = new ArrayList<String>();
	private ListView mListView;
	private PersionalListAdapter mAdapter;
    /**
     * Set only by getDataOk; every edit path checks it first.
     */
    private boolean isOk=false;//数据请求成功?
    private ImageView mBack,mHeadImageView;
	/**
	 * These codes serve both as list positions and as the paramType that executeUpdate hands to
	 * updateOk.
	 */
	private static final int         MSG_WHAT_USERNAME          = 1;
	private static final int         MSG_WHAT_SEX               = 2;
	private static final int         MSG_WHAT_PASSWORD          = 3;
	private static final int         MSG_WHAT_EMAIL             = 4;
	private static final int         MSG_WHAT_REFERCE           = 5;
    /**
     * Holds the value being submitted. updateOk reads it only after the server confirms, so a
     * failed request leaves the current user unchanged.
     */
    private User                mUserTemp                       =new User();
    /**
     * checkStorage assigns this before each gallery or camera request, and the crop and upload
     * steps then use the same file.
     */
    private File                mFileTemp;//头像临时图片文件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarTintColor(Color.parseColor("#29abff"));
		setContentView(R.layout.activity_persional);
		// initView must run first: the adapter has to exist before getDataOk calls
		// notifyDataSetChanged.
		initView();
		getData();
	}
	
	/**
	 * 初始化view
	 */
	private void initView(){
		mBack=(ImageView) findViewById(R.id.persional_back);
		mBack.setOnClickListener(this);
		mHeadImageView=(ImageView) findViewById(R.id.persion_user_head_image);
		mHeadImageView.setOnClickListener(this);
		loadHeadImage();
		mListView=(ListView) findViewById(R.id.persional_listview);
		// Copies into the mutable list because the fixed-size list from Arrays.asList cannot grow.
		for (int i = 0; i < mListStr.size(); i++) {
			mListData.add(mListStr.get(i));
		}
		mAdapter=new PersionalListAdapter(getApplicationContext(), mListData, R.layout.persional_list_item);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View convertView,
					int position, long id) {
				// Taps made before the profile fetch has succeeded are ignored.
				if(isOk){
					switch (position) {
					case MSG_WHAT_USERNAME:
						showInputUserNameDialog();
						break;
					case MSG_WHAT_SEX:
						showChooseSexDialog();
						break;
					case MSG_WHAT_PASSWORD:
						showUpdatePasswordDialog();
						break;
					case MSG_WHAT_EMAIL:
						showInputEmailDialog();
						break;
					case MSG_WHAT_REFERCE:
						showReferceDialog();
						break;
					}
				}
			}
		});
		findViewById(R.id.persional_exit_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		//返回
		case R.id.persional_back:
			finish();
			break;
		//头像
		case R.id.persion_user_head_image:
			//请求数据成功才可以修改信息
			if(isOk){
				showChooseHeadImageDialog();
			}
			break;
		//退出登录
		case R.id.persional_exit_login:
			// Logout clears both the stored user and the in-memory user, then broadcasts so that
			// other screens can react.
			PreferencesHelper.getInstance().removeUser();
			SmartApplication.getInstance().setCurrentUser(null);
			sendBroadcast(new Intent("com.smatrt.jiangyou.bc.user_cancel"));
			finish();
			break;
		}
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * 获取用户资料
	 */
	private void getData(){
		// Needs a non-null current user for getId. A response with a status other than 1 shows the
		// server message; a null response is dropped silently.
		OkHttpClientManager.getAsyn("http://www.app-server.example/do/myapi/member.php?uid="+SmartApplication.getInstance().getCurrentUser().getId(),new OkHttpClientManager.ResultCallback<UserResult>(){
			@Override
			public void onError(Request request, Exception e) {
				ToastHelper.showToastShort(R.string.netword_error);
			}
			@Override
			public void onResponse(UserResult response) {
				if(response!=null){
					if(response.getStatus()==1){
						getDataOk(response.getUser());
					}else{
						ToastHelper.showToastShort("获取数据失败:"+response.getMsg());
					}
				}
			}
		});
	}
	
	/**
	 * Replaces the shared current user with the fetched one. The referrer row is appended only
	 * when the question field is empty, so row 5 exists only while no referrer is set: for an
	 * empty question the list grows to 6 rows and a tap on position 5 opens the referrer dialog.
	 */
	private void getDataOk(User user){
		isOk=true;
		//沿用当前用户的密码
		user.setPassword(SmartApplication.getInstance().getCurrentUser().getPassword());
		SmartApplication.getInstance().setCurrentUser(user);
		if(StringUtil.isEmpty(user.getQuestion())){
			mListData.add("推荐人");
		}
		mAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * 载入图片
	 */
	private void loadHeadImage(){
		// A downloaded avatar is drawn rounded; when there is no icon URL, the default drawable is
		// shown instead.
		if(!StringUtil.isEmpty(SmartApplication.getInstance().getCurrentUser().getIcon())){
			ImageLoader.getInstance().displayImage(SmartApplication.getInstance().getCurrentUser().getIcon(), mHeadImageView,new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					if(bitmap!=null){
						mHeadImageView.setImageBitmap(ImageUtil.getRoundImage(bitmap));
					}
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}else{
			mHeadImageView.setImageResource(R.drawable.user_gender_boy);
		}
	}
	/**
	 * 显示设置头像对话框
	 */
	private void showChooseHeadImageDialog(){
		String[] s=new String[]{"更换头像","拍照","从相册中选择"};
		// The first string is the title, and the next two pair with onFirst and onTwo: here taking
		// a photo and choosing from the gallery.
		ChooseDialog mDialog=new ChooseDialog(PersionalActivity.this,s,new ChooseDialog.OnCallBackListener() {
			@Override
			public void onTwo() {
				openGallery();
			}
			@Override
			public void onFirst() {
				takePicture();
			}
		});
		mDialog.show();
	}
	
	/**
	 * 显示修改性别对话框
	 */
	private void  showChooseSexDialog(){
		String[] s=new String[]{"修改性别","男","女"};
		ChooseDialog mDialog=new ChooseDialog(PersionalActivity.this,s,new ChooseDialog.OnCallBackListener() {
			@Override
			public void onTwo() {
				// Female is 2 and male is 1, which matches the text that updateOk shows.
				updateSex(2);
			}
			@Override
			public void onFirst() {
				updateSex(1);
			}
		});
		mDialog.show();
	}
	/**
	 * 更新性别
	 * @param sex
	 */
	private void updateSex(int sex){
		// Nothing is sent when the chosen sex equals the current one.
		if(SmartApplication.getInstance().getCurrentUser().getSex()!=sex){
			mUserTemp.setSex(sex);
			//最后一个位置留给uid
			executeUpdate(new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("sex",sex+""),null},MSG_WHAT_SEX);
		}
	}
	
	/**
	 * 修改密码
	 */
	private void showUpdatePasswordDialog(){
		UpdatePassword_dialog mDialog=new UpdatePassword_dialog(PersionalActivity.this,new UpdatePassword_dialog.OnUpdatePasswordCallBackListener() {
			@Override
			public void onOk(String oldPassword, String newPassword) {
				updatePassword(oldPassword, newPassword);
			}
			@Override
			public void onCancel() {
				
			}
		});
		mDialog.show();
	}
	/**
	 * 更新密码
	 * @param oldPassword
	 * @param newPassword
	 */
	private void updatePassword(String oldPassword,String newPassword){
		// The trailing null slot becomes uid in executeUpdate, so the server receives password,
		// oldpassword and uid.
		mUserTemp.setPassword(newPassword);
		executeUpdate(new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("password",newPassword),new OkHttpClientManager.Param("oldpassword",oldPassword),null},MSG_WHAT_PASSWORD);
	}

	
	/**
	 * 修改昵称
	 */
	private void showInputUserNameDialog(){
		// The second entry pre-fills the dialog with the current nickname.
		String[] s=new String[]{"修改昵称",SmartApplication.getInstance().getCurrentUser().getTruename(),"请输入昵称","昵称不能为空"};
		InputDialog mDialog=new InputDialog(PersionalActivity.this,s,new InputDialog.OnInputDialogCallBackListener() {
			@Override
			public void onOk(String value) {
				updateUserName(value);
			}
			@Override
			public void onCancel() {
				
			}
		});
		mDialog.show();
	}
	
	/**
	 * 更新昵称
	 * @param userName
	 */
	private void updateUserName(String userName){
		// A nickname that fails StringUtil.isNicknameOk is dropped without a request or a message
		// here.
		if(StringUtil.isNicknameOk(userName)){
			mUserTemp.setTruename(userName);
			executeUpdate(new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("truename",userName),null},MSG_WHAT_USERNAME);
		}
	}
	
	/**
	 * 修改邮箱
	 */
	private void showInputEmailDialog(){
		String[] s=new String[]{"修改邮箱",SmartApplication.getInstance().getCurrentUser().getEmail(),"请输入邮箱","邮箱不能为空"};
		InputDialog mDialog=new InputDialog(PersionalActivity.this,s,new InputDialog.OnInputDialogCallBackListener() {
			@Override
			public void onOk(String value) {
				updateEmail(value);
			}
			@Override
			public void onCancel() {
				
			}
		},InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		mDialog.show();
	}
	
	/**
	 * 更新邮箱
	 * @param email
	 */
	private void updateEmail(String email){
		// An address that fails StringUtil.isEmailOk is dropped without a request.
		if(StringUtil.isEmailOk(email)){
			mUserTemp.setEmail(email);
			executeUpdate(new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("email",email),null},MSG_WHAT_EMAIL);
		}
	}
	
	/**
	 * 推荐人信息
	 */
	private void showReferceDialog(){
		// The dialog opens only while no referrer is set; once one exists, a tap does nothing.
		if(StringUtil.isEmpty(SmartApplication.getInstance().getCurrentUser().getQuestion())){
				String[] s=new String[]{"添加推荐人","","请输入推荐人","不能为空"};
				InputDialog mDialog	=new InputDialog(PersionalActivity.this,s,new InputDialog.OnInputDialogCallBackListener() {
					@Override
					public void onOk(String value) {
						updateReferce(value);
					}
					@Override
					public void onCancel() {
						
					}
				});
				mDialog.show();
		}
	}
	
	/**
	 * 更新推荐人
	 * @param e
	 */
	private void updateReferce(String e){
		// No local check is made here; whatever the dialog returns is sent as the question field.
		executeUpdate(new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("question",e),null},MSG_WHAT_REFERCE);
	}
	
	/**
	 * Puts mFileTemp in the image loader's disc cache directory when external storage is mounted,
	 * and in the app's private files directory otherwise. It returns the state so that takePicture
	 * can check it without asking again.
	 */
	private String checkStorage() {
		String state = android.os.Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(ImageLoader.getInstance().getDiscCache().getDirectory().getAbsolutePath(), TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
		return state;
	}
	private void openGallery() {
		checkStorage();
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}
	/**
	 * The camera writes straight into mFileTemp through EXTRA_OUTPUT, so the result handler
	 * ignores the returned intent. If no app handles the capture intent, the exception is only
	 * logged.
	 */
	private void takePicture() {
		String state = checkStorage();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				Uri mImageCaptureUri = Uri.fromFile(mFileTemp);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
			} else {
				ToastHelper.showToastShort("SD卡不存在");
			}
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Passes mFileTemp's path to the crop screen; an aspect of 2 by 2 gives a square crop. The
	 * upload afterwards sends this same file.
	 */
	private void startCropImage() {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
		intent.putExtra(CropImage.SCALE, true);
		intent.putExtra(CropImage.ASPECT_X, 2);
		intent.putExtra(CropImage.ASPECT_Y, 2);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}
	/**
	 * Uploads mFileTemp under the form field onefile together with the uid. On success it stores
	 * the returned icon URL on the current user, and updateOk then reloads and redraws the avatar.
	 */
	private void startToUpload(){
		OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[] { new OkHttpClientManager.Param("uid", SmartApplication.getInstance().getCurrentUser().getId() + "")};
		OkHttpClientManager.ProgressRequestListener progressRequestListener = new OkHttpClientManager.ProgressRequestListener() {
			@Override
			public void onRequestProgress(long bytesWritten, long contentLength, boolean done) {
			}
		};
		OkHttpClientManager.getUploadDelegate().postAsyn("http://www.app-server.example/do/myapi/icon.php", new String[] { "onefile" }, new File[] { mFileTemp }, params, new OkHttpClientManager.ResultCallback<UploadResult>() {
			@Override
			public void onError(Request request, Exception e) {
				ToastHelper.showToastShort(R.string.netword_error);
			}

			@Override
			public void onResponse(UploadResult response) {
				if (response != null) {
					if (response.isOK()) {
						SmartApplication.getInstance().getCurrentUser().setIcon(response.getIcon());
						ToastHelper.showToastShort("修改头像成功");
						updateOk(MSG_WAHT_HEADIAMGE);
					} else {
						ToastHelper.showToastShort("上传头像失败:" + response.getErrMessage());
					}
				}
			}
		}, PersionalActivity.this, progressRequestListener);
	}
	
	/**
	 * Copies in chunks of 1024 bytes until read returns -1; a 2500-byte input is written as 1024,
	 * 1024 and 452. Neither stream is closed here, so the caller must close them.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results return at once, without reaching the super call.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case REQUEST_CODE_GALLERY:
			// Copies the picked content into mFileTemp so that cropping works on a plain file
			// path. Any exception shows a generic toast and skips the crop.
			try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {

				copyStream(inputStream, fileOutputStream);

				startCropImage();
			} catch (Exception e) {
				e.printStackTrace();
				ToastHelper.showToastShort("出错啦");
			}
			break;
		// The camera has already written mFileTemp, so cropping can start directly.
		case REQUEST_CODE_TAKE_PICTURE:
			startCropImage();
			break;
		case REQUEST_CODE_CROP_IMAGE:
			// A null path means the crop produced nothing, so the upload is skipped.
			String path = data.getStringExtra(CropImage.IMAGE_PATH);
			if (path == null) {
				return;
			}
			startToUpload();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void executeUpdate(OkHttpClientManager.Param[] params,final int paramType){
		// Callers must leave the last array slot free for the uid; {sex, null} becomes {sex, uid}.
		// Status 1 counts as success, and a password change gets its own toast.
		params[params.length-1]=new OkHttpClientManager.Param("uid",SmartApplication.getInstance().getCurrentUser().getId()+"");
		OkHttpClientManager.postAsyn("http://www.app-server.example/do/myapi/memberinfo.php",  params , new OkHttpClientManager.ResultCallback<BaseResult>() {
			@Override
			public void onError(Request request, Exception e) {
				ToastHelper.showToastShort(R.string.netword_error);
			}

			@Override
			public void onResponse(BaseResult response) {
				if (response != null) {
					if (response.getStatus() == 1) {
						if(paramType==MSG_WHAT_PASSWORD){
							ToastHelper.showToastShort("密码修改成功,请重新登录");
						}else{
							ToastHelper.showToastShort("修改成功");
						}
						updateOk(paramType);
					} else {
						ToastHelper.showToastShort("修改失败:" + response.getMsg());
					}
				}
			}
		});
	}
	
	/**
	 * Each row's value view is found by the tag "value" plus its row position: value1 for
	 * nickname, value2 for sex, value4 for email. A password change clears the current user,
	 * broadcasts the cancel intent and sends the user to login.
	 */
	private void updateOk(int paramType){
		if(paramType==MSG_WHAT_SEX){
			((TextView)mListView.findViewWithTag("value2")).setText(mUserTemp.getSex()==1?"男":"女");
			SmartApplication.getInstance().getCurrentUser().setSex(mUserTemp.getSex());
		}else if(paramType==MSG_WHAT_EMAIL){
			((TextView)mListView.findViewWithTag("value4")).setText(mUserTemp.getEmail());
			SmartApplication.getInstance().getCurrentUser().setEmail(mUserTemp.getEmail());
		}else if(paramType==MSG_WHAT_USERNAME){
			sendBroadcast(new Intent("com.smatrt.jiangyou.bc.user_nickname_change"));
			((TextView)mListView.findViewWithTag("value1")).setText(mUserTemp.getTruename());
			SmartApplication.getInstance().getCurrentUser().setTruename(mUserTemp.getTruename());
		}else if(paramType==MSG_WAHT_HEADIAMGE){
			sendBroadcast(new Intent("com.smatrt.jiangyou.bc.user_headimg_change"));
			loadHeadImage();
		}else if(paramType==MSG_WHAT_PASSWORD){
			SmartApplication.getInstance().setCurrentUser(null);
			sendBroadcast(new Intent("com.smatrt.jiangyou.bc.user_cancel"));
			startActivity(new Intent(PersionalActivity.this,UserLoginActivity.class));
			finish();
		}else if(paramType==MSG_WHAT_REFERCE){
			// The int overload removes index 5, the referrer row that getDataOk appended, not an
			// element equal to 5.
			mListData.remove(MSG_WHAT_REFERCE);
			mAdapter.notifyDataSetChanged();
		}
	}

}
