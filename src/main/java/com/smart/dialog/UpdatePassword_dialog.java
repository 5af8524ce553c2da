/*
 * Change-password dialog. OK checks in order that all three fields are filled, the old password
 * equals the logged-in user's, StringUtil.isPaswordOk accepts the new one and the confirmation
 * matches, stopping at the first failure; only then does it dismiss and pass old and new passwords
 * to onOk.
 */
package com.smart.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.smart.common.SmartApplication;
import com.smart.helpers.ToastHelper;
import com.smart.jiangyou.R;
import com.smart.utils.StringUtil;

/**
 * 修改密码对话框: 原密码与当前用户的密码核对后才回调
 */
public class UpdatePassword_dialog extends Dialog {

	public UpdatePassword_dialog(Context context, final OnUpdatePasswordCallBackListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_update_password);
		final EditText oldEdit = (EditText) findViewById(R.id.dialog_password_old);
		final EditText newEdit = (EditText) findViewById(R.id.dialog_password_new);
		final EditText againEdit = (EditText) findViewById(R.id.dialog_password_again);
		findViewById(R.id.dialog_password_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are not trimmed, so leading or trailing spaces count as part of a
				// password.
				String oldPassword = oldEdit.getText().toString();
				String newPassword = newEdit.getText().toString();
				String again = againEdit.getText().toString();
				if (oldPassword.length() == 0 || newPassword.length() == 0 || again.length() == 0) {
					ToastHelper.showToastShort("密码不能为空");
					return;
				}
				// Requires a logged-in user, since getCurrentUser is null when nobody is logged
				// in.
				if (!oldPassword.equals(SmartApplication.getInstance().getCurrentUser().getPassword())) {
					ToastHelper.showToastShort("原密码错误");
					return;
				}
				// isPaswordOk自己提示不合格的原因
				if (!StringUtil.isPaswordOk(newPassword)) {
					return;
				}
				if (!newPassword.equals(again)) {
					ToastHelper.showToastShort("两次密码输入不一致");
					return;
				}
				dismiss();
				listener.onOk(oldPassword, newPassword);
			}
		});
		// Cancel dismisses and calls onCancel without any checks.
		findViewById(R.id.dialog_password_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onCancel();
			}
		});
	}

	public interface OnUpdatePasswordCallBackListener {
		void onOk(String oldPassword, String newPassword);

		void onCancel();
	}
}
