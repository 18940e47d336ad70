/*
 * Serializable value holder for one account: name, password, type, bind state and a time stamp.
 * The shorter constructors set bindState to 2 (unbound). The three-argument one also sets time to
 * 0, which DBManager.save replaces with the current time. time can be set only through a
 * constructor.
 */
package com.taldatec.account.db;

import java.io.Serializable;

/**
 * 账号信息。userType：0 游客，1 普通账号；bindState：1 已绑定，2 未绑定。
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userName;
	/**
	 * Plain text when built after a login or registration, but Base64 when read back by DBManager.
	 */
	private String password;
	private int userType;
	private int bindState;
	private long time;

	public UserInfo() {
	}

	public UserInfo(String userName, String password, int userType) {
		this(userName, password, userType, 2, 0);
	}

	public UserInfo(String userName, String password, int userType, long time) {
		this(userName, password, userType, 2, time);
	}

	public UserInfo(String userName, String password, int userType, int bindState, long time) {
		this.userName = userName;
		this.password = password;
		this.userType = userType;
		this.bindState = bindState;
		this.time = time;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getBindState() {
		return bindState;
	}

	public void setBindState(int bindState) {
		this.bindState = bindState;
	}

	public long getTime() {
		return time;
	}
}
