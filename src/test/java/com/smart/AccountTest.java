/*
 * Exercises registration, login and the personal-data screen end to end against the ContentServer
 * shared through AppTestBase. The helpers fill EditTexts by id and click a confirm button, and
 * open a personal-data row's dialog by list position. They also poll the main looper until an
 * asynchronous answer shows up in the list, the saved user name, a broadcast or the server's
 * stored user record. The tests check both the toasts for rejected input and what the server
 * stores for accepted input. Several rely on the seed account whose user name is ME.
 */
package com.smart;

import static com.smart.common.SmartApplication.getInstance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.smart.activity.PersionalActivity;
import com.smart.helpers.PreferencesHelper;
import com.smart.jiangyou.R;
import com.smart.model.User;
import com.smart.user.UserLoginActivity;
import com.smart.user.UserRegisteActivity;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.IntFunction;

public class AccountTest extends AppTestBase {

    /**
     * User name of the seed account; registering this name again must fail as already taken.
     */
    static final String ME = "13800000001";

    static User me() {
        return getInstance().getCurrentUser();
    }

    static String saved() {
        // The user name the app keeps in its "jiangyou" preferences, or null once nobody is saved.
        return getInstance().getSharedPreferences("jiangyou", 0).getString("user_name", null);
    }

    static boolean sent(String a) {
        // Searches the string form of every broadcast sent so far, so it finds an action anywhere
        // in the history, not only in the latest broadcast.
        return shadowOf(getInstance()).getBroadcastIntents().toString().contains(a);
    }

