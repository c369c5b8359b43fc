/*
 * Turns a login response JSON string into a UserBean. parseData handles the replies used when
 * BasicConfig.IS_FINAL_HOST is false, and parseFinalHostData handles the final-host reply format.
 * Both return null for empty input or any parse error. Both copy profile fields only when the
 * reply reports success.
 */
package com.elnelio.login;

import android.text.TextUtils;

import com.wlx.common.util.Logg;

import org.json.JSONObject;

public class LoginParse {

	/**
	 * "result" must be a JSON boolean; if it is missing or has another type, getBoolean throws and
	 * the method returns null. The other keys are optional and are copied only when present.
	 */
	public UserBean parseData(String result) {
		if (!TextUtils.isEmpty(result)) {
			UserBean userBean = new UserBean();
			try {
				Logg.d("LoginParse", "result json:" + result);
				JSONObject obj = new JSONObject(result);
				userBean.result = obj.getBoolean("result");
				if (obj.has("message")) {
					userBean.message = obj.getString("message");
				}

				// On failure only result and message are set, and LoginBuild shows that message as
				// a toast.
				if (userBean.result) {
					if (obj.has("age")) {
						userBean.age = obj.getString("age");
					}

					if (obj.has("downLoadNum")) {
						userBean.downLoadNum = obj.getInt("downLoadNum");
					}

					if (obj.has("sex")) {
						userBean.sex = obj.getString("sex");
					}

					if (obj.has("email")) {
						userBean.email = obj.getString("email");
					}

					if (obj.has("phone")) {
						userBean.phone = obj.getString("phone");
					}

					if (obj.has("ticket")) {
						userBean.ticket = obj.getString("ticket");
					}

					if (obj.has("name")) {
						userBean.name = obj.getString("name");
					}

					if (obj.has("id")) {
						userBean.id = obj.getInt("id");
					}
					if (obj.has("Role")) {
						userBean.role = obj.getString("Role");
					}
				}
				return userBean;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * 解析正式服务器返回的登录结果
	 * @param result
	 * @return
	 */
	public UserBean parseFinalHostData(String result) {
		if (!TextUtils.isEmpty(result)) {
			UserBean userBean = new UserBean();
			try {
				JSONObject obj = new JSONObject(result);
				// "result" must be numeric, and only 1 counts as success; 0 or 2 both give false.
				userBean.result =  obj.getInt("result") ==  1;
				if (obj.has("message")) {
					userBean.message = obj.getString("message");
				}

				if (userBean.result) {
					if (obj.has("UserName")) {
						userBean.name = obj.getString("UserName");
					}
					
					if (obj.has("UID")) {
						// optInt yields 0 for a non-numeric UID. The ticket is the id as text, so
						// UID 42 gives ticket "42", and showLogin treats that as logged in.
						userBean.id = obj.optInt("UID");
						userBean.ticket =String.valueOf(userBean.id);
					}
					if(obj.has("RealName"))
					{
						userBean.realName = obj.getString("RealName");
					}
					if (obj.has("Mobile")) {
						userBean.phone = obj.getString("Mobile");
					}
					if (obj.has("Tel")) {
						userBean.tel = obj.getString("Tel");
					}
					if (obj.has("Email")) {
						userBean.email = obj.getString("Email");
					}
					if (obj.has("LogoFile")) {
						// The file name is prefixed with a fixed base address to form a full URL.
						userBean.logoFile = "http://files.example/" + obj.getString("LogoFile");
					}
					if (obj.has("Address")) {
						userBean.address = obj.getString("Address");
					}
					if (obj.has("BranchName")) {
						userBean.branchName = obj.getString("BranchName");
					}
					
					if (obj.has("ShareStatus")) {
						userBean.shareStatus = obj.getString("ShareStatus");
					}
				
					if (obj.has("Role")) {
						userBean.role = obj.getString("Role");
					}
					// The reply's Password value is kept as the token, separate from the password
					// field that LoginBuild fills in.
					if(obj.has("Password"))
					{
						userBean.token = obj.getString("Password");
					}
				}
				return userBean;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
