package com.elnelio.parse;

import com.elnelio.BasicConfig;
import com.elnelio.persionalcenter.SystemMessageBean;
import com.wlx.common.http.ParseInfo;
import com.wlx.common.util.Logg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the system message list response into SystemMessageBean objects, or the message string on
 * failure.
 */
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
                // result 0 marks failure, and the message string is returned in place of a list.
                if (jsonObject.getInt("result") == 0) {
                    return jsonObject.optString("message");
                }
                // List holds the array as JSON text inside a string, so it is parsed again.
                String json = new JSONObject(result).getString("List");
                messageJsonArray = new JSONArray(json);
                messageList = new ArrayList<SystemMessageBean>();
            }
            if (messageJsonArray.length() > 0) {
                for (int i = 0; i < messageJsonArray.length(); i++) {
                    JSONObject deviceJo = messageJsonArray.getJSONObject(i);
                    SystemMessageBean systemMessageBean = new SystemMessageBean();
                    if (deviceJo.has("id")) {
                        systemMessageBean.id = deviceJo.optString("id");
                    }
                    if (deviceJo.has("type")) {
                        systemMessageBean.type = deviceJo.optString("type");
                    }
                    if (deviceJo.has("businesstype")) {
                        systemMessageBean.businessType = deviceJo.optString("businesstype");
                    }
                    if (deviceJo.has("title")) {
                        systemMessageBean.title = deviceJo.optString("title");
                    }
                    if (deviceJo.has("addtime")) {
                        systemMessageBean.addtime = deviceJo.getString("addtime");
                    }
                    if (deviceJo.has("status")) {
                        systemMessageBean.status = deviceJo.getString("status");
                    }
                    if (deviceJo.has("businesstypename")) {
                        systemMessageBean.businessTypeName = deviceJo.getString("businesstypename");
                    }
                    if (deviceJo.has("statusname")) {
                        systemMessageBean.statusName = deviceJo.getString("statusname");
                    }
                    messageList.add(systemMessageBean);
                }
            }
        } catch (Exception e) {
            // After an error the messages parsed so far are returned, or null if the list was
            // never created.
            e.printStackTrace();
        }
        return messageList;
    }
}
