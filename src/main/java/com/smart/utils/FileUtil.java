/*
 * File helpers over java.io: existence checks, writing a UTF-8 text file, recursive deletion that
 * keeps a top-level directory, and a recursive size sum of the app cache folder shown in
 * megabytes. I/O errors while saving are printed, not thrown.
 */
package com.smart.utils;

import com.smart.common.SmartContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class FileUtil {

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	public static boolean fileIsExists(String dir, String name) {
		return new File(dir, name).exists();
	}

	/**
	 * 把文字保存到 dir/name，文件夹不存在时先创建
	 */
	public static void saveFile(String dir, String name, String text) {
		new File(dir).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除文件；文件夹只清空里面的内容，文件夹本身留给图片缓存继续使用
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		// listFiles returns null for a plain file or a missing path, so such a path is deleted
		// directly, while a directory only has its children removed.
		File[] children = file.listFiles();
		if (children == null) {
			file.delete();
			return;
		}
		for (File child : children) {
			deleteFile(child);
		}
	}

	/**
	 * Depth first: children go before the directory itself, because File.delete fails on a
	 * directory that is not empty.
	 */
	private static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * 缓存大小，如 "1.5M"
	 */
	public static String getCacheSize() {
		// Bytes are divided twice by 1024 and shown with one decimal, and Locale.US keeps the
		// separator a dot: 1572864 bytes gives "1.5M".
		return String.format(Locale.US, "%.1fM", getSize(new File(SmartContent.APP_CACHE_PATH)) / 1024f / 1024f);
	}

	private static long getSize(File file) {
		File[] children = file.listFiles();
		// Plain files return their own length, and a missing path counts as 0.
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getSize(child);
		}
		return size;
	}
}
