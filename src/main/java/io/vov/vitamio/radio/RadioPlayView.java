/*
 * Shows a radio station's title, a status line and a play/pause button, all driven by a bound
 * RadioService. bindRadioService starts the binding. Once connected, the view registers itself as
 * the service's single state listener and renders the current state straight away; each later
 * state change rewrites the labels. Play/pause clicks read the service's state to decide which
 * action to take. unbindService detaches the listener and releases the binding.
 */
package io.vov.vitamio.radio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.smart.jiangyou.R;

/**
 * 广播播放界面：返回、台名、播放/暂停和状态，状态来自绑定的 RadioService
 */
public class RadioPlayView extends FrameLayout implements View.OnClickListener, RadioService.OnStateChangeListener {

	public interface OnBackPressedListener {
		void onBack();
	}

	private TextView mTxtTitle;
	private TextView mTxtStatus;
	private Button mBtnPlay;
	/**
	 * Kept because the unbind call has to go through the same context that made the binding.
	 */
	private Context mBindContext;
	private boolean isBound = false;
	private RadioService mService;
	private OnBackPressedListener mBackListener;

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Only a LocalBinder is accepted. Any other binder leaves mService null, so play/pause
			// clicks do nothing.
			if (service instanceof RadioService.LocalBinder) {
				mService = ((RadioService.LocalBinder) service).getService();
				mService.setOnStateChangeListener(RadioPlayView.this);
				// Renders the state that already holds, because the listener is only called on
				// later changes.
				onStateChange(mService.getState());
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	public RadioPlayView(Context context) {
		super(context);
		init();
	}

	public RadioPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.radio_play_view, this, true);
		mTxtTitle = (TextView) findViewById(R.id.radio_title);
		mTxtStatus = (TextView) findViewById(R.id.radio_status);
		mBtnPlay = (Button) findViewById(R.id.radio_play_pause);
		mBtnPlay.setOnClickListener(this);
		findViewById(R.id.radio_back).setOnClickListener(this);
	}

	public void bindRadioService(Context context) {
		mBindContext = context;
		// The result of bindService decides whether unbindService later calls unbindService on the
		// context; a false result skips that call.
		isBound = context.bindService(new Intent(context, RadioService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	public void unbindService() {
		// Clearing the service's listener first stops state callbacks from reaching this view once
		// it is unbound.
		if (mService != null) {
			mService.setOnStateChangeListener(null);
			mService = null;
		}
		if (isBound) {
			mBindContext.unbindService(mConnection);
			isBound = false;
		}
	}

	public void setOnBackPressedListener(OnBackPressedListener listener) {
		mBackListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.radio_back) {
			if (mBackListener != null)
				mBackListener.onBack();
		} else if (v.getId() == R.id.radio_play_pause) {
			// Before the connection is made, or after a disconnect, play/pause clicks are ignored.
			if (mService == null)
				return;
			int state = mService.getState();
			// Buffering counts as active, so a click while buffering pauses, which matches the
			// pause label shown in that state.
			if (state == RadioService.STATE_PLAYING || state == RadioService.STATE_BUFFERING) {
				mService.pause();
			} else {
				mService.play();
			}
		}
	}

	@Override
	public void onStateChange(int state) {
		// 服务里的台名可能在绑定后才由 startService 设置
		mTxtTitle.setText(mService.getTitle());
		switch (state) {
		case RadioService.STATE_PLAYING:
			mTxtStatus.setText("正在播放");
			mBtnPlay.setText("暂停");
			break;
		case RadioService.STATE_BUFFERING:
			mTxtStatus.setText("缓冲中");
			mBtnPlay.setText("暂停");
			break;
		case RadioService.STATE_ERROR:
			mTxtStatus.setText("播放失败");
			mBtnPlay.setText("播放");
			break;
		// Both IDLE and PAUSED land here and show the paused status with a play label.
		default:
			mTxtStatus.setText("已暂停");
			mBtnPlay.setText("播放");
			break;
		}
	}
}
