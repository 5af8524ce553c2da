/*
 * Drives the app's main screens against the ContentServer. These are the tab with votes, posts and
 * a web page; the post upload screen with text, picture and video attachments; the activity and
 * food lists; and the home grid of web links. Helpers sign in the seed user, open activities with
 * one extra, and answer startActivityForResult requests as the system would. They also feed file
 * chooser results to a WebView. Media is a content provider whose rows have no file path, used to
 * show that such picks attach nothing. One test points the HTTP proxy at a socket that never
 * answers and leaves a list while its request is pending.
 */
package com.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.smart.activity.BaoLiaoActivity;
import com.smart.activity.MainActivity;
import com.smart.activity.ShowWapActivity;
import com.smart.activity.VoteActivity;
import com.smart.common.SmartApplication;
import com.smart.fragment.VoteFragment;
import com.smart.fragment.sub.ListInformationFragment;
import com.smart.fragment.sub.ListTalkaboutFragment;
import com.smart.jiangyou.R;
import com.smart.model.BaoLiao;
import com.smart.model.User;
import com.smart.player.NewsPlayer;
import com.smart.user.UserLoginActivity;
import com.squareup.okhttp.ConnectionPool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.imageio.ImageIO;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InteractionTest extends AppTestBase {
    /**
     * API base the app calls; requests to it reach the ContentServer through the proxy that
     * AppTestBase sets.
     */
    static String API = "http://www.portal.example/do/myapi/";
    /**
     * Filled by the file chooser callback in choose().
     */
    static Uri[] chosen;
    /**
     * Contains &, #, a space and +, all of which must be escaped in a URL; activitiesAndFood
     * checks that it comes back intact.
     */
    static final String PASSWORD = "a&b#1 2+3";

    /** Signs in the seed user, whose password is given characters that a URL must escape. */
    static void login() throws Exception {
        get(API + "memberinfo.php?uid=1&password=" + URLEncoder.encode(PASSWORD, "UTF-8"));
        // The request first sets this password on the server, so the record copied in here carries
        // it.
        SmartApplication.getInstance().setCurrentUser(new Gson().fromJson(server.user("13800000001"), User.class));
    }

    /**
     * Builds the activity from an intent with one extra and runs it through full setup.
     */
    static <T extends Activity> T open(Class<T> c, String key, Serializable v) {
        return Robolectric.buildActivity(c, new Intent().putExtra(key, v)).setup().get();
    }

    /** Picks a picture file whose name has a space; returns the intent the screen asked with. */
    static Intent pick(Activity a, int button) throws Exception {
        // The temp file's name contains a space. Image type 1 is BufferedImage.TYPE_INT_RGB,
        // giving a 200x200 RGB bitmap.
        File f = File.createTempFile("my pic", ".bmp");
        ImageIO.write(new BufferedImage(200, 200, 1), "bmp", f);
        return pick(a, button, Uri.fromFile(f));
    }

    static Intent pick(Activity a, int button, Uri data) {
        // Opens the chooser dialog and clicks the given option, which must start an activity for
        // result.
        a.findViewById(R.id.choose_input).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return result(a, new Intent().setData(data));
    }

    static Intent result(Activity a, Intent data) {
        // Takes the latest for-result request and answers it with -1, the value of
        // Activity.RESULT_OK.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(asked, -1, data);
        return asked;
    }

    /** A media provider whose rows have no file path: none at all, or a null one. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            // The path "/null" yields one row whose path is null. Any other path, such as "/none",
            // yields an empty cursor.
            if (u.getPath().equals("/null")) {
                c.addRow(new Object[] {null});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // The other operations do nothing, since the tests only query.
            return true;
        }

        @Override
        public String getType(Uri u) {
            return null;
        }

        @Override
        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    static void upload(Activity a, String t) {
        ((EditText) a.findViewById(R.id.user_input)).setText(t);
        // Sets the text, then clicks upload.
        a.findViewById(R.id.upload_input).performClick();
    }

    static Uri choose(WebView w, int item, Activity a, Intent data) {
        // Calls the page's chooser hook with a callback that stores the URIs. It then clicks item
        // number `item` in the resulting dialog, answers with data, and returns the first chosen
        // URI.
        shadowOf(w).getWebChromeClient().onShowFileChooser(w, u -> chosen = u, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        result(a, data);
        return chosen[0];
    }

    @Test
    public void tabColumnsPostsAndForum() throws Exception {
        // Adds nine posts to column 59 on the server. The list then shows 10 posts, and loading
        // more reaches 13, so the column holds 13.
        for (int i = 0; i < 9; i++) {
            get(API + "upload.php?uid=1&lmid=59");
        }
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.main_bottom)).check(3);
        FragmentManager fm = main.getSupportFragmentManager();
        // Selects the bottom button whose id is 3. Pending transactions are run so the tab
        // fragment exists before its child manager is read.
        fm.executePendingTransactions();
        FragmentManager tab = fm.findFragmentById(R.id.main_fl).getChildFragmentManager();
        // The tab holds three child fragments: votes at index 0, posts at index 1 and a web page
        // at index 2.
        waitFor(() -> tab.getFragments() != null && tab.getFragments().size() == 3);
        List<Fragment> k = tab.getFragments();
        assertTrue(k.get(0) instanceof VoteFragment);
        ListTalkaboutFragment posts = (ListTalkaboutFragment) k.get(1);
        List<BaoLiao> data = posts.getListData();
        waitFor(() -> data.size() == 10);
        posts.getView().findViewById(R.id.widget_footer_content).performClick();
        waitFor(() -> data.size() == 13);
        posts.getView().findViewById(R.id.handle_button).performClick();
        BaoLiaoActivity b = startNext(BaoLiaoActivity.class);
        // Text with surrounding spaces is still uploaded, raising column 59 to 14 posts.
        upload(b, " 新帖 ");
        toast("上传成功");
        assertEquals(14, server.postCount(59));
        // Attaches a picture, so the upload with empty text that follows is allowed.
        pick(b, R.id.dialog_shoot_picture);
        ProgressBar bar = b.findViewById(R.id.upload_progress);
        upload(b, "");
        Set<Integer> seen = new HashSet<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs the main looper one task at a time so every progress value is seen. The loop ends
        // once 100 has been seen and the bar is back at 0. Each new value that is not a multiple
        // of 100 triggers a back press, and its dialog is declined with the negative button. The
        // upload must carry on and the screen must stay open.
        while (!seen.contains(100) || bar.getProgress() > 0) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
            int p = bar.getProgress();
            if (seen.add(p) && p % 100 > 0) {
                b.onBackPressed();
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            }
        }
        // More than two distinct progress values must have been seen.
        assertTrue(seen.size() > 2 && !b.isFinishing());
        posts.onRefresh();
        // After a refresh, the newest post points at an uploaded file and has type "image".
        waitFor(() -> data.get(0).getPicurl().contains("/files/"));
        assertEquals("image", data.get(0).getType());
        // Clicks the view with id 2 in the tab's parent view; the web fragment's WebView must then
        // load a URL.
        k.get(0).getParentFragment().getView().findViewById(2).performClick();
        WebView w = k.get(2).getView().findViewById(R.id.fragment_wap_webview);
        waitFor(() -> shadowOf(w).getLastLoadedUrl() != null);
        // Fetching the loaded URL directly returns the greeting for the signed-in user, so the URL
        // carries the login.
        assertTrue(get(shadowOf(w).getLastLoadedUrl()).contains("欢迎, 小江"));
        // Choosing item 0 with EMPTY as the result data returns that URI unchanged.
        assertEquals(Uri.EMPTY, choose(w, 0, main, new Intent().setData(Uri.EMPTY)));
    }

    @Test
    public void refusalsLongPressAndVod() throws Exception {
        // Column 92. Without a signed-in user, the upload is refused and the login screen is
        // started.
        BaoLiaoActivity b = open(BaoLiaoActivity.class, "send_int", 92);
        upload(b, "x");
        toast("登录后才能上传");
        nextStarted(UserLoginActivity.class);
        login();
        // The video pick request wraps an inner intent whose data is the external video content
        // URI.
        Intent asked = pick(b, R.id.dialog_shoot_pick_video);
        Intent inner = asked.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, inner.getData());
        // Confirming the long-press dialog drops the picked attachment, so the blank upload that
        // follows has nothing to send.
        b.findViewById(R.id.baoliao_content).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        upload(b, "  ");
        toast("请输入文字或者选择一个文件");
        pick(b, R.id.dialog_shoot_pick_video);
        // The play button starts a viewer with a file: URI, and that file must exist.
        b.findViewById(R.id.baoliao_play_btn).performClick();
        Uri played = shadowOf(b).getNextStartedActivity().getData();
        assertEquals("file", played.getScheme());
        assertTrue(new File(played.getPath()).exists());
        upload(b, "");
        toast("上传成功");
        // The video upload is stored as one post that the list reports with type vod.
        assertEquals(1, server.postCount(92));
        assertTrue(get(API + "baoliao.php?lmid=92").contains("\"type\":\"vod\""));
        // With no active network, the upload is refused with a toast.
        shadowOf(b.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        upload(b, "x");
        toast("没有网络，请开启Wifi或者3G");
    }

    @Test
    public void picksWithoutAFilePathLeaveNothingToUpload() throws Exception {
        // Registers Media under the authority media.test.
        Robolectric.setupContentProvider(Media.class, "media.test");
        login();
        BaoLiaoActivity b = open(BaoLiaoActivity.class, "send_int", 93);
        // An empty cursor gives an error toast. A row with a null path attaches nothing, so the
        // empty upload afterwards is refused.
        pick(b, R.id.dialog_shoot_picture, Uri.parse("content://media.test/none"));
        toast("出错啦");
        pick(b, R.id.dialog_shoot_photo, Uri.parse("content://media.test/null"));
        upload(b, "");
        toast("请输入文字或者选择一个文件");
    }

    @Test
    public void listLeftWhileLoadingCancelsItsRequest() throws Exception {
        // Port 0 picks a free port; this socket accepts connections but never answers.
        try (ServerSocket silent = new ServerSocket(0)) {
            // no pooled connection to the stand-in: the list request must come here
            ConnectionPool.getDefault().evictAll();
            // Points the proxy at the silent socket for the list request only.
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            ActivityController<VoteActivity> c = Robolectric.buildActivity(VoteActivity.class,
                    new Intent().putExtra("send_string", "huodong")).setup();
            Socket s = silent.accept();
            // Restores the proxy as soon as the connection arrives, so later requests reach the
            // server again.
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            // Leaves the screen while its request is still pending.
            c.pause().stop().destroy();
            // The read loop ends only when the app closes the connection; after 5 s without data,
            // the read throws and the test fails.
            s.setSoTimeout(5000);
            InputStream in = s.getInputStream();
            while (in.read() != -1) {
                // the request, until the app closes the connection
            }
            // the cancelled call's answer must not touch the detached fragment
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
        } finally {
            // Restores the proxy even when the test fails, so later tests reach the server.
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    @Test
    public void activitiesAndFood() throws Exception {
        ListView list = open(VoteActivity.class, "send_string", "huodong").findViewById(R.id.fragment_lv);
        waitFor(() -> list.getCount() > 1);
        // The first item needs a signed-in user; without one, the login screen is started.
        list.performItemClick(null, 0, 0);
        nextStarted(UserLoginActivity.class);
        login();
        list.performItemClick(null, 0, 0);
        Intent item = nextStarted(NewsPlayer.class);
        // Once signed in, the item opens NewsPlayer with send_boolean set to true.
        assertTrue(item.getBooleanExtra("send_boolean", false));
        WebView page = Robolectric.buildActivity(NewsPlayer.class, item).setup().get().findViewById(R.id.newsplayer_webview);
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        // The password parsed back from the loaded URL equals the original, so it was escaped
        // correctly.
        assertEquals(PASSWORD, Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("password"));
        ListInformationFragment f = (ListInformationFragment) open(VoteActivity.class, "send_string", "meishi")
                .getSupportFragmentManager().findFragmentById(R.id.subject_frame);
        // "meishi" shows the information list for column 65, which loads 10 items.
        assertEquals(65, f.getLmid());
        waitFor(() -> f.getListData().size() == 10);
    }

    static String opened() {
        // Each grid click must start ShowWapActivity; this returns the URL passed in its extra.
        return nextStarted(ShowWapActivity.class).getStringExtra("send_string");
    }

    @Test
    public void homeGridWebPages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.homegpage_gridview) != null);
        GridView g = main.findViewById(R.id.homegpage_gridview);
        // Item 3 needs a signed-in user, while item 4 opens a fixed URL without one.
        g.performItemClick(null, 3, 3);
        toast("请先登录");
        g.performItemClick(null, 4, 4);
        assertEquals("http://m.weizhang8.cn", opened());
        login();
        g.performItemClick(null, 3, 3);
        // After sign-in, item 3's URL carries the user, since the page greets the seed user.
        assertTrue(get(opened()).contains("欢迎, 小江"));
        g.performItemClick(null, 6, 6);
        ShowWapActivity a = startNext(ShowWapActivity.class);
        WebView w = a.findViewById(R.id.wap_webview);
        assertEquals("http://wy.guahao.com", shadowOf(w).getLastLoadedUrl());
        WebViewClient client = shadowOf(w).getWebViewClient();
        // tel: links are handed to the dialer.
        client.shouldOverrideUrlLoading(w, "tel:10086");
        assertEquals(Intent.ACTION_DIAL, shadowOf(a).getNextStartedActivity().getAction());
        // A load error hides the WebView; after a successful load and a followed link it becomes
        // visible again once the looper idles.
        client.onReceivedError(w, WebViewClient.ERROR_HOST_LOOKUP, "", "http://wy.guahao.com");
        assertEquals(View.INVISIBLE, w.getVisibility());
        shadowOf(w).performSuccessfulPageLoadClientCallbacks();
        client.shouldOverrideUrlLoading(w, "http://wy.guahao.com/a");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, w.getVisibility());
        assertEquals(Uri.EMPTY, choose(w, 0, a, new Intent().setData(Uri.EMPTY)));
        // Item 1 with null result data still returns a URI other than EMPTY.
        assertNotEquals(Uri.EMPTY, choose(w, 1, a, null));
    }
}
