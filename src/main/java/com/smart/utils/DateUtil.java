package com.smart.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	private static long mLastTime = 0;

	/**
	 * 毫秒转为 yyyy-MM-dd HH:mm
	 */
	public static String getDate(long ms) {
		return getDate(new Date(ms));
	}

	public static String getDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	/**
	 * 毫秒转为 yyyy-MM-dd
	 */
	public static String getDateThree(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	/**
	 * 当前时间 yyyyMMddHHmmssSSS，用作请求的tag；同一毫秒内多次调用时顺延一毫秒，保证每次不同
	 */
	public static synchronized String getDateTime() {
		mLastTime = Math.max(System.currentTimeMillis(), mLastTime + 1);
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(mLastTime));
	}
}
