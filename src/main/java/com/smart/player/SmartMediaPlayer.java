/*
 * Wraps a VideoView that is inflated into a caller's container, along with a cover mask, a loading
 * spinner, top and bottom bars, a seek bar, lock and full-screen buttons, and battery and
 * live-name labels. attach must run before the other methods, since it sets every view field.
 * setVideoPath opens and starts a stream at once, while setPlayPath only stores the address until
 * the mask's play button is tapped. isRelease and isPlayWanted record whether a stream is open and
 * whether playing is wanted. updatePlayState refreshes the play button and restarts a progress
 * task that runs each second only while playing is wanted, the source is not live and the controls
 * are shown.
 */
package com.smart.player;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.smart.helpers.ToastHelper;
import com.smart.jiangyou.R;

/**
 * 基于 VideoView 的播放器：等待遮罩、播放/暂停、进度、全屏、锁屏、直播名称和电量。
 * 子类重写 OnFullScreen 调整容器大小后再调用 super。
 */
public class SmartMediaPlayer implements View.OnClickListener {

	/**
	 * Gets touch down, and up or cancel, from the container; on up the controls are toggled before
	 * this listener is called.
	 */
	public interface onVideoViewTouchListener {
		void onTouchDown();

		void onTouchCancelOrUp();
	}

	private Context mContext;
	private View mContainer;
	private VideoView mVideoView;
	private View mMaskLayout;
	private ImageView mMaskBg;
	private ProgressBar mLoading;
	private View mTopBar;
	private View mBottomBar;
	private View mProgressLayout;
	private Button mBtnPlay;
	private Button mBtnFullScreen;
	private Button mBtnLock;
	private SeekBar mSeekBar;
	private TextView mTxtCurrent;
	private TextView mTxtTotal;
	private TextView mTxtLiveName;
	private TextView mTxtBattery;
	private TextView mTxtCharging;
	private View mBatteryIcon;

	private String mPath;
	private boolean isLive = false;
	private boolean isFullScreen = false;
	private boolean isLock = false;
	/**
	 * True while no stream is open; it starts true, so the first play goes through setVideoPath.
	 */
	private boolean isRelease = true;
	/** 已要求播放（准备中或正在播放） */
	private boolean isPlayWanted = false;
	/**
	 * Whether the bars are shown; the progress task and the lock button both depend on it.
	 */
	private boolean isShowControl = true;
	private onVideoViewTouchListener mTouchListener;
	/**
	 * new Handler() binds to the looper of the thread that builds the player, which must be the UI
	 * thread because the runnable updates views.
	 */
	private Handler mHandler = new Handler();

