/*
 * Shows the devices bound to the logged-in user. onAttach keeps the host. onCreateView inflates
 * the pad or phone layout, and initView creates a DeviceManagerAdapter, gives it the host
 * callback, attaches it to the list and starts the device-list request. The reply comes back to
 * onResult, which hands the parsed list to the adapter. The adapter handles later unbinds by
 * itself.
 */
package com.elnelio.persionalcenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.BasicConfig;
import com.elnelio.BookShelfFragment;
import com.elnelio.R;
import com.elnelio.db.DBAdapter;
import com.elnelio.parse.DeviceManagerParse;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DeviceManagerFragment extends Fragment implements TaskEntity.OnResultListener{
	/**
	 * Task id of the list request; onResult and onError check it to ignore other tasks.
	 */
	public final static int GET_DEVICE_INFO_LIST = 1;
	//返回键接口
	private BackToHomePageInteface backToHomePageInteface;
	private View layoutView;
	private TextView title;
	private ListView lvDevicemanager;
	private ProgressDialog progressDialog;
	private List<DevicemanagerItemBean> mData = new ArrayList<DevicemanagerItemBean>();
	private DeviceManagerAdapter adapter;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof BackToHomePageInteface) {
			backToHomePageInteface = (BackToHomePageInteface) activity;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (Utils.isPad()) {
			layoutView = inflater.inflate(R.layout.fragment_device_manager_pad, null);
		}else {
			layoutView = inflater.inflate(R.layout.fragment_device_manager_phone, null);
		}
		initView();
		return layoutView;
	}
	private void initView() {
		title = (TextView) layoutView.findViewById(R.id.title_text);
		title.setText(getActivity().getString(R.string.device_manager));
		lvDevicemanager = (ListView) layoutView.findViewById(R.id.lv_device_manager);

		adapter = new DeviceManagerAdapter(getActivity());
		// onAttach has already run, so the adapter receives the host callback that was kept there,
		// or null if the activity lacks the interface.
		adapter.setBackToHomePageInteface(backToHomePageInteface);
		lvDevicemanager.setAdapter(adapter);
		
		RelativeLayout rlBack = (RelativeLayout) layoutView.findViewById(R.id.rl_goback);
		rlBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (backToHomePageInteface != null) {
					backToHomePageInteface.backToHomePage();
				}
			}
		});
		
		getDeviceInfo();
	}
	private void getDeviceInfo() {//获取已绑定的设备
		showProgressDialog(getActivity().getResources().getString(R.string.loading));
		String url = "http://library.example/books/textbooks_mobile.zaction?command=getEquipmentList";
		// With IS_FINAL_HOST set, the user name from BookShelfFragment.userBean and the device
		// info are encrypted and URL-encoded into a "json" query parameter. Otherwise the user id
		// from the local database is appended as "userid". The request is a GET built into the
		// URL, unlike the form posts the adapter uses for unbinding.
		if (BasicConfig.IS_FINAL_HOST) {
			JSONObject loginObj = new JSONObject();
			try {
				loginObj.put("UserName", BookShelfFragment.userBean.name);
				loginObj.put("deviceinfo", Utils.getDeviceInfo());
				url += "&json=" + URLEncoder.encode(AESCrypt.getInstance("AES_KEY_PLACEHOLDER").encrypt(loginObj.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			url += "&userid=" + DBAdapter.getInstance(getActivity().getApplicationContext()).getUserInfoData().id;
		}
		HttpUtil.AddTaskToQueueHead(url, GET_DEVICE_INFO_LIST, new DeviceManagerParse(), this);
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onResult(Object result) {
		dismissProgressDialog();
		if(getActivity() == null){// 已离开页面
			return;
		}
		if(result != null){
			TaskEntity entity = (TaskEntity)result;
			if(entity.taskId == GET_DEVICE_INFO_LIST) {
				// A List replaces the adapter's data and refreshes the rows. Any other outObject,
				// including null, is cast to String and shown as a toast.
				if(entity.outObject != null && entity.outObject instanceof List){
					mData = (List<DevicemanagerItemBean>) entity.outObject;
					adapter.setData(mData);
					adapter.notifyDataSetChanged();
				}else {
					Utils.showToastInMainThread(getActivity(), (String) entity.outObject);
				}
			}
		}
	}
	@Override
	public void onError(Object result) {
		dismissProgressDialog();
		// Same detach check as onResult, so no toast appears after the fragment has left its
		// activity.
		if(getActivity() == null){// 已离开页面
			return;
		}
		if(result != null){
			TaskEntity entity = (TaskEntity)result;
			if(entity.taskId == GET_DEVICE_INFO_LIST) {
				Utils.showToastInMainThread(getActivity(), getActivity().getString(R.string.load_device_faild));
			}
		}
	}
	/**
	 * Created on first use and reused for the life of the fragment.
	 */
	private void showProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing()){
			progressDialog.show();
		}
	}
	
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

}
