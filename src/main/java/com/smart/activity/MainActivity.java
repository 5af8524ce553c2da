/*
 * Hosts the app's five-tab screen. The bottom RadioGroup's buttons are renumbered 0 to 4, so a
 * checked id picks a fragment from mFragments, and replaceFragment hides the current fragment and
 * adds or shows the chosen one. Broadcasts link it to the fragments: it announces leaving tab 2
 * and returning to tab 2 or 4, and a receiver active only between onResume and onPause switches
 * tabs on request. Full-screen playback hides the title and tab bar and turns the back key into a
 * broadcast; otherwise two back presses within two seconds finish the activity.
 */
package com.smart.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.example.qr_codescan.MipcaActivityCapture;
import com.smart.common.SmartApplication;
import com.smart.fragment.HomePageFragment;
import com.smart.fragment.InformationFragment;
import com.smart.fragment.InteractionFragment;
import com.smart.fragment.MyFragment;
import com.smart.fragment.VideoFragment;
import com.smart.helpers.ToastHelper;
import com.smart.jiangyou.R;
import com.smart.user.UserLoginActivity;
import com.smart.utils.DeviceUtil;

import io.vov.vitamio.radio.RadioService;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{

    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private View mMainTopView;
    private RadioGroup mMainBottomRG;
    private BroadcastReceiver mReceiver;

    /**
     * Time of the last back press that showed the exit toast; 0 lets the first press always show
     * it.
     */
    private long exitTime = 0;

    /**
     * -1 means no fragment is shown yet, which tells replaceFragment to skip hiding on its first
     * call.
     */
    private int curIndex = -1;
    /**
     * Chooses what the back key does in onKeyDown.
     */
    private boolean playerIsFullScreen = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_main);
        initView();
        createFragment();
    }

    private void initView(){
        findViewById(R.id.main_title_swap).setOnClickListener(this);
        findViewById(R.id.main_title_user).setOnClickListener(this);
        mMainTopView = findViewById(R.id.main_title);
        mMainBottomRG = (RadioGroup) findViewById(R.id.main_bottom);
        mMainBottomRG.setOnCheckedChangeListener(this);
        // Must run before createFragment's check(0) and the receiver's check calls, because those
        // pass indices as button ids.
        setRadioButtonId();
        changeMargining();

        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A send_int of 0 selects tab 2 and any other value selects tab 3; check triggers
                // onCheckedChanged, which swaps the fragment.
                if(intent.getAction().equals("com.smatrt.jiangyou.bc.homepage_turn_on")){
                    if(intent.getExtras().getInt("send_int", 0) == 0){
                        mMainBottomRG.check(2);
                    }else{
                        mMainBottomRG.check(3);
                    }
                }

            }
        };
    }

    private void createFragment() {
        mFragments.add(new HomePageFragment());
        mFragments.add(new InformationFragment());
        mFragments.add(new VideoFragment());
        mFragments.add(new InteractionFragment());
        mFragments.add(new MyFragment());

        // The list must be filled first, because check(0) fires onCheckedChanged with curIndex
        // still -1, which adds the home fragment.
        mMainBottomRG.check(0);
    }

    private void replaceFragment(int paramIndex) {
        Intent intent = new Intent("com.smatrt.jiangyou.bc.fragment_change");
        // Leaving tab 2 sends send_boolean true with send_int 2 before the switch.
        if(curIndex == 2){
            intent.putExtra("send_boolean", true);
            intent.putExtra("send_int", curIndex);
            sendBroadcast(intent);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A tab's first visit adds its fragment to main_fl. Later visits only hide and show, so
        // each fragment keeps its state.
        if (!mFragments.get(paramIndex).isAdded()) {
            try {
                getSupportFragmentManager().beginTransaction();
                if (curIndex != -1) {
                    ft.hide(mFragments.get(curIndex)).add(R.id.main_fl, mFragments.get(paramIndex));
                } else {
                    ft.add(R.id.main_fl, mFragments.get(paramIndex));

                }
                ft.addToBackStack(null);
            } catch (Exception e) {
                e.getMessage();
            }
        } else {
            // Returning to tab 2 or 4 sends send_boolean false with that tab's index.
            if(paramIndex == 2 || paramIndex == 4){
                intent.putExtra("send_boolean", false);
                intent.putExtra("send_int", paramIndex);
                sendBroadcast(intent);
            }
            ft.hide(mFragments.get(curIndex));
            ft.show(mFragments.get(paramIndex));
        }
        ft.commit();
        // Updated after commit so the next call hides this fragment.
        curIndex = paramIndex;
    }


    // Spread the five bottom buttons (40dp each) evenly across the screen width
    private void changeMargining() {
        int width1 = DeviceUtil.getScreenWidth(getApplicationContext());
        int width2 = DeviceUtil.dip2px(getApplicationContext(), 40.0F);
        // With a 1080 px screen and 40 dp at 120 px: 1080/5 = 216, minus 120 is 96, halved gives
        // 48 px on each side.
        int wid = (width1/5 - width2)/2;
        for (int i = 0; i < mMainBottomRG.getChildCount(); i++) {
            ((RadioGroup.LayoutParams) (mMainBottomRG.getChildAt(i).getLayoutParams())).setMargins(wid, 0, wid, 0);
        }
    }

    // Button ids double as indices into mFragments
    private void setRadioButtonId() {
        for (int i = 0; i < mMainBottomRG.getChildCount(); i++) {
            mMainBottomRG.getChildAt(i).setId(i);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Skips the swap when the checked id is already the shown tab.
        if (curIndex != checkedId) {
            replaceFragment(checkedId);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.main_title_swap:
            startToWap();
            break;
        case R.id.main_title_user:
            startToUser();
            break;
        default:
            break;
        }
    }

    private void startToWap() {
        Intent intent = new Intent(this, MipcaActivityCapture.class);
        startActivity(intent);
    }

    private void startToUser(){
        Intent intent = new Intent();
        // With no current user the icon opens login, otherwise the personal screen.
        if(SmartApplication.getInstance().getCurrentUser() == null){
            intent.setClass(this, UserLoginActivity.class);
        }else{
            intent.setClass(this, PersionalActivity.class);
        }
        startActivity(intent);
    }

    /**
     * Sets the flag that makes onKeyDown forward back presses instead of counting them toward
     * exit.
     */
    public void hideTopAndBottom(){
        mMainTopView.setVisibility(View.GONE);
        mMainBottomRG.setVisibility(View.GONE);
        playerIsFullScreen = true;
    }
    public void showTopAndBottom(){
        mMainTopView.setVisibility(View.VISIBLE);
        mMainBottomRG.setVisibility(View.VISIBLE);
        playerIsFullScreen = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(playerIsFullScreen){
                // In full screen, back only broadcasts on_back_pressed for listeners to handle;
                // the activity stays open.
                sendBroadcast(new Intent("com.smatrt.jiangyou.bc.on_back_pressed"));
            }else{

                // A press at t shows the toast. A second press before t + 2000 ms finishes the
                // activity; a later one shows the toast again and restarts the window.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    ToastHelper.showToastShort("再按一次退出程序");
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            }
            // Back is consumed in every case, so the default back handling never runs for it.
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;

    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.smatrt.jiangyou.bc.homepage_turn_on");
        // Registered here and removed in onPause, so tab-switch requests are only acted on while
        // the screen is resumed.
        registerReceiver(mReceiver, mFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the whole process unless RadioService is running, so radio playback can continue
        // after the screen closes.
        if (!RadioService.isServiceRunning(this)) {
            System.exit(0);
        }
    }

    /**
     * Every result goes to the fragment at index 3, whatever its request code, and super is not
     * called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ((InteractionFragment)mFragments.get(3)).onActivityResult(requestCode, resultCode, intent);
    }
}
