/*
 * Shows one news item or video from a serialized News in the intent. onCreate builds the page and
 * share addresses, sets up the views and a new MyPlayer, then requests the Vod details
 * asynchronously. The reply, handled by getDataOk, fills title, picture and post time, picks the
 * news or video type, starts sharing, battery and favourite state, gives the stream to the player
 * and loads the page. Menu actions do nothing until that reply sets isOk. onDestroy cancels the
 * tagged request, unregisters the receiver and releases the player.
 */
package com.smart.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.activity.BaseActivity;
import com.smart.activity.CommonActivity;
import com.smart.activity.ScanPictureActivity;
import com.smart.common.OkHttpClientManager;
import com.smart.common.SmartApplication;
import com.smart.common.SmartContent;
import com.smart.helpers.PreferencesHelper;
import com.smart.helpers.ToastHelper;
import com.smart.jiangyou.R;
import com.smart.material.widget.Slider;
import com.smart.model.CollectionNews;
import com.smart.model.News;
import com.smart.model.Result;
import com.smart.model.Vod;
import com.smart.utils.DateUtil;
import com.smart.utils.DeviceUtil;
import com.smart.utils.FileUtil;
import com.smart.utils.StringUtil;
import com.smartlib.drawable.SmartMenuDrawable;
import com.squareup.okhttp.Request;
import com.umshare.share.ShareTools;

import io.vov.vitamio.LibsChecker;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Date;

public class NewsPlayer extends BaseActivity implements View.OnClickListener {
	/**
	 * Tags the OkHttp request so that exit can cancel it by the same value.
	 */
	private static final String TAG =NewsPlayer.class.toString();
	private SmartMenuDrawable mDrawable;
	/**
	 * isOk turns true only in getDataOk; isPause records that onPause stopped playback;
	 * isWebViewSuccess turns false on a page load error.
	 */
	private boolean isMorePopShowing = false, isOk = false, isPause = false,
			isWebViewSuccess = true;
	
	private WebView mWebView;
	private WebSettings ws;
	private Handler localHandler = new Handler();
	private Slider mSlider;
	private View header;
	private News object;
	
	private PopupWindow typefacePop,morePop;
	private TextView mTxtPosttime, mTxtVideoTile;
	private ShareTools mShareTools;
	private MyPlayer player;
	
