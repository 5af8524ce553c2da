/*
 * Shows a web page in an embedded WebView, with a title, a load progress bar and back navigation
 * through the page history. It also serves file-upload requests from the page with a gallery or
 * camera chooser. The URL and title come from the launching intent. Links load in place and update
 * the stored URL, while tel: links open the dialer. An upload request stores its callback and
 * shows a choice dialog, and the picked or captured image is returned in onActivityResult.
 * Cancelling answers the callback with null, and each callback is cleared once it is answered.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smart.jiangyou.R;
import com.smart.utils.StringUtil;

import java.util.Date;

public class ShowWapActivity extends BaseActivity {

	private WebView mWebView;
	private WebSettings ws;
	private ProgressBar mProgressBar;
	private String url;
	private String title = "内容详情";
	/**
	 * Request code for both the gallery and the camera launches. onActivityResult treats any other
	 * code as a cancelled upload.
	 */
	public static final int FILECHOOSER_RESULTCODE = 101;

	/**
	 * Set when a dialog item is tapped, so the dismiss listener can tell a choice apart from
	 * closing the dialog by back or an outside touch.
	 */
	private boolean isChoose = false;

	/**
	 * Pending callback from the openFileChooser forms. It is answered and cleared in cancelUpload
	 * or onActivityResult.
	 */
	private ValueCallback<Uri> mUploadMessage;

	/**
	 * Pending callback from onShowFileChooser. This is the one answered on Android 5.0 and later.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;
	/**
	 * MediaStore entry created for the camera to write into. It becomes the result when the camera
	 * returns no data URI.
	 */
	private Uri imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras are read without checks, so a launch without the bundle fails here.
		url = getIntent().getExtras().getString("send_string");
		title = getIntent().getExtras().getString("send_title");
		setContentView(R.layout.activity_showwap);
		ininView();
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {// 表示按返回键
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	private void ininView() {
		((TextView) findViewById(com.jal.umshare.R.id.title)).setText(title);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mProgressBar = (ProgressBar) findViewById(R.id.wap_progress);
		mWebView = (WebView) findViewById(R.id.wap_webview);
		ws = mWebView.getSettings();
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel: links open the dialer with the number. Every other link loads in this WebView
				// and becomes the current url.
				if (url.startsWith("tel:")) {
					// 跳转至拨号界面
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
				} else {
					view.loadUrl(url);
					ShowWapActivity.this.url = url;
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// A load error hides the web view, and the next onPageStarted makes it visible
				// again.
				mWebView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mWebView.setVisibility(View.VISIBLE);
			}

		});
		mWebView.setWebChromeClient(new WebChromeClient());
		ws = mWebView.getSettings();

		/**
		 * 用WebView显示图片，可使用这个参数 设置网页布局类型： 1、LayoutAlgorithm.NARROW_COLUMNS ：适应内容大小
		 * 2、LayoutAlgorithm.SINGLE_COLUMN:适应屏幕，内容将自动缩放
		 */
		ws.setBuiltInZoomControls(false);// 不显示缩放按钮
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		ws.setUseWideViewPort(false);
		ws.setLoadWithOverviewMode(true);
		ws.setSavePassword(false);
		ws.setSaveFormData(false);
		ws.setDomStorageEnabled(true);
		ws.setJavaScriptEnabled(true);

		// This client replaces the plain WebChromeClient set above, so it is the one that receives
		// the progress and file chooser calls.
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// A finished load (100) resets the bar to 0, so the bar reads as empty once the
				// page is done.
				progress = (progress == 100) ? 0 : progress;
				mProgressBar.setProgress(progress);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				// While an upload is pending, a new request is ignored and the first callback
				// stays the one to answer.
				if (mUploadMessage != null)
					return;

				mUploadMessage = uploadMsg;
				showDialog();
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				// The one-argument and three-argument forms both delegate here, so the pending
				// check applies to all of them.
				openFileChooser(uploadMsg, "");
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				openFileChooser(uploadMsg, acceptType);
			}

			@SuppressLint("NewApi")
			@Override
			public boolean onShowFileChooser(WebView webView,
					ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				// Returning true claims the request. While one is pending, a new request is
				// claimed without replacing the stored callback.
				if (mFilePathCallback != null)
					return true;
				mFilePathCallback = filePathCallback;
				showDialog();
				return true;
			}
		});

		load(url);
	}

	private void showDialog() {
		// isChoose is reset for each dialog, so an earlier choice cannot suppress the cancel for
		// this one.
		isChoose = false;
		CharSequence[] choose = new CharSequence[] { "图库", "相机", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择");
		builder.setItems(choose, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				isChoose = true;
				dialog.dismiss();
				Intent intent = null;
				// Item 0 (gallery) uses the picker intent and item 1 (camera) uses the capture
				// intent. Item 2 cancels the upload and returns before any activity starts.
				if (which == 0) {
					intent = createCamcorderIntent();
				} else if (which == 1) {
					intent = createCameraIntent();
				} else {
					cancelUpload();
					return;
				}
				startActivityForResult(intent, FILECHOOSER_RESULTCODE);
			}
		});
		AlertDialog alert = builder.create();
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!isChoose) {
					cancelUpload();
				}
			}
		});
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	private void cancelUpload() {
		// The platform version decides which stored callback is answered: 5.0 and later use the
		// array callback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mFilePathCallback.onReceiveValue(null);
			mFilePathCallback = null;
		} else {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}
	}

	// 相机
	private Intent createCameraIntent() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The current date string becomes the new image's title.
		String filename = new Date().toString();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, filename);
		imagePath = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imagePath);
		return cameraIntent;
	}

	// 相册
	private Intent createCamcorderIntent() {
		Intent i;
		// On 4.4 only, ACTION_PICK is used. Other versions get ACTION_GET_CONTENT limited to
		// openable content. Both filter to images.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			i = new Intent(Intent.ACTION_PICK);
		} else {
			i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
		}
		i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return i;
	}

	public void load(String url) {
		// An empty URL leaves both the current page and the stored url unchanged.
		if (!StringUtil.isEmpty(url)) {
			this.url = url;
			mWebView.loadUrl(this.url);
		}
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Before going back, url is set to the previous history entry: with the current index at 2,
	 * the entry at index 1 becomes url. Returns false and changes nothing when there is no
	 * history.
	 */
	public boolean isCanBack() {
		if (mWebView.canGoBack()) {// 表示按返回键
			url = mWebView.copyBackForwardList()
					.getItemAtIndex(
							mWebView.copyBackForwardList().getCurrentIndex() - 1)
					.getUrl();
			mWebView.goBack();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the file-system path from the media DATA column of the first row returned for the
	 * content URI.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		// Get the Cursor of the content uri.
		Cursor cursor = managedQuery(contentUri, null, null, null, null);
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		return cursor.getString(columnIndex);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A result that arrives with no pending upload is ignored.
		if (mUploadMessage == null && mFilePathCallback == null) {
			return;
		}
		if (requestCode != FILECHOOSER_RESULTCODE
				|| resultCode != RESULT_OK) {
			cancelUpload();
			return;
		}

		// A gallery pick returns the image in the intent data. When the camera returns none, the
		// pre-created imagePath is used once and then cleared.
		Uri result = (intent != null && resultCode == RESULT_OK) ? intent
				.getData() : null;
		if (result == null && imagePath != null) {
			result = imagePath;
			imagePath = null;
		}
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			if (result != null && result.getScheme().equals("content")) {
				result = Uri.parse("file://" + getRealPathFromURI(result));
			}
		}
		// Android 5.0 and later receive a one-element array.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mFilePathCallback.onReceiveValue(new Uri[] { result });
			mFilePathCallback = null;
		} else {
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

}
