/*
 * Title-less input dialog: OK passes the trimmed text to onOk after dismissing, Cancel dismisses
 * and calls onCancel.
 */
package com.smart.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.smart.helpers.ToastHelper;
import com.smart.jiangyou.R;

/**
 * 输入对话框, strs依次为标题、原值、提示、为空时的提示
 */
public class InputDialog extends Dialog {

	public InputDialog(Context context, String[] strs, OnInputDialogCallBackListener listener) {
		// An inputType of 0 leaves a plain text field.
		this(context, strs, listener, 0);
	}

	public InputDialog(Context context, final String[] strs, final OnInputDialogCallBackListener listener, int inputType) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_input);
		((TextView) findViewById(R.id.dialog_input_title)).setText(strs[0]);
		final EditText edit = (EditText) findViewById(R.id.dialog_input_edit);
		// Extra flags are OR-ed onto TYPE_CLASS_TEXT, e.g. TYPE_TEXT_VARIATION_PASSWORD hides the
		// typed characters.
		edit.setInputType(InputType.TYPE_CLASS_TEXT | inputType);
		edit.setText(strs[1]);
		edit.setHint(strs[2]);
		// Puts the cursor after the starting text.
		edit.setSelection(edit.length());
		findViewById(R.id.dialog_input_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String value = edit.getText().toString().trim();
				// Empty or whitespace-only input keeps the dialog open and shows strs[3] as a
				// toast, so strs needs four entries.
				if (value.length() == 0) {
					ToastHelper.showToastShort(strs[3]);
					return;
				}
				dismiss();
				listener.onOk(value);
			}
		});
		findViewById(R.id.dialog_input_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onCancel();
			}
		});
	}

	public interface OnInputDialogCallBackListener {
		void onOk(String value);

		void onCancel();
	}
}
