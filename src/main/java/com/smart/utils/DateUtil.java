/*
 * Formats millisecond timestamps and dates as text in the device's default time zone and locale.
 * Each call builds a new SimpleDateFormat, so no formatter instance is shared between calls or
 * threads.
 */
package com.smart.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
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
	 * 当前时间 yyyyMMddHHmmssSSS，用作请求的标记
	 */
	public static String getDateTime() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}
}
