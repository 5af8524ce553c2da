/*
 * Bitmap helpers that scale to fit a box and cut out a centred circle, plus two wrappers that hand
 * a URL to Universal Image Loader with one of two display options held by the application
 * singleton.
 */
package com.smart.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.smart.common.SmartApplication;

public class ImageUtil {

	/**
	 * 按比例缩放图片，使其不超过 w x h
	 */
	public static Bitmap zoomDrawable(Context context, Bitmap bitmap, int w, int h) {
		// The smaller ratio keeps the aspect ratio and fits both bounds: 400x200 into 100x100
		// gives scale 0.25 and 100x50. Math.max(1, ...) stops a side from truncating to 0, which
		// createScaledBitmap rejects.
		float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		int width = Math.max(1, (int) (bitmap.getWidth() * scale));
		int height = Math.max(1, (int) (bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 从图片中间截取圆形（头像）
	 */
	public static Bitmap getRoundImage(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The circle is drawn first as the destination, and SRC_IN then keeps bitmap pixels only
		// inside it. The offsets centre the longer side: for 300x200, x is -50, so columns 50 to
		// 250 remain.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		return output;
	}

	/**
	 * 显示大图
	 */
	public static void displayImageLarge(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, SmartApplication.getInstance().getOption());
	}

	/**
	 * 显示列表小图
	 */
	public static void displayImageNormal(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, SmartApplication.getInstance().getOptionNormal());
	}
}
