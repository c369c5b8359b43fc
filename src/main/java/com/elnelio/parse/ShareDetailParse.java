/*
 * Converts a shared-note JSON response into NoteBean objects. Both branches return the server
 * message when result is 0. They differ only in how json is read: as text holding an array when
 * IS_FINAL_HOST is set, and as an array otherwise. Fields are copied only when present, and any
 * exception returns the list as filled so far, or null if the failure came before the list was
 * made.
 */
package com.elnelio.parse;

import com.elnelio.BasicConfig;
import com.elnelio.reader.NoteBean;
import com.wlx.common.http.ParseInfo;
import com.wlx.common.util.Logg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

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
            if (BasicConfig.IS_FINAL_HOST) {
                if (jsonObject.getInt("result") == 0) {
                    return jsonObject.optString("message");
                }

                // Here json is text that must be parsed again into an array.
                json = jsonObject.getString("json");
                noteinfoList = new JSONArray(json);
                noteBeans = new ArrayList<NoteBean>();
            } else {
                if (jsonObject.getInt("result") == 0) {
                    return jsonObject.optString("message");
                }
                noteinfoList = jsonObject.getJSONArray("json");
                noteBeans = new ArrayList<NoteBean>();
            }
            // An empty array returns an empty list, not null.
            if (noteinfoList.length() > 0) {
                for (int i = 0; i < noteinfoList.length(); i++) {
                    JSONObject noteJo = noteinfoList.getJSONObject(i);
                    NoteBean noteBean = new NoteBean();
                    if (noteJo.has("username")) {
                        noteBean.userId = noteJo.optString("username");
                    }
                    if (noteJo.has("server_book_eisbn")) {
                        // The eisbn is stored in title first, so it is kept only when the note has
                        // no title field; a title field overwrites it.
                        noteBean.title = noteJo.getString("server_book_eisbn");
                    }
                    if (noteJo.has("server_note_id")) {
                        noteBean.noteId = noteJo.optString("server_note_id");
                    }
                    if (noteJo.has("title")) {
                        noteBean.title = noteJo.getString("title");
                    }
                    if (noteJo.has("belong_title")) {
                        noteBean.belongTitle = noteJo.getString("belong_title");
                    }
                    if (noteJo.has("chapteridentifier")) {
                        noteBean.identifier = noteJo.getString("chapteridentifier");
                    }
                    if (noteJo.has("selected_text")) {
                        noteBean.selectedText = noteJo.optString("selected_text");
                    }
                    if (noteJo.has("page_index")) {
                        // The page index gets the same CHP prefix the article and catalog ids get,
                        // so 7 becomes CHP7.
                        noteBean.pageIndex = "CHP" + noteJo.optString("page_index");
                    }
                    if (noteJo.has("note_content")) {
                        noteBean.noteContent = noteJo.optString("note_content");
                    }
                    if (noteJo.has("is_highlight")) {
                        // Only the value 1 counts as highlighted; a non-numeric value gives optInt
                        // 0, and so false.
                        noteBean.isHighLight = noteJo.optInt("is_highlight") == 1 ? true : false;
                    }
                    if (noteJo.has("color")) {
                        noteBean.color = noteJo.optString("color");
                    }
                    if (noteJo.has("create_at")) {
                        noteBean.createdAt = noteJo.optString("create_at");
                    }
                    if (noteJo.has("serializeselection")) {
                        noteBean.serializeSelection = noteJo.optString("serializeselection");
                    }
                    if (noteJo.has("uuid")) {
                        noteBean.uuid = noteJo.optString("uuid");
                    }
                    // Every array element yields a bean, even one with none of the known keys.
                    noteBeans.add(noteBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return noteBeans;
    }
}
