/*
 * Runs the login and settings panel inside the given view. It binds the widgets and wires click
 * handlers that open other activities, sign out, sync notes, unbind devices, toggle Wi-Fi-only
 * downloads and switch the download storage. Login reads the name and password fields and builds
 * an AESCrypt-encrypted payload whose shape depends on BasicConfig.IS_FINAL_HOST. It queues that
 * payload through HttpUtil under BookCityActivity.task_id1 with this object as the listener.
 * onResult parses the reply with LoginParse into the shared static BookShelfFragment.userBean and
 * saves it through DBAdapter. showLogin then picks the login form or the settings layout from that
 * bean, and navigation is reported through Handler messages.
 */
package com.elnelio.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.BookShelfFragment;
import com.elnelio.R;
import com.elnelio.bookcity.BookCityActivity;
import com.elnelio.db.DBAdapter;
import com.elnelio.downloadvideo.DownLoadVideoActivity;
import com.elnelio.downloadvideo.DownloadVideoManager;
import com.elnelio.reader.AboutActivity;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.reader.StatementActivity;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.FileAcessUtil;
import com.elnelio.unity.PreferenceUtil;
import com.elnelio.unity.Utils;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;
import com.wlx.common.util.Logg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginBuild implements TaskEntity.OnResultListener {
	private View mView;
	private TextView loginBack;
	private TextView setingBack;
	private EditText nameEdit;
	private EditText passwordEdit;
	private TextView registBt;
	private Button loginBt;
	private LinearLayout loginuserLayout;
	private LinearLayout settingLayout;
	private TextView welcomeTxt;
	private TextView tvVersion;
	private Context mContext;
	private Handler mHandler;
	private View rlSyncNote;
	private View rlUnbindDevice;
	private View rlVideoManage;
	private View rlUnlogin;
	private Button changePassword;
	private TextView tvStorage;
	private RelativeLayout rlStorage;
	private View rlAbout;
	private View rlShengming;
	
	private TextView tvAbout;
	
	/**
	 * pathArray copies path entry by entry, so an index means the same thing in both, and it
	 * matches the "download_select" index kept in preferences.
	 */
	String[] pathArray;
	List<String>  path;
	private CheckedTextView ctWifiSetting;
	
	/**
	 * initView runs before mHandler is assigned; this works because the handler is only read
	 * inside click callbacks, after construction has finished.
	 */
	public LoginBuild(Context context, View view, Handler handler) {
		super();
		mView = view;
		mContext = context;
		initView(view);
		mHandler = handler;
	}

	private void initView(View view) {
		loginBack = (TextView) view.findViewById(R.id.login_back);
		setingBack = (TextView) view.findViewById(R.id.seting_back);
		nameEdit = (EditText) view.findViewById(R.id.name_edit);
		passwordEdit = (EditText) view.findViewById(R.id.mima_edit);
		registBt = (TextView) view.findViewById(R.id.regist_bt);
		loginBt = (Button) view.findViewById(R.id.login_bt);
		loginuserLayout = (LinearLayout) view
				.findViewById(R.id.loginuser_layout);
		settingLayout = (LinearLayout) view.findViewById(R.id.setting_layout);
		welcomeTxt = (TextView) view.findViewById(R.id.welcome_txt);
		tvVersion = (TextView) view.findViewById(R.id.tv_version);
		rlSyncNote = view.findViewById(R.id.rl_sync_note);
		rlUnbindDevice = view.findViewById(R.id.rl_unbind_device);
		rlVideoManage = view.findViewById(R.id.rl_video_manage);
		rlUnlogin = view.findViewById(R.id.rl_unlogin);
		changePassword = (Button) view.findViewById(R.id.change_password);
		rlAbout = view.findViewById(R.id.rl_about);
		rlShengming = view.findViewById(R.id.rl_shengming);
		tvAbout = (TextView) view.findViewById(R.id.tv_about1);
		ctWifiSetting =  (CheckedTextView) view.findViewById(R.id.ct_wifi_setting);

		// The version label is filled in but then hidden; a missing package only logs the
		// exception and leaves the label as it was.
		try {
			PackageInfo pi =  mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			tvVersion.setText("v"+pi.versionName+"  "+mContext.getString(R.string.date));
			tvVersion.setVisibility(View.GONE);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		setingBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(3);
			}
		});
		loginBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(3);
			}
		});
		
		// Sign-out pauses downloads, clears the in-memory user, then deletes the stored user, so
		// showLogin and a later restart both see no user.
		rlUnlogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadVideoManager.getInstance().pauseDownload();
				BookShelfFragment.userBean = null;
				DBAdapter.getInstance(mContext).deleteUserInfoData();
				Toast.makeText(mContext, mContext.getString(R.string.success_exit), Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessage(3);
			}
		});
		
		loginBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginUser();
			}
		});
		
		registBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mView.setVisibility(View.GONE);
				mHandler.sendEmptyMessage(1);
			}
		});
		rlSyncNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SyncDataUtil.getInstance(mContext).uploadNoteList(true, null);
			}
		});
		rlUnbindDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SyncDataUtil.getInstance(mContext).unBindDevices();
			}
		});

		rlVideoManage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,DownLoadVideoActivity.class);
				mContext.startActivity(intent);
			}
		});
		changePassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ChagePassWordActivity.class);
				mContext.startActivity(intent);
				
			}
		});
		
		rlAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,AboutActivity.class);
				mContext.startActivity(intent);
				
			}
		});
		
		rlShengming.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, StatementActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		tvAbout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,AboutActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		// The view is toggled first, so isChecked returns the new state and that is what gets
		// stored under "is_wifi_download".
		ctWifiSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ctWifiSetting.toggle();
				PreferenceUtil.getInstance(BaseApplication.getInstance()).putBoolean("is_wifi_download", ctWifiSetting.isChecked());
				
			}
			
		});
		
		// Loads the saved user into the shared static field, so showLogin can decide between the
		// login form and the settings layout without a network call.
		BookShelfFragment.userBean = DBAdapter.getInstance(mContext)
				.getUserInfoData();

		initDownLoadPath(view);
	}

	
	
	
	/**
	 * Builds the storage choices and wires a confirm dialog followed by a single-choice dialog
	 * that wipes downloaded content whenever the storage actually changes.
	 */
	private void initDownLoadPath(View parent) {
		rlStorage =(RelativeLayout) parent.findViewById(R.id.rl_storage);
		tvStorage =(TextView) parent.findViewById(R.id.tv_storage);
		 path = FileAcessUtil.getExtSDCardPaths();
		 // Inserting the local label at index 0 shifts the card paths up by one; with one card the
		 // list becomes [local label, card path], so stored index 1 means that card.
		 path.add(0, "本机存储");
		pathArray = new String[path.size()];

		for (int i=0;i < path.size();i++) {
			String string = path.get(i);
			pathArray[i] = string;
			Logg.d("storage_debug", "TF卡："+string);
		}
		rlStorage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builderCertain = new AlertDialog.Builder(mContext);
				builderCertain.setTitle(R.string.certain_switch);
				builderCertain.setMessage(R.string.please_certain_switch_storage);
				builderCertain.setPositiveButton(R.string.certain, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle(R.string.please_select);
						// The preselected item is the stored index, which defaults to 0, the local
						// entry.
						builder.setSingleChoiceItems(pathArray, PreferenceUtil.getInstance(mContext).getInt("download_select", 0), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								int currentSelect = PreferenceUtil.getInstance(mContext).getInt("download_select", 0);
								// Picking the item that is already stored does nothing and leaves
								// the chooser open.
								if (currentSelect != which) {
									// 切换存储位置时清空已下载内容
									new AsyncTask<Void,Void,Void>(){

										@Override
										protected void onPreExecute() {
											showProgressDialog("正在设置，请稍后...");
											progressDialog.setCancelable(false);
											
										}

										@Override
										protected Void doInBackground(Void... params) {
											// In order, this clears the downloaders, deletes the
											// book download directory and all book rows, stores
											// the new index, and then recomputes the reader root
											// path.
											DownloadVideoManager.getInstance().clearDownloaders();
											FileAcessUtil.removeDownloadBookDir();
											DBAdapter.getInstance(BaseApplication.getInstance()).deleteAllBooks();
											PreferenceUtil.getInstance(mContext).putInt("download_select", which);
											ReaderUtil.initRootPath();
											return null;
										}
										
										@Override
										protected void onPostExecute(Void result) {
										
											super.onPostExecute(result);
											// After a switch the label shows the full path text,
											// while at startup any card shows only the generic
											// card label.
											tvStorage.setText(pathArray[which]);
											dismissProgressDialog();
										}
										
									}.execute();
									// The chooser closes at once while the task runs; the
									// non-cancelable progress dialog blocks input until
									// onPostExecute dismisses it.
									dialog.dismiss();
								}								
							}
						});
						builder.create().show();

					}
				});
				builderCertain.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
					}
				});
				builderCertain.create().show();
				
			}
		});
		// Any non-zero stored index shows the generic card label rather than a specific path.
		int currentSelect = PreferenceUtil.getInstance(mContext).getInt("download_select", 0);
		if (currentSelect == 0) {
			tvStorage.setText("本机存储");
			
		} else {
			tvStorage.setText("存储卡");
		}
	
	}
	
	/**
	 * 修改密码接口
	 */
	private void chagePassword(){
		// Uses the same getLoginInfo payload and the same task id as login, so its reply is also
		// handled by onResult.
		try {
			if (BasicConfig.IS_FINAL_HOST) {
				List<NameValuePair> param = new ArrayList<NameValuePair>();  
				  NameValuePair json = new BasicNameValuePair("json",getLoginInfo());
				  param.add(json);
				HttpUtil.AddTaskToQueueHead(BasicConfig.LOGINUSER_URL, param,
						BookCityActivity.task_id1, null, this);
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("loginInfo", getLoginInfo());
				HttpUtil.AddTaskToQueueHead(BasicConfig.CHAGEPASSWORD_URL, map,
						BookCityActivity.task_id1, null, this);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Queues the login request; the result arrives later in onResult or onError.
	 */
	private void loginUser() {
		try {
			String loginInfo = getLoginInfo();
			// getLoginInfo returns null only when the name or the password is empty, and it has
			// already shown the matching toast.
			if (loginInfo == null) {// 用户名或密码为空，已提示
				return;
			}
			if (BasicConfig.IS_FINAL_HOST) {
				List<NameValuePair> param = new ArrayList<NameValuePair>();  
				  NameValuePair json = new BasicNameValuePair("json",loginInfo);
				  param.add(json);
				HttpUtil.AddTaskToQueueHead(BasicConfig.LOGINUSER_URL, param,
						BookCityActivity.task_id1, null, this);
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("loginInfo", loginInfo);
				HttpUtil.AddTaskToQueueHead(BasicConfig.LOGINUSER_URL, map,
						BookCityActivity.task_id1, null, this);
				
			}
			// The progress dialog opens after queuing, and both onResult and onError dismiss it.
			showProgressDialog(mContext.getString(R.string.logining));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null after a toast if either field is empty; otherwise returns the login URL with
	 * "&name=" and "&password=" appended.
	 */
	private String getloginUrl() {
		String loginUrl = null;
		StringBuffer sbUrl = new StringBuffer();
		sbUrl.append(BasicConfig.LOGINUSER_URL);

		String name = nameEdit.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(mContext, mContext.getString(R.string.please_enter_username),
					Toast.LENGTH_LONG).show();
		} else {
			sbUrl.append("&name=").append(name);
			String ps = passwordEdit.getText().toString();
			if (TextUtils.isEmpty(ps)) {
				Toast.makeText(mContext, mContext.getString(R.string.please_enter_passport),
						Toast.LENGTH_LONG).show();
			} else {
				sbUrl.append("&password=").append(ps);
				loginUrl = sbUrl.toString();
			}
		}
		return loginUrl;
	}

	/**
	 * For the final host, builds JSON with UserName, Password and deviceinfo; otherwise joins the
	 * fields with "&&", so name "a" and password "b" give "a&&b&&Android_Phone&&" followed by the
	 * IMEI. Either form is then AES-encrypted. Returns null after a toast if a field is empty.
	 */
	private String getLoginInfo() throws Exception {
		String loginUrl = null;
		StringBuffer sbUrl = new StringBuffer();

		String name = nameEdit.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(mContext, mContext.getString(R.string.please_enter_username),
					Toast.LENGTH_LONG).show();
		} else {
			// The "&&" string is built in both modes but is encrypted only when IS_FINAL_HOST is
			// false.
			sbUrl.append(name).append("&&");
			String ps = passwordEdit.getText().toString();
			if (TextUtils.isEmpty(ps)) {
				Toast.makeText(mContext, mContext.getString(R.string.please_enter_passport),
						Toast.LENGTH_LONG).show();
			} else {
				sbUrl.append(ps).append("&&");
				sbUrl.append("Android_Phone").append("&&");
				sbUrl.append(Utils.getImei(mContext));
				
				if (BasicConfig.IS_FINAL_HOST) {
					JSONObject loginObj = new JSONObject();
					loginObj.put("UserName", name);
					loginObj.put("Password", ps);
					loginObj.put("deviceinfo", Utils.getDeviceInfo());
					 loginUrl =  AESCrypt.getInstance("YOUR_AES_KEY_16B").encrypt(loginObj.toString());
				} else {
					loginUrl =  AESCrypt.getInstance("YOUR_AES_KEY_16B").encrypt(sbUrl.toString());
				}
			}
		}
		return loginUrl;
	}

	@Override
	public void onResult(Object result) {
		// The dialog is dismissed first, so every reply clears it, including replies for other
		// task ids.
		dismissProgressDialog();
		if (result != null) {
			TaskEntity taskEntity = (TaskEntity) result;
			if (taskEntity.taskId == BookCityActivity.task_id1) {
				// A null outObject shows no message to the user.
				if (taskEntity.outObject != null) {
					try {
						LoginParse parse = new LoginParse();
						if (BasicConfig.IS_FINAL_HOST) {
							// The parser returns null for an empty or unparsable reply; reading
							// .result below then throws, and the catch shows the login-failed
							// toast.
							BookShelfFragment.userBean = parse.parseFinalHostData((String) taskEntity.outObject);
							
						} else {
							BookShelfFragment.userBean = parse.parseData((String) taskEntity.outObject);
						}
						
						if (BookShelfFragment.userBean.result) {
							// The stored password is the AES-encrypted text of the password field,
							// not a value taken from the server reply.
							String password = AESCrypt.getInstance("YOUR_AES_KEY_16B").encrypt(passwordEdit.getText().toString());
							BookShelfFragment.userBean.password  = password;
							Toast.makeText(mContext, mContext.getString(R.string.login_success),Toast.LENGTH_LONG)
									.show();
							// The handler is notified before the user is saved to the database and
							// before the reader root path is recomputed.
							mHandler.sendEmptyMessage(3);
							DBAdapter.getInstance(mContext).saveUserBeanData(
									BookShelfFragment.userBean);
							ReaderUtil.initRootPath();

						} else {
							Toast.makeText(mContext,
									BookShelfFragment.userBean.message,
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext, mContext.getString(R.string.login_failed), Toast.LENGTH_LONG)
								.show();
					}

				}
			}
		}
	}

	@Override
	public void onError(Object result) {
		dismissProgressDialog();
		Toast.makeText(mContext, mContext.getString(R.string.login_failed), Toast.LENGTH_LONG)
				.show();
		

	}

	/**
	 * A user with an empty ticket counts as logged out, just like a null user.
	 */
	public void showLogin() {
		if (BookShelfFragment.userBean == null
				|| TextUtils.isEmpty(BookShelfFragment.userBean.ticket)) {
			settingLayout.setVisibility(View.GONE);
			loginuserLayout.setVisibility(View.VISIBLE);
			loginBack.setVisibility(View.GONE);
		} else {
			loginBack.setVisibility(View.VISIBLE);
			settingLayout.setVisibility(View.VISIBLE);
			loginuserLayout.setVisibility(View.GONE);
			welcomeTxt.setText(new StringBuilder(mContext.getString(R.string.wlecome))
					.append(BookShelfFragment.userBean.name).toString());
		}
		mView.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills in the fields and runs the normal login path; any exception is silently ignored.
	 */
	public void audioLogin(RegisterBuild.LoginBean loginBean) {
		try {
			nameEdit.setText(loginBean.name);
			passwordEdit.setText(loginBean.password);
			loginUser();
		} catch (Exception e) {
		}
	}
	/**
	 * Created lazily on first use and reused afterwards, so one dialog serves both login and the
	 * storage switch.
	 */
	ProgressDialog progressDialog;
	public void showProgressDialog(String mes) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
		}
		progressDialog.setMessage(mes);
		// Only the message is updated if the dialog is already visible, which avoids showing it
		// twice.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
