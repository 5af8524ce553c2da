/*
 * Asks the version address for the latest release. When the server's code is above the running
 * app's version code, it shows a dialog that can't be cancelled and opens the download address.
 * CherckUpdataOk fires on each response that arrives, before any choice; ChooseCallBack then gets
 * 0, 1 or 2. A failed request calls only ChooseCallBack(0).
 */
package com.smart.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.smart.common.OkHttpClientManager;
import com.smart.common.SmartApplication;
import com.smart.model.BaseResult;
import com.squareup.okhttp.Request;

/**
 * 检查更新：服务器版本号比当前的大时弹框提示更新。
 * ChooseCallBack：0 没有新版本（请求失败也是0），1 选择更新，2 以后再说。
 */
public class UpdateHelper {
	private static final String VERSION_URL = "http://app.example/do/myapi/version.php";

	private Context mContext;
	private ChooseListener mListener;

	public interface ChooseListener {
		void ChooseCallBack(int nSelect);

		void CherckUpdataOk();
	}

	public UpdateHelper(Context context, ChooseListener listener) {
		mContext = context;
		mListener = listener;
	}

	public void checkUpdateInfo() {
		OkHttpClientManager.getAsyn(VERSION_URL, new OkHttpClientManager.ResultCallback<VersionInfo>() {
			@Override
			public void onError(Request request, Exception e) {
				mListener.ChooseCallBack(0);
			}

			@Override
			public void onResponse(VersionInfo response) {
				mListener.CherckUpdataOk();
				// Example: installed code 5 and server code 6 with status 1 shows the dialog;
				// server code 5, status 0 or a null response reports 0 instead.
				if (response != null && response.getStatus() == 1
						&& response.code > SmartApplication.getInstance().getVersionCode()) {
					showUpdateDialog(response);
				} else {
					mListener.ChooseCallBack(0);
				}
			}
		});
	}

	private void showUpdateDialog(final VersionInfo info) {
		// setCancelable(false) stops the back key from closing the dialog without a choice, so the
		// listener hears 1 or 2 from a button.
		new AlertDialog.Builder(mContext).setTitle("发现新版本")
				.setMessage("最新版本：V" + info.name + "，是否更新？")
				.setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The server url is opened with a VIEW intent before the listener is told
						// 1.
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url)));
						mListener.ChooseCallBack(1);
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.ChooseCallBack(2);
					}
				}).show();
	}

	/**
	 * 服务器返回的版本信息
	 */
	private static class VersionInfo extends BaseResult {
		/**
		 * Set from the server response; code is compared with getVersionCode(), and name only
		 * appears in the dialog message.
		 */
		int code;
		String name;
		String url;
	}
}
