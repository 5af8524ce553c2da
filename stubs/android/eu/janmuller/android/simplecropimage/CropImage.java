/*
 * Stand-in for the outside simple-crop-image library's CropImage screen (not available here).
 * It has no UI: it crops the image at IMAGE_PATH to the largest centred rectangle with the aspect
 * ASPECT_X:ASPECT_Y, writes it back as JPEG to the same path and returns RESULT_OK with IMAGE_PATH.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CropImage extends Activity {
	public static final String IMAGE_PATH = "image-path";
	public static final String SCALE = "scale";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra(IMAGE_PATH);
		int ax = getIntent().getIntExtra(ASPECT_X, 1);
		int ay = getIntent().getIntExtra(ASPECT_Y, 1);
		Bitmap bitmap = null;
		try (FileInputStream in = new FileInputStream(path)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
		}
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int cw = w;
		int ch = w * ay / ax;
		if (ch > h) {
			ch = h;
			cw = h * ax / ay;
		}
		Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
		try {
			FileOutputStream out = new FileOutputStream(path);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Intent data = new Intent();
		data.putExtra(IMAGE_PATH, path);
		setResult(RESULT_OK, data);
		finish();
	}
}
