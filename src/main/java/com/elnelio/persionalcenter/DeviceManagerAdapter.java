/*
 * Backs the device list: each row shows a bound device's type, platform, bind date and status,
 * plus an unbind button. Unbinding the device in use asks for confirmation first; other devices go
 * straight to unBindDevices. That method stores the row index in clickPosition, shows a progress
 * dialog and queues the request with this adapter as listener. onResult then reads clickPosition
 * to act. Unbinding the device in use clears the stored user, opens the login screen and asks the
 * host to return to the shelf. For any other device the row just turns disabled.
 */
package com.elnelio.persionalcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnelio.BasicConfig;
import com.elnelio.BookShelfFragment;
import com.elnelio.R;
import com.elnelio.db.DBAdapter;
import com.elnelio.login.NewLoginActivity;
import com.elnelio.parse.SyncResultParse;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DeviceManagerAdapter extends BaseAdapter implements TaskEntity.OnResultListener{
	/**
	 * DeviceManagerFragment sets this from its host. It stays null when the host lacks the
	 * interface, and then backToShelf is skipped.
	 */
	private BackToHomePageInteface backToHomePageInteface;
	
	public void setBackToHomePageInteface(BackToHomePageInteface backToHomePageInteface) {
		this.backToHomePageInteface = backToHomePageInteface;
	}

	private List<DevicemanagerItemBean> mData = new ArrayList<DevicemanagerItemBean>();
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * unBindDevices and onResult share this value, and it holds one row at a time. A second unbind
	 * before the first reply changes which row onResult acts on.
	 */
	private int clickPosition;
	private ProgressDialog progressDialog;

	public DeviceManagerAdapter(Context context){
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Stores the given list reference without copying it and without refreshing the view. Callers
	 * call notifyDataSetChanged themselves, as DeviceManagerFragment does.
	 */
	public void setData(List<DevicemanagerItemBean> data){
		mData = data;
	}
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DevicemanagerItemBean item = mData.get(position);
		Holder holder;
		// A row view is inflated only when none is recycled, and its child views are cached in a
		// Holder kept in the view's tag. Later binds reuse the holder and only reset text, tag,
		// listener and visibility.
		if(convertView==null){
			if (Utils.isPad()) {
				convertView = mInflater.inflate(R.layout.adapter_device_manager_pad, null);
			}else {
				convertView = mInflater.inflate(R.layout.adapter_device_manager_phone, null);
			}
			holder = new Holder();
			holder.tvDeviceType = (TextView) convertView.findViewById(R.id.device_type);
			holder.tvPlatform = (TextView) convertView.findViewById(R.id.platform);
			holder.tvBlindDate = (TextView) convertView.findViewById(R.id.bind_date);
			holder.status = (TextView) convertView.findViewById(R.id.tv_state);
			holder.deleteBind = (TextView) convertView.findViewById(R.id.tv_delete_bind);
			holder.tvMyDevice = (TextView) convertView.findViewById(R.id.tv_my_device);
			convertView.setTag(holder);
			
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.tvDeviceType.setText(item.deviceType);
		holder.tvPlatform.setText(item.platform);
		holder.tvBlindDate.setText(item.bindDate);
		
		// The click listener reads the row index back from this tag when it runs.
		holder.deleteBind.setTag(position);
		holder.deleteBind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final int clickPos = (Integer) v.getTag();
				// Unbinding the device that is logged in ends the session, so only that case asks
				// for confirmation; Cancel just closes the dialog.
				if (mData.get(clickPos).isMyDevice()) {//解绑自己登录的设备
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(R.string.promption);
					builder.setMessage(R.string.comfirm_unbind_myself_device);
					builder.setPositiveButton(R.string.comfirm_unbind, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							unBindDevices(clickPos);
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}else {
					unBindDevices(clickPos);
				}
			}
		});
		// An available device gets a green label and a visible unbind button. A disabled device
		// hides the button with INVISIBLE, which keeps its space in the row.
		if(DevicemanagerItemBean.AVAILABLE.equals(item.status)){
			holder.status.setText(mContext.getString(R.string.status_available));
			holder.status.setTextColor(mContext.getResources().getColor(R.color.v_green));
			holder.deleteBind.setVisibility(View.VISIBLE);
		}else if(DevicemanagerItemBean.DISABLE.equals(item.status)){
			holder.status.setText(mContext.getString(R.string.status_disable));
			holder.status.setTextColor(mContext.getResources().getColor(R.color.device_delete_bind));
			holder.deleteBind.setVisibility(View.INVISIBLE);
		}
		if (item.isMyDevice()) {
			holder.tvMyDevice.setVisibility(View.VISIBLE);
		}else {
			holder.tvMyDevice.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	public void unBindDevices(int clickPosition){//解绑设备
		this.clickPosition = clickPosition;
		String url = BasicConfig.UNBIND_EQUIPMENT;
		showProgressDialog(mContext.getString(R.string.unbinding_machine));
		// With IS_FINAL_HOST set, the user name, the row's id and the device info are sent as one
		// encrypted "json" form field to UNBIND_EQUIPMENT. Otherwise the request goes to
		// UNBINDDEVICES_URL, with "unbindInfo" holding the encrypted string userId + "&&" + imei.
		// For example, user 42 with IMEI 123 encrypts "42&&123". Both branches use
		// SyncResultParse, whose Boolean output onResult checks.
		if (BasicConfig.IS_FINAL_HOST) {
			try {
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("UserName", DBAdapter.getInstance(mContext.getApplicationContext()).getUserInfoData().name);
				jsonObj.put("Ids", mData.get(clickPosition).id);
				jsonObj.put("deviceinfo", Utils.getDeviceInfo());
	           	BasicNameValuePair json = new BasicNameValuePair("json", AESCrypt.getInstance("AES_KEY_PLACEHOLDER").encrypt(jsonObj.toString()));
	           	param.add(json);
	           	HttpUtil.AddTaskToQueueHead(url, param, BasicConfig.TASK_ID1, new SyncResultParse(), this);
	        }catch (Exception e) {
	            e.printStackTrace();
	        }
		}else {

			url = BasicConfig.UNBINDDEVICES_URL;
			String userId = String.valueOf(DBAdapter.getInstance(mContext.getApplicationContext()).getUserInfoData().id);
			String imei = Utils.getImei(mContext);
			Map<String, String> map = new HashMap<String, String>();
			try {
				String param = AESCrypt.getInstance("AES_KEY_PLACEHOLDER").encrypt(userId+ "&&" + imei);
				map.put("unbindInfo", param);
				HttpUtil.AddTaskToQueueHead(url, map, BasicConfig.TASK_ID1, new SyncResultParse(), this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	public void showProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing()){
			progressDialog.show();
		}
	}
	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	@Override
	public void onResult(Object result) {
		dismissProgressDialog();
		if(result != null){
			TaskEntity entity = (TaskEntity)result;
			if(entity.taskId == BasicConfig.TASK_ID1) {
				// Only a Boolean outObject is acted on. True updates state, false does nothing
				// more, and any other type shows the failure toast.
				if(entity.outObject != null && entity.outObject instanceof Boolean){
					boolean syncResult = (Boolean) entity.outObject;
					if (syncResult) {
						// For the device in use, the cached BookShelfFragment.userBean and the
						// stored user record are removed before the login screen is started.
						if (mData.get(clickPosition).isMyDevice()) {
							BookShelfFragment.userBean = null;
							DBAdapter.getInstance(mContext).deleteUserInfoData();
							Intent intent = new Intent(mContext, NewLoginActivity.class);
							mContext.startActivity(intent);
							// mContext is cast to Activity here, so the adapter must be built with
							// an Activity, as DeviceManagerFragment does with getActivity().
							Utils.showToastInMainThread((Activity) mContext, mContext.getString(R.string.unbind_success));
							if (backToHomePageInteface != null) {
								backToHomePageInteface.backToShelf();
							}
						}else {
							// The row is marked DISABLE in place instead of reloading the list.
							// notifyDataSetChanged rebinds it, which hides its unbind button.
							mData.get(clickPosition).status = DevicemanagerItemBean.DISABLE;
							notifyDataSetChanged();
							Utils.showToastInMainThread((Activity) mContext, mContext.getString(R.string.unbind_success));
						}
					}
				}else {
					Utils.showToastInMainThread((Activity) mContext, mContext.getString(R.string.unbind_device_faild));
				}
			}
		}
	}

	@Override
	public void onError(Object result) {
		dismissProgressDialog();
		Utils.showToastInMainThread((Activity) mContext, mContext.getString(R.string.unbind_device_faild));
	}
	
	/**
	 * Row view cache stored in each convertView's tag by getView.
	 */
	class Holder{
		TextView tvDeviceType;
		TextView tvPlatform;
		TextView tvBlindDate;
		TextView status;
		TextView deleteBind;
		TextView tvMyDevice;
	}

}
