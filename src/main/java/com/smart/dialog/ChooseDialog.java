/*
 * Title-less two-choice dialog; tapping either choice dismisses it first and then calls onFirst or
 * onTwo on the listener.
 */
package com.smart.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.smart.jiangyou.R;

/**
 * 二选一对话框, strs依次为标题、第一项、第二项
 */
public class ChooseDialog extends Dialog {

	/**
	 * strs needs at least three entries and listener must be non-null by the time a choice is
	 * tapped; closing the dialog with back calls neither listener method.
	 */
	public ChooseDialog(Context context, String[] strs, final OnCallBackListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_choose);
		((TextView) findViewById(R.id.dialog_choose_title)).setText(strs[0]);
		TextView first = (TextView) findViewById(R.id.dialog_choose_first);
		first.setText(strs[1]);
		first.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onFirst();
			}
		});
		TextView second = (TextView) findViewById(R.id.dialog_choose_second);
		second.setText(strs[2]);
		second.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onTwo();
			}
		});
	}

	public interface OnCallBackListener {
		void onFirst();

		void onTwo();
	}
}
