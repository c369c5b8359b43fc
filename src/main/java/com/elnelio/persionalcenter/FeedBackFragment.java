/*
 * Shows the current user's feedback history and lets the user submit a new message. The list is
 * fetched as soon as the view is built. Both requests go through HttpUtil with this fragment as
 * the listener, and onResult tells them apart by task id. A progress dialog is shown before each
 * request and dismissed in onResult and in onError. After a successful submit, the new entry is
 * put at the top of the list without reloading.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.BasicConfig;
import com.elnelio.BookShelfFragment;
import com.elnelio.R;
import com.elnelio.db.DBAdapter;
import com.elnelio.parse.FeedBackParse;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;
import com.wlx.common.util.Logg;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackFragment extends Fragment implements TaskEntity.OnResultListener {

	/**
	 * Task ids that onResult uses to tell the two responses apart.
	 */
	private static final int GET_FEED_BACK_LIST = 1;
	private static final int ADD_FEED_BACK = 2;

	private TextView title;
	private View layoutView;
	private ListView lvFeedBack;

	private EditText tvEdit;
	private TextView commit;
	private FeedBackAdapter adapter;

	/**
	 * The same list object is handed to the adapter, so inserting into it here and calling
	 * notifyDataSetChanged updates the ListView.
	 */
	private List<FeedBackBean> mData = new ArrayList<FeedBackBean>();

	private BackToHomePageInteface backToHomePageInteface;

	private ProgressDialog progressDialog;
	
	/**
	 * Holds only the most recent submission, which onResult inserts when the add request succeeds.
	 */
	private FeedBackBean bean = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the activity does not implement the interface, the field stays null and the back
		// button does nothing.
		if (activity instanceof BackToHomePageInteface) {
			backToHomePageInteface = (BackToHomePageInteface) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Both layouts must contain every view id that initView looks up.
		if (Utils.isPad()) {

			layoutView = inflater.inflate(R.layout.fragment_feed_back_pad, null);

		} else {

			layoutView = inflater.inflate(R.layout.fragment_feed_back_phone,
					null);

		}

		initView();
		return layoutView;
	}

	private void initView() {

		title = (TextView) layoutView.findViewById(R.id.title_text);

		title.setText(getActivity().getString(R.string.email));

		tvEdit = (EditText) layoutView.findViewById(R.id.tv_edit);
		lvFeedBack = (ListView) layoutView.findViewById(R.id.lv_feed_back);

		adapter = new FeedBackAdapter(getActivity());

		lvFeedBack.setAdapter(adapter);

		RelativeLayout rlBack = (RelativeLayout) layoutView
				.findViewById(R.id.rl_goback);
		rlBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (backToHomePageInteface != null) {
					backToHomePageInteface.backToHomePage();
				}
			}
		});
		commit = (TextView) layoutView.findViewById(R.id.tv_commit);

		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logg.d("click", "提交");

				String content = tvEdit.getText().toString();

				// Rejects empty input and input of 300 characters or more, so 299 is the longest
				// message accepted.
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(
							getActivity(),
							R.string.not_input_feedback_content,
							Toast.LENGTH_SHORT).show();
				} else if (content.length() >= 300) {
					Toast.makeText(
							getActivity(),
							R.string.input_feedback_content_too_long,
							Toast.LENGTH_SHORT).show();
				} else {

					bean = new FeedBackBean();

					bean.content = content;
					bean.replyCount = 0;
					bean.time = Utils.getSystemDate();
					// BookShelfFragment.userBean must be non-null here, or the click throws.
					bean.userName = BookShelfFragment.userBean.name;

					addConsult(bean);
				}

			}
		});

		// Runs from onCreateView, so each time the view is recreated the list is fetched again.
		getFeedBackInfo();

	}

	private void getFeedBackInfo() {

		showProgressDialog(getActivity().getResources().getString(
				R.string.loading));
		String url;
		// With IS_FINAL_HOST set, the user name and device info go out as an AES-encrypted,
		// URL-encoded json parameter; otherwise only the local user id is appended.
		if (BasicConfig.IS_FINAL_HOST) {
			url = "http://textbooks.example/books/textbooks_mobile.zaction?command=consultList";
			JSONObject feedBackObj = new JSONObject();
			try {
				feedBackObj
						.put("UserName", BookShelfFragment.userBean.name);
				feedBackObj.put("deviceinfo",
						Utils.getDeviceInfo());
				Logg.d("GET_FEED_BACK_LIST", "params: json: "
						+ feedBackObj.toString());
				url += "&json="
						+ URLEncoder.encode(AESCrypt
								.getInstance("YOUR_AES_KEY_16B").encrypt(
										feedBackObj.toString()));

			} catch (Exception e) {
				// If building or encrypting the JSON fails, the request is still sent, just
				// without the json parameter.
				e.printStackTrace();
			}

		} else {
			url = "http://textbooks.example/books/textbooks_mobile.zaction?command=consultList";

			url += "&userid="
					+ DBAdapter.getInstance(getActivity().getApplicationContext()).getUserInfoData().id;
		}

		// FeedBackParse turns the response into the outObject that onResult expects to be a List.
		HttpUtil.AddTaskToQueueHead(url, GET_FEED_BACK_LIST,
				new FeedBackParse(), this);
	}

	private void addConsult(FeedBackBean bean) {

		showProgressDialog(getActivity().getResources().getString(
				R.string.loading));
		String url;
		if (BasicConfig.IS_FINAL_HOST) {
			url = "http://textbooks.example/books/textbooks_mobile.zaction?command=addConsult";
			JSONObject feedBackObj = new JSONObject();
			try {
				feedBackObj.put("UserName", bean.userName);
				feedBackObj.put("ConsultInfo", bean.content);
				feedBackObj.put("Title", "Android客户端用户反馈");
				feedBackObj.put("AddTime", bean.time);
				feedBackObj
						.put("deviceinfo", Utils.getDeviceInfo());
				Logg.d("ADD_FEED_BACK", "params: json: " + feedBackObj.toString());
				url += "&json="
						+ URLEncoder.encode(AESCrypt
								.getInstance(
										"YOUR_AES_KEY_16B")
								.encrypt(feedBackObj.toString()));

			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			url = "http://textbooks.example/books/textbooks_mobile.zaction?command=addConsult";

			url += "&userid="
					+ DBAdapter.getInstance(getActivity().getApplicationContext()).getUserInfoData().id;
		}

		// No parser is passed, so onResult receives the raw response and reads it as a JSON
		// string.
		HttpUtil
				.AddTaskToQueueHead(url, ADD_FEED_BACK, null, this);
	}

	@Override
	public void onResult(Object result) {

		// Dismissed before the activity check, so the dialog also closes when the page has already
		// been left.
		dismissProgressDialog();
		if (getActivity() == null) {// 已离开页面
			return;
		}

		if (result != null) {
			TaskEntity entity = (TaskEntity) result;
			// The instanceof check also skips list responses that the parser did not turn into a
			// List.
			if (entity.taskId == GET_FEED_BACK_LIST
					&& entity.outObject instanceof List) {
				// 成功
				List<FeedBackBean> loadList = (List<FeedBackBean>) entity.outObject;
				mData.clear();// 整个列表重新取回，不留上次的
				if (loadList != null && loadList.size() > 0) {
					mData.addAll(loadList);
				}

				adapter.setData(mData);
				adapter.notifyDataSetChanged();

			} else if (entity.taskId == ADD_FEED_BACK
					&& entity.outObject != null) {
				
				try { String json = (String) entity.outObject;
				JSONObject jo = new JSONObject(json);
				
				int intResult = jo.getInt("result");
						String message = null;
						if (jo.has("message")) {
							message = jo.getString("message");
						}
						// A result of 0 counts as rejection and shows the server's message, which
						// is null if the response has none; any other value counts as success.
						if (intResult == 0) {
							Utils.showToastInMainThread(getActivity(), message);
						} else {
							Utils.showToastInMainThread(getActivity(), getActivity().getString(R.string.commit_feedback_success));
							tvEdit.setText("");
							// The new entry has replyCount 0, so the adapter shows it with no
							// reply block.
							mData.add(0, bean);
							adapter.notifyDataSetChanged();
						}
			    
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	public void onError(Object result) {
		dismissProgressDialog();
	}

	private void showProgressDialog(String message) {
		// One dialog is created and reused for every request; setMessage updates its text even
		// while it is showing.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}

		progressDialog.setMessage(message);

		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
