/*
 * Collects the old password, the new password and its confirmation, checks them on the device,
 * then queues an encrypted editMemberInfo request and handles the reply. onAttach keeps the host
 * as BackToHomePageInteface. onCreateView inflates the pad or phone layout and calls initView,
 * which binds the views and the commit handler. The commit handler shows a progress dialog and
 * passes this fragment as the result listener, so onResult or onError dismisses it. On a nonzero
 * result the fragment shows a success toast and asks the host to go back home.
 */
package com.elnelio.persionalcenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.BasicConfig;
import com.elnelio.R;
import com.elnelio.db.DBAdapter;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment implements TaskEntity.OnResultListener{
	//返回键接口
	private BackToHomePageInteface backToHomePageInteface;
	private View layoutView;
	private TextView title;
	private EditText etOldPassword;
	private EditText etNewPassword;
	private EditText etComfirmPassword;
	private ImageView imOldPasswordDelete;
	private ImageView imNewPasswordDelete;
	private ImageView imNewComfirmPasswordDelete;
	private TextView tvCommit;
	/**
	 * The dialog is created on first use and then reused, so repeated commits update one dialog's
	 * message instead of stacking dialogs.
	 */
	private ProgressDialog progressDialog;
	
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
			layoutView = inflater.inflate(R.layout.fragment_change_password_pad, null);
		}else {
			layoutView = inflater.inflate(R.layout.fragment_change_password_phone, null);
		}
		initView();
		return layoutView;
	}
    
	private void initView() {
		title = (TextView) layoutView.findViewById(R.id.title_text);
		title.setText(getActivity().getString(R.string.change_password));
		
		RelativeLayout rlBack = (RelativeLayout) layoutView.findViewById(R.id.rl_goback);
		rlBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(backToHomePageInteface != null){
					backToHomePageInteface.backToHomePage();
				}
			}
		});
		
		etOldPassword = (EditText) layoutView.findViewById(R.id.et_old_password);
		etNewPassword = (EditText) layoutView.findViewById(R.id.et_new_password);
		etComfirmPassword = (EditText) layoutView.findViewById(R.id.et_comfirm_password);
		imOldPasswordDelete = (ImageView) layoutView.findViewById(R.id.im_old_password_delete);
		imNewPasswordDelete = (ImageView) layoutView.findViewById(R.id.im_new_password_delete);
		imNewComfirmPasswordDelete = (ImageView) layoutView.findViewById(R.id.im_comfirm_password_delete);
		tvCommit = (TextView) layoutView.findViewById(R.id.tv_commit);
		
		imOldPasswordDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etOldPassword.setText("");
			}
		});
		imNewPasswordDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etNewPassword.setText("");
			}
		});
		imNewComfirmPasswordDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etComfirmPassword.setText("");
			}
		});
		
		tvCommit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure, with one toast each: old
				// password empty, new password empty, new password shorter than 6 characters,
				// confirmation not equal. For example, "abc12" fails the length check even when
				// the confirmation matches. "abc123" with confirmation "abc124" reaches the
				// mismatch toast.
				if (TextUtils.isEmpty(etOldPassword.getText())) {
					Toast.makeText(getActivity(), getActivity().getString(R.string.input_old_password), Toast.LENGTH_LONG).show();
				}else if (TextUtils.isEmpty(etNewPassword.getText())) {
					Toast.makeText(getActivity(), getActivity().getString(R.string.input_new_password), Toast.LENGTH_LONG).show();
				}else if (etNewPassword.getText().toString().length() < 6) {
					Toast.makeText(getActivity(), getActivity().getString(R.string.input_password_format), Toast.LENGTH_LONG).show();
				}else if (!etNewPassword.getText().toString().equals(etComfirmPassword.getText().toString())) {
					Toast.makeText(getActivity(), getActivity().getString(R.string.input_comfirm_password), Toast.LENGTH_LONG).show();
				}else {//修改密码
					showProgressDialog(getActivity().getResources().getString(R.string.loading));
					String url = "http://library.example/books/textbooks_mobile.zaction?command=editMemberInfo";
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// With IS_FINAL_HOST set, the user name from the local database, both
					// passwords and the device info go into one JSON object. That object is
					// AES-encrypted and sent as the single "json" form parameter. Otherwise the
					// parameter list stays empty. If building or encrypting throws, the exception
					// is printed and the request is still queued with whatever the list holds.
					if (BasicConfig.IS_FINAL_HOST) {
						JSONObject changePasswordObj = new JSONObject();
						try {
							changePasswordObj.put("UserName", DBAdapter.getInstance(getActivity().getApplicationContext()).getUserInfoData().name);
							changePasswordObj.put("Password", etOldPassword.getText().toString());
							changePasswordObj.put("NewPassword", etNewPassword.getText().toString());
							changePasswordObj.put("deviceinfo", Utils.getDeviceInfo());
							NameValuePair para  = new BasicNameValuePair("json",AESCrypt.getInstance("AES_KEY_PLACEHOLDER").encrypt(changePasswordObj.toString()));
							param.add(para);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					try {
						// No parser is passed, so onResult treats entity.outObject as the raw JSON
						// reply string and parses it itself.
						HttpUtil.AddTaskToQueueHead(url, param, BasicConfig.TASK_ID1, null, ChangePasswordFragment.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onResult(Object result) {
		// The dialog is dismissed before the detach check so it closes even when the page is gone.
		// getActivity() is null once the fragment has left, and the toasts below need it.
		dismissProgressDialog();
		if (getActivity() == null) {// 已离开页面
			return;
		}
		if (result != null) {
			TaskEntity entity = (TaskEntity) result;
			if (entity.taskId == BasicConfig.TASK_ID1) {
				if (entity.outObject != null) {
					try {
						String json = (String) entity.outObject;
						JSONObject jo = new JSONObject(json);
						// A "result" of 0 shows the server's "message", which is null if that key
						// is absent. Any other value counts as success: a toast, then a return
						// home. For example, {"result":1} goes back home, and
						// {"result":0,"message":"x"} shows x. A missing "result" key throws
						// JSONException, which is only printed.
						int intResult = jo.getInt("result");
						String message = null;
						if (jo.has("message")) {
							message = jo.getString("message");
						}
						if (intResult == 0) {
							Utils.showToastInMainThread(getActivity(), message);
						}else {
							Utils.showToastInMainThread(getActivity(), getActivity().getString(R.string.change_password_success));
							if (backToHomePageInteface != null) {
								backToHomePageInteface.backToHomePage();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Only closes the dialog; a network error shows no message.
	 */
	@Override
	public void onError(Object result) {
		dismissProgressDialog();
	}
	
	private void showProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing()){
			progressDialog.show();
		}
	}
	
	/**
	 * Does nothing when no dialog was ever created.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}


}
