/*
 * Signs a user in: the login button checks that the name and password are filled in and that the
 * network is connected, then loginUser encrypts the credentials and queues an HTTP task with this
 * activity as listener. The task reports back through onResult or onError, which close the shared
 * progress dialog. On success the parsed user goes into the static BookShelfFragment.userBean and
 * the database, and the activity then closes itself through mHandler. BasicConfig.IS_FINAL_HOST
 * decides both the request format and the response parser, so both sides must agree.
 */
package com.elnelio.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.BaseActivity;
import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.BookShelfFragment;
import com.elnelio.R;
import com.elnelio.bookcity.BookCityActivity;
import com.elnelio.db.DBAdapter;
import com.elnelio.reader.AboutActivity;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils;
import com.umeng.analytics.MobclickAgent;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;
import com.wlx.common.util.ConnectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 功能：登录页面
 */
public class NewLoginActivity extends BaseActivity implements
		TaskEntity.OnResultListener {

	// 登录窗口，登录 ，用户名，密码和忘记密码的控件
	private EditText nameEdit;
	private EditText passwordEdit;
	private Button loginBt;
	private Button registBt;
	private TextView tvAbout1, findpasssworld;
	/**
	 * Created on first use by showProgressDialog and reused for every later login attempt.
	 */
	ProgressDialog progressDialog;

	// 发送不同的信息的类型
	public static final int SHOW_REGIST = 1;
	public static final int SHOW_LOGIN = 2;
	public static final int FINISH = 3;

	/**
	 * Only FINISH is handled; any other message is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case FINISH:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 初始化控件
	 */
	@Override
	protected void findView() {
		nameEdit = (EditText) this.findViewById(R.id.name_edit);
		passwordEdit = (EditText) this.findViewById(R.id.mima_edit);
		loginBt = (Button) this.findViewById(R.id.login_bt);
		registBt = (Button) this.findViewById(R.id.register_bt);
		tvAbout1 = (TextView) findViewById(R.id.tv_about1);
		findpasssworld = (TextView) findViewById(R.id.findPassword);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Utils.isPad()) {
			setContentView(R.layout.new_login_layout_pad);
		} else {
			setContentView(R.layout.new_login_layout_phone);
		}
	}

	@Override
	protected void setListener() {
		//登陆事件;
		loginBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = nameEdit.getText().toString();
				if (TextUtils.isEmpty(username)) {
					Toast.makeText(NewLoginActivity.this,
							getString(R.string.please_enter_username), Toast.LENGTH_LONG)
							.show();
					return;
				}
				String password = passwordEdit.getText().toString();
				if (TextUtils.isEmpty(password)) {
					Toast.makeText(NewLoginActivity.this,
							getString(R.string.please_enter_passport), Toast.LENGTH_LONG)
							.show();
					return;
				}
				// Checked last, so an empty field is reported before a missing connection.
				if (!ConnectionUtil.isConnected(NewLoginActivity.this)) {
					Toast.makeText(NewLoginActivity.this,
							R.string.internet_not_connect, Toast.LENGTH_LONG).show();
					return;
				}
				loginUser();
			}
		});
		//注册事件;
		registBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(NewLoginActivity.this,
						NewRegisterActivity.class);
				startActivity(intent);
			}
		});

		tvAbout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewLoginActivity.this,
						AboutActivity.class);
				startActivity(intent);
			}
		});

		findpasssworld.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(NewLoginActivity.this,
						PassworldFindBack.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 用户登录
	 */
	private void loginUser() {
		// If getLoginInfo throws, the catch block skips both the request and the dialog, so the
		// user gets no feedback.
		try {
			if (BasicConfig.IS_FINAL_HOST) {// 正式的服务端地址的时候使用此方法
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				BasicNameValuePair json = new BasicNameValuePair("json",
						getLoginInfo());
				param.add(json);
				// Queued with task id BookCityActivity.task_id1, which onResult compares against
				// to accept the reply.
				HttpUtil.AddTaskToQueueHead(BasicConfig.LOGINUSER_URL, param,
						BookCityActivity.task_id1, null, NewLoginActivity.this);
			} else {
				// For the other host, the encrypted string goes under the form key loginInfo
				// rather than json.
				Map<String, String> map = new HashMap();
				map.put("loginInfo", getLoginInfo());
				HttpUtil.AddTaskToQueueHead(BasicConfig.LOGINUSER_URL, map,
						BookCityActivity.task_id1, null, NewLoginActivity.this);
			}

			// Shown only after the task is queued, and closed again in onResult or onError.
			showProgressDialog(getString(R.string.logining));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户填写的用户名和密码信息。
	 */
	private String getLoginInfo() throws Exception {
		// The returned value is always AES-encrypted text, built from JSON or from the delimited
		// buffer depending on IS_FINAL_HOST.
		String strLoginInfo = "";
		StringBuffer bufferLoginInfo = new StringBuffer();
		String name = nameEdit.getText().toString();
		// For example, name "amy" and password "pw" give "amy&&pw&&Android_Phone&&" followed by
		// the IMEI.
		bufferLoginInfo.append(name).append("&&");// 用户名
		String password = passwordEdit.getText().toString();
		bufferLoginInfo.append(password).append("&&");//密码
		bufferLoginInfo.append("Android_Phone").append("&&");// 平台类型
		bufferLoginInfo.append(Utils.getImei(this));
		// The buffer is always built, but it is only used in the else branch.
		if (BasicConfig.IS_FINAL_HOST) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("UserName", name);
			jsonObject.put("Password", password);
			jsonObject.put("deviceinfo", Utils.getDeviceInfo());
			strLoginInfo = AESCrypt.getInstance("PLACEHOLDER_KEY_").encrypt(
					jsonObject.toString());
		} else {
			strLoginInfo = AESCrypt.getInstance("PLACEHOLDER_KEY_").encrypt(
					bufferLoginInfo.toString());
		}
		return strLoginInfo;
	}

	@Override
	public void onBackPressed() {
		finish();
		// Set after finish so other screens can tell that the user left without logging in.
		BaseApplication.getInstance().isUnLogin = true;
	}

	@Override
	public void onResult(Object result) {
		// Dismissed first, so the dialog closes even when result is null or belongs to another
		// task. Those results are dropped without a message.
		dismissProgressDialog();
		if (result != null) {
			TaskEntity entity = (TaskEntity) result;
			if (entity.taskId == BookCityActivity.task_id1
					&& entity.outObject != null) {
				// This is set before parsing, so it stays true even if parsing throws.
				BaseApplication.getInstance().isToRefreshHead = true;// 是否刷新登录信息的标志
				try {
					LoginParse loginParse = new LoginParse();
					if (BasicConfig.IS_FINAL_HOST) {
						BookShelfFragment.userBean = loginParse
								.parseFinalHostData((String) entity.outObject);
					} else {
						BookShelfFragment.userBean = loginParse
								.parseData((String) entity.outObject);
					}
					// result holds the server's verdict; when it is false, message holds the text
					// shown to the user.
					if (BookShelfFragment.userBean.result) {
						Toast.makeText(NewLoginActivity.this,
								getString(R.string.login_success), Toast.LENGTH_LONG)
								.show();
						// Before saving, the password is replaced with the typed password,
						// encrypted again.
						BookShelfFragment.userBean.password = AESCrypt.getInstance("AES_KEY_PLACEHOLDER").encrypt(passwordEdit.getText().toString());
						DBAdapter.getInstance(NewLoginActivity.this)
								.saveUserBeanData(BookShelfFragment.userBean);
						ReaderUtil.initRootPath();
						MobclickAgent.onProfileSignIn(String.valueOf(BookShelfFragment.userBean.id));
						// Posted rather than calling finish directly, so finish runs after this
						// callback returns.
						mHandler.sendEmptyMessage(NewLoginActivity.FINISH);
					} else {
						Toast.makeText(NewLoginActivity.this,
								BookShelfFragment.userBean.message, Toast.LENGTH_LONG)
								.show();
					}
				} catch (Exception e) {
					// This covers parse or save failures, including a null userBean, and shows the
					// same generic failure toast as onError.
					e.printStackTrace();
					Toast.makeText(NewLoginActivity.this, getString(R.string.login_failed),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onError(Object result) {
		dismissProgressDialog();
		Toast.makeText(NewLoginActivity.this, getString(R.string.login_failed),
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void showProgressDialog(String message) {
		// Reuses one dialog, so repeated calls only change its message and never stack dialogs.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	@Override
	public void dismissProgressDialog() {
		// Does nothing if no dialog was ever created.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

}
