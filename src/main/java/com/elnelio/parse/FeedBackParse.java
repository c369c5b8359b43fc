/*
 * Builds a tree of FeedBackBean entries from a feedback JSON response: parseInBackgroud unwraps
 * the List string and hands it to parseJsonArray, which calls itself for each reply array. A
 * result of 0 returns the server message string instead of a list.
 */
package com.elnelio.parse;

import android.text.TextUtils;

import com.elnelio.BasicConfig;
import com.elnelio.persionalcenter.FeedBackBean;
import com.wlx.common.http.ParseInfo;
import com.wlx.common.util.Logg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackParse implements ParseInfo {

    @Override
    public Object parseInBackgroud(Object str) {
        List<FeedBackBean> feedBackList = null;
        try {
            String result = (String) str;
            Logg.d("FeedBackParse",result);
            JSONObject jsonObject = new JSONObject(result);
            String json = null;
            if(BasicConfig.IS_FINAL_HOST){
                if(jsonObject.getInt("result") == 0){
                    return jsonObject.optString("message");
                }

                json = jsonObject.getString("List");
                feedBackList = new ArrayList<FeedBackBean>();
            }
            // addAll runs only after the whole array parses, so if parseJsonArray throws, nothing
            // is added and the empty list is returned.
            feedBackList.addAll(parseJsonArray(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return feedBackList;
    }

    /**
     * Returns an empty list for null or empty text. Each object's reply field is parsed by this
     * same method, so replies nest to any depth, and an empty reply string yields an empty
     * replyList rather than null.
     */
    public List<FeedBackBean> parseJsonArray(String jsonStr) throws JSONException{
        List<FeedBackBean> feedBackList = new ArrayList<FeedBackBean>();
        if(TextUtils.isEmpty(jsonStr)){
            return feedBackList;
        }
        JSONArray feedBackJsonArray = new JSONArray(jsonStr);
        if(feedBackJsonArray.length() > 0){
            for(int i = 0;i < feedBackJsonArray.length();i++){
                JSONObject feedBackJo = feedBackJsonArray.getJSONObject(i);
                FeedBackBean feedBackBean = new FeedBackBean();
                if(feedBackJo.has("content")){
                    feedBackBean.content = feedBackJo.optString("content");
                }
                if(feedBackJo.has("adduser")){
                    feedBackBean.userName = feedBackJo.optString("adduser");
                }
                if(feedBackJo.has("addtime")){
                    feedBackBean.time = feedBackJo.optString("addtime");
                }
                if(feedBackJo.has("replycount")){
                    // optInt gives 0 when replycount is not numeric.
                    feedBackBean.replyCount = feedBackJo.optInt("replycount");
                }
                if(feedBackJo.has("reply")){
                    String replyJson = feedBackJo.optString("reply");
                    feedBackBean.replyList = new ArrayList<FeedBackBean>();
                    feedBackBean.replyList.addAll(parseJsonArray(replyJson));
                }
                feedBackList.add(feedBackBean);
            }
        }
        return feedBackList;
    }
}