	/**
	 * Height of the inline 16:9 video box, computed in initView and reused when full screen ends.
	 */
	private int nTempHeight;
	private boolean isCollected = false;
	private BatteryReceiver mBatteryReceiver;
	/**
	 * File name and directory of the favourite entry; the existence of that file is what marks the
	 * item as collected.
	 */
	private String colleFileName, collecFilePath;
	private View mView;
	private ScrollView mScrollView;
	/**
	 * wapurl is loaded into the WebView, and wapShareUrl is handed to the share tools.
	 */
	private String wapurl,wapShareUrl;
	private boolean isActivity;
	private boolean isAutoPlay;
	/**
	 * Either "type_news" or "type_video", set by initType; it prefixes the favourite file name and
	 * picks its directory.
	 */
	private String mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsplayer);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// If checkVitamioLibs returns false, onCreate stops here and nothing else is set up.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		// Expects the extras and "send_object" to be present, because everything below reads
		// object.
		Bundle bundle = getIntent().getExtras();
		isActivity = bundle.getBoolean("send_boolean", false);
		object = (News) bundle.getSerializable("send_object");
		// Items with ifvote 1 or 2 use the page variant that carries the current user's
		// URI-encoded name and password; all others pass only the id.
		wapurl = object.getIfvote()==1||object.getIfvote()==2?"http://www.newscenter.example/wap/showcontentatc.php?id="+String.valueOf(object.getId())+"&username="+Uri.encode(SmartApplication.getInstance().getCurrentUser().getName())+"&password="+Uri.encode(SmartApplication.getInstance().getCurrentUser().getPassword()):"http://www.newscenter.example/wap/showcontent.php?id="+String.valueOf(object.getId());
		// Only ifvote 1 uses the "atc" play page; both variants append the id and flag=1.
		wapShareUrl = (object.getIfvote()==1?"http://www.newscenter.example/wap/showplayatc.php":"http://www.newscenter.example/wap/showplay.php")+"?"
				+ "id" +"="+ String.valueOf(object.getId())+"&flag=1";
		// initView runs first so the views and WebSettings exist when the asynchronous reply fills
		// them.
		initView();
		
		initPlayer();
		getVideoUrl();
	}

	
	/**
	 * An empty vodid means plain news, and any other value is treated as video.
	 */
	private void initType(){
		mType=StringUtil.isEmpty( object.getVodid())?"type_news":"type_video";
	}
	
	/**
	 * Called from getDataOk after initType, because mType decides the favourite file name and
	 * directory; for example, type_video with id 42 gives "type_video42".
	 */
	private void initData(){
		mShareTools = new ShareTools(this);
		isAutoPlay=PreferencesHelper.getInstance().getAutoPlay();
		// With autoplay off, the first picture covers the player as a mask until the user starts
		// it.
		if(!isAutoPlay){
			player.setMaskBg(object.getPicurl().get(0));
		}
		
		// 获取当前电量
		mBatteryReceiver = new BatteryReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current level as soon as it
		// is registered and feeds the player's battery display.
		registerReceiver(mBatteryReceiver, filter);

		player.setLiveName(object.getTitle());

		colleFileName = mType+ object.getId();
		if(mType.equals("type_video")){
			collecFilePath=SmartContent.COLLEC_VIDEO_PATH;
		}else if(mType.equals("type_news")){
			collecFilePath=SmartContent.COLLEC_NEWS_PATH;
		}
		isCollected = FileUtil.fileIsExists(collecFilePath, colleFileName);
		// Posttime is in seconds; multiplying by the long 1000 gives milliseconds without int
		// overflow.
		mTxtPosttime.setText(DateUtil.getDateThree(object.getPosttime() * 1000l));
		mTxtVideoTile.setText(object.getTitle());
	}

	/**
	 * Any earlier player is released before the new one replaces it.
	 */
	private void initPlayer() {
		if (player != null) {
			player.release();
		}
		player = new MyPlayer(this);
		// While a finger is on the video, the ScrollView must not intercept touches, so drags
		// reach the player; lifting or cancelling hands them back.
		player.setVideoVideoTouchListener(new SmartMediaPlayer.onVideoViewTouchListener() {

			@Override
			public void onTouchDown() {
				mScrollView.requestDisallowInterceptTouchEvent(true);//解决与ScrollView触摸事件的冲突
			}
			@Override
			public void onTouchCancelOrUp() {
				mScrollView.requestDisallowInterceptTouchEvent(false);
			}
		});
		// Starts as non-live, and getDataOk switches it to live when the Vod type is 1.
		player.IsLive(false);
		player.attach(findViewById(R.id.vp_container), this);
	}

	private void initView() {
		mScrollView = (ScrollView) findViewById(R.id.newplayer_scrollview);
		findViewById(R.id.back).setOnClickListener(this);
		header = findViewById(R.id.newsplayer_title_layout);

		((TextView) findViewById(com.jal.umshare.R.id.title)).setText("内容详情");
		mDrawable = new SmartMenuDrawable(getApplicationContext(), 5);
		mDrawable.setColor(getResources().getColor(R.color.pl_primary));
		findViewById(R.id.menu).setOnClickListener(this);
		((ImageView) findViewById(R.id.menu)).setImageDrawable(mDrawable);

		mView = findViewById(R.id.vp_container);

		findViewById(R.id.back).setOnClickListener(this);
		mTxtPosttime = (TextView) findViewById(R.id.content_posttime);
		mTxtVideoTile = (TextView) findViewById(R.id.content_title);

		mWebView = (WebView) findViewById(R.id.newsplayer_webview);
		// Exposes JSInterface to page scripts as window.imagelistner, which the script injected by
		// addImageClickListner calls.
		mWebView.addJavascriptInterface(new JSInterface(), "imagelistner");

		ws = mWebView.getSettings();

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			// The image tap handlers are injected again after each finished page, so pages reached
			// through links get them too.
			public void onPageFinished(WebView view, String url) {
				CancleProgressDialog();
				addImageClickListner();
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// A failed load hides the page and clears isWebViewSuccess, so leaving full screen
				// does not show it again.
				mWebView.setVisibility(View.INVISIBLE);
				isWebViewSuccess = false;
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
		});

		ws = mWebView.getSettings();
		ws.setBuiltInZoomControls(false);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		ws.setUseWideViewPort(false);
		ws.setLoadWithOverviewMode(true);
		ws.setSavePassword(false);
		ws.setSaveFormData(false);
		ws.setJavaScriptEnabled(true);

		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {

			}
		});
		// Screen width less 16 px of margins, scaled to 16:9; for example, a width of 1080 gives
		// (1064*9)/16 = 598 px after integer division.
		nTempHeight = ((DeviceUtil.getScreenWidth(getApplicationContext()) - 16) * 9) / 16;
		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, nTempHeight);
		mParams.setMargins(8, 8, 8, 0);
		mView.setLayoutParams(mParams);
		// Starts in portrait with the status bar shown; MyPlayer.OnFullScreen swaps these flags
		// for full screen.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The stored size is a step from 1 to 5, which also becomes the slider's starting value.
		int textSize = PreferencesHelper.getInstance().getNewsSize();
		setTextSize(textSize);
		initMorePopView();
		initTypefaceDialog(textSize);
	}

	/**
	 * Maps steps 1 to 5 to WebView text sizes from smallest to largest; any other value leaves the
	 * current size unchanged.
	 */
	private void setTextSize(int data) {
		switch (data) {
		case 1:
			ws.setTextSize(WebSettings.TextSize.SMALLEST);
			break;
		case 2:
			ws.setTextSize(WebSettings.TextSize.SMALLER);
			break;
		case 3:
			ws.setTextSize(WebSettings.TextSize.NORMAL);
			break;
		case 4:
			ws.setTextSize(WebSettings.TextSize.LARGER);
			break;
		case 5:
			ws.setTextSize(WebSettings.TextSize.LARGEST);
			break;
		}
	}

	private void initMorePopView() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.newsplayer_more_layout, null);
		view.findViewById(R.id.more_newslayer_pop_share).setOnClickListener(this);
		view.findViewById(R.id.more_newslayer_pop_collection).setOnClickListener(this);
		view.findViewById(R.id.more_newslayer_pop_typeface).setOnClickListener(this);
		view.findViewById(R.id.more_newslayer_pop_comment).setOnClickListener(this);
		// The menu pop-up is one third of the screen wide.
		morePop = new PopupWindow(view, DeviceUtil.getScreenWidth(getApplicationContext()) / 3,
							LayoutParams.WRAP_CONTENT);
		morePop.setBackgroundDrawable(getResources().getDrawable(R.drawable.more_pop_bg));
		morePop.setAnimationStyle(R.style.MorePopupWindowStyle);
		// Focusable plus outside-touchable lets a tap outside dismiss it, and the dismiss listener
		// then resets the flag and the menu icon.
		morePop.setFocusable(true);
		morePop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				isMorePopShowing = false;
				mDrawable.setStatus(SmartMenuDrawable.STATUS_CLOSE);
			}
		});
		morePop.setOutsideTouchable(true);
	}

	private void initTypefaceDialog(int textSize) {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.typeface_layout,null);
		mSlider = (Slider) view.findViewById(R.id.typeface_slide);
		mSlider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {

							@Override
							public void onPositionChanged(Slider view,boolean fromUser,
									float oldPos, float newPos,int oldValue, int newValue) {
								// Only changes made by the user are saved to preferences and
								// applied to the WebView straight away.
								if (fromUser) {
									PreferencesHelper.getInstance().saveNewsSize(newValue);
									setTextSize(newValue);
								}
							}
						});
		mSlider.setValue(textSize, false);
		// A full-width bar 50 dp high, shown at the bottom of the screen by startSetting.
		typefacePop = new PopupWindow(view, LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(getApplicationContext(), 50.0F));
		typefacePop.setBackgroundDrawable(getResources().getDrawable(R.drawable.typeface_window_bg));
		typefacePop.setAnimationStyle(R.style.TypefacePopupWindowStyle);
		typefacePop.setFocusable(true);
		typefacePop.setOutsideTouchable(true);
	}

	private void showMore(View view) {
		// Flips the flag; when it becomes true, the pop-up opens just below the anchor and 5 px to
		// its left, and the icon switches to open.
		isMorePopShowing = !isMorePopShowing;
		if (isMorePopShowing) {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			morePop.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - 5, location[1]+ view.getHeight());
			mDrawable.setStatus(SmartMenuDrawable.STATUS_OPEN);
		} else {
			morePop.dismiss();
		}
	}

	private void startShare() {
		// Shares the title, the share address and the first picture; getDataOk replaced picurl
		// with a one-entry list, so index 0 exists.
		mShareTools.initShare(object.getTitle(),wapShareUrl,object.getPicurl().get(0));
		mShareTools.openShare(this);
	}

	private void startCollect() {
		// Items with ifvote 1 cannot be collected, and the tap does nothing.
		if(object.getIfvote()!=1){
		if (isCollected) {
			Toast.makeText(getApplicationContext(), "已收藏",Toast.LENGTH_SHORT).show();
		} else {
			// The flag is set before the background write, so a second tap reports the item as
			// already collected even while the save is running.
			isCollected = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Wraps the News with its collection time and writes it as JSON; the TypeToken
					// keeps the generic type for Gson.
					CollectionNews<News> col = new CollectionNews<News>();
					Type type = new TypeToken<CollectionNews<News>>() {}.getType();
					col.setT(object);
					col.setCollection_time(DateUtil.getDate(new Date()));
					FileUtil.saveFile(collecFilePath, colleFileName,new Gson().toJson(col, type));

				}
			}).start();
			// The success toast shows at once, without waiting for the write thread.
			Toast.makeText(getApplicationContext(), "收藏成功",Toast.LENGTH_SHORT).show();
		}
		}
	}

	private void startSetting() {
		typefacePop.showAtLocation((View) findViewById(R.id.newsplayer_main),Gravity.BOTTOM, 0, 0);
	}

	private void startCommont() {
		Intent intent = new Intent(this, CommonActivity.class);
		intent.putExtra("send_title", "评论:");
		intent.putExtra("send_string", "fragment_comment");
		intent.putExtra("send_int", object.getId());
		startActivity(intent);
	}
	
	/**
	 * Tagged with TAG so that exit can cancel it; isActivity adds type=1 to the query.
	 */
	private void getVideoUrl() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("http://www.newscenter.example/do/myapi/vodhow.php?id=");
		stringBuilder.append(String.valueOf(object.getId()));
		stringBuilder.append(isActivity?"&type=1":"");
		OkHttpClientManager.getAsyn(stringBuilder.toString(),new OkHttpClientManager.ResultCallback<Result<Vod>>() {

					@Override
					public void onError(Request request, Exception exp) {
							ToastHelper.showToastShort (R.string.netword_error);
					}

					@Override
					public void onResponse(Result<Vod> response) {
						// A null reply is ignored; status 1 means success, and only the first list
						// entry is used.
						if (response != null) {
							if (response.getStatus() == 1) {
								getDataOk(response.getList().get(0));
							} else {
								ToastHelper.showToastShort ("获取数据失败:"+ response.getMsg());
							}
						}
					}
				}, TAG);
	}

	/**
	 * Runs on the server reply and sets isOk first, so the menu actions work from here on. Picurl
	 * becomes a one-entry list, holding an empty string when the server sends none.
	 */
	private void getDataOk(Vod vod) {
		isOk = true;
		object.setPicurl(Arrays.asList(vod.getPicurl()==null?"":vod.getPicurl()));
		object.setPosttime(vod.getPosttime());
		object.setTitle(vod.getTitle());
		initType();
		initData();
		// Without an ios stream address, nothing is given to the player and only the page loads.
		if (vod.getIos() == null||StringUtil.isEmpty(vod.getIos())) {
		} else {
			mView.setVisibility(View.VISIBLE);
			// A Vod type of 1 marks a live stream.
			if (vod.getType() == 1) 
				player.IsLive(true);
			// With autoplay, the path starts playback; otherwise it is only stored behind the
			// picture mask.
			if(isAutoPlay){
				player.setVideoPath(vod.getIos());
			}else{
				player.setMaskBg(object.getPicurl().get(0));
				player.setPlayPath(vod.getIos());
			}
		}
		mWebView.loadUrl(wapurl);
	}

	public void ShowProgressDialog() {

	}

	/**
	 * Called from onPageFinished; it has no body.
	 */
	public void CancleProgressDialog() {

	}

	/**
	 * Adjusts this screen's layout whenever full screen is toggled, before the base class handles
	 * the toggle itself.
	 */
	private class MyPlayer extends SmartMediaPlayer {

		public MyPlayer(Context context) {
			super(context);

		}

		@Override
		public void OnFullScreen(View view) {

			try {

				// In full screen and unlocked, it returns to the inline layout; when locked, it
				// returns early and skips super.OnFullScreen as well; otherwise it enters full
				// screen.
				if (player.isFullScreen() && !player.isLock()) {
					if (header.getVisibility() == View.GONE) {
						header.setVisibility(View.VISIBLE);
					}
					// The page is shown again only if it loaded without error.
					if(isWebViewSuccess)
						mWebView.setVisibility(View.VISIBLE);
					findViewById(R.id.newsplayer_content_header).setVisibility(View.VISIBLE);
					// Restores the same 16:9 box and 8 px margins that initView set.
					android.widget.RelativeLayout.LayoutParams mParams = new android.widget.RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, nTempHeight);
					mParams.setMargins(8, 8, 8, 0);
					view.setLayoutParams(mParams);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					// The swipe-back gesture is allowed only outside full screen.
					setSwipeBackEnable(true);
				} else if (player.isLock()) {
					return;
				} else {
					if (header.getVisibility() == View.VISIBLE) {
						header.setVisibility(View.GONE);
					}
					mWebView.setVisibility(View.GONE);
					findViewById(R.id.newsplayer_content_header).setVisibility(View.GONE);
					android.widget.RelativeLayout.LayoutParams mParams = new android.widget.RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					view.setLayoutParams(mParams);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					setSwipeBackEnable(false);
				}
			} catch (Exception ex) {
				// An exception only prints its message, and super.OnFullScreen still runs
				// afterwards.
				System.out.println(ex.getMessage());
			}
			super.OnFullScreen(view);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		exit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses only active playback and remembers doing so, so onResume restarts only what this
		// screen paused.
		if (player.isPlaying()) {
			player.pause();
			isPause = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isPause) {
			player.start();
			isPause = false;
		}
	}

	@Override
	public void onClick(View v) {
		// Back always works; every other button is ignored until the server reply has arrived, and
		// the menu pop-up is closed first.
		if (v.getId() == R.id.back) {
			onBackPressed();
		} else {
			if (!isOk)
				return;
			morePop.dismiss();
			switch (v.getId()) {
			case R.id.menu:
				showMore(v);
				break;
			case R.id.more_newslayer_pop_share:
				startShare();
				break;
			case R.id.more_newslayer_pop_comment:
				startCommont();
				break;
			case R.id.more_newslayer_pop_collection:
				startCollect();
				break;
			case R.id.more_newslayer_pop_typeface:
				startSetting();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back in full screen leaves full screen instead of closing the screen.
		if (player.isFullScreen()) {
			player.ExitFullScreen();
		}else{
			finish();
		}
	}

	private void exit() {
		// Cancels any request still tagged with TAG.
		OkHttpClientManager.cancelTag(TAG);
		if (mBatteryReceiver != null) {
			// Any exception from unregistering is ignored.
			try {
				unregisterReceiver(mBatteryReceiver);
			} catch (Exception e) {
			}
		}
		if (player != null)
			player.release();
	}

	private class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				// For example, level 45 with scale 50 gives 45*100/50 = 90 percent; a scale of 0
				// leaves 0, and results above 100 are capped.
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,0);

				int percent = 0;
				if (scale > 0) {
					percent = level * 100 / scale;
				}
				if (percent > 100) {
					percent = 100;
				}
				if (player != null) {
					player.setBatteryLevel(percent);
				}
				// Charging turns the charging state on, discharging and not-charging turn it off,
				// and other statuses leave it unchanged.
				switch (status) {
				case BatteryManager.BATTERY_STATUS_CHARGING:
					player.setBatteryCharging(true);
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					player.setBatteryCharging(false);
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					player.setBatteryCharging(false);
					break;
				}
			}
		}
	}

	/**
	 * Injects a script that collects every img src, stores each image's index in its title, and on
	 * tap calls openImage with all addresses and the tapped index.
	 */
	private void addImageClickListner() {
		mWebView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "var imgUrls = new Array(objs.length);"
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "imgUrls[i]=objs[i].src;" + "objs[i].title=i;    "
				+ "objs[i].onclick=function(position)      "
				+ "{          "
				+ "window.imagelistner.openImage(imgUrls, parseInt(this.title));      "
				+ "}  " + "}" + "})()");
	}

	public class JSInterface {
		@JavascriptInterface
		public void openImage(final String[] srcs, final int position) {
			// JavaScript interface calls arrive on a WebView background thread, so the work is
			// posted to the Handler created with the activity.
			localHandler.post(new Runnable() {
				@Override
				public void run() {
					showImage(srcs, position);
				}
			});
		}
	}

	/**
	 * Opens the picture viewer at the tapped image within the list.
	 */
	public void showImage(String[] srcs, int position) {
		ScanPictureActivity.startActivity(this, srcs, position);
	}
}
