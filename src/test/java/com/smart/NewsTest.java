/*
 * Robolectric tests of news content: the home carousel and sections, the column pages of the news
 * tab, the article player and its menu, comments, and the picture viewer, each checked against
 * fixed ids and counts. The static helpers are used across the tests. article starts NewsPlayer
 * for a News that has only an id and waits for its title. menu opens the player's popup, clicks
 * one item and returns the latest popup's content. opened reads the News id passed to the next
 * started NewsPlayer, and tap sends a down and an up event at one x position.
 */
package com.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.smart.activity.CommonActivity;
import com.smart.activity.MainActivity;
import com.smart.activity.ScanPictureActivity;
import com.smart.common.SmartApplication;
import com.smart.common.SmartContent;
import com.smart.fragment.HomePageFragment;
import com.smart.fragment.sub.ListCommentFragment;
import com.smart.fragment.sub.ListInformationFragment;
import com.smart.helpers.PreferencesHelper;
import com.smart.jiangyou.R;
import com.smart.material.widget.Slider;
import com.smart.model.News;
import com.smart.model.User;
import com.smart.player.NewsPlayer;
import com.smart.user.UserLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewsTest extends AppTestBase {

    static int opened() {
        // The News travels as the serializable extra "send_object", so its id is read back from
        // the started Intent.
        return ((News) waitForStarted(NewsPlayer.class).getSerializableExtra("send_object")).getId();
    }

    static NewsPlayer article(int id) {
        News n = new News();
        n.setId(id);
        NewsPlayer p = Robolectric.buildActivity(NewsPlayer.class, new Intent().putExtra("send_object", n)).setup().get();
        TextView t = p.findViewById(R.id.content_title);
        waitFor(() -> t.length() > 0);
        return p;
    }

    static View menu(NewsPlayer p, int item) {
        p.findViewById(R.id.menu).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.getLatestPopupWindow().getContentView().findViewById(item).performClick();
        // The popup is fetched again after the click, so for the text-size item the returned view
        // is the one that holds the slider.
        return app.getLatestPopupWindow().getContentView();
    }

    static void tap(View v, float x) {
        for (int a = 0; a < 2; a++) {
            // Loop values 0 and 1 are MotionEvent.ACTION_DOWN and ACTION_UP, so each call makes
            // one down and one up at x, y = 5.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, x, 5, 0));
        }
    }

    @Test
    public void homeCarouselAndSectionsOpenArticlesRefreshReloads() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.hp_listview);
        ViewPager top = main.findViewById(R.id.top_viewpager);
        // The wait covers both loads: the list reaching five rows and the carousel having at least
        // one page.
        waitFor(() -> list.getAdapter().getCount() == 5 && top.getChildCount() > 0);
        assertEquals(4, ((ViewGroup) main.findViewById(R.id.top_indicator)).getChildCount());
        View page = top.getChildAt(0);
        page.performClick();
        assertEquals(101, opened());
        // getView builds row 2 afresh with no convertView, giving a section row whose large and
        // small items can be clicked directly.
        View section = list.getAdapter().getView(2, null, list);
        section.findViewById(R.id.second_part_large_item).performClick();
        assertEquals(100, opened());
        ((ViewGroup) section.findViewById(R.id.second_part_small_item)).getChildAt(2).performClick();
        assertEquals(82, opened());
        ((HomePageFragment) main.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        // onRefresh reloads the carousel, so its first page becomes a new view instance rather
        // than the one clicked earlier.
        waitFor(() -> top.getChildCount() > 0 && top.getChildAt(0) != page);
    }

    @Test
    public void newsColumnsPageRefreshAndSkipTheHeader() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.main_bottom)).check(1);
        waitFor(() -> main.findViewById(R.id.col_viewpager) != null);
        ViewGroup tabs = main.findViewById(R.id.col_viewpager);
        // Child 1 of the col_viewpager view is the pager, while the same view also holds the
        // column tabs found later by view id.
        ViewPager pager = (ViewPager) tabs.getChildAt(1);
        waitFor(() -> pager.getAdapter() != null);
        FragmentPagerAdapter cols = (FragmentPagerAdapter) pager.getAdapter();
        // The test keeps the list returned by getListData and watches its size change as pages
        // load and refresh.
        ListInformationFragment col = (ListInformationFragment) cols.getItem(0);
        List<News> rows = col.getListData();
        ViewPager top = col.getView().findViewById(R.id.top_viewpager);
        waitFor(() -> rows.size() == 10 && top.getChildCount() > 0);
        top.getChildAt(0).performClick();
        assertEquals(100, opened());
        ListView lv = col.getView().findViewById(R.id.fragment_lv);
        // Position 2 opens id 91. Position 0 is the header, and clicking it starts no activity.
        lv.performItemClick(null, 2, 0);
        assertEquals(91, opened());
        lv.performItemClick(null, 0, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Row 1 shows rows.get(0) because the header takes position 0. Its empty picture list
        // makes the row fall back to the load-failure drawable.
        rows.get(0).setPicurl(new ArrayList<>());
        ImageView img = lv.getAdapter().getView(1, null, lv).findViewById(R.id.item_img);
        assertEquals(R.drawable.default_load_image_fail_normal, shadowOf(img.getDrawable()).getCreatedFromResId());
        // The footer click loads more, taking the list from 10 rows to 12. A refresh goes back to
        // the first 10, the last of which has id 19.
        col.getView().findViewById(R.id.widget_footer_content).performClick();
        waitFor(() -> rows.size() == 12);
        col.onRefresh();
        waitFor(() -> rows.size() == 10);
        assertEquals(19, rows.get(9).getId());
        // Clicking the tab with view id 1 loads the second column, whose first row has id 101.
        tabs.findViewById(1).performClick();
        List<News> other = ((ListInformationFragment) cols.getItem(1)).getListData();
        waitFor(() -> other.size() == 10);
        assertEquals(101, other.get(0).getId());
    }

    @Test
    public void articlePlaysAtOnceOnlyWithAutoPlay() {
        NewsPlayer p = article(5);
        // The web view loads showcontent.php for the article id, and the video waits behind a mask
        // until its play button is pressed.
        assertTrue(shadowOf((WebView) p.findViewById(R.id.newsplayer_webview)).getLastLoadedUrl().endsWith("showcontent.php?id=5"));
        VideoView video = p.findViewById(R.id.media_video_view);
        assertTrue(p.findViewById(R.id.media_mask_layout).isShown());
        assertFalse(video.isPlaying());
        p.findViewById(R.id.media_mask_play).performClick();
        assertTrue(video.isPlaying());
        // After auto play is saved, opening the same article again plays the video at once from a
        // path ending in /vod/5.mp4.
        PreferencesHelper.getInstance().saveAutoPlay(true);
        video = article(5).findViewById(R.id.media_video_view);
        assertTrue(shadowOf(video).getVideoPath().endsWith("/vod/5.mp4"));
        assertTrue(video.isPlaying());
    }

    @Test
    public void menuSharesSavesOnceKeepsTextSize() {
        NewsPlayer p = article(1);
        menu(p, R.id.more_newslayer_pop_share);
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does. The link
        // ends in showplay.php?id=1&flag=1.
        Intent send = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("showplay.php?id=1&flag=1"));
        menu(p, R.id.more_newslayer_pop_collection);
        assertEquals("收藏成功", toast());
        // The favourite is saved as a file named type_news plus the id, type_news1 for article 1,
        // under COLLEC_NEWS_PATH.
        waitFor(new File(SmartContent.COLLEC_NEWS_PATH, "type_news1")::exists);
        Slider s = menu(p, R.id.more_newslayer_pop_typeface).findViewById(R.id.typeface_slide);
        // The slider has no width until it is laid out. Tapping at its full width picks the
        // largest size, seen as text zoom 200 in the next article.
        waitFor(() -> s.getWidth() > 0);
        tap(s, s.getWidth());
        p = article(1);
        assertEquals(200, ((WebView) p.findViewById(R.id.newsplayer_webview)).getSettings().getTextZoom());
        // Saving the same article a second time reports that it is already saved.
        menu(p, R.id.more_newslayer_pop_collection);
        assertEquals("已收藏", toast());
    }

    @Test
    public void commentsNeedUserAndTwoChars() {
        menu(article(91), R.id.more_newslayer_pop_comment);
        CommonActivity c = startNext(CommonActivity.class);
        ListCommentFragment f = (ListCommentFragment) c.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> f.getListData().size() == 3);
        EditText box = c.findViewById(R.id.comment_edittext);
        View send = c.findViewById(R.id.comment_send);
        box.setText("好");
        // Without a user, send leads to login even though the text is present. The length check
        // applies only once a user exists.
        send.performClick();
        nextStarted(UserLoginActivity.class);
        // Gson reads the unquoted-key JSON {id:1} into a User with id 1, which counts as logged
        // in.
        SmartApplication.getInstance().setCurrentUser(new Gson().fromJson("{id:1}", User.class));
        send.performClick();
        assertEquals("评论字数不能小于两个字", toast());
        box.setText("很好的消息");
        send.performClick();
        // A valid comment goes to the front of the list, growing it from 3 to 4.
        waitFor(() -> f.getListData().size() == 4);
        assertEquals("很好的消息", f.getListData().get(0).getContent());
    }

    @Test
    public void picturesCounterAndTapTogglesTitle() {
        String pic = "http://www.media-portal.example/pic/";
        // showImage gets three URLs and start index 1, so the counter reads index + 1 over the
        // count: 2/3, then 3/3 after moving to item 2.
        article(1).showImage(new String[] {pic + 1, pic + 2, pic + 3}, 1);
        ScanPictureActivity s = startNext(ScanPictureActivity.class);
        TextView count = s.findViewById(R.id.picture_status);
        assertEquals("2/3", count.getText());
        ViewPager pager = s.findViewById(R.id.picture_content);
        pager.setCurrentItem(2);
        assertEquals("3/3", count.getText());
        ImageView image = pager.getChildAt(0).findViewById(R.id.scan_picture_content_item_image);
        waitFor(() -> image.getDrawable() != null);
        View title = s.findViewById(R.id.picture_title);
        // A single tap on a loaded image hides the title.
        tap(image, 10);
        waitFor(() -> !title.isShown());
    }
}
