/*
 * Builds usage logs and ships them. The three public creators build a JSON object of UserName,
 * EISBN and two type-specific fields. saveAndSend stores it as a LogBean, and send then adds
 * device info, encrypts it with AESCrypt, URL-encodes it, picks the endpoint from the type and
 * queues the request. onResult receives the same LogBean back and deletes its row once the server
 * reports result 1. One process-wide instance is kept in a synchronized lazy singleton.
 */
package com.elnelio.reader.log;

import java.net.URLEncoder;

import org.json.JSONObject;

import android.content.Context;

import com.elnelio.BasicConfig;
import com.elnelio.db.DBAdapter;
import com.elnelio.login.UserBean;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;

/**
 * 使用日志：先存入本地 t_log，再发送到服务器，发送成功后删除；未发出的日志下次启动时由 sendLocalLog 补发
 */
public class DataSendUtil implements TaskEntity.OnResultListener {

	/** 阅读（浏览图书）日志 */
	private static final int TYPE_READER = 1;
	/** 图书内搜索日志 */
	private static final int TYPE_SEARCH = 2;
	/** 点击书中视频的日志 */
	private static final int TYPE_VIDEO = 3;

	private static final String AES_KEY = "AES_KEY_PLACEHOLDER";
	private static final int TASK_SEND_LOG = 301;

	private static DataSendUtil instance;
	private Context mContext;

	private DataSendUtil(Context context) {
		// The singleton lives for the whole process, so it keeps the application context and not
		// the caller's.
		mContext = context.getApplicationContext();
	}

	public static synchronized DataSendUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DataSendUtil(context);
		}
		return instance;
	}

	/**
	 * 保存并发送阅读日志
	 */
	public void createReaderLogAndSend(String eisbn, String beginTime, String endTime) {
		createLogAndSend(TYPE_READER, eisbn, "BeginTime", beginTime, "EndTime", endTime);
	}

	/**
	 * 保存并发送搜索日志
	 */
	public void createSearchLogAndSend(String eisbn, String searchKey) {
		createLogAndSend(TYPE_SEARCH, eisbn, "SearchKey", searchKey, "SearchTime", Utils.getSystemDate());
	}

	/**
	 * 保存并发送视频点击日志，path 为视频在书中的路径
	 */
	public void createVideoClickLogAndSend(String eisbn, String path) {
		createLogAndSend(TYPE_VIDEO, eisbn, "VideoPath", path, "ClickTime", Utils.getSystemDate());
	}

	/** 日志内容：UserName、EISBN，再加 keyValues（键、值交替） */
	private void createLogAndSend(int type, String eisbn, String... keyValues) {
		UserBean user = DBAdapter.getInstance(mContext).getUserInfoData();
		// Without a stored user, nothing is saved or sent.
		if (user == null) {
			return;
		}
		try {
			JSONObject jo = new JSONObject();
			jo.put("UserName", user.name);
			jo.put("EISBN", eisbn);
			// Keys and values alternate. An odd count would throw at i + 1, and the catch would
			// then drop the log.
			for (int i = 0; i < keyValues.length; i += 2) {
				jo.put(keyValues[i], keyValues[i + 1]);
			}
			saveAndSend(user.name, type, jo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送本地保存的、还没发送成功的日志
	 */
	public void sendLocalLog() {
		UserBean user = DBAdapter.getInstance(mContext).getUserInfoData();
		if (user == null) {
			return;
		}
		// Only the current user's stored logs are resent. The rows that succeed are deleted in
		// onResult.
		for (LogBean log : DBAdapter.getInstance(mContext).getLogList(user.name)) {
			send(log);
		}
	}

	private void saveAndSend(String userName, int type, JSONObject content) {
		LogBean log = new LogBean();
		log.userName = userName;
		log.type = type;
		log.json = content.toString();
		// The row is saved before the send, so a failed send leaves it for sendLocalLog.
		DBAdapter.getInstance(mContext).saveLog(log);
		send(log);
	}

	/** 发送一条日志，日志放在 entityObject 中，成功后据此删除 */
	private void send(LogBean log) {
		try {
			// Device info is added at send time and never stored, so a resent log carries the
			// current device info.
			JSONObject jo = new JSONObject(log.json);
			jo.put("deviceinfo", Utils.getDeviceInfo());
			// Search and video logs have their own endpoints. Every other type goes to the reader
			// endpoint.
			String url = (log.type == TYPE_SEARCH ? BasicConfig.SEND_SEARCH_LOG
					: log.type == TYPE_VIDEO ? BasicConfig.SEND_VIDEO_CLICK_LOG : BasicConfig.SEND_READER_LOG)
					+ "&json=" + URLEncoder.encode(AESCrypt.getInstance(AES_KEY).encrypt(jo.toString()), "UTF-8");
			// The LogBean rides along as entityObject, so onResult knows which row to delete.
			HttpUtil.AddTaskToQueueHeadWithObject(url, TASK_SEND_LOG, null, this, log);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResult(Object result) {
		TaskEntity entity = (TaskEntity) result;
		try {
			// A result other than 1, or a reply that does not parse as JSON, keeps the row for a
			// later retry.
			if (new JSONObject((String) entity.outObject).optInt("result") == 1) {
				DBAdapter.getInstance(mContext).deleteLogBean((LogBean) entity.entityObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(Object result) {
		// 发送失败：日志留在本地，下次由 sendLocalLog 补发
	}
}
