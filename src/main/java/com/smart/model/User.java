/*
 * Account data: id, login name, password, nickname, sex, email, icon and question. id, name and
 * question have no setters, so code can read them but not change them after creation. Password,
 * nickname, sex, email and icon can be edited.
 */
package com.smart.model;

/**
 * 用户：name 为登录名（手机号），truename 为昵称，sex 1 男 2 女，question 为推荐人
 */
public class User {
	private int id;
	private String name;
	private String password;
	private String truename;
	private int sex;
	private String email;
	private String icon;
	private String question;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getQuestion() {
		return question;
	}
}
