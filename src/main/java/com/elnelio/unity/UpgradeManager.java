/*
 * Checks whether a newer app build is available and offers it to the user. checkVersion stores the
 * calling Activity, builds a JSON body with the stored user's name and the device info, encrypts
 * it, and queues a request tagged with BookCityActivity.task_id1 with this object as listener.
 * onResult accepts only that task id and parses the reply into a VersionBean. It shows a dialog
 * only when the server's version code is higher than BaseApplication.VERSION_CODE. Accepting the
 * dialog opens the download address with an ACTION_VIEW intent.
 */
package com.elnelio.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.R;
import com.elnelio.bookcity.BookCityActivity;
import com.elnelio.db.DBAdapter;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 应用升级管理
 * 
 */
public class UpgradeManager implements TaskEntity.OnResultListener{

	private static UpgradeManager instance = null;
	/**
	 * Holds the Activity from the latest checkVersion call; onResult builds its dialog on it, so a
	 * later call changes where a pending reply is shown.
	 */
	private Activity mActivity = null;
	
	/**
	 * 获取应用升级管理对象
	 * 
	 * @return 当前的应用升级管理对象
	 */
	public static UpgradeManager getInstance() {
		if (instance == null) {
			instance = new UpgradeManager();
		}

		return instance;
	}
	
	public void checkVersion(Activity activity) {
		mActivity = activity;
		try {
			JSONObject jsonObj = new JSONObject();
			// When no user info is stored, the request is still sent with an empty UserName.
			if (DBAdapter.getInstance(BaseApplication.getInstance()).getUserInfoData() != null) {
				jsonObj.put("UserName", DBAdapter.getInstance(BaseApplication.getInstance()).getUserInfoData().name);
			} else {
				jsonObj.put("UserName", "");
			}
			jsonObj.put("deviceinfo", Utils.getDeviceInfo());

			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// The whole JSON text is encrypted and sent as the single form field "json".
			BasicNameValuePair json = new BasicNameValuePair("json",
					AESCrypt.getInstance("AES_KEY_16_BYTES").encrypt(jsonObj.toString()));
			param.add(json);

			// The task id lets onResult pick out this reply among tasks reported through the same
			// listener interface.
			HttpUtil.AddTaskToQueueHead(BasicConfig.UPGRADE_URL, param, BookCityActivity.task_id1, null, this);
			
		} catch (Exception e) {
			// Any failure while building the request is only printed, and no request is queued.
			e.printStackTrace();
		}
	}
	
	private VersionBean parseResult(String json) throws Exception {
		JSONObject jo = new JSONObject(json);
		
		int result = jo.getInt("result");
		VersionBean versionBean;
		// A result of 0 yields null and no dialog. Any other value reads three fields, and a
		// missing one throws, which onResult catches.
		if (result == 0) {
			versionBean = null;
		}else {
			versionBean = new VersionBean();
			versionBean.apkVersionCode = jo.getInt("apkVerCode");
			versionBean.downloadUrl = jo.getString("apkDownloadUrl");
			versionBean.upgradeLog = jo.getString("updateLog");
		}
		
		return versionBean;
	}

	@Override
	public void onResult(final Object result) {
		 if (result != null) {
			TaskEntity entity = (TaskEntity) result;
			if (entity.taskId == BookCityActivity.task_id1) {
				
				try {
					if (entity.outObject == null) {
						return ;
					}
					final VersionBean item = parseResult((String) entity.outObject);
					if (item != null) {
						// For example, apkVerCode 12 against VERSION_CODE 10 shows the dialog; 10
						// against 10 shows nothing.
						if (item.apkVersionCode > BaseApplication.VERSION_CODE) {
							AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
							builder.setTitle(R.string.upgrade_tip);
				            builder.setMessage(item.upgradeLog);
				            builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {						
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// ACTION_VIEW hands the address to whatever app the system
									// resolves for it, typically a browser.
									Uri uri = Uri.parse(item.downloadUrl);
										
									Intent it =new Intent(Intent.ACTION_VIEW, uri); 
									mActivity.startActivity(it);
								}
							});
				            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {						
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// Cancelling only closes the dialog; nothing is recorded, so
									// the next check prompts again.
									arg0.dismiss();
								}
							});
				            builder.create().show();
				            
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}				
			}
		}
	}
		@Override
	public void onError(Object result) {
		TaskEntity entity = (TaskEntity) result;
			int taskId = entity.taskId;
			if (taskId == BookCityActivity.task_id1) {
			}
	}
	
	/**
	 * Plain holder for the three parsed reply fields; parseResult creates it only when result is
	 * nonzero.
	 */
	class VersionBean {
		
		//APP版本
		public int apkVersionCode;
		//APP下载地址
		public String downloadUrl;
		//APP更新日志
		public String upgradeLog;
	}
}
