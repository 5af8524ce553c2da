/*
 * Tests the video tab of MainActivity under Robolectric: live channels play from a grid into a
 * VideoView, radio stations play through RadioService, and on-demand columns open a news player.
 * Each test first calls videoTab(). That call can mark the active network as Wi-Fi, then builds
 * MainActivity, checks bottom-bar button 2 and waits until the live grid has two cells. It also
 * fills the shared fields main, top, vv, video and grid, which the small helpers read. Every
 * helper that clicks or changes tab drains the main looper through idle(), so posted work finishes
 * before the next assertion.
 */
package com.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.smart.activity.MainActivity;
import com.smart.activity.VodContentListActivity;
import com.smart.fragment.sub.ListLiveFragment;
import com.smart.fragment.sub.ListRadioFragment;
import com.smart.fragment.sub.ListVodColFragment;
import com.smart.jiangyou.R;
import com.smart.model.News;
import com.smart.player.NewsPlayer;
import com.smart.player.RadioPlayer;

import io.vov.vitamio.radio.RadioService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class VideoTest extends AppTestBase {
    /**
     * Base URL for the live streams; channels 1 and 2 are expected at LIVE + "1.m3u8" and LIVE +
     * "2.m3u8".
     */
    static final String LIVE = "http://www.media-portal.example/live/";
    final Application app = RuntimeEnvironment.getApplication();
    MainActivity main;
    View top, video;
    VideoView vv;
    GridView grid;

    /**
     * Wi-Fi must be set before MainActivity is built. With false, the default network is left
     * unchanged, and the tests show that playback then waits for a tap on the mask.
     */
    FragmentPagerAdapter videoTab(boolean wifi) {
        if (wifi)
            shadowOf(app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo())
                    .setConnectionType(ConnectivityManager.TYPE_WIFI);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        top = main.getWindow().getDecorView();
        tab(2);
        // grid is assigned inside the wait condition, so the field holds the live grid once it
        // exists; two children means both channel cells are laid out.
        waitFor(() -> (grid = top.findViewById(R.id.live_gridview)) != null && grid.getChildCount() == 2);
        vv = top.findViewById(R.id.media_video_view);
        video = top.findViewById(R.id.col_viewpager);
        // The column pager is taken as the second child of col_viewpager; the tab strip at index 0
        // is the view the full-screen test watches.
        return (FragmentPagerAdapter) ((ViewPager) ((ViewGroup) video).getChildAt(1)).getAdapter();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * i goes to RadioGroup.check as a view id, so tab(0) and tab(2) rely on the bottom bar's
     * buttons having those ids.
     */
    void tab(int i) {
        ((RadioGroup) top.findViewById(R.id.main_bottom)).check(i);
        idle();
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    int shown(int id) {
        return top.findViewById(id).getVisibility();
    }

    void back() {
        // The back key is handed straight to the activity's onKeyDown instead of being dispatched
        // through the window.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void columnsOpenLiveRadioAndOnDemandFragments() {
        FragmentPagerAdapter cols = videoTab(false);
        assertTrue(cols.getItem(0) instanceof ListLiveFragment);
        assertTrue(cols.getItem(1) instanceof ListRadioFragment);
        // Items 2 and 3 are on-demand columns that carry column ids 82 and 83.
        assertEquals(82, ((ListVodColFragment) cols.getItem(2)).getLmid());
        assertEquals(83, ((ListVodColFragment) cols.getItem(3)).getLmid());
    }

    @Test
    public void onWifiFirstChannelPlaysTapSwitchesLeavingReleases() {
        videoTab(true);
        // On Wi-Fi the first channel starts without a tap.
        assertEquals(LIVE + "1.m3u8", shadowOf(vv).getVideoPath());
        assertEquals("直播中", text(grid.getChildAt(0), R.id.live_gv_status));
        // Position 1 is the second channel. Its cell takes the live label, and the first cell goes
        // back to the play label.
        grid.performItemClick(null, 1, 1);
        assertEquals(LIVE + "2.m3u8", shadowOf(vv).getVideoPath());
        assertEquals("播放", text(grid.getChildAt(0), R.id.live_gv_status));
        assertEquals("直播中", text(grid.getChildAt(1), R.id.live_gv_status));
        assertEquals("江油公共频道", text(top, R.id.media_live_name));
        // Leaving the video tab stops playback, and returning to it resumes playback.
        tab(0);
        assertFalse(vv.isPlaying());
        tab(2);
        assertTrue(vv.isPlaying());
    }

    @Test
    public void onMobileChannelWaitsBehindMaskUntilTapped() {
        videoTab(false);
        assertEquals("建议在WIFI模式下进行视频观看", toast());
        tab(0);
        // Switching away and back must not start playback either; no path is set until the mask's
        // play button is pressed.
        tab(2);
        assertNull(shadowOf(vv).getVideoPath());
        click(top, R.id.media_mask_play);
        assertEquals(LIVE + "1.m3u8", shadowOf(vv).getVideoPath());
        assertTrue(vv.isPlaying());
    }

    @Test
    public void fullScreenBackThroughBroadcastLockAndBattery() {
        videoTab(true);
        View tabs = ((ViewGroup) video).getChildAt(0);
        click(top, R.id.media_full_screen);
        assertEquals(View.GONE, shown(R.id.main_title));
        assertEquals(View.GONE, shown(R.id.live_gridview));
        assertEquals(View.GONE, tabs.getVisibility());
        // While locked, neither the full-screen button nor back brings the title back.
        click(top, R.id.media_lock);
        click(top, R.id.media_full_screen);
        back();
        assertEquals(View.GONE, shown(R.id.main_title));
        click(top, R.id.media_lock);
        back();
        assertEquals(View.VISIBLE, shown(R.id.main_title));
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Back from full screen only restores the layout and must not finish the activity.
        assertFalse(main.isFinishing());
        // The full-screen button also toggles: its text switches to the exit label, and a second
        // click shows the tabs again.
        click(top, R.id.media_full_screen);
        assertEquals(View.GONE, tabs.getVisibility());
        assertEquals("退出全屏", text(top, R.id.media_full_screen));
        click(top, R.id.media_full_screen);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Level 45 on scale 50 gives 45 * 100 / 50 = 90, shown as 90%. The charging status must
        // make the charging icon visible.
        main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50)
                .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
        idle();
        assertEquals("90%", text(top, R.id.media_battery_level));
        assertEquals(View.VISIBLE, shown(R.id.media_battery_charging));
    }

    @Test
    public void stationPlaysAndPausesThroughTheService() {
        String url = "http://www.media-portal.example/radio/1.mp3";
        // Registers the station URL with ShadowMediaPlayer as media 1000 ms long with no
        // preparation delay, so the service's player can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        videoTab(false);
        click(video, 1);
        ListView lv = top.findViewById(R.id.fragment_lv);
        waitFor(() -> lv.getCount() > 1);
        lv.performItemClick(null, 0, 0);
        // Tapping a station starts RadioPlayer, but the service is not running until the test
        // builds it.
        assertFalse(RadioService.isServiceRunning(app));
        RadioService s = Robolectric.buildService(RadioService.class).create().get();
        assertTrue(RadioService.isServiceRunning(app));
        // Links RadioService's component name to the built service's binder, so the player's
        // bindService call connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), s.onBind(null));
        ActivityController<RadioPlayer> pc = Robolectric.buildActivity(RadioPlayer.class, nextStarted(RadioPlayer.class));
        View player = pc.setup().get().getWindow().getDecorView();
        shadowOf(app).getNextStartedService(); // the bind's intent
        // The second started-service intent is the start request, and its path extra must be the
        // station URL.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(url, start.getStringExtra("path"));
        // The test delivers the start request itself by calling onStartCommand with startId 1.
        s.onStartCommand(start, 0, 1);
        waitFor(s::isPlaying);
        assertEquals("江油人民广播电台", text(player, R.id.radio_title));
        click(player, R.id.radio_play_pause);
        assertEquals("已暂停", text(player, R.id.radio_status));
        click(player, R.id.radio_play_pause);
        assertEquals("正在播放", text(player, R.id.radio_status));
        // Pausing the player screen leaves the service running; isServiceRunning turns false only
        // after onDestroy.
        pc.pause();
        assertTrue(RadioService.isServiceRunning(app));
        s.onDestroy();
        assertFalse(RadioService.isServiceRunning(app));
    }

    @Test
    public void onDemandSubColumnListsItemsOpeningNewsPlayer() {
        // Item 2 is the on-demand column with id 82, as checked in the first test.
        ListVodColFragment vod = (ListVodColFragment) videoTab(false).getItem(2);
        click(video, 2);
        GridView cells = vod.getView().findViewById(R.id.fragment_gv);
        waitFor(() -> cells.getChildCount() == 3);
        assertEquals("江油新闻", text(cells.getChildAt(0), R.id.vod_col_item_name));
        cells.performItemClick(null, 0, 0);
        ListView lv = startNext(VodContentListActivity.class).findViewById(R.id.fragment_lv);
        waitFor(() -> lv.getCount() > 2);
        // Entries are read from position 1 on, and the wait asks for more than two rows, so
        // position 0 is not taken as a news item.
        News first = (News) lv.getItemAtPosition(1);
        assertTrue(first.getTitle().startsWith("《江油新闻》"));
        lv.performItemClick(null, 1, 1);
        // The tapped News reaches NewsPlayer as the serializable extra send_object, and matching
        // ids show that the same item was passed.
        assertEquals(first.getId(), ((News) nextStarted(NewsPlayer.class).getSerializableExtra("send_object")).getId());
    }
}