    /**
     * kv must have even length and holds alternating field names and expected values. For example,
     * "sex", "2" asserts that the server's record for n has sex "2".
     */
    static void stored(String n, String... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            assertEquals(kv[i + 1], server.user(n).get(kv[i]).getAsString());
        }
    }

    /**
     * Texts go to the ids in order and may be fewer than the ids, so the remaining fields keep
     * their earlier text; the confirm button is clicked even with no texts. For example,
     * register(a, "李") replaces only the nickname and keeps the other four fields from the
     * previous call.
     */
    static void fill(IntFunction<View> v, int ok, int[] ids, String... t) {
        for (int i = 0; i < t.length; i++) {
            ((EditText) v.apply(ids[i])).setText(t[i]);
        }
        v.apply(ok).performClick();
    }

    static void register(Activity a, String... text) {
        fill(a::findViewById, R.id.registe_now, new int[] {R.id.registe_nickname, R.id.registe_username,
                R.id.registe_password, R.id.registe_password_again, R.id.registe_email}, text);
    }

    static void input(Dialog d, String text) {
        fill(d::findViewById, R.id.dialog_input_ok, new int[] {R.id.dialog_input_edit}, text);
    }

    /**
     * Clicks list row p, passing p as the id as well. It returns the latest dialog, which is the
     * previous one if the click opened none.
     */
    static Dialog row(Activity a, int p) {
        list(a).performItemClick(null, p, p);
        return ShadowDialog.getLatestDialog();
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.persional_listview);
    }

    /**
     * Installs the server's current record for ME as the current user, then waits until the
     * current user is a different object from u. That shows the screen has set a user of its own.
     */
    static PersionalActivity personal() {
        User u = new Gson().fromJson(server.user(ME), User.class);
        getInstance().setCurrentUser(u);
        PersionalActivity a = Robolectric.setupActivity(PersionalActivity.class);
        waitFor(() -> me() != u);
        return a;
    }

    static void shows(Activity a, int p, String t) {
        // Each row's value view is tagged "value" plus its position, for example "value4" for row
        // 4.
        waitFor(() -> ((TextView) list(a).findViewWithTag("value" + p)).getText().toString().equals(t));
    }

    @Test
    public void registerStopsOnEachBadField() {
        // Each call corrects one more field, so each toast reports the first invalid field in form
        // order. Nothing is sent along the way, which is why no dialog is ever shown.
        UserRegisteActivity a = Robolectric.setupActivity(UserRegisteActivity.class);
        register(a, "", "2", "1", "1234567", "r@x");
        assertEquals("昵称不能为空", toast());
        register(a, "李");
        assertEquals("请输入正确的手机号", toast());
        register(a, "李", "13800000005");
        assertEquals("密码长度为6-16位", toast());
        register(a, "李", "13800000005", "123456");
        assertEquals("两次密码输入不一致", toast());
        register(a, "李", "13800000005", "123456", "123456");
        assertEquals("邮箱格式不正确", toast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void registerTakenNameThenNewOne() {
        UserRegisteActivity a = Robolectric.setupActivity(UserRegisteActivity.class);
        // Choosing the female option must be stored as sex "2", which is checked at the end.
        a.findViewById(R.id.registe_sex_Female).performClick();
        register(a, "小李", ME, "123456", "123456", "li@y.cn");
        toast("注册失败:用户名已存在");
        // Only the user name changes; all other fields keep the values from the rejected attempt.
        register(a, "小李", "13800000002");
        waitFor(() -> me() != null);
        assertEquals("13800000002", saved());
        // A successful registration both broadcasts a login action and finishes the screen.
        assertTrue(sent("user_login") && a.isFinishing());
        stored("13800000002", "sex", "2");
    }

    @Test
    public void loginChecksPairOthersDoNothing() {
        UserLoginActivity a = Robolectric.setupActivity(UserLoginActivity.class);
        // None of these three buttons may start an activity.
        for (int id : new int[] {R.id.qq_login, R.id.sina_login, R.id.find_password}) {
            a.findViewById(id).performClick();
        }
        assertNull(shadowOf(a).getNextStartedActivity());
        int[] ids = {R.id.login_username, R.id.login_password};
        fill(a::findViewById, R.id.login, ids, ME, "000000");
        toast("登录失败:用户名或密码错误");
        // A wrong password leaves no user signed in.
        assertNull(me());
        // the password test may have changed it
        fill(a::findViewById, R.id.login, ids, ME, server.user(ME).get("password").getAsString());
        waitFor(() -> me() != null);
        assertEquals(ME, saved());
        assertTrue(sent("user_login") && a.isFinishing());
    }

    @Test
    public void personalChangesThenLogout() {
        // Rows 1, 2, 4 and 5 map to truename, sex, email and question in the stored record. Row 3
        // is the password dialog, which has its own test.
        PersionalActivity a = personal();
        input(row(a, 1), "江小");
        shows(a, 1, "江小");
        // The second choice shows "女" in row 2 and is stored as sex "2".
        row(a, 2).findViewById(R.id.dialog_choose_second).performClick();
        shows(a, 2, "女");
        input(row(a, 4), "x@y.cn");
        shows(a, 4, "x@y.cn");
        Dialog d = row(a, 5);
        // Input made only of spaces counts as empty, and the same dialog stays usable for the next
        // input.
        input(d, " ");
        assertEquals("不能为空", toast());
        input(d, "李四");
        // Answering the question leaves 5 rows, and a fresh screen for the same user also shows 5.
        waitFor(() -> list(a).getCount() == 5);
        stored(ME, "truename", "江小", "sex", "2", "email", "x@y.cn", "question", "李四");
        PersionalActivity b = personal();
        assertEquals(5, list(b).getCount());
        // Puts a saved entry back before logout, so the null check that follows shows that logout
        // cleared it.
        PreferencesHelper.getInstance().saveUser(ME, "");
        b.findViewById(R.id.persional_exit_login).performClick();
        assertNull(me());
        assertNull(saved());
        assertTrue(sent("user_cancel") && b.isFinishing());
    }

    @Test
    public void passwordChangeChecksTheOldOne() throws Exception {
        PersionalActivity a = personal();
        Dialog d = row(a, 3);
        int[] ids = {R.id.dialog_password_old, R.id.dialog_password_new, R.id.dialog_password_again};
        // No texts are given, so all three password fields are empty.
        fill(d::findViewById, R.id.dialog_password_ok, ids);
        assertEquals("密码不能为空", toast());
        // This is refused without changing the stored password, so the old password is checked
        // against what the app holds.
        fill(d::findViewById, R.id.dialog_password_ok, ids, "111111", "654321", "654321");
        assertEquals("原密码错误", toast());
        // changed meanwhile on another device: the server checks the old password as well
        String other = "http://www.app-server.example/do/myapi/memberinfo.php?uid=" + me().getId() + "&password=";
        get(other + "777777");
        // Only the old field changes; new and again keep "654321" from the previous fill. The
        // server's password is now "777777", so the server refuses and keeps it.
        fill(d::findViewById, R.id.dialog_password_ok, ids, "123456");
        toast("修改失败:原密码错误");
        stored(ME, "password", "777777");
        get(other + "123456");
        // Opens row 3 again for a fresh dialog, after the server's password has been set back to
        // "123456".
        fill(row(a, 3)::findViewById, R.id.dialog_password_ok, ids, "123456", "654321", "654321");
        // A successful change signs the user out, broadcasts a cancel, finishes the screen and
        // starts the login screen.
        waitFor(() -> me() == null);
        stored(ME, "password", "654321");
        assertTrue(sent("user_cancel") && a.isFinishing());
        nextStarted(UserLoginActivity.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headImageCroppedUploadedRound() throws IOException {
        PersionalActivity a = personal();
        a.findViewById(R.id.persion_user_head_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose_second).performClick();
        ShadowActivity s = shadowOf(a);
        // A solid red 40x20 PNG in the cache directory serves as the picked picture.
        Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File f = new File(a.getCacheDir(), "red");
        try (FileOutputStream out = new FileOutputStream(f)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the pick request with the file URI; the screen then asks for a crop.
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(f)));
        Intent crop = s.getNextStartedActivityForResult().intent;
        // Runs the crop activity for real and hands its result back to the screen, as the system
        // would.
        ShadowActivity c = shadowOf(Robolectric.buildActivity(CropImage.class, crop).setup().get());
        s.receiveResult(crop, c.getResultCode(), c.getResultIntent());
        waitFor(() -> sent("user_headimg_change"));
        ImageView head = a.findViewById(R.id.persion_user_head_image);
        // round, and red (seed icons have all channels >= 0x50)
        waitFor(() -> {
            Drawable d = head.getDrawable();
            // Pixel (0,0) must be fully transparent, as a corner outside the circle. The mask
            // 0xffc0c0c0 keeps alpha plus the top two bits of each colour channel, so pure red
            // 0xffff0000 gives 0xffc00000. A green or blue channel of 0x50 or more would leave bit
            // 0x40 set and fail the check.
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(0, 0) == 0
                    && (((BitmapDrawable) d).getBitmap().getPixel(9, 9) & 0xffc0c0c0) == 0xffc00000;
        });
    }
}
