/*
 * Holds the logged-in user's profile and login result, filled both from the login response and
 * from the local user table. Being Serializable, it can be put into Intent extras and Bundles.
 */
package com.elnelio.login;

import java.io.Serializable;

/**
 * 登录用户信息：登录返回(LoginParse)和本地用户表 t_user(DBAdapter)共用
 */
public class UserBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 登录结果 */
	public boolean result;
	public String message;

	public int id;
	public String name;
	public String password;
	public String ticket;
	public String token;

	public String age;
	public String sex;
	public String email;
	public String phone;
	public String tel;
	public String realName;
	public String address;
	public String branchName;
	public String shareStatus;
	public String role;
	public String logoFile;
	public int downLoadNum;
}
