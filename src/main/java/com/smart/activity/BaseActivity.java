/*
 * Base screen for the app's activities: on KitKat and later it makes the status bar translucent,
 * and on every version it tints the status bar orange with SystemBarTintManager. Each subclass
 * layout passed to setContentView is inflated into base_layout of activity_base, not set as the
 * whole content.
 */
package com.smart.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.smart.jiangyou.R;
import com.smartlib.layout.SmartSwipeBackActivity;

public class BaseActivity  extends SmartSwipeBackActivity{
	SystemBarTintManager tintManager;
	@Override    
	protected void onCreate(Bundle savedInstanceState) {        
		super.onCreate(savedInstanceState);    
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(false);
		tintManager.setStatusBarTintColor(Color.parseColor("#fa9513"));    
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)    
	private void setTranslucentStatus(boolean isTatus) {
		Window window = getWindow();       
		if(isTatus){
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
	
	@Override
	public void setContentView(int layoutResID){
		// Every subclass layout is wrapped in activity_base, so views from both layouts can be
		// found with findViewById.
		super.setContentView(R.layout.activity_base);
		LinearLayout ll = (LinearLayout) findViewById(R.id.base_layout);
		ll.addView(LayoutInflater.from(this).inflate(layoutResID, null),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	public void setStatusBarTintColor(int color) {
		// The tint manager exists only after onCreate, so calls made earlier are ignored.
		if(tintManager!=null){
			tintManager.setStatusBarTintColor(color);
		}
	}
}
