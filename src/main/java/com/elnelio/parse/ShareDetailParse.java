package com.elnelio.parse;

import com.elnelio.BasicConfig;
import com.elnelio.reader.NoteBean;
import com.wlx.common.http.ParseInfo;
import com.wlx.common.util.Logg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the shared note list response into NoteBean objects, or the message string on failure.
 */
public class ShareDetailParse implements ParseInfo {

    @Override
    public Object parseInBackgroud(Object str) {
        ArrayList<NoteBean> noteBeans = null;
        try {
            String result = (String) str;
            Logg.d("SHARE_DETAIL_LIST", "result json:" + result);
            JSONObject jsonObject = new JSONObject(result);
            String json;
            JSONArray noteinfoList = null;
            // On this host, "json" holds the array as a string and needs a second parse. On the
            // other it is a direct array.
            if (BasicConfig.IS_FINAL_HOST) {
                // result 0 marks failure on both hosts, and the message string is returned in
                // place of a list.
                if (jsonObject.getInt("result") == 0) {
                    return jsonObject.optString("message");
                }

                JSONObject jo = new JSONObject(result);
                json = jo.getString("json");
                noteinfoList = new JSONArray(json);
                noteBeans = new ArrayList<NoteBean>();
            } else {
                if (jsonObject.getInt("result") == 0) {
                    return jsonObject.optString("message");
                }
                JSONObject jo = new JSONObject(result);
                noteinfoList = jo.getJSONArray("json");
                noteBeans = new ArrayList<NoteBean>();
            }
            if (noteinfoList.length() > 0) {
                for (int i = 0; i < noteinfoList.length(); i++) {
                    JSONObject deviceJo = noteinfoList.getJSONObject(i);
                    NoteBean noteBean = new NoteBean();
                    if (deviceJo.has("username")) {
                        noteBean.userId = deviceJo.optString("username");
                    }
                    if (deviceJo.has("server_book_eisbn")) {
                        // server_book_eisbn is written into title. A title field present in the
                        // same entry overwrites it, so the order of these two checks matters.
                        noteBean.title = deviceJo.getString("server_book_eisbn");
                    }
                    if (deviceJo.has("server_note_id")) {
                        noteBean.noteId = deviceJo.optString("server_note_id");
                    }
                    if (deviceJo.has("title")) {
                        noteBean.title = deviceJo.getString("title");
                    }
                    if (deviceJo.has("belong_title")) {
                        noteBean.belongTitle = deviceJo.getString("belong_title");
                    }
                    if (deviceJo.has("chapteridentifier")) {
                        noteBean.identifier = deviceJo.getString("chapteridentifier");
                    }
                    if (deviceJo.has("selected_text")) {
                        noteBean.selectedText = deviceJo.optString("selected_text");
                    }
                    if (deviceJo.has("page_index")) {
                        // page_index gets the same "CHP" prefix ArticleParse puts on ids, e.g. 3
                        // becomes "CHP3".
                        noteBean.pageIndex = "CHP" + deviceJo.optString("page_index");
                    }
                    if (deviceJo.has("note_content")) {
                        noteBean.noteContent = deviceJo.optString("note_content");
                    }
                    if (deviceJo.has("is_highlight")) {
                        // Only the value 1 marks a highlight. A missing or non-numeric value reads
                        // as 0, which gives false.
                        noteBean.isHighLight = deviceJo.optInt("is_highlight") == 1 ? true : false;
                    }
                    if (deviceJo.has("color")) {
                        noteBean.color = deviceJo.optString("color");
                    }
                    if (deviceJo.has("create_at")) {
                        noteBean.createdAt = deviceJo.optString("create_at");
                    }
                    if (deviceJo.has("serializeselection")) {
                        noteBean.serializeSelection = deviceJo.optString("serializeselection");
                    }
                    if (deviceJo.has("uuid")) {
                        noteBean.uuid = deviceJo.optString("uuid");
                    }
                    noteBeans.add(noteBean);
                }
            }
        } catch (Exception e) {
            // After an error the notes parsed so far are returned.
            e.printStackTrace();
        }
        return noteBeans;
    }
}
