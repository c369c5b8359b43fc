/*
 * Turns a reply string into TRUE, FALSE or null, based on its result field.
 */
package com.elnelio.parse;

import com.wlx.common.http.ParseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析只含 {"result":...} 的返回：result 为 1 或 true 时返回 Boolean.TRUE，否则 Boolean.FALSE；
 * 返回内容不是 JSON 时返回 null
 */
public class SyncResultParse implements ParseInfo {

	@Override
	public Object parseInBackgroud(Object jsonStr) {
		try {
			JSONObject jo = new JSONObject((String) jsonStr);
			// optString gives "1" for a numeric 1, so both 1 and "1" count. A missing field gives
			// "" and false.
			return "1".equals(jo.optString("result")) || jo.optBoolean("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
