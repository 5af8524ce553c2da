package com.smart;

import static org.junit.Assert.*;
import static com.smart.common.SmartApplication.getInstance;
import static com.smart.jiangyou.R.id.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.*;
import com.google.gson.Gson;
import com.smart.activity.PersionalActivity;
import com.smart.helpers.PreferencesHelper;
import com.smart.model.User;
import com.smart.user.*;
import eu.janmuller.android.simplecropimage.CropImage;
import java.io.*;
import java.util.function.IntFunction;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

public class AccountTest extends AppTestBase {
	static final String ME = "13800000001";

	static String toast() { return ShadowToast.getTextOfLatestToast(); }
	static User me() { return getInstance().getCurrentUser(); }
	static String saved() { return getInstance().getSharedPreferences("jiangyou", 0).getString("user_name", null); }
	static boolean sent(String a) { return shadowOf(getInstance()).getBroadcastIntents().toString().contains(a); }
	static void stored(String n, String... kv) {
		for (int i = 0; i < kv.length; i += 2) assertEquals(kv[i + 1], server.user(n).get(kv[i]).getAsString());
	}
	static void fill(IntFunction<View> v, int ok, int[] ids, String... t) {
		for (int i = 0; i < t.length; i++) ((EditText) v.apply(ids[i])).setText(t[i]);
		v.apply(ok).performClick();
	}
	static void register(Activity a, String... text) {
		fill(a::findViewById, registe_now, new int[] {registe_nickname, registe_username,
				registe_password, registe_password_again, registe_email}, text);
	}
	static void input(Dialog d, String text) { fill(d::findViewById, dialog_input_ok, new int[] {dialog_input_edit}, text); }
	static Dialog row(Activity a, int p) {
		list(a).performItemClick(null, p, p);
		return ShadowDialog.getLatestDialog();
	}
	static ListView list(Activity a) { return a.findViewById(persional_listview); }
	static PersionalActivity personal() {
		var u = new Gson().fromJson(server.user(ME), User.class);
		getInstance().setCurrentUser(u);
		var a = Robolectric.setupActivity(PersionalActivity.class);
		waitFor(() -> me() != u);
		return a;
	}
	static void shows(Activity a, int p, String t) {
		waitFor(() -> ((TextView) list(a).findViewWithTag("value" + p)).getText().toString().equals(t));
	}

	@Test
	public void registerStopsOnEachBadField() {
		var a = Robolectric.setupActivity(UserRegisteActivity.class);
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
		var a = Robolectric.setupActivity(UserRegisteActivity.class);
		a.findViewById(registe_sex_Female).performClick();
		register(a, "小李", ME, "123456", "123456", "li@y.cn");
		waitFor(() -> "注册失败:用户名已存在".equals(toast()));
		register(a, "小李", "13800000002");
		waitFor(() -> me() != null);
		assertEquals("13800000002", saved());
		assertTrue(sent("user_login") && a.isFinishing());
		stored("13800000002", "sex", "2");
	}

	@Test
	public void loginChecksPairOthersDoNothing() {
		var a = Robolectric.setupActivity(UserLoginActivity.class);
		for (int id : new int[] {qq_login, sina_login, find_password}) a.findViewById(id).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		int[] ids = {login_username, login_password};
		fill(a::findViewById, login, ids, ME, "000000");
		waitFor(() -> "登录失败:用户名或密码错误".equals(toast()));
		assertNull(me());
		// the password test may have changed it
		fill(a::findViewById, login, ids, ME, server.user(ME).get("password").getAsString());
		waitFor(() -> me() != null);
		assertEquals(ME, saved());
		assertTrue(sent("user_login") && a.isFinishing());
	}

	@Test
	public void personalChangesThenLogout() {
		var a = personal();
		input(row(a, 1), "江小");
		shows(a, 1, "江小");
		row(a, 2).findViewById(dialog_choose_second).performClick();
		shows(a, 2, "女");
		input(row(a, 4), "x@y.cn");
		shows(a, 4, "x@y.cn");
		var d = row(a, 5);
		input(d, " ");
		assertEquals("不能为空", toast());
		input(d, "李四");
		waitFor(() -> list(a).getCount() == 5);
		stored(ME, "truename", "江小", "sex", "2", "email", "x@y.cn", "question", "李四");
		var b = personal();
		assertEquals(5, list(b).getCount());
		PreferencesHelper.getInstance().saveUser(ME, "");
		b.findViewById(persional_exit_login).performClick();
		assertNull(me());
		assertNull(saved());
		assertTrue(sent("user_cancel") && b.isFinishing());
	}

	@Test
	public void passwordChangeChecksTheOldOne() {
		var a = personal();
		var d = row(a, 3);
		int[] ids = {dialog_password_old, dialog_password_new, dialog_password_again};
		fill(d::findViewById, dialog_password_ok, ids);
		assertEquals("密码不能为空", toast());
		fill(d::findViewById, dialog_password_ok, ids, "111111", "654321", "654321");
		assertEquals("原密码错误", toast());
		fill(d::findViewById, dialog_password_ok, ids, "123456");
		waitFor(() -> me() == null);
		stored(ME, "password", "654321");
		assertTrue(sent("user_cancel") && a.isFinishing());
		nextStarted(UserLoginActivity.class);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void headImageCroppedUploadedRound() throws IOException {
		var a = personal();
		a.findViewById(persion_user_head_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(dialog_choose_second).performClick();
		var s = shadowOf(a);
		var red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		var f = new File(a.getCacheDir(), "red");
		try (var out = new FileOutputStream(f)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		var crop = s.getNextStartedActivityForResult().intent;
		var c = shadowOf(Robolectric.buildActivity(CropImage.class, crop).setup().get());
		s.receiveResult(crop, c.getResultCode(), c.getResultIntent());
		waitFor(() -> sent("user_headimg_change"));
		ImageView head = a.findViewById(persion_user_head_image);
		// round, and red (seed icons have all channels >= 0x50)
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable d && d.getBitmap().getPixel(0, 0) == 0
				&& (d.getBitmap().getPixel(9, 9) & 0xffc0c0c0) == 0xffc00000);
	}
}
