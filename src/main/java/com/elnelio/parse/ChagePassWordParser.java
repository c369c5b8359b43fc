/*
 * Parses a JSON reply into a ReturnBean holding a result flag and an optional message.
 */
package com.elnelio.parse;

import com.elnelio.login.ReturnBean;
import com.wlx.common.http.ParseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ChagePassWordParser implements ParseInfo {

	@Override
	public Object parseInBackgroud(Object jsonStr) {
		ReturnBean returnBean = new ReturnBean();
		try {
			JSONObject jo = new JSONObject((String) jsonStr);
			// A missing or non-boolean result throws, leaving the bean with its default values.
			returnBean.result = jo.getBoolean("result");
			if (jo.has("message")) {
				returnBean.message = jo.getString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnBean;
	}
}
