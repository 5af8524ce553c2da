package com.umshare.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a title and link through the system share sheet.
 */
public class ShareTools {
	private String title;
	private String url;

	public ShareTools(Activity activity) {
	}

	/**
	 * imageUrl is not sent: the share sheet carries text only.
	 */
	public void initShare(String title, String url, String imageUrl) {
		this.title = title;
		this.url = url;
	}

	public void openShare(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
