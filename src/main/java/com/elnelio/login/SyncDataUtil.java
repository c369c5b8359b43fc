/*
 * Sends the current user's unsynced notes to the server, and unbinds this device from the account.
 * Both run as encrypted HttpUtil tasks whose replies come back to this singleton's onResult and
 * onError, told apart by task id. Unbinding takes two requests in a row: it fetches the device
 * list, finds this device, then sends the unbind request, and on success it logs the user out and
 * opens the login screen.
 */
package com.elnelio.login;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.BookShelfFragment;
import com.elnelio.R;
import com.elnelio.db.DBAdapter;
import com.elnelio.db.DBTable;
import com.elnelio.parse.DeviceManagerParse;
import com.elnelio.parse.SyncResultParse;
import com.elnelio.persionalcenter.DevicemanagerItemBean;
import com.elnelio.reader.NoteBean;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;

/**
 * 笔记同步（把本地新增/修改/删除的笔记上传到服务器）与解绑当前设备
 */
public class SyncDataUtil implements TaskEntity.OnResultListener {

	/**
	 * One key encrypts the json payload of all three requests.
	 */
	private static final String AES_KEY = "AES_KEY_PLACEHOLDER";
	private static final int TASK_UPLOAD_NOTES = 201;
	private static final int TASK_GET_DEVICES = 202;
	private static final int TASK_UNBIND_DEVICE = 203;

	private static SyncDataUtil instance;

	private Context mContext;
	/** 是否提示同步结果（用户手动同步时为 true） */
	private boolean isShowTip;
	private TaskEntity.OnResultListener uploadListener;
	/** 正在上传的笔记，null 表示当前没有上传 */
	private ArrayList<NoteBean> uploadingNotes;

	private SyncDataUtil() {
	}

