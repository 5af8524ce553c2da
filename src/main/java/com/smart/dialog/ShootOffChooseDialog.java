/*
 * Full-width dialog pinned to the bottom with four capture or pick actions and a cancel; every tap
 * dismisses it, and the four actions reach the listener as index 1 to 4.
 */
package com.smart.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.smart.jiangyou.R;

/**
 * 爆料选择对话框: 1拍照 2图片 3摄像 4视频
 */
public class ShootOffChooseDialog extends Dialog implements View.OnClickListener {

	private OnDialogOnClickListenr mListener;

	public ShootOffChooseDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_shoot_off_choose);
		// Gravity and size are set on the window after setContentView so the sheet spans the
		// screen width at the bottom edge.
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.dialog_shoot_photo).setOnClickListener(this);
		findViewById(R.id.dialog_shoot_picture).setOnClickListener(this);
		findViewById(R.id.dialog_shoot_video).setOnClickListener(this);
		findViewById(R.id.dialog_shoot_pick_video).setOnClickListener(this);
		findViewById(R.id.dialog_shoot_cancel).setOnClickListener(this);
	}

	public void setOnDialogOnClickListener(OnDialogOnClickListenr l) {
		mListener = l;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		int index;
		switch (v.getId()) {
		case R.id.dialog_shoot_photo:
			index = 1;
			break;
		case R.id.dialog_shoot_picture:
			index = 2;
			break;
		case R.id.dialog_shoot_video:
			index = 3;
			break;
		case R.id.dialog_shoot_pick_video:
			index = 4;
			break;
		// Cancel, or any other id, returns here without telling the listener.
		default:
			return;
		}
		// Without a listener a choice is dropped silently.
		if (mListener != null) {
			mListener.onDialogOnClick(index);
		}
	}

	public interface OnDialogOnClickListenr {
		void onDialogOnClick(int index);
	}
}
