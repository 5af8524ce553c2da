/*
 * Shows a web page, given as the "send_string" argument, in a JavaScript-enabled WebView. Links
 * load in the same view and are kept in url, while tel: links open the dialer. When the page asks
 * for a file, its callback is held in mFilePathCallback and a gallery or camera dialog starts the
 * chosen intent from the activity; the request is then answered by cancelUpload or by
 * onActivityResult, which has to be forwarded here. startGetData loads the current url.
 */
package com.smart.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.smart.activity.ShowWapActivity;
import com.smart.jiangyou.R;
import com.smartlib.fragment.SmartFragment;

import java.util.Date;

/**
 * A web page inside a tab, with ShowWapActivity's tel: links and upload chooser. The chooser is
 * started from the activity, so its result comes back through the parent's onActivityResult.
 */
public class ShowWapFragment extends SmartFragment {

	private WebView mWebView;
	private ProgressBar mProgressBar;
	private String url;

	/**
	 * Set when a dialog item is tapped, so the dismiss that follows does not answer the request a
	 * second time.
	 */
	private boolean isChoose = false;
	private ValueCallback<Uri[]> mFilePathCallback;
	/**
	 * MediaStore row made for a camera shot, used once as the result when the camera returns no
	 * data.
	 */
	private Uri imagePath;

	/**
	 * The start address goes in the arguments, which Android keeps when it re-creates the
	 * fragment.
	 */
	public static ShowWapFragment createFragment(String url) {
		ShowWapFragment mFragment = new ShowWapFragment();
		Bundle bundle = new Bundle();
		bundle.putString("send_string", url);
		mFragment.setArguments(bundle);
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and WebView are built only on the first call; later calls reuse mRootView and
		// keep the loaded page.
		if (mRootView == null) {
			url = getArguments().getString("send_string");
			mRootView = inflater.inflate(R.layout.fragment_wap_layout, null);
			initView();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void initView() {
		mProgressBar = (ProgressBar) mRootView.findViewById(R.id.fragment_wap_progress);
		mWebView = (WebView) mRootView.findViewById(R.id.fragment_wap_webview);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView handling the link itself; other links are
				// loaded here and stored in url, so a later startGetData reloads the latest page.
				if (url.startsWith("tel:")) {
					// 跳转至拨号界面
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
				} else {
					view.loadUrl(url);
					ShowWapFragment.this.url = url;
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// A failed load hides the WebView; the next onPageStarted shows it again.
				mWebView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mWebView.setVisibility(View.VISIBLE);
			}
		});

		WebSettings ws = mWebView.getSettings();
		ws.setBuiltInZoomControls(false);// 不显示缩放按钮
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		ws.setUseWideViewPort(false);
		ws.setLoadWithOverviewMode(true);
		ws.setSaveFormData(false);
		ws.setDomStorageEnabled(true);
		ws.setJavaScriptEnabled(true);

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The bar empties once the page has finished loading.
				mProgressBar.setProgress(progress == 100 ? 0 : progress);
			}

			@Override
			public boolean onShowFileChooser(WebView webView,
					ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				// One request at a time; the pending one is answered from the dialog or
				// onActivityResult.
				if (mFilePathCallback != null)
					return true;
				// Kept until answered; returning true tells the WebView the app will deliver the
				// result.
				mFilePathCallback = filePathCallback;
				showDialog();
				return true;
			}
		});
	}

	@Override
	protected void startGetData() {
		mWebView.loadUrl(url);
	}

	private void showDialog() {
		// Reset for each dialog so that a dismiss without a choice, by back or an outside tap,
		// cancels the upload.
		isChoose = false;
		CharSequence[] choose = new CharSequence[] { "图库", "相机", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("请选择");
		builder.setItems(choose, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				isChoose = true;
				dialog.dismiss();
				Intent intent;
				// Item 0 opens an image picker, item 1 the camera, and item 2 cancels at once.
				if (which == 0) {
					intent = createCamcorderIntent();
				} else if (which == 1) {
					intent = createCameraIntent();
				} else {
					cancelUpload();
					return;
				}
				// Started from the activity: MainActivity hands every result to
				// InteractionFragment, which hands it here.
				getActivity().startActivityForResult(intent, ShowWapActivity.FILECHOOSER_RESULTCODE);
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
		// Null tells the page nothing was chosen, and clearing the field lets the next request
		// through; call this only while a request is pending.
		mFilePathCallback.onReceiveValue(null);
		mFilePathCallback = null;
	}

	// 相机
	private Intent createCameraIntent() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, new Date().toString());
		// The new row's content Uri is where the camera writes the shot, and onActivityResult
		// falls back to it.
		imagePath = getActivity().getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imagePath);
		return cameraIntent;
	}

	// 相册
	private Intent createCamcorderIntent() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return i;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Every result of MainActivity arrives here; only a pending upload is answered.
		if (mFilePathCallback == null) {
			return;
		}
		// Another request code or a cancelled activity answers null, e.g. backing out of the
		// camera gives RESULT_CANCELED.
		if (requestCode != ShowWapActivity.FILECHOOSER_RESULTCODE
				|| resultCode != Activity.RESULT_OK) {
			cancelUpload();
			return;
		}
		Uri result = intent != null ? intent.getData() : null;
		// The camera usually returns no data URI, so the MediaStore entry is used once.
		if (result == null && imagePath != null) {
			result = imagePath;
			imagePath = null;
		}
		// A one-element array whose Uri is null when neither the intent nor imagePath supplied
		// one.
		mFilePathCallback.onReceiveValue(new Uri[] { result });
		mFilePathCallback = null;
	}
}