	public static synchronized SyncDataUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SyncDataUtil();
		}
		// Every call replaces the stored context, so toasts, database access and the unbind dialog
		// use the latest caller's context. unBindDevices builds an AlertDialog with it, so that
		// caller must pass an Activity.
		instance.mContext = context;
		return instance;
	}

	/**
	 * 上传当前用户未同步的笔记（status 为 0 删除、1 修改、2 新增），成功后标记为已同步
	 *
	 * @param isShowTip 是否提示同步结果
	 * @param listener  上传结束后回调，可为 null
	 */
	public void uploadNoteList(boolean isShowTip, TaskEntity.OnResultListener listener) {
		UserBean user = DBAdapter.getInstance(mContext).getUserInfoData();
		if (user == null) {
			showTip(isShowTip, R.string.please_login_first);
			return;
		}
		// Only one upload runs at a time; a second call while one is in flight returns with no
		// tip.
		if (uploadingNotes != null) {
			return;
		}
		ArrayList<NoteBean> notes = DBAdapter.getInstance(mContext).getNoteList(user.name);
		if (notes.isEmpty()) {
			showTip(isShowTip, R.string.sync_note_nothing);
			return;
		}
		try {
			JSONArray noteArray = new JSONArray();
			for (NoteBean note : notes) {
				JSONObject jo = new JSONObject();
				jo.put("uuid", note.uuid);
				jo.put("server_note_id", note.noteId);
				jo.put("book_id", note.mBookId);
				jo.put("server_book_eisbn", note.eisbn);
				// For example, "CHP12" is sent as "12". With org.json, a null value leaves the key
				// out of the object.
				jo.put("page_index", note.pageIndex == null ? null : note.pageIndex.replace("CHP", ""));
				jo.put("article_type", note.articleType);
				jo.put("title", note.title);
				jo.put("belong_title", note.belongTitle);
				jo.put("chapteridentifier", note.identifier);
				jo.put("selected_text", note.selectedText);
				jo.put("note_content", note.noteContent);
				// The boolean is sent as 1 or 0.
				jo.put("is_highlight", note.isHighLight ? 1 : 0);
				jo.put("color", note.color);
				jo.put("create_at", note.createdAt);
				jo.put("serializeselection", note.serializeSelection);
				jo.put("current_screen_y", note.currentScreenY);
				jo.put("status", note.status);
				noteArray.put(jo);
			}
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("UserName", user.name);
			jsonObj.put("Notes", noteArray);
			jsonObj.put("deviceinfo", Utils.getDeviceInfo());
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("json", AESCrypt.getInstance(AES_KEY).encrypt(jsonObj.toString())));
			// The state that onResult and onError read is stored just before the request is
			// queued. uploadingNotes also serves as the in-flight flag.
			this.isShowTip = isShowTip;
			this.uploadListener = listener;
			uploadingNotes = notes;
			HttpUtil.AddTaskToQueueHead(BasicConfig.SYNC_NOTE_URL, param, TASK_UPLOAD_NOTES, null, this);
		} catch (Exception e) {
			// Clearing the flag lets a later call try the upload again.
			uploadingNotes = null;
			e.printStackTrace();
			showTip(isShowTip, R.string.sync_note_faild);
		}
	}

	/**
	 * 解绑当前设备：确认后取设备列表找到本机，再解绑；成功后退出登录
	 */
	public void unBindDevices() {
		final UserBean user = DBAdapter.getInstance(mContext).getUserInfoData();
		if (user == null) {
			showTip(true, R.string.please_login_first);
			return;
		}
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.promption)
				.setMessage(R.string.comfirm_unbind_myself_device)
				.setPositiveButton(R.string.comfirm_unbind, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							JSONObject jsonObj = new JSONObject();
							jsonObj.put("UserName", user.name);
							jsonObj.put("deviceinfo", Utils.getDeviceInfo());
							// The json value is appended with an "&" separator, so it is added to
							// a query string that GET_EQUIPMENTLIST must already contain.
							String url = BasicConfig.GET_EQUIPMENTLIST
									+ "&json=" + URLEncoder.encode(AESCrypt.getInstance(AES_KEY).encrypt(jsonObj.toString()), "UTF-8");
							HttpUtil.AddTaskToQueueHead(url, TASK_GET_DEVICES, new DeviceManagerParse(), SyncDataUtil.this);
						} catch (Exception e) {
							e.printStackTrace();
							showTip(true, R.string.unbind_device_faild);
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/** 解绑服务器上 id 为 deviceId 的设备 */
	private void unbindEquipment(String deviceId) throws Exception {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("UserName", DBAdapter.getInstance(mContext).getUserInfoData().name);
		jsonObj.put("Ids", deviceId);
		jsonObj.put("deviceinfo", Utils.getDeviceInfo());
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("json", AESCrypt.getInstance(AES_KEY).encrypt(jsonObj.toString())));
		HttpUtil.AddTaskToQueueHead(BasicConfig.UNBIND_EQUIPMENT, param, TASK_UNBIND_DEVICE, new SyncResultParse(), this);
	}

	@Override
	public void onResult(Object result) {
		TaskEntity entity = (TaskEntity) result;
		if (entity.taskId == TASK_UPLOAD_NOTES) {
			boolean success = false;
			try {
				// The upload counts as successful only when the reply is JSON with result equal to
				// 1; an unparseable reply counts as a failure.
				success = new JSONObject((String) entity.outObject).optInt("result") == 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (success) {
				// The list that was sent is the one marked, not a new query, so notes added during
				// the upload stay unsynced.
				markNotesSynced(uploadingNotes);
			}
			// The flag is cleared before the listener runs, so the listener can start another
			// upload.
			uploadingNotes = null;
			showTip(isShowTip, success ? R.string.sync_note_success : R.string.sync_note_faild);
			if (uploadListener != null) {
				uploadListener.onResult(result);
			}
		} else if (entity.taskId == TASK_GET_DEVICES) {
			String myDeviceId = null;
			if (entity.outObject instanceof List) {
				for (Object item : (List<?>) entity.outObject) {
					DevicemanagerItemBean device = (DevicemanagerItemBean) item;
					// If more than one listed device matches, the last one in the list is used.
					if (device.isMyDevice() && DevicemanagerItemBean.AVAILABLE.equals(device.status)) {
						myDeviceId = device.id;
					}
				}
			}
			try {
				if (myDeviceId == null) {
					showTip(true, R.string.unbind_device_faild);
				} else {
					unbindEquipment(myDeviceId);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showTip(true, R.string.unbind_device_faild);
			}
		} else if (entity.taskId == TASK_UNBIND_DEVICE) {
			// SyncResultParse must produce Boolean.TRUE; anything else, including null, counts as
			// a failure.
			if (Boolean.TRUE.equals(entity.outObject)) {
				// The user is cleared from the application, from the shelf's static field and from
				// the database before the login screen opens.
				BaseApplication.getInstance().setUserBeanToNull();
				BookShelfFragment.userBean = null;
				DBAdapter.getInstance(mContext).deleteUserInfoData();
				showTip(true, R.string.unbind_success);
				Intent intent = new Intent(mContext, NewLoginActivity.class);
				// NEW_TASK is needed when mContext is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} else {
				showTip(true, R.string.unbind_device_faild);
			}
		}
	}

	@Override
	public void onError(Object result) {
		TaskEntity entity = (TaskEntity) result;
		if (entity.taskId == TASK_UPLOAD_NOTES) {
			uploadingNotes = null;
			showTip(isShowTip, R.string.sync_note_faild);
			if (uploadListener != null) {
				uploadListener.onError(result);
			}
		} else {
			// Errors in either device request show the unbind failure tip.
			showTip(true, R.string.unbind_device_faild);
		}
	}

	/** 上传成功后：已删除的笔记从本地删掉，其余标记为已同步 */
	private void markNotesSynced(ArrayList<NoteBean> notes) {
		SQLiteDatabase db = DBAdapter.getInstance(mContext).getWritableDatabase();
		for (NoteBean note : notes) {
			String[] args = new String[] { note.uuid, String.valueOf(note.status) };
			// Rows are matched on both uuid and the status that was uploaded, so a note whose
			// status changed during the upload is left for the next sync.
			if (note.status == DBTable.STATUS_DELETE) {
				db.delete(DBTable.TABLE_NOTE, "uuid=? and status=?", args);
			} else {
				ContentValues values = new ContentValues();
				values.put("status", DBTable.STATUS_HAS_SYNC);
				db.update(DBTable.TABLE_NOTE, values, "uuid=? and status=?", args);
			}
		}
	}

	private void showTip(boolean show, int resId) {
		if (show) {
			Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
		}
	}
}
