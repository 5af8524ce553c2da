/*
 * Stand-in for the outside QR-code scanner screen (camera scanning library, not available here).
 * It shows a plain screen titled "扫一扫" saying the scanner needs the camera; back closes it.
 */
package com.example.qr_codescan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.smart.jiangyou.R;

public class MipcaActivityCapture extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_layout);
		findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
