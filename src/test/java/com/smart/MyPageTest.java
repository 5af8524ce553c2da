/*
 * Robolectric tests of the "my" tab and the screens it opens: the user header, the settings
 * switches, the cache size, favourites, the version check, the QR dialog and edge-swipe closing.
 * Before each test, clean deletes SmartContent.APP_PATH, so files written by one test do not carry
 * over into the next. The helper myTab builds MainActivity, selects tab 4 and waits for that tab's
 * views. The helper send fires the app's broadcasts by suffix, and open starts NewsPlayer for a
 * News with a given id and vod id. The favourites test reads CollectionActivity's pages through
 * list and compares their News ids as the string built by ids.
 */
package com.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.smart.activity.AboutActivity;
import com.smart.activity.CollectionActivity;
import com.smart.activity.MainActivity;
import com.smart.activity.PersionalActivity;
import com.smart.common.SmartApplication;
import com.smart.common.SmartContent;
import com.smart.jiangyou.R;
import com.smart.material.widget.Switch;
import com.smart.model.News;
import com.smart.model.User;
import com.smart.player.NewsPlayer;
import com.smart.user.UserLoginActivity;
import com.smart.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/**
 * Native graphics mode gives bitmaps real pixels, which the round head-image check reads with
 * getPixel.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPageTest extends AppTestBase {

    @Before
    public void clean() {
        FileUtil.deleteFile(SmartContent.APP_PATH);
    }

    private static MainActivity myTab() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) m.findViewById(R.id.main_bottom)).check(4);
        // my_user_name exists only once the tab's layout is inflated, so the method returns only
        // when that view can be found.
        waitFor(() -> m.findViewById(R.id.my_user_name) != null);
        return m;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void send(Activity a, String bc) {
        // The action is the fixed prefix plus the suffix; for example, "user_login" gives
        // com.smatrt.jiangyou.bc.user_login.
        a.sendBroadcast(new Intent("com.smatrt.jiangyou.bc." + bc));
    }

    private static NewsPlayer open(int id, String vod) {
        News n = new News();
        n.setId(id);
        n.setVodid(vod);
        NewsPlayer p = Robolectric.buildActivity(NewsPlayer.class, new Intent().putExtra("send_object", n)).setup().get();
        // The title text is filled only after the article loads, so a non-empty title marks the
        // player as ready.
        waitFor(() -> !text(p, R.id.content_title).isEmpty());
        return p;
    }

    private static ListView list(CollectionActivity c, int i) {
        for (Fragment f : c.getSupportFragmentManager().getFragments()) {
            // Pager fragments are matched by a tag that ends in ":" plus the page index, the form
            // FragmentPagerAdapter uses. The list is taken as the first child of the fragment's
            // root view, and the result is null when no page with that index exists yet.
            if (f.getTag().endsWith(":" + i)) {
                return (ListView) ((ViewGroup) f.getView()).getChildAt(0);
            }
        }
        return null;
    }

    private static String ids(ListView l) {
        String s = "";
        for (int i = 0; i < l.getCount(); i++) {
            // For items with ids 1 and 2 the result is "1 2 ", including the trailing space, which
            // is the form the assertions compare against.
            s += ((News) l.getItemAtPosition(i)).getId() + " ";
        }
        return s;
    }

    @Test
    public void headFollowsTheUserAndOpensLoginOrPersonal() {
        MainActivity m = myTab();
        ImageView head = m.findViewById(R.id.my_user_head_image);
        head.performClick();
        nextStarted(UserLoginActivity.class);
        User u = new User();
        u.setTruename("小江");
        u.setIcon("http://www.media-portal.example/u.png");
        SmartApplication.getInstance().setCurrentUser(u);
        // The user is set first and the broadcast then makes the tab read it again. The wait
        // passes only when both the name and a bitmap head image have arrived.
        send(m, "user_login");
        waitFor(() -> text(m, R.id.my_user_name).equals("小江") && head.getDrawable() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) head.getDrawable()).getBitmap();
        // The top byte of an ARGB pixel is its alpha: 0 in the corner and 255 at the centre.
        assertEquals(0, b.getPixel(0, 0) >>> 24); // round
        assertEquals(255, b.getPixel(b.getWidth() / 2, b.getHeight() / 2) >>> 24);
        head.performClick();
        nextStarted(PersionalActivity.class);
        u.setTruename("江油人");
        send(m, "user_nickname_change");
        waitFor(() -> text(m, R.id.my_user_name).equals("江油人"));
        // An empty icon string makes the head fall back to a non-bitmap drawable once the
        // broadcast arrives.
        u.setIcon("");
        send(m, "user_headimg_change");
        waitFor(() -> !(head.getDrawable() instanceof BitmapDrawable));
        send(m, "user_cancel");
        waitFor(() -> text(m, R.id.my_user_name).equals("点击登录"));
    }

    @Test
    public void switchesPersistAndAutoPlayStartsVideo() {
        MainActivity m = myTab();
        m.findViewById(R.id.my_auto_play).performClick();
        m.findViewById(R.id.my_hard_decoding).performClick();
        // A freshly built MainActivity shows both switches on, so their states came from storage
        // and not from the old views.
        m = myTab();
        assertTrue(((Switch) m.findViewById(R.id.my_auto_play)).isChecked()
                && ((Switch) m.findViewById(R.id.my_hard_decoding)).isChecked());
        // With auto play saved, opening an article that has vod id 5 starts the video without any
        // tap.
        assertTrue(((VideoView) open(5, "5").findViewById(R.id.media_video_view)).isPlaying());
    }

    @Test
    public void cacheSizeRefreshesOnTheTabAndCleans() {
        MainActivity m = myTab();
        // After clean the app directory is empty, so the size reads 0.0M and cleaning reports that
        // there is nothing to clear.
        assertEquals("0.0M", text(m, R.id.my_cache_size));
        m.findViewById(R.id.my_clean_cache).performClick();
        assertEquals("没有缓存可以清理", toast());
        // 3 << 19 is 1572864 characters. Written as single bytes, that is 1572864 / 1048576 = 1.5,
        // which the tab shows as 1.5M.
        FileUtil.saveFile(SmartContent.APP_CACHE_PATH, "img", new String(new char[3 << 19]));
        RadioGroup tabs = m.findViewById(R.id.main_bottom);
        // Switching away and back is what refreshes the size, so the file alone does not change
        // the displayed value.
        tabs.check(0);
        tabs.check(4);
        waitFor(() -> text(m, R.id.my_cache_size).equals("1.5M"));
        m.findViewById(R.id.my_clean_cache).performClick();
        waitFor(() -> text(m, R.id.my_cache_size).equals("0.0M"));
        assertEquals(0, new File(SmartContent.APP_CACHE_PATH).list().length);
    }

    @Test
    public void favouritesListSavedItemsNewestFirst() {
        // One favourite, id 2, is written straight to disk with an earlier collection_time. Ids 1
        // and 5 are saved through the player menu; id 1 has an empty vod id and lands on page 0,
        // while id 5 has one and lands on page 1. Newest-first ordering therefore puts 1 before 2.
        FileUtil.saveFile(SmartContent.COLLEC_NEWS_PATH, "type_news2", "{\"t\":{\"id\":2},\"collection_time\":\"2024-12-01 08:00\"}");
        for (int id : new int[] { 1, 5 }) {
            open(id, id == 1 ? "" : "5").findViewById(R.id.menu).performClick();
            // The menu click opens a popup window, and its collection item is clicked through the
            // latest popup's content view.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.more_newslayer_pop_collection).performClick();
        }
        myTab().findViewById(R.id.my_collection).performClick();
        CollectionActivity c = startNext(CollectionActivity.class);
        waitFor(() -> ids(list(c, 0)).equals("1 2 ") && ids(list(c, 1)).equals("5 "));
        // Position 1 of page 0 is the stored item with id 2, and clicking it opens the player with
        // that News.
        list(c, 0).performItemClick(null, 1, 1);
        assertEquals(2, ((News) nextStarted(NewsPlayer.class).getSerializableExtra("send_object")).getId());
    }

    @Test
    public void backFirstStopsALoadThenLeaves() {
        // A no-op executor keeps the collection load pending, so the first back press meets a
        // running load.
        ShadowPausedAsyncTask.overrideExecutor(r -> { });
        CollectionActivity c = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        // The first back only stops the load: the activity stays open and the latest dialog is no
        // longer showing. The second back finishes the activity.
        c.onBackPressed();
        assertFalse(c.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
        c.onBackPressed();
        assertTrue(c.isFinishing());
    }

    @Test
    public void aboutVersionCheckAndQrCode() {
        MainActivity m = myTab();
        m.findViewById(R.id.my_about).performClick();
        assertEquals("版本 V1.0", text(startNext(AboutActivity.class), R.id.about_version));
        m.findViewById(R.id.my_version_update).performClick();
        // The server's newest version matches the installed V1.0, so the check reports that the
        // app is up to date.
        toast("当前是最新版本");
        server.setNewestVersion(2, "2.0");
        // The finally block puts the server back to version 1, so later tests see no update even
        // if this wait fails.
        try {
            m.findViewById(R.id.my_version_update).performClick();
            waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("V2.0"));
        } finally {
            server.setNewestVersion(1, "1.0");
        }
        m.findViewById(R.id.my_erweima).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertEquals("二维码", ((TextView) qr.findViewById(R.id.dialog_image_title)).getText());
        // Tapping the dialog's root view dismisses the QR dialog.
        qr.findViewById(R.id.dialog_image_root).performClick();
        assertFalse(qr.isShowing());
    }

    /**
     * Sends a down at x = from and a move to x = 300 at the same height, then reports whether this
     * finished the activity.
     */
    private static boolean swipedAway(Activity a, float from) {
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 400, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 400, 0));
        return a.isFinishing();
    }

    @Test
    public void edgeSwipeClosesButNotOnMain() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertFalse(swipedAway(about, 100));
        // A down at x = 2, on the left edge, closes the screen, while one at x = 100 does not;
        // MainActivity ignores even the edge swipe.
        assertTrue(swipedAway(about, 2));
        assertFalse(swipedAway(Robolectric.buildActivity(MainActivity.class).setup().get(), 2));
    }
}
