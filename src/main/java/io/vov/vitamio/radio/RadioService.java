/*
 * Plays one audio stream path in the background with MediaPlayer and tracks a five-value playback
 * state that a single listener observes. startService passes the title and path in an Intent.
 * onStartCommand opens a new player only when the path differs from the current one; preparation
 * runs asynchronously and moves the state from buffering to playing. Bound clients get the service
 * itself through LocalBinder and call play and pause. A player error releases the player, so the
 * next play reopens the saved path.
 */
package io.vov.vitamio.radio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

/**
 * 后台播放广播流，界面通过 LocalBinder 读取状态和控制播放/暂停
 */
public class RadioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	public static final int STATE_IDLE = 0;
	public static final int STATE_BUFFERING = 1;
	public static final int STATE_PLAYING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_ERROR = 4;

	public interface OnStateChangeListener {
		void onStateChange(int state);
	}

	public class LocalBinder extends Binder {
		public RadioService getService() {
			return RadioService.this;
		}
	}

	/**
	 * Static flag, set in onCreate and cleared in onDestroy. isServiceRunning reads it without
	 * needing a bound instance.
	 */
	private static boolean isRunning = false;

	private final IBinder mBinder = new LocalBinder();
	private MediaPlayer mPlayer;
	private boolean isPrepared = false;
	private String mTitle = "";
	private String mPath;
	private int mState = STATE_IDLE;
	private OnStateChangeListener mListener;

	public static boolean isServiceRunning(Context context) {
		return isRunning;
	}

	/**
	 * 新地址重新开始播放，相同地址继续当前播放
	 */
	public static void startService(Context context, String title, String path) {
		Intent intent = new Intent(context, RadioService.class);
		intent.putExtra("title", title);
		intent.putExtra("path", path);
		context.startService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isRunning = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String path = intent.getStringExtra("path");
			// A null path, or the path already loaded, leaves the title and player untouched.
			// Repeating startService for the same station therefore does not restart it.
			if (path != null && !path.equals(mPath)) {
				mTitle = intent.getStringExtra("title");
				mPath = path;
				openPath();
			}
		}
		// START_NOT_STICKY means that if the process is killed, the service is not recreated until
		// it is started again.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		isRunning = false;
		releasePlayer();
		super.onDestroy();
	}

	private void openPath() {
		// Releasing first also clears isPrepared, so play() cannot start the new player before
		// onPrepared has run.
		releasePlayer();
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnErrorListener(this);
		try {
			mPlayer.setDataSource(mPath);
			mPlayer.prepareAsync();
			// BUFFERING is set only after prepareAsync has been accepted. A setDataSource or
			// prepareAsync exception leads to ERROR instead.
			setState(STATE_BUFFERING);
		} catch (Exception e) {
			setState(STATE_ERROR);
		}
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		isPrepared = false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		isPrepared = true;
		// 缓冲时被暂停则准备好后不播放
		if (mState == STATE_BUFFERING) {
			mp.start();
			setState(STATE_PLAYING);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Releasing sets mPlayer to null, so the next play() goes through openPath and reopens
		// mPath. Returning true marks the error as handled.
		releasePlayer();
		setState(STATE_ERROR);
		return true;
	}

	private void setState(int state) {
		// mState is updated before the listener runs, so a listener calling getState() sees the
		// new value.
		mState = state;
		if (mListener != null)
			mListener.onStateChange(state);
	}

	public void setOnStateChangeListener(OnStateChangeListener listener) {
		mListener = listener;
	}

	public int getState() {
		return mState;
	}

	public String getTitle() {
		return mTitle;
	}

	public boolean isPlaying() {
		return mState == STATE_PLAYING;
	}

	public void play() {
		if (mPlayer == null) {
			// There are three cases. With no player, mPath is reopened if one was ever set. A
			// prepared player starts at once. An unprepared player only goes back to BUFFERING, so
			// that onPrepared starts it.
			if (mPath != null)
				openPath();
		} else if (isPrepared) {
			mPlayer.start();
			setState(STATE_PLAYING);
		} else {
			setState(STATE_BUFFERING);
		}
	}

	public void pause() {
		// Pausing while buffering changes only the state; onPrepared then sees PAUSED and does not
		// start the player. IDLE, PAUSED and ERROR are left as they are.
		if (mState == STATE_PLAYING) {
			mPlayer.pause();
			setState(STATE_PAUSED);
		} else if (mState == STATE_BUFFERING) {
			setState(STATE_PAUSED);
		}
	}
}
