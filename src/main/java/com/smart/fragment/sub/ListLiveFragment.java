/*
 * Plays live channels in a player above a grid of channel tiles. startGetData fetches the channel
 * list, and getDataOk replaces mListData, highlights the first channel and starts it. A receiver
 * registered in onCreate and removed in onDestroy exits full screen on back-press broadcasts,
 * releases or restarts playback on fragment-change broadcasts, and passes battery updates to the
 * player overlay. Playback also follows the fragment's lifecycle: setUserVisibleHint, onPause and
 * onResume release and restart it, with isShowUser remembering a release made by onPause. The
 * inner SmartPlayer switches the screen between portrait and full-screen landscape.
 */
package com.smart.fragment.sub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.activity.MainActivity;
import com.smart.adapter.LiveGridViewAdapter;
import com.smart.common.OkHttpClientManager;
import com.smart.helpers.ToastHelper;
import com.smart.jiangyou.R;
import com.smart.model.Live;
import com.smart.model.Result;
import com.smart.player.SmartMediaPlayer;
import com.smart.utils.ConnectionUtil;
import com.smart.utils.DeviceUtil;
import com.smartlib.fragment.SmartFragment;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class ListLiveFragment extends SmartFragment implements AdapterView.OnItemClickListener{

    /**
     * The same list object is handed to the grid adapter, so it is always refilled in place rather
     * than replaced.
     */
    private List<Live> mListData = new ArrayList<>();
    private GridView mGridView;
    private LiveGridViewAdapter mAdapter;
    private SmartPlayer mPlayer;
    /**
     * Portrait height of the player area, reused to restore the layout when leaving full screen.
     */
    private int nTempHeight;
    private View mpView;
    /**
     * -1 until the first channel starts; it lets re-taps on the playing tile be ignored and stops
     * setUserVisibleHint from restarting before anything has played.
     */
    private int curPlayPosition = -1;
    /**
     * Set only when onPause releases the player and cleared when onResume restarts it, so resume
     * restarts only what pause stopped.
     */
    private boolean isShowUser = false;

    private BroadcastReceiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.smatrt.jiangyou.bc.on_back_pressed")) {
                    mPlayer.ExitFullScreen();
                } else if (intent.getAction().equals("com.smatrt.jiangyou.bc.fragment_change")) {
                    // Only broadcasts whose "send_int" extra equals 2 are handled. A true
                    // "send_boolean" releases the player; false restarts it, but only if channels
                    // are loaded and the fragment is visible.
                    if (intent.getExtras().getInt("send_int") == 2) {
                        if (intent.getBooleanExtra("send_boolean", false)) {
                            startToReleasePlayer();
                        } else {
                            if (mListData.size() > 0 && getUserVisibleHint() == true) {
                                reStartToPlay();
                            }
                        }
                    }
                } else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    int level = intent.getIntExtra("level", 0);
                    int scale = intent.getIntExtra("scale", 100);
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                    // Level is scaled to a percentage, guarded against a zero scale and capped at
                    // 100; for example, level 45 with scale 50 gives 90.
                    int percentage = scale > 0 ? level * 100 / scale : 0;
                    if(percentage>100) percentage = 100;
                    if (mPlayer!=null)
                    mPlayer.setBatteryLevel(percentage);
                    // Only the charging, discharging and not-charging statuses update the charging
                    // flag; any other status leaves it as it was.
                    switch (status) {
                        case BatteryManager.BATTERY_STATUS_CHARGING:
                            mPlayer.setBatteryCharging(true);
                            break;
                        case BatteryManager.BATTERY_STATUS_DISCHARGING:
                            mPlayer.setBatteryCharging(false);
                            break;
                        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                            mPlayer.setBatteryCharging(false);
                            break;
                    }
                }
            }
        };
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.smatrt.jiangyou.bc.on_back_pressed");
        mFilter.addAction("com.smatrt.jiangyou.bc.fragment_change");
        mFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver is handed the last battery
        // state as soon as it is registered.
        getActivity().registerReceiver(mReceiver, mFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate against the same activity.
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_live_layout, null);

            // Player height is two fifths of screen height; for example, 1920 gives 768.
            nTempHeight = DeviceUtil.getScreenHeight(getContext())*2/5;
            mpView = mRootView.findViewById(R.id.mp_container);
            mPlayer = new SmartPlayer(getContext());
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, nTempHeight);
            mpView.setLayoutParams(mParams);
            // The player is bound to its container and the activity here, once, together with the
            // first inflation.
            mPlayer.attach(mpView, getActivity());

            mGridView = (GridView) mRootView.findViewById(R.id.live_gridview);
            mAdapter = new LiveGridViewAdapter(getContext(), mListData, R.layout.live_gridview_item);

            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void startGetData() {
        // The progress dialog is hidden on a network error and after any response, including a
        // null one or a status other than 1.
        showProgressDialog();
        OkHttpClientManager.getAsyn("http://www.media-portal.example/do/myapi/livelist.php", new OkHttpClientManager.ResultCallback<Result<Live>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastHelper.showToastShort(R.string.netword_error);
                hideProgressDialog();
            }

            @Override
            public void onResponse(Result<Live> response) {
                if (response != null) {
                    // Status 1 means success; any other status shows the server's message in a
                    // toast.
                    if (response.getStatus() == 1) {
                        getDataOk(response.getList());
                    } else {
                        ToastHelper.showToastShort("获取直播列表失败:" + response.getMsg());
                    }
                }
                hideProgressDialog();
            }
        });
    }

    private void getDataOk(List<Live> paramList){
        // The list is refilled in place because the adapter holds this same list. With no
        // channels, only the grid is refreshed and nothing plays.
        mListData.clear();
        mListData.addAll(paramList);
        // nothing to play when the server returns no channels
        if (mListData.isEmpty()) {
            mAdapter.notifyDataSetChanged();
            return;
        }
        // The first channel is marked as current before the notify, so the grid draws its
        // highlight.
        mAdapter.setCurlLiveId(mListData.get(0).getId());
        mAdapter.notifyDataSetChanged();
        startToPlay(0);
    }

    private void startToPlay(int paramPosition){
        // The position is recorded before playback starts, so onItemClick and setUserVisibleHint
        // see the new channel even when playback waits.
        curPlayPosition = paramPosition;
        mPlayer.setLiveName(mListData.get(paramPosition).getTitle());
        mPlayer.IsLive(true);
        // On Wi-Fi the URL goes to setVideoPath. Otherwise a warning toast is shown, a waiting
        // mask is set and the URL goes to setPlayPath instead.
        if (ConnectionUtil.isWifi(getContext())) {
            mPlayer.setVideoPath(mListData.get(paramPosition).getLiveurl());
        }else{
            ToastHelper.showToastLong("建议在WIFI模式下进行视频观看");
            mPlayer.setMaskBg(R.drawable.mp_play_wait_bg);
            mPlayer.setPlayPath(mListData.get(paramPosition).getLiveurl());
        }
    }

    private void reStartToPlay(){
        mPlayer.startPlay();
    }

    private void startToReleasePlayer(){
        if (mPlayer != null){
            // Playback is paused if running, then the player is released either way.
            if (mPlayer.isPlaying())
                mPlayer.pause();
            mPlayer.release();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the channel that is already current does nothing.
        if (position != curPlayPosition) {
            // The new tile is highlighted by its tag "live_gv_item" plus its id. The value
            // returned by setCurlLiveId supplies the id for the tag of the tile that loses its
            // highlight.
            mAdapter.changeToPlay((TextView) mGridView.findViewWithTag("live_gv_item" + mListData.get(position).getId()));
            mAdapter.changeToNoPlay((TextView) mGridView.findViewWithTag("live_gv_item" + mAdapter.setCurlLiveId(mListData.get(position).getId())));
            startToPlay(position);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible, playback restarts only if a channel has been started; on becoming
        // hidden, the player is released only while it is playing.
        if (getUserVisibleHint()) {
            if (mListData.size() > 0 && mPlayer != null && curPlayPosition != -1) {
                reStartToPlay();
            }
        } else {
            if (mListData.size() > 0 && mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    mPlayer.release();
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only when onPause released the player, then clears the marker.
        if (mListData.size() > 0 && mPlayer != null && isShowUser){
            reStartToPlay();
            isShowUser = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases only while visible and not already released, and records that so onResume can
        // restart.
        if (mListData.size() > 0 && mPlayer != null && getUserVisibleHint()) {
            if (!mPlayer.isRelease()) {
                isShowUser = true;
                mPlayer.release();
            }
        }
    }

    /**
     * Overrides the full-screen toggle to change the fragment's layout, window flags and
     * orientation before the base player handles it.
     */
    private class SmartPlayer extends SmartMediaPlayer{

        public SmartPlayer(Context context) {
            super(context);
        }

        @Override
        public void OnFullScreen(View view) {
            try {
                // Three cases: full screen and unlocked returns to portrait, locked returns at
                // once, and anything else enters full screen.
                if (mPlayer.isFullScreen() && !mPlayer.isLock()) {
                    //正在全屏返回竖屏
                    getActivity().sendBroadcast(new Intent("com.smatrt.jiangyou.bc.player_exit_full_screen"));
                    LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, nTempHeight);
                    view.setLayoutParams(mParams);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    ((MainActivity)getActivity()).showTopAndBottom();

                    mGridView.setVisibility(View.VISIBLE);

                } else {
                    if (mPlayer.isLock()) {
                        // When locked, the method returns before super.OnFullScreen, so the base
                        // player sees no toggle.
                        return;
                    } else {
                        // Entering full screen: hide the grid and the activity's bars, broadcast,
                        // let the player fill its parent, set full-screen flags and force
                        // landscape.
                        mGridView.setVisibility(View.GONE);
                        ((MainActivity)getActivity()).hideTopAndBottom();
                        getActivity().sendBroadcast(new Intent("com.smatrt.jiangyou.bc.player_full_screen"));
                        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        view.setLayoutParams(mParams);
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            } catch (Exception e) {
                // Any exception is only printed, and super.OnFullScreen still runs afterwards.
                System.out.println(e.getMessage());
            }
            super.OnFullScreen(view);
        }
    }
}
