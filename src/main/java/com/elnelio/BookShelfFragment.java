package com.elnelio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.db.DBAdapter;
import com.elnelio.download.DownloadManager;
import com.elnelio.download.UnzipFileThread;
import com.elnelio.downloadvideo.DownloadVideoManager;
import com.elnelio.login.NewLoginActivity;
import com.elnelio.login.SyncDataUtil;
import com.elnelio.login.UserBean;
import com.elnelio.reader.AboutActivity;
import com.elnelio.reader.ConnectionChangeReceiver;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.reader.StatementActivity;
import com.elnelio.reader.log.DataSendUtil;
import com.elnelio.reader.myclass.MyClassView;
import com.elnelio.switchbutton.SwitchButton;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.FileAcessUtil;
import com.elnelio.unity.PreferenceUtil;
import com.elnelio.unity.UpgradeManager;
import com.elnelio.unity.Utils;
import com.elnelio.widget.FirstView;
import com.elnelio.widget.FirstView.FirstViewListener;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;
import com.wlx.common.http.TaskEntity.OnResultListener;
import com.wlx.common.util.Logg;
import com.wlx.common.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BookShelfFragment extends Fragment implements OnResultListener{
	public static final int SHELF_SHOP = 1;
	public static final int SHELF_CLOUD = 3;
	public static final int SHELF_MYCLASS = 4;
	public static UserBean userBean;
	private View layoutView;
	private ImageView imSetting,imCloud,imLocal,persionCenter,imShop,imBranch;
	private TextView imEdit,tvTitle,tvBianjiId,tvClassRefresh,tvNoread;
	private PopupWindow settingPop = null;
	public static  int dValue = 150;
	private LinearLayout llCloud,llLmShop,llShuCheng;
	private BookShopShelfView viewShop;
	private FirstView firstView;
	public int SHELF_MODE = SHELF_SHOP;
	public boolean isLoadSystemCount = true;
	public static int systemNoReadMessageCount = 0;
	private ConnectionChangeReceiver myReceiver;
	private CloudBookShelfView viewCloud;
	private MyClassView myClassView;
	private boolean isRestartDownloadVideo = true;
	private boolean isFirstOpen = false;
	private final Timer timer = new Timer();
	public static JSONObject bookJson = null;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:
				SyncDataUtil.getInstance(getActivity())
						.uploadNoteList(false,null);
				break;
			}
		}
	};
	private TimerTask task;
	private boolean isEditStates = false;
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";// home
		String SYSTEM_HOME_KEY_LONG = "recentapps";// longhome
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					if (userBean != null) {
						getNoReadSystemMessageCount();
					}
					isLoadSystemCount = false;
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
				}
			}
		}

	};

	public BookShelfFragment() {
	}
	public static Map<String, UnzipFileThread> zipThreads = new HashMap<String, UnzipFileThread>();
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		beginTime = ReaderUtil.getDateFromat(System.currentTimeMillis());
		userBean = DBAdapter.getInstance(getActivity().getApplicationContext()).getUserInfoData();
		if (userBean == null || TextUtils.isEmpty(userBean.password)) {
			userBean = null;
		}
		layoutView = inflater.inflate(R.layout.activity_main, null);
		getActivity().registerReceiver(mHomeKeyEventReceiver,
				new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		UpgradeManager.getInstance().checkVersion(getActivity());
		DataSendUtil.getInstance(BaseApplication.getAppContext()).sendLocalLog();
		if (!PreferenceUtil.getInstance(BaseApplication.getAppContext())
				.contain("first_time")) {
			PreferenceUtil.getInstance(BaseApplication.getAppContext())
					.putString("first_time", Utils.getSystemDate());
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new ConnectionChangeReceiver();
		getActivity().registerReceiver(myReceiver, filter);
		findView();
		setListener();
		initData();
		return layoutView;
	}	
	@SuppressLint("ResourceAsColor")
	protected void findView() {
		persionCenter = (ImageView) layoutView.findViewById(R.id.persion_center);
		imEdit = (TextView) layoutView.findViewById(R.id.tv_bianji_delete);
		tvBianjiId = (TextView) layoutView.findViewById(R.id.tv_bianji_id);
		imSetting = (ImageView) layoutView.findViewById(R.id.im_setting);
		imSetting.setVisibility(View.GONE);
		imCloud = (ImageView) layoutView.findViewById(R.id.im_cloud_bottom);
		imLocal = (ImageView) layoutView.findViewById(R.id.im_local);
		imShop = (ImageView) layoutView.findViewById(R.id.im_shop);
		imBranch = (ImageView) layoutView.findViewById(R.id.im_shucheng);
		viewShop = (BookShopShelfView) layoutView.findViewById(R.id.shop_view);
		viewShop.setFragment(this);
		viewCloud = (CloudBookShelfView) layoutView.findViewById(R.id.cloud_view);
		tvTitle = (TextView) layoutView.findViewById(R.id.tv_title);
		tvClassRefresh = (TextView) layoutView.findViewById(R.id.tv_class_refresh);
		llLmShop = (LinearLayout) layoutView.findViewById(R.id.ll_shop);
		llCloud = (LinearLayout) layoutView.findViewById(R.id.ll_cloud);
		llShuCheng = (LinearLayout) layoutView.findViewById(R.id.ll_shucheng);
		if(!BasicConfig.IS_FINAL_HOST){
			llShuCheng.setVisibility(View.VISIBLE);
		}else{
			llShuCheng.setVisibility(View.VISIBLE);
		}
		myClassView = (MyClassView) layoutView.findViewById(R.id.my_class);
		tvNoread = (TextView) layoutView.findViewById(R.id.tv_noread);
		initPop();
	}
	public void onResume() {
		super.onResume();
		if (userBean != null && !TextUtils.isEmpty(userBean.password)) {
			checkDeviceIsBind();
		}
		if(userBean == null && !isFirstOpen){
			SHELF_MODE = SHELF_SHOP;
			viewCloud.clearData();
			myClassView.clearData();
			isLoadSystemCount = true;
			bookJson = null;
			if(BaseApplication.getInstance().isUnLogin){
				BaseApplication.getInstance().isUnLogin = false;
				getActivity().finish();
			}else{
				Intent intent = new Intent(getActivity(),NewLoginActivity.class);
				getActivity().startActivity(intent);
			}
		}
		if (isLoadSystemCount == true && userBean != null) {
			getNoReadSystemMessageCount();
			isLoadSystemCount = false;
		}
		notifyShelfMode();
		if (userBean != null && isRestartDownloadVideo) {
			DownloadVideoManager.getInstance().restartDownloading();
			isRestartDownloadVideo = false;
		}
	}
	private void setListener() {
		persionCenter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).openLeftLayout();
				tvNoread.setVisibility(View.GONE);
			}
		});
		imEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isEditStates = !isEditStates;
				tvBianjiId.setVisibility(View.VISIBLE);
				viewCloud.setEdit(isEditStates);
				v.setVisibility(View.GONE);
			}
		});
		tvBianjiId.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isEditStates = !isEditStates;
				viewCloud.setEdit(isEditStates);
				imEdit.setVisibility(View.VISIBLE);
				v.setVisibility(View.GONE);
			}
		});
		imSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 云端书架设置
				settingPop.showAsDropDown(imSetting, -Utility.dip2pix(getActivity(), 130), 0);
			}
		});
		llCloud.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(BaseApplication.getInstance().getLoginUserData() != null){
					if (SHELF_MODE != SHELF_CLOUD) {
						SHELF_MODE = SHELF_CLOUD;
						notifyShelfMode();
					} 
				}else{
					Intent intent = new Intent(getActivity(),NewLoginActivity.class);
					startActivity(intent);
				}
			}
		});
		llShuCheng.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(DBAdapter.getInstance(getActivity().getApplicationContext()).getUserInfoData() != null){
					if (SHELF_MODE != SHELF_MYCLASS) {
						SHELF_MODE = SHELF_MYCLASS;
						notifyShelfMode();
					} 
				}else{
					Intent intent = new Intent(getActivity(),NewLoginActivity.class);
					startActivity(intent);
				}
			}
		});
		llLmShop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
					if (SHELF_MODE != SHELF_SHOP) {
						SHELF_MODE = SHELF_SHOP;
						notifyShelfMode();
					} 
			}
		});
		tvClassRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myClassView.autoRefresh();
			}
		});
	}
	protected void initData() {
			if (ReaderUtil.initRootPath() == false) {
				AlertDialog.Builder builder = new Builder(getActivity());
				builder.setTitle(R.string.promption);
				builder.setMessage(R.string.download_remove);
				builder.setPositiveButton(R.string.certain,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								PreferenceUtil.getInstance(getActivity().getApplicationContext()).putInt("download_select", 0);
								DBAdapter.getInstance(getActivity().getApplicationContext()).deleteAllBooks();
								ReaderUtil.initRootPath();
								finish();
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							   finish();
							}
						});
				builder.create().show();
			}
	}
	public void onSaveInstanceState(Bundle outState){
		outState.putSerializable("userBean", userBean);
		super.onSaveInstanceState(outState);
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(myReceiver);
		getActivity().unregisterReceiver(mHomeKeyEventReceiver);
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	public void notifyShelfMode() {
		switch (SHELF_MODE) {
		case SHELF_SHOP:
			tvTitle.setText(getString(R.string.myshopshelf));
			tvBianjiId.setVisibility(View.GONE);
			imEdit.setVisibility(View.GONE);
			imSetting.setVisibility(View.GONE);
			tvClassRefresh.setVisibility(View.GONE);
			imShop.setSelected(true);
			imLocal.setSelected(false);
			imCloud.setSelected(false);
			viewShop.setVisibility(View.VISIBLE);
			viewShop.notifyDataView();
			viewCloud.setVisibility(View.GONE);
			myClassView.setVisibility(View.GONE);
			break;
		case SHELF_CLOUD:
			tvTitle.setText(getString(R.string.shujilist));
			imShop.setSelected(false);
			imLocal.setSelected(false);
			imCloud.setSelected(true);
			imBranch.setSelected(false);
			imEdit.setVisibility(View.VISIBLE);
			tvBianjiId.setVisibility(View.GONE);
			viewShop.setVisibility(View.GONE);
			viewCloud.setVisibility(View.VISIBLE);
			myClassView.setVisibility(View.GONE);
			tvClassRefresh.setVisibility(View.GONE);
			break;
		case SHELF_MYCLASS:
			imShop.setSelected(false);
			imLocal.setSelected(false);
			imCloud.setSelected(false);
			imBranch.setSelected(true);
			viewShop.setVisibility(View.GONE);
			viewCloud.setVisibility(View.GONE);
			myClassView.setVisibility(View.VISIBLE);
			tvClassRefresh.setVisibility(View.GONE);
			tvTitle.setText(getActivity().getResources().getString(R.string.class_title));
			imEdit.setVisibility(View.GONE);
			tvBianjiId.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	private void initPop() {
		if (settingPop == null) {
			View v = getActivity().getLayoutInflater().inflate(R.layout.view_pop_layout_setting, null);
			settingPop = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			settingPop.setOutsideTouchable(true);
			settingPop.setBackgroundDrawable(new BitmapDrawable());
			View rlSyncNote = v.findViewById(R.id.rl_sync_note);
			View rlUnbindDevice = v.findViewById(R.id.rl_unbind_device);
			View rlUnlogin = v.findViewById(R.id.rl_unlogin);
			View rlAbout = v.findViewById(R.id.rl_about);
			View rlShengming = v.findViewById(R.id.rl_shengming);
			SwitchButton ctWifiSetting = (SwitchButton) v.findViewById(R.id.ct_wifi_setting);
			RelativeLayout rlFirstView = (RelativeLayout) v.findViewById(R.id.rl_firstview);
			rlSyncNote.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					settingPop.dismiss();
					SyncDataUtil.getInstance(getActivity()).uploadNoteList(true,null);
				}
			});
			rlUnbindDevice.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					settingPop.dismiss();
					SyncDataUtil.getInstance(getActivity()).unBindDevices();
				}
			});
			
			rlAbout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					settingPop.dismiss();
					Intent intent = new Intent(getActivity(),AboutActivity.class);
					getActivity().startActivity(intent);
				}
			});
			rlShengming.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					settingPop.dismiss();
					Intent intent = new Intent(getActivity(),StatementActivity.class);
					getActivity().startActivity(intent);
				}
			});
			rlFirstView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					settingPop.dismiss();
					firstView.setVisibility(View.VISIBLE);
				}
			});
			if(PreferenceUtil.getInstance(BaseApplication.getInstance()).getBoolean("is_wifi_download", false)){
				ctWifiSetting.toggle();
			}
			ctWifiSetting.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					PreferenceUtil.getInstance(BaseApplication.getInstance()).putBoolean("is_wifi_download", isChecked);
				}
			});
			initDownLoadPath(v);
		}
	}
	List<String> path;
	String[] pathArray;
	private void initDownLoadPath(View view) {
		RelativeLayout rlStorage = (RelativeLayout) view.findViewById(R.id.rl_storage);
		final TextView tvStorage = (TextView) view.findViewById(R.id.tv_storage);
		
		path = FileAcessUtil.getExtSDCardPaths();
		path.add(0, "本机存储");
		pathArray = new String[path.size()];
		for (int i = 0; i < path.size(); i++) {
			String item = path.get(i);
			pathArray[i] = item;
			Logg.d("sumirrowu", "TF卡："+item);
		}
		rlStorage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settingPop.dismiss();
				Builder builderCertain = new Builder(getActivity());
				builderCertain.setTitle(R.string.certain_switch);
				builderCertain.setMessage(R.string.please_certain_switch_storage);
				builderCertain.setPositiveButton(R.string.certain,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AlertDialog.Builder builder = new Builder(getActivity());
						builder.setTitle(R.string.please_select);
						int currentSelect = PreferenceUtil.getInstance(getActivity()).getInt("download_select", 0);
						builder.setSingleChoiceItems(pathArray, currentSelect,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								int currentSelect = PreferenceUtil.getInstance(getActivity()).getInt("download_select", 0);
								if (currentSelect == which) {
									return;
								}
								 new AsyncTask<Void, Void, Void>(){
									@Override
									protected void onPreExecute() {
										showProgressDialog("正在设置，请稍后...");
										progressDialog.setCancelable(false);
									}
									 @Override
									protected Void doInBackground(Void... params) {
										 DownloadManager.getInstance().stopAllDownload();
										 DownloadManager.getInstance().clearDownloadList();
										 DownloadVideoManager.getInstance().clearDownloaders();
										FileAcessUtil.removeDownloadBookDir();
										DBAdapter.getInstance(BaseApplication.getInstance()).deleteAllBooks();
										PreferenceUtil.getInstance(getActivity()).putInt("download_select", which);
										ReaderUtil.initRootPath();
										 return null;
									 }
									 @Override
									protected void onPostExecute(Void result) {
										super.onPostExecute(result);
										tvStorage.setText(pathArray[which]);
										dismissProgressDialog();
									 }
								 }.execute();
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				});
				builderCertain.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builderCertain.create().show();
			}
		});
		int select = PreferenceUtil.getInstance(getActivity()).getInt("download_select", 0);
		if (select == 0) {
			tvStorage.setText("本机存储");
		} else {
			tvStorage.setText("存储卡");
		}
	}

	ProgressDialog progressDialog;
	public void showProgressDialog(String message) {
		if (progressDialog==null) {
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setMessage(message);
		if(!progressDialog.isShowing()){
			progressDialog.show();
		}
	}
	public void dismissProgressDialog(){
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
	}
	public void openFirstView(){
		if(firstView!=null){
			firstView.setVisibility(View.VISIBLE);
		}else{
			final FrameLayout llFirstViewContainer = (FrameLayout) layoutView.findViewById(R.id.rl_first_view);
			firstView = new FirstView(getActivity());
			llFirstViewContainer.addView(firstView);
			firstView.setFistViewListener(new FirstViewListener() {
				@Override
				public void onShowListener() {
				}
				@Override
				public void onDismissListener() {
					llFirstViewContainer.removeAllViews();
					firstView = null;
					System.gc();
					isFirstOpen = false;
					if(userBean == null && !isFirstOpen){
						Intent intent = new Intent(getActivity(),NewLoginActivity.class);
						getActivity().startActivity(intent);
						SHELF_MODE = SHELF_SHOP;
						viewCloud.clearData();
						myClassView.clearData();
						isLoadSystemCount = true;
					}
				}
			});
		}
	}
	public void finish() {
		DownloadManager.getInstance().allWifiPause();
		DownloadVideoManager.getInstance().pauseDownload();
		getActivity().finish();
	}
	public void refrshShelf(){
		if(DBAdapter.getInstance(getActivity().getApplicationContext()).getUserInfoData() == null){
			SHELF_MODE = SHELF_SHOP;
			viewCloud.clearData();
		}
		notifyShelfMode();
	}
	private void getNoReadSystemMessageCount(){
		StringBuilder url = new StringBuilder(
				"http://shelf.example/books/textbooks_mobile.zaction?command=systemMessageCount");
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		if(BasicConfig.IS_FINAL_HOST){
			JSONObject systemObj = new JSONObject();
			try {
				systemObj.put("UserName", userBean.name);
				systemObj.put("deviceinfo",Utils.getDeviceInfo());
				Logg.d("SYSTEMMESSAGE_COUNT", "params: json: " + systemObj.toString());
				NameValuePair para = new BasicNameValuePair("json", AESCrypt
						.getInstance("YOUR_AES_KEY_16B").encrypt(
								systemObj.toString()));
				param.add(para);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			url.append("&userid=").append(String.valueOf(DBAdapter.getInstance(getActivity().getApplicationContext()).getUserInfoData().id));
		}
		try {
			HttpUtil.AddTaskToQueueHead(url.toString(), param,BasicConfig.TASK_ID1, null, this);
		} catch (Exception e) {
			dismissProgressDialog();
			e.printStackTrace();
		}
	}
	public  void checkDeviceIsBind(){
		StringBuilder url = new StringBuilder(
				"http://shelf.example/books/textbooks_mobile.zaction?command=checkEquipmentStatus");
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		if(BasicConfig.IS_FINAL_HOST){
			JSONObject checkBindObj = new JSONObject();
			try {
				checkBindObj.put("UserName", userBean.name);
				checkBindObj.put("deviceinfo",Utils.getDeviceInfo());
				Logg.d("SYSTEMMESSAGE_COUNT", "params: json: " + checkBindObj.toString());
				NameValuePair para = new BasicNameValuePair("json", AESCrypt
						.getInstance("YOUR_AES_KEY_16B").encrypt(
								checkBindObj.toString()));
				param.add(para);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			url.append("&userid=").append(String.valueOf(DBAdapter.getInstance(getActivity().getApplicationContext()).getUserInfoData().id));
		}
		
		try {
			HttpUtil.AddTaskToQueueHead(url.toString(), param, BasicConfig.TASK_ID2, null, this);
		} catch (Exception e) {
			dismissProgressDialog();
			e.printStackTrace();
		}
	
	}
	public String beginTime,endTime;
	@Override
	public void onResult(Object result) {
		dismissProgressDialog();
		if (result == null) {
			return;
		}
		TaskEntity entity = (TaskEntity) result;
		if (entity.taskId == BasicConfig.TASK_ID1
				&& entity.outObject != null) {
			try {
				String json = (String) entity.outObject;
				Logg.d("result", json);
				JSONObject jo = new JSONObject(json);
				int intResult = jo.getInt("result");
				if (intResult == 1) {
					if(jo.has("MsgCount")){
						systemNoReadMessageCount = jo.optInt("MsgCount");
						if (systemNoReadMessageCount > 99) {
							systemNoReadMessageCount = 99;
						}
						if(systemNoReadMessageCount > 0){
							tvNoread.setVisibility(View.VISIBLE);
						}else{
							tvNoread.setVisibility(View.GONE);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (entity.taskId == BasicConfig.TASK_ID2
				&& entity.outObject != null) {
			try {
				String json = (String) entity.outObject;
				Logg.d("check_bind_result", json);
				JSONObject jo = new JSONObject(json);
				int intResult = jo.getInt("result");
				if (intResult == 1) {
					if (jo.has("BindStatus")) {
						String bindStatus = jo.optString("BindStatus");
						if ("N".equals(bindStatus)) {
							DownloadManager.getInstance().removeAllZipThread();
							DownloadManager.getInstance().allWifiPause();
							userBean = null;
							DBAdapter.getInstance(getActivity()).deleteUserInfoData();
							Intent intent = new Intent(getActivity(),NewLoginActivity.class);
							getActivity().startActivity(intent);
							Toast.makeText(getActivity(), R.string.unbind_to_login, Toast.LENGTH_SHORT).show();
							SHELF_MODE = SHELF_SHOP;
							viewCloud.clearData();
							notifyShelfMode();
						} else if (task == null && getActivity() != null) {
							task = new TimerTask() {
								public void run() {
									Message message = Message.obtain();
									message.arg1 = 1;
									handler.sendMessage(message);
								}
							};
							timer.schedule(task,0,180*1000);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onError(Object result) {
		dismissProgressDialog();
	}
	public  boolean OnBackPressed() {
		boolean isFinish = true;
		if(firstView!=null&&firstView.getVisibility()!=View.GONE ){
			firstView.setVisibility(View.GONE);
			isFinish = false;
		}
		
		return isFinish;
	}
}
