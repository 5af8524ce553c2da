/*
 * Text checks for forms. Each is*Ok validator shows a short toast naming the first rule broken and
 * returns false, so a caller only needs to stop on false. Phone numbers can also be masked, and
 * EditText input trimmed to 16 characters.
 */
package com.smart.utils;

import android.text.Editable;
import android.widget.EditText;

import com.smart.helpers.ToastHelper;

public class StringUtil {
	/** 输入框最多输入的字数 */
	private static final int MAX_EDIT_LENGTH = 16;

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 隐藏手机号中间四位：13812345678 -> 138****5678，其他内容不变
	 */
	public static String hidePhoneNumber(String str) {
		if (str == null) {
			return "";
		}
		// Only exactly eleven digits are masked. "138 1234 5678" or a ten-digit string comes back
		// unchanged.
		if (str.matches("\\d{11}")) {
			return str.substring(0, 3) + "****" + str.substring(7);
		}
		return str;
	}

	/**
	 * 昵称：不能为空，最多10个字
	 */
	public static boolean isNicknameOk(String str) {
		if (str == null || str.trim().length() == 0) {
			ToastHelper.showToastShort("昵称不能为空");
			return false;
		}
		// The length is taken before trimming, so surrounding spaces count toward the 10
		// characters.
		if (str.length() > 10) {
			ToastHelper.showToastShort("昵称不能超过10个字");
			return false;
		}
		return true;
	}

	/**
	 * 用户名：11位手机号
	 */
	public static boolean isUsernameOk(String str) {
		if (isEmpty(str)) {
			ToastHelper.showToastShort("手机号不能为空");
			return false;
		}
		// matches() needs the whole string to match: a 1 followed by ten more digits.
		if (!str.matches("1\\d{10}")) {
			ToastHelper.showToastShort("请输入正确的手机号");
			return false;
		}
		return true;
	}

	/**
	 * 密码：6到16位
	 */
	public static boolean isPaswordOk(String str) {
		if (isEmpty(str)) {
			ToastHelper.showToastShort("密码不能为空");
			return false;
		}
		if (str.length() < 6 || str.length() > 16) {
			ToastHelper.showToastShort("密码长度为6-16位");
			return false;
		}
		return true;
	}

	public static boolean isEmailOk(String str) {
		if (isEmpty(str)) {
			ToastHelper.showToastShort("邮箱不能为空");
			return false;
		}
		if (!str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			ToastHelper.showToastShort("邮箱格式不正确");
			return false;
		}
		return true;
	}

	/**
	 * 超出最大长度时删掉光标前多输入的字，光标位置保持不变
	 */
	public static void checkEditLength(EditText editText, Editable s) {
		// over is how many characters pass the limit. If 3 are typed to make 19 with the cursor at
		// 10, then 7 to 10 are deleted, which is the text just typed. If the cursor sits nearer
		// the start than over, the tail past 16 is cut instead.
		int over = s.length() - MAX_EDIT_LENGTH;
		if (over > 0) {
			int end = editText.getSelectionEnd();
			if (end >= over) {
				s.delete(end - over, end);
			} else {
				s.delete(MAX_EDIT_LENGTH, s.length());
			}
		}
	}
}
