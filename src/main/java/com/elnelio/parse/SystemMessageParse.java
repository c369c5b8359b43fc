/*
 * Turns a system-message JSON response into SystemMessageBean objects in array order. A result of
 * 0 returns the server message string instead of a list. Otherwise the List string is parsed as an
 * array, and each object's fields are copied when present. Any exception returns the list as
 * filled so far, or null if the failure came before the list was made.
 */
package com.elnelio.parse;

import com.elnelio.BasicConfig;
import com.elnelio.persionalcenter.SystemMessageBean;
import com.wlx.common.http.ParseInfo;
import com.wlx.common.util.Logg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemMessageParse implements ParseInfo {

    @Override
    public Object parseInBackgroud(Object str) {
        List<SystemMessageBean> messageList = null;
        try {
            String result = (String) str;
            Logg.d("SystemMessageParse", result);
            JSONObject jsonObject = new JSONObject(result);
            JSONArray messageJsonArray = null;
            if (BasicConfig.IS_FINAL_HOST) {
                if (jsonObject.getInt("result") == 0) {
                    return jsonObject.optString("message");
                }
                // List carries the array as JSON text, so it is parsed a second time.
                String json = jsonObject.getString("List");
                messageJsonArray = new JSONArray(json);
                messageList = new ArrayList<SystemMessageBean>();
            }
            if (messageJsonArray.length() > 0) {
                for (int i = 0; i < messageJsonArray.length(); i++) {
                    JSONObject messageJo = messageJsonArray.getJSONObject(i);
                    SystemMessageBean systemMessageBean = new SystemMessageBean();
                    if (messageJo.has("id")) {
                        systemMessageBean.id = messageJo.optString("id");
                    }
                    if (messageJo.has("type")) {
                        systemMessageBean.type = messageJo.optString("type");
                    }
                    if (messageJo.has("businesstype")) {
                        systemMessageBean.businessType = messageJo.optString("businesstype");
                    }
                    if (messageJo.has("title")) {
                        systemMessageBean.title = messageJo.optString("title");
                    }
                    if (messageJo.has("addtime")) {
                        // Because each key is checked first, getString here and optString above
                        // both copy the value as text; a number such as 3 becomes "3".
                        systemMessageBean.addtime = messageJo.getString("addtime");
                    }
                    if (messageJo.has("status")) {
                        systemMessageBean.status = messageJo.getString("status");
                    }
                    if (messageJo.has("businesstypename")) {
                        systemMessageBean.businessTypeName = messageJo.getString("businesstypename");
                    }
                    if (messageJo.has("statusname")) {
                        systemMessageBean.statusName = messageJo.getString("statusname");
                    }
                    // An object with none of the known keys still adds an empty bean to the list.
                    messageList.add(systemMessageBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageList;
    }
}