	private Runnable mProgressRunnable = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			// Reschedules itself each second. Once playing is unwanted, the source is live or the
			// controls are hidden, the chain stops, and only updatePlayState starts it again.
			if (isPlayWanted && !isLive && isShowControl)
				mHandler.postDelayed(this, 1000);
		}
	};

	public SmartMediaPlayer(Context context) {
		mContext = context;
	}

	public void attach(View container, Activity activity) {
		mContainer = container;
		// Passing true for attachToRoot adds the player layout inside the container, so the
		// container must be a ViewGroup.
		View view = LayoutInflater.from(mContext).inflate(R.layout.media_player_layout, (ViewGroup) container, true);
		mVideoView = (VideoView) view.findViewById(R.id.media_video_view);
		mMaskLayout = view.findViewById(R.id.media_mask_layout);
		mMaskBg = (ImageView) view.findViewById(R.id.media_mask_bg);
		mLoading = (ProgressBar) view.findViewById(R.id.media_loading);
		mTopBar = view.findViewById(R.id.media_top_bar);
		mBottomBar = view.findViewById(R.id.media_bottom_bar);
		mProgressLayout = view.findViewById(R.id.media_progress_layout);
		mBtnPlay = (Button) view.findViewById(R.id.media_play_pause);
		mBtnFullScreen = (Button) view.findViewById(R.id.media_full_screen);
		mBtnLock = (Button) view.findViewById(R.id.media_lock);
		mSeekBar = (SeekBar) view.findViewById(R.id.media_seekbar);
		mTxtCurrent = (TextView) view.findViewById(R.id.media_current_time);
		mTxtTotal = (TextView) view.findViewById(R.id.media_total_time);
		mTxtLiveName = (TextView) view.findViewById(R.id.media_live_name);
		mTxtBattery = (TextView) view.findViewById(R.id.media_battery_level);
		mTxtCharging = (TextView) view.findViewById(R.id.media_battery_charging);
		mBatteryIcon = view.findViewById(R.id.media_battery_icon);

		view.findViewById(R.id.media_mask_play).setOnClickListener(this);
		mBtnPlay.setOnClickListener(this);
		mBtnFullScreen.setOnClickListener(this);
		mBtnLock.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only when the finger lifts; progress is in milliseconds because
				// updateProgress sets the maximum to the duration.
				mVideoView.seekTo(seekBar.getProgress());
			}
		});

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Once the source is prepared, the spinner hides and the button text and progress
				// refresh.
				mLoading.setVisibility(View.GONE);
				updatePlayState();
			}
		});
		mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					mLoading.setVisibility(View.VISIBLE);
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					mLoading.setVisibility(View.GONE);
				}
				// Returning false leaves the info event to any other handling.
				return false;
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				ToastHelper.showToastShort("播放失败");
				// 出错后按已释放处理，再点播放会重新打开地址
				release();
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own and sends no completion callback.
				return true;
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Playing is no longer wanted, so the progress chain stops after one more run and
				// the bars return. isRelease stays false, so the play button resumes with start().
				isPlayWanted = false;
				showControl(true);
			}
		});

		container.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getAction() is not masked, so pointer-down and pointer-up events from a second
				// finger match no case.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (mTouchListener != null)
						mTouchListener.onTouchDown();
					break;
				case MotionEvent.ACTION_UP:
					toggleControl();
					if (mTouchListener != null)
						mTouchListener.onTouchCancelOrUp();
					break;
				case MotionEvent.ACTION_CANCEL:
					if (mTouchListener != null)
						mTouchListener.onTouchCancelOrUp();
					break;
				}
				// Consuming every event keeps the whole gesture on the container, so taps toggle
				// the controls instead of reaching views beneath it.
				return true;
			}
		});
		// Applies a live flag set before attach to the newly inflated progress layout.
		IsLive(isLive);
		updatePlayState();
	}

	public void setLiveName(String name) {
		// Needs attach first, since mTxtLiveName is only set there.
		mTxtLiveName.setText(name);
	}

	/**
	 * 直播没有进度，隐藏进度条和时间
	 */
	public void IsLive(boolean live) {
		isLive = live;
		// The null check lets IsLive run before attach; attach then applies the flag again.
		if (mProgressLayout != null)
			mProgressLayout.setVisibility(live ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * 立即播放
	 */
	public void setVideoPath(String path) {
		mPath = path;
		mMaskLayout.setVisibility(View.GONE);
		mLoading.setVisibility(View.VISIBLE);
		// isRelease is cleared before start, so startPlay and the play button treat the stream as
		// open.
		isRelease = false;
		mVideoView.setVideoPath(path);
		start();
	}

	/**
	 * 只记住地址，用户点击遮罩上的播放按钮后才播放
	 */
	public void setPlayPath(String path) {
		// Releasing an open stream first stops the old video when a new address is stored; this
		// does not show the mask, so setMaskBg is what brings up the tap-to-play cover.
		if (!isRelease)
			release();
		mPath = path;
	}

	public void setMaskBg(int drawableRes) {
		mMaskBg.setImageResource(drawableRes);
		mMaskLayout.setVisibility(View.VISIBLE);
	}

	public void setMaskBg(String url) {
		ImageLoader.getInstance().displayImage(url, mMaskBg);
		mMaskLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 释放后重新播放记住的地址；遮罩还在等待点击时不播放
	 */
	public void startPlay() {
		// Example: after release() with the mask hidden, startPlay reopens mPath; while the mask
		// is visible it waits for the tap.
		if (isRelease && mPath != null && mMaskLayout.getVisibility() != View.VISIBLE)
			setVideoPath(mPath);
	}

	public void start() {
		mVideoView.start();
		// Set whether or not the source is prepared yet, so the button reads pause while loading.
		isPlayWanted = true;
		updatePlayState();
	}

	public void pause() {
		mVideoView.pause();
		isPlayWanted = false;
		updatePlayState();
	}

	public boolean isPlaying() {
		return mVideoView.isPlaying();
	}

	public void release() {
		// stopPlayback closes the source, but mPath is kept for a later replay.
		mVideoView.stopPlayback();
		isRelease = true;
		isPlayWanted = false;
		mLoading.setVisibility(View.GONE);
		updatePlayState();
	}

	public boolean isRelease() {
		return isRelease;
	}

	public boolean isFullScreen() {
		return isFullScreen;
	}

	public boolean isLock() {
		return isLock;
	}

	public void ExitFullScreen() {
		// Toggling goes through OnFullScreen, so a subclass override resizes its container here
		// too; while locked, OnFullScreen returns early and the player stays full screen.
		if (isFullScreen)
			OnFullScreen(mContainer);
	}

	/**
	 * 子类先调整容器大小再调用 super；锁定时不切换
	 */
	public void OnFullScreen(View view) {
		if (isLock)
			return;
		isFullScreen = !isFullScreen;
		mBtnFullScreen.setText(isFullScreen ? "退出全屏" : "全屏");
		// Example: entering full screen with the bars shown makes the lock button visible, and
		// leaving full screen hides it.
		mBtnLock.setVisibility(isFullScreen && isShowControl ? View.VISIBLE : View.GONE);
	}

	public void setBatteryLevel(int percent) {
		mTxtBattery.setText(percent + "%");
		// 20 percent or less switches the icon to the low-battery color.
		mBatteryIcon.setBackgroundColor(percent <= 20 ? 0xffff4444 : 0xff7ed957);
	}

	public void setBatteryCharging(boolean charging) {
		mTxtCharging.setVisibility(charging ? View.VISIBLE : View.GONE);
	}

	public void setVideoVideoTouchListener(onVideoViewTouchListener listener) {
		mTouchListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.media_mask_play) {
			// Plays only when an address was stored; with none, the tap does nothing and the mask
			// stays.
			if (mPath != null)
				setVideoPath(mPath);
		} else if (v.getId() == R.id.media_play_pause) {
			// Three cases: playing wanted pauses, a released player reopens the stored address,
			// and an open but paused stream resumes.
			if (isPlayWanted) {
				pause();
			} else if (isRelease) {
				if (mPath != null)
					setVideoPath(mPath);
			} else {
				start();
			}
		} else if (v.getId() == R.id.media_full_screen) {
			OnFullScreen(mContainer);
		} else if (v.getId() == R.id.media_lock) {
			isLock = !isLock;
			mBtnLock.setText(isLock ? "解锁" : "锁");
			if (isLock) {
				// Locking hides both bars and clears isShowControl, so the progress chain stops at
				// its next run and taps only show or hide the lock button.
				isShowControl = false;
				mTopBar.setVisibility(View.GONE);
				mBottomBar.setVisibility(View.GONE);
			} else {
				// Unlocking brings the bars back and restarts the progress updates.
				showControl(true);
			}
		}
	}

	/**
	 * 点击画面显示/隐藏控制栏；锁定时只显示/隐藏锁按钮
	 */
	private void toggleControl() {
		if (isLock) {
			// While locked, a tap only flips the lock button, so the user can bring it back to
			// unlock.
			mBtnLock.setVisibility(mBtnLock.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else {
			showControl(!isShowControl);
		}
	}

	private void showControl(boolean show) {
		isShowControl = show;
		mTopBar.setVisibility(show ? View.VISIBLE : View.GONE);
		mBottomBar.setVisibility(show ? View.VISIBLE : View.GONE);
		// The lock button is offered only in full screen.
		mBtnLock.setVisibility(show && isFullScreen ? View.VISIBLE : View.GONE);
		updatePlayState();
	}

	private void updatePlayState() {
		mBtnPlay.setText(isPlayWanted ? "暂停" : "播放");
		// Removing first keeps a single progress chain; without it, each call would add another
		// runnable and the updates would come faster.
		mHandler.removeCallbacks(mProgressRunnable);
		if (!isLive && isShowControl)
			mHandler.post(mProgressRunnable);
	}

	private void updateProgress() {
		int duration = mVideoView.getDuration();
		int position = mVideoView.getCurrentPosition();
		// Duration is 0 or less before the source is prepared; the bar is left unchanged, but the
		// labels still update and show 00:00.
		if (duration > 0) {
			mSeekBar.setMax(duration);
			mSeekBar.setProgress(position);
		}
		mTxtCurrent.setText(formatTime(position));
		mTxtTotal.setText(formatTime(duration));
	}

	private String formatTime(int ms) {
		int seconds = ms > 0 ? ms / 1000 : 0;
		// Example: 125,400 ms gives 125 s and "02:05"; minutes don't wrap into hours, so 3,725,000
		// ms shows "62:05".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
