/*
 * Turns a device-list JSON response into DevicemanagerItemBean objects, with available devices
 * placed first. A result of 0 returns the server message string instead of a list, so callers must
 * check the returned type. Fields are copied only when present. Any exception returns the list as
 * filled so far.
 */
package com.elnelio.parse;

import android.text.TextUtils;

import com.elnelio.BasicConfig;
import com.elnelio.persionalcenter.DevicemanagerItemBean;
import com.wlx.common.http.ParseInfo;
import com.wlx.common.util.Logg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceManagerParse implements ParseInfo {

    @Override
    public Object parseInBackgroud(Object str) {
        List<DevicemanagerItemBean> devicemanagerItemBeanList = null;
        try {
            String result = (String) str;
            Logg.d("DeviceManagerParse",result);
            JSONObject jsonObject = new JSONObject(result);
            JSONArray deviceinfoList = null;
            if(BasicConfig.IS_FINAL_HOST){
                // getInt throws when result is absent, ending the parse with a null return.
                if(jsonObject.getInt("result") == 0){
                    return jsonObject.optString("message");
                }
                // List holds the array as JSON text, so it is parsed a second time.
                String json = jsonObject.getString("List");
                deviceinfoList = new JSONArray(json);
                devicemanagerItemBeanList = new ArrayList<DevicemanagerItemBean>();
            }
            if(deviceinfoList.length() > 0){
                // available devices are kept at the front of the list
                int index = 0;
                for(int i = 0;i < deviceinfoList.length();i++){
                    JSONObject deviceJo = deviceinfoList.getJSONObject(i);
                    DevicemanagerItemBean devicemanagerItemBean = new DevicemanagerItemBean();
                    if(deviceJo.has("id")){
                        devicemanagerItemBean.id = deviceJo.optString("id");
                    }
                    if(deviceJo.has("mac")){
                        devicemanagerItemBean.mac = deviceJo.optString("mac");
                    }
                    // deviceinfojson is itself JSON text; only its TerminalModel value becomes the
                    // device type, and an empty string skips it.
                    if(deviceJo.has("deviceinfojson")){
                        String deviceinfojson = deviceJo.optString("deviceinfojson");
                        if(!TextUtils.isEmpty(deviceinfojson)){
                            JSONObject deviceInfoJsonObject = new JSONObject(deviceinfojson);
                            if(deviceInfoJsonObject.has("TerminalModel")){
                                devicemanagerItemBean.deviceType = deviceInfoJsonObject.optString("TerminalModel");
                            }
                        }
                    }
                    if(deviceJo.has("username")){
                        devicemanagerItemBean.userName = deviceJo.optString("username");
                    }
                    if(deviceJo.has("platform")){
                        devicemanagerItemBean.platform = deviceJo.optString("platform");
                    }
                    if(deviceJo.has("addtime")){
                        devicemanagerItemBean.bindDate = deviceJo.getString("addtime");
                    }
                    if(deviceJo.has("status")){
                        devicemanagerItemBean.status = deviceJo.getString("status");
                    }
                    // Available devices go in at the running index, keeping their own order ahead
                    // of the rest: a (other), b (AVAILABLE), c (other), d (AVAILABLE) end up as b,
                    // d, a, c.
                    if("AVAILABLE".equals(devicemanagerItemBean.status)) {
                        devicemanagerItemBeanList.add(index, devicemanagerItemBean);
                        index++;
                    }else {
                        devicemanagerItemBeanList.add(devicemanagerItemBean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devicemanagerItemBeanList;
    }
}
