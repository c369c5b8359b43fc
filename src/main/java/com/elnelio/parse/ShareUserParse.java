/*
 * Parses a bare JSON array of users into ShareUser objects holding username and realname. Any
 * failure returns a fixed error message string in place of the list, so callers must check the
 * returned type.
 */
package com.elnelio.parse;

import com.elnelio.reader.sharenote.ShareUser;
import com.wlx.common.http.ParseInfo;
import com.wlx.common.util.Logg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareUserParse implements ParseInfo {

    @Override
    public Object parseInBackgroud(Object str) {
        ArrayList<ShareUser> shareUsers = null;
        try {
            String result = (String) str;
            Logg.d("GET_SHARE_USER_LIST","result json:" + result);
            // The list is made before parsing, so an empty array returns an empty list.
            shareUsers = new ArrayList<ShareUser>();
            JSONArray userJsonArray = new JSONArray(result);
            if(userJsonArray.length() > 0){
                for(int i = 0;i < userJsonArray.length();i++){
                    JSONObject userJo = userJsonArray.getJSONObject(i);
                    ShareUser shareUser = new ShareUser();
                    if(userJo.has("username")){
                        shareUser.userName = userJo.getString("username");
                    }
                    if(userJo.has("realname")){
                        shareUser.realName = userJo.getString("realname");
                    }
                    shareUsers.add(shareUser);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A partly built list is dropped on error; only the message is returned.
            return "获取用户列表失败";
        }
        return shareUsers;
    }
}
