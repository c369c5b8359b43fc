/*
 * Registration screen with two forms, a username form and a phone form, switched by two tab labels
 * through isNomalRegister and refreshState. Each submit button first checks its own
 * agreement-checkbox flag, then validates the fields in a fixed order and shows only the first
 * failure in a dialog. Valid input becomes a JSON object, which is AES-encrypted, URL-encoded into
 * the query string and handed to HttpUtil with a task id. The SMS-code request instead sends plain
 * JSON as a form parameter. onResult dispatches replies by that task id: a successful registration
 * closes the screen, and a successful code request starts MyThread, which counts down the resend
 * label through mHandler.
 */
package com.elnelio.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.AlertDialog;
import com.elnelio.BaseActivity;
import com.elnelio.BaseApplication;
import com.elnelio.R;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the OnResultListener for every request it queues, so all three reply types
 * arrive in the single onResult method.
 */
public class NewRegisterActivity extends BaseActivity implements TaskEntity.OnResultListener {
	/**
	 * Task ids passed to HttpUtil and matched against TaskEntity.taskId in onResult; they must
	 * stay distinct.
	 */
	private static final int REGISTER_NOMAL = 1;
	private static final int REGISTER_PHONE = 2;
	private static final int GET_PHONE_CONFIRM = 3;
	private Context mContext;
	private TextView title;
	private RelativeLayout goBack;
	private LinearLayout nomalRegister;
	private TextView nomalTV;
	private TextView nomalLine;
	private LinearLayout phoneRegister;
	private TextView phoneTV;
	private TextView phoneLine;
	private Button registNomalBtn;
	private Button registPhoneBtn;
	/**
	 * True shows the username form and false shows the phone form; refreshState reads it to set
	 * visibility and tab colours.
	 */
	private boolean isNomalRegister = true;
	private EditText edUserName;
	private EditText passworld;
	private EditText passworldConfirm;
	private EditText email;
	private ImageView imageNomal;
	private ImageView imagePhone;
	private EditText phoneNomal;
	private EditText phoneNumber;
	private EditText phoneConfirm;
	private EditText settingPassworld;
	/**
	 * Static and replaced on every messageDialog call, so it only ever refers to the most recently
	 * built dialog.
	 */
	private static AlertDialog builder;
	/**
	 * Agreement checkbox states, one per form; both start checked, and a submit is refused with a
	 * toast while its flag is false.
	 */
	private boolean nomalRegisterChecked = true;
	private boolean phoneRegisterChecked = true;
	private MyThread registerThread;
	private TextView getPhoneConfirm;
	/**
	 * Set to true to make a running MyThread stop early; the thread resets it to false on the UI
	 * thread when it exits.
	 */
	private boolean toStop = false;
	/**
	 * Countdown value written by MyThread and read later inside the Runnable it posts to mHandler.
	 */
	private int currentTime;
	/**
	 * Created when the activity is constructed, so its posted Runnables run on the UI thread,
	 * where views may be touched.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_register);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.title_text);
		goBack = (RelativeLayout) findViewById(R.id.rl_goback);
		title.setText(R.string.register);
		nomalRegister = (LinearLayout) findViewById(R.id.ll_nomal_register);
		nomalTV = (TextView) findViewById(R.id.nomal_register);
		nomalLine = (TextView) findViewById(R.id.nomal_line);
		phoneRegister = (LinearLayout) findViewById(R.id.ll_phone_register);
		phoneTV = (TextView) findViewById(R.id.phone_register);
		phoneLine = (TextView) findViewById(R.id.phone_line);
		registNomalBtn = (Button) findViewById(R.id.nomal_btn);
		registPhoneBtn = (Button) findViewById(R.id.phone_btn);

		edUserName = (EditText) findViewById(R.id.ed_user_name);
		passworld = (EditText) findViewById(R.id.edt_passworld);
		passworldConfirm = (EditText) findViewById(R.id.edt_passworld_confirm);
		email = (EditText) findViewById(R.id.edt_email);
		phoneNomal = (EditText) findViewById(R.id.edt_phone_nomal);

		phoneNumber = (EditText) findViewById(R.id.phone_number);
		phoneConfirm = (EditText) findViewById(R.id.edt_phone_confirm);
		settingPassworld = (EditText) findViewById(R.id.edt_setting_passworld);
		getPhoneConfirm = (TextView) findViewById(R.id.get_yanzheng);
		imageNomal = (ImageView) findViewById(R.id.nomal_checked);
		imagePhone = (ImageView) findViewById(R.id.phone_checked);
		// Must run after every tab view is bound, because refreshState dereferences all six of
		// them.
		refreshState();
	}

	private void refreshState() {
		if (isNomalRegister) {
			nomalRegister.setVisibility(View.VISIBLE);
			phoneRegister.setVisibility(View.GONE);
			nomalTV.setTextColor(getResources().getColor(R.color.main_color));
			nomalLine.setBackgroundColor(getResources().getColor(R.color.main_color));
			phoneTV.setTextColor(getResources().getColor(R.color.black88));
			phoneLine.setBackgroundColor(getResources().getColor(R.color.gray_line));
		} else {
			phoneRegister.setVisibility(View.VISIBLE);
			nomalRegister.setVisibility(View.GONE);
			nomalTV.setTextColor(getResources().getColor(R.color.black88));
			nomalLine.setBackgroundColor(getResources().getColor(R.color.gray_line));
			phoneTV.setTextColor(getResources().getColor(R.color.main_color));
			phoneLine.setBackgroundColor(getResources().getColor(R.color.main_color));
		}
	}

	@Override
	protected void setListener() {
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nomalTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isNomalRegister = true;
				refreshState();
			}
		});
		phoneTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isNomalRegister = false;
				refreshState();
			}
		});
		// Checks run in this order: name present, name format, password present, password format,
		// confirmation equal, email, phone. For example, an empty password reports
		// not_input_password before the confirmation is ever compared.
		registNomalBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!nomalRegisterChecked) {
					Toast.makeText(NewRegisterActivity.this, R.string.register_agree, Toast.LENGTH_LONG).show();
				} else {
					if (TextUtils.isEmpty(edUserName.getText().toString())) {
						messageDialog(mContext, mContext.getString(R.string.not_input_name), false);
					} else if (!isFormatUserName(edUserName.getText().toString())) {
						messageDialog(mContext, mContext.getString(R.string.input_name_error), false);
					} else if (TextUtils.isEmpty(passworld.getText().toString())) {
						messageDialog(mContext, mContext.getString(R.string.not_input_password), false);
					} else if (!IsPassword(passworld.getText().toString())) {
						messageDialog(mContext, mContext.getString(R.string.password_not_format), false);
					} else if (!passworld.getText().toString().equals(passworldConfirm.getText().toString())) {
						messageDialog(mContext, mContext.getString(R.string.password_not_same), false);
					} else if (!isValidEmail(email.getText().toString())) {
						messageDialog(mContext, mContext.getString(R.string.input_right_email), false);
					} else if (!isMobileNum(phoneNomal.getText().toString())) {
						messageDialog(mContext, mContext.getString(R.string.phone_wrong), false);
					} else {
						registNomal();
					}
				}
			}
		});
		registPhoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!phoneRegisterChecked) {
					Toast.makeText(NewRegisterActivity.this, R.string.register_agree, Toast.LENGTH_LONG).show();
				} else {
					// The SMS code is only checked for emptiness here; its correctness is left to
					// the server reply.
					if (!isMobileNum(phoneNumber.getText().toString())) {
						messageDialog(mContext, mContext.getString(R.string.phone_wrong), false);
					} else if (TextUtils.isEmpty(phoneConfirm.getText().toString())) {
						messageDialog(mContext, mContext.getString(R.string.validate_not_empty), false);
					} else if (!IsPassword(settingPassworld.getText().toString())) {
						messageDialog(mContext, mContext.getString(R.string.password_not_format), false);
					} else {
						registPhone();
					}
				}
			}
		});
		// Requests an SMS code only for a phone number that passes isMobileNum; the countdown
		// starts only after the server reports success.
		getPhoneConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isMobileNum(phoneNumber.getText().toString())) {
					messageDialog(mContext, mContext.getString(R.string.phone_wrong), false);
				} else {
					getMessageConfirm();
				}
			}
		});
		// Each tap flips the flag and swaps the checkbox drawable so that the image always matches
		// the flag.
		imageNomal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nomalRegisterChecked) {
					nomalRegisterChecked = false;
					imageNomal.setImageResource(R.drawable.checkbox_uncheck);
				} else {
					nomalRegisterChecked = true;
					imageNomal.setImageResource(R.drawable.checkbox_checked);
				}
			}
		});
		imagePhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (phoneRegisterChecked) {
					phoneRegisterChecked = false;
					imagePhone.setImageResource(R.drawable.checkbox_uncheck);
				} else {
					phoneRegisterChecked = true;
					imagePhone.setImageResource(R.drawable.checkbox_checked);
				}
			}
		});

	}

	/**
	 * Unlike the two register calls, this sends the JSON unencrypted as a "json" form parameter
	 * instead of putting it in the URL.
	 */
	private void getMessageConfirm() {
		String url = "http://register.example/books/textbooks_mobile.zaction?command=sMSSend";
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		JSONObject jsObject = new JSONObject();
		NameValuePair pair;
		try {
			jsObject.put("Mobile", phoneNumber.getText().toString());
			jsObject.put("deviceinfo", Utils.getDeviceInfo());
			pair = new BasicNameValuePair("json", jsObject.toString());
			param.add(pair);
			HttpUtil.AddTaskToQueueHead(url, param, GET_PHONE_CONFIRM, null, this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void registNomal() {
		String url = "http://register.example/books/textbooks_mobile.zaction?command=register";
		JSONObject branchObj = new JSONObject();
		try {
			branchObj.put("UserName", edUserName.getText().toString());
			branchObj.put("Password", passworld.getText().toString());
			branchObj.put("Email", email.getText().toString());
			branchObj.put("Mobile", phoneNomal.getText().toString());
			branchObj.put("deviceinfo", Utils.getDeviceInfo());
			// The JSON text is encrypted first and then URL-encoded, because the ciphertext is
			// appended to the query string.
			url = url + "&json=" + URLEncoder.encode(AESCrypt.getInstance("YOUR_AES_KEY_16B").encrypt(branchObj.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The reply arrives in onResult with taskId REGISTER_NOMAL.
		HttpUtil.AddTaskToQueueHead(url, REGISTER_NOMAL, null, this);
	}

	private void registPhone() {
		String url = "http://register.example/books/textbooks_mobile.zaction?command=mobileRegist";
		JSONObject branchObj = new JSONObject();
		try {
			branchObj.put("Mobile", phoneNumber.getText().toString());
			branchObj.put("SMSCode", phoneConfirm.getText().toString());
			branchObj.put("Password", settingPassworld.getText().toString());
			branchObj.put("deviceinfo", Utils.getDeviceInfo());
			// Uses the same encrypt-then-URL-encode scheme as registNomal, with the SMS code sent
			// as "SMSCode".
			url = url + "&json=" + URLEncoder.encode(AESCrypt.getInstance("YOUR_AES_KEY_16B").encrypt(branchObj.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.AddTaskToQueueHead(url, REGISTER_PHONE, null, this);
	}

	/**
	 * 判断是否为规范的用户名,4-16个字节，只包含字母和数字
	 */
	public static boolean isFormatUserName(String userName) {
		// Length is counted in chars, so 4 to 16 characters; "abc" fails here before any character
		// is checked.
		if (userName.length() < 4 || userName.length() > 16) {
			return false;
		}
		char[] chars = userName.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Rejects anything outside 0-9, A-Z and a-z by excluding the gaps between those ASCII
			// ranges. For example, '_' (0x5F) lies between 'Z' and 'a', so "ab_1" fails.
			if (chars[i] < '0' || chars[i] > 'z' || (chars[i] > '9' && chars[i] < 'A') || (chars[i] > 'Z' && chars[i] < 'a')) {
				return false;
			}
		}
		return true;
	}

	private boolean isValidEmail(String mail)// 验证邮箱的格式
	{
		String regex = "^[A-Za-z0-9][\\w\\._]*[a-zA-Z0-9]+@[A-Za-z0-9-_]+\\.([A-Za-z]{2,4})";
		Pattern pattern = Pattern.compile(regex);
		Matcher mc = pattern.matcher(mail);
		return mc.matches();
	}

	private boolean isMobileNum(String mobiles) {
		// Eleven digits in total: a three-digit prefix and eight more digits. Prefixes 13, 14 and
		// 16 to 19 accept any third digit; after 15 the class [^4,\D] allows every digit except 4.
		// So "15512345678" passes and "15412345678" fails.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 密码为6-14位的数字或字母
	 */
	public boolean IsPassword(String password) {
		// The whole string must be 6 to 14 ASCII letters or digits; "abc12" (5 chars) and
		// "abc_123" (underscore) both fail.
		String regex = "^[a-zA-Z0-9]{6,14}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(password);
		return m.matches();
	}

	/**
	 * Shows message in a one-button dialog built on the given context; the button's click handler
	 * does nothing.
	 */
	public static void messageDialog(final Context context, String message, final boolean isFinish) {
		builder = new AlertDialog(context).builder();
		builder.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		builder.setMsg(message);
		builder.show();
	}

	@Override
	public void onError(Object error) {

	}

	/**
	 * A reply for a task id matched by no branch, or one with a null outObject, is ignored.
	 */
	@Override
	public void onResult(Object result) {
		if (result != null) {
			TaskEntity entity = (TaskEntity) result;
			if (entity.taskId == REGISTER_NOMAL && entity.outObject != null) {
				try {
					JSONObject registerObject = new JSONObject((String) entity.outObject);
					// Normal registration reports status as an integer "result", where 1 means
					// success. The server "message" is toasted either way, and the screen closes
					// only on success.
					if (registerObject.getInt("result") != 1) {
						Toast.makeText(BaseApplication.getInstance(), registerObject.getString("message"), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(BaseApplication.getInstance(), registerObject.getString("message"), Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (entity.taskId == GET_PHONE_CONFIRM && entity.outObject != null) {
				try {
					JSONObject objectJS = new JSONObject(entity.outObject.toString());
					// The SMS and phone-register replies use a string "Success" field instead;
					// only the exact text "false" counts as failure, and its "Message" is shown.
					if (objectJS.getString("Success").equals("false")) {
						String text = objectJS.getString("Message");
						Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext, R.string.get_code_success, Toast.LENGTH_SHORT).show();
						// Starts a new countdown thread on every successful code request.
						registerThread = new MyThread();
						registerThread.start();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (entity.taskId == REGISTER_PHONE && entity.outObject != null) {
				try {
					JSONObject objectPhoneRegister = new JSONObject(entity.outObject.toString());
					if (objectPhoneRegister.getString("Success").equals("false")) {
						String text = objectPhoneRegister.getString("Message");
						Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext, R.string.get_code_success, Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Counts down the resend delay for the verification code button.
	 */
	class MyThread extends Thread {

		/**
		 * Counts down from BaseApplication.zcDefaultTime to 0 inclusive, one step per second. Each
		 * step posts a label update to the UI thread. With zcDefaultTime 60, the label shows "60"
		 * down to "1" plus second_resend while the button is disabled, and the posted 0 step
		 * re-enables it, about 61 seconds in all.
		 */
		@Override
		public void run() {
			BaseApplication.getInstance().startZcThread();
			int current = BaseApplication.getInstance().zcDefaultTime;
			// When the start value is 0 or negative, no step runs and the button label is left
			// unchanged.
			if (current > 0) {
				for (int i = current; i >= 0; i--) {
					// Checked once per step, so a stop request takes effect within about one
					// second. The posted Runnable restores the phone field and the button before
					// the thread returns.
					if (toStop) {
						mHandler.post(new Runnable() {
							public void run() {
								toStop = false;
								phoneNumber.setEnabled(true);
								getPhoneConfirm.setEnabled(true);
								getPhoneConfirm.setText(mContext.getString(R.string.register_get_yanzheng));
							}
						});
						return;
					}
					currentTime = i;

					mHandler.post(new Runnable() {
						public void run() {
							if (currentTime != 0) {
								getPhoneConfirm.setEnabled(false);
								getPhoneConfirm.setText(currentTime + mContext.getString(R.string.second_resend));
							} else {
								getPhoneConfirm.setEnabled(true);
								getPhoneConfirm.setText(mContext.getString(R.string.register_get_yanzheng));
							}
						}
					});
					try {
						// The one-second pause sets the countdown rate; an interrupt only prints
						// the stack trace, and the loop goes on to the next step.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}
}
