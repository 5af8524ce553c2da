/*
 * Title-less dialog showing one drawable resource under a title; it closes on a tap on its root
 * view, and setCanceledOnTouchOutside lets a tap outside close it too.
 */
package com.smart.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.jiangyou.R;

/**
 * 显示一张图片和标题的对话框, 点击关闭
 */
public class ImageDialog extends Dialog {

	public ImageDialog(Context context, int drawableRes, String title) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_image);
		setCanceledOnTouchOutside(true);
		((TextView) findViewById(R.id.dialog_image_title)).setText(title);
		((ImageView) findViewById(R.id.dialog_image_image)).setImageResource(drawableRes);
		findViewById(R.id.dialog_image_root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
