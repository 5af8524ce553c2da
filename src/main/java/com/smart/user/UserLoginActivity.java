/*
 * Runs the login screen: it reads the username and password fields, checks them with StringUtil
 * and posts them asynchronously through OkHttpClientManager. A reply with status 1 makes the
 * returned user the application's current user, saves its name and password through
 * PreferencesHelper, sends a login broadcast and closes the screen. Both onResume and startToLogin
 * read SmartApplication's current user, so the screen closes, or refuses to log in, while someone
 * is already logged in.
 */
package com.smart.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.smart.activity.BaseActivity;
import com.smart.common.OkHttpClientManager;
import com.smart.common.SmartApplication;
import com.smart.helpers.PreferencesHelper;
import com.smart.helpers.ToastHelper;
import com.smart.jiangyou.R;
import com.smart.model.User;
import com.smart.model.UserResult;
import com.smart.utils.StringUtil;
import com.squareup.okhttp.Request;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText mPassword;
	private EditText mUserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		initView();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so a user set by another screen meanwhile closes
		// this one straight away.
		if (SmartApplication.getInstance().getCurrentUser() != null) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Every listener set in initView routes here, and ids not listed fall through to default
		// and are ignored.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.qq_login:
			startToQQLogin();
			break;
		case R.id.sina_login:
			startToSinaLogin();
			break;

		case R.id.login:
			startToLogin();
			break;
		case R.id.registe:
			startToRegiste();
			break;
		case R.id.find_password:
			startToFindPassword();
			break;
		default:
			break;
		}
	}

	private void initView() {
		((TextView) findViewById(com.jal.umshare.R.id.title)).setText("登陆");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.qq_login).setOnClickListener(this);
		findViewById(R.id.sina_login).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.registe).setOnClickListener(this);
		findViewById(R.id.find_password).setOnClickListener(this);

		mPassword = (EditText) findViewById(R.id.login_password);
		mPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// After each edit, the field and its new text are passed to
				// StringUtil.checkEditLength.
				StringUtil.checkEditLength(mPassword, s);
			}

		});
		mUserName = (EditText) findViewById(R.id.login_username);
		mUserName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				StringUtil.checkEditLength(mUserName, s);
			}

		});
	}

	private void startToQQLogin() {
	}

	private void startToSinaLogin() {
	}

	private void startToLogin() {
		// Guards against a second login while a user is already held by the application.
		if (SmartApplication.getInstance().getCurrentUser() != null) {
			ToastHelper.showToastShort("用户已登录");
			return;
		}
		// Values are taken as typed, without trimming, and the username is checked first, so a bad
		// username returns before the password is looked at; these checks return silently here, so
		// any message must come from StringUtil.
		LoginParam loginParam = new LoginParam();
		loginParam.setPassword(mPassword.getText().toString());
		loginParam.setUsername(mUserName.getText().toString());
		if (!StringUtil.isUsernameOk(loginParam.getUsername())) {
			return;
		}
		if (!StringUtil.isPaswordOk(loginParam.getPassword())) {
			return;
		}
		executeLogin(loginParam);
	}

	private void executeLogin(LoginParam loginParam) {
		// Sent as two form fields named username and password.
		OkHttpClientManager.Param[] params = {
				new OkHttpClientManager.Param("username", loginParam.getUsername()),
				new OkHttpClientManager.Param("password", loginParam.getPassword())};
		OkHttpClientManager.postAsyn("http://www.app-host.example/do/myapi/login.php", params,
				new OkHttpClientManager.ResultCallback<UserResult>() {

					@Override
					public void onError(Request request, Exception e) {
						ToastHelper.showToastShort(R.string.netword_error);
					}

					@Override
					public void onResponse(UserResult response) {
						// Only a non-null reply with status 1 is success; any other status shows
						// the server's msg after the failure text, and a null reply shows the
						// failure text alone.
						if (response != null) {
							if(response.getStatus()==1){
								ToastHelper.showToastShort("登录成功");
								loginOk(response.getUser());
							}else{
								ToastHelper.showToastShort("登录失败:" + response.getMsg());
							}
						}else{
							ToastHelper.showToastShort("登录失败");
							
						}
					}
				});
	}

	private void loginOk(User user) {
		// The stored password is read from the field when the reply arrives, not taken from the
		// reply.
		user.setPassword(mPassword.getText().toString());
		PreferencesHelper.getInstance().saveUser(user.getName(),
				user.getPassword());
		SmartApplication.getInstance().setCurrentUser(user);
		// Receivers must register this exact action string to hear about the login.
		sendBroadcast(new Intent("com.smatrt.jiangyou.bc.user_login"));
		finish();
	}

	private void startToRegiste() {
		// This screen finishes after starting registration, so going back from registration does
		// not return here.
		Intent intent = new Intent(this, UserRegisteActivity.class);
		startActivity(intent);
		finish();
	}

	private void startToFindPassword() {
	}

	/**
	 * Holds the two typed strings between reading the fields and building the request.
	 */
	private class LoginParam {

		private String username;
		private String password;

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

	}
}
