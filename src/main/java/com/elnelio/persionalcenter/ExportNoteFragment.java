/*
 * Drives the note-export screen. On creation it requests the user's export history (TASK_ID1) and
 * lists it. "Next" checks and remembers the email, requests the user's books (TASK_ID2), and on a
 * non-empty result swaps the history panel for a selectable book list. "Export" sends the checked
 * books' eisbn values with the email (TASK_ID3); on success it reloads history and swaps back.
 * Every request goes through HttpUtil with this fragment as listener, onResult picks the branch by
 * taskId, and bookBeanList and selectedList are shared between the click handlers and the results.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.BasicConfig;
import com.elnelio.BookBean;
import com.elnelio.BookShelfFragment;
import com.elnelio.R;
import com.elnelio.bookcity.BookParse;
import com.elnelio.db.DBAdapter;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.PreferenceUtil;
import com.elnelio.unity.Utils;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;
import com.wlx.common.util.CommonUtils;
import com.wlx.common.util.Logg;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExportNoteFragment extends Fragment implements TaskEntity.OnResultListener{
	
	private View layoutView;
	private ProgressDialog progressDialog;
	private ListView lvExportNote;
	private TextView title;
	private TextView tvExport;
	private ExportNoteHistoryAdapter adapter;
	private TextView tvNext;
	private LinearLayout llExportNoteHistory;
	private ListView lvBookList;
	private ExportNoteBookListAdapter bookListAdapter;
	private RelativeLayout rlBookList;
	private RelativeLayout rlBookListBack;
	private ImageView imAllCheck;
	private RelativeLayout rlAllCheck;
	private EditText edEmail;
	
	/**
	 * Books shown in the selection list; bookListAdapter is given this same list object, so it is
	 * cleared and refilled in place rather than replaced.
	 */
	private List<BookBean> bookBeanList=new ArrayList<BookBean>();
	/**
	 * Kept in step with bookBeanList's isCheck flags by the item and select-all handlers; its size
	 * is compared with bookBeanList's to drive the select-all icon.
	 */
	private List<BookBean> selectedList=new ArrayList<BookBean>();
	/**
	 * Given to the history adapter by reference, so refilling it and notifying is enough to redraw
	 * the history.
	 */
	private List<ExportNoteHistoryBean> historyList=new ArrayList<ExportNoteHistoryBean>();
	/**
	 * 从首页跳转回首页的回调
	 */
	private BackToHomePageInteface backToHomePageInteface;
	
	/*
	 * 通过backToHomePage接口返回主页的activity
	 * 
	 */
	@Override
	public void onAttach(Activity activity) {
		// Only an activity that implements the interface is kept; with any other host the back
		// button does nothing.
		super.onAttach(activity);
		if (activity instanceof BackToHomePageInteface) {
			backToHomePageInteface = (BackToHomePageInteface) activity;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(Utils.isPad())
			layoutView = inflater.inflate(R.layout.fragment_export_note_pad, null);
		else
			layoutView = inflater.inflate(R.layout.fragment_export_note_phone, null);
		// initView looks everything up through layoutView, so the layout must be inflated and
		// assigned first.
		initView();
		return layoutView;
	}

	private void initView() {
		title = (TextView) layoutView.findViewById(R.id.title_text);
		title.setText(getActivity().getString(R.string.export_note));
		edEmail=(EditText)layoutView.findViewById(R.id.ed_email);
		// The saved email is keyed by the current user's name, so each user gets their own
		// last-used address; it falls back to an empty string when none is stored.
		edEmail.setText(PreferenceUtil.getInstance(getActivity()).getString(BookShelfFragment.userBean.name, ""));
		tvExport=(TextView)layoutView.findViewById(R.id.tv_export);
		getExportNoteList();
		lvExportNote=(ListView)layoutView.findViewById(R.id.lv_export_note);
		adapter=new ExportNoteHistoryAdapter(getActivity());
		lvExportNote.setAdapter(adapter);
		llExportNoteHistory=(LinearLayout)layoutView.findViewById(R.id.ll_export_note_history);
		tvNext=(TextView)layoutView.findViewById(R.id.tv_next);
		tvNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input and bad format are checked separately so each gets its own message;
				// either one stops before anything is saved or sent.
				if(TextUtils.isEmpty(edEmail.getText())){
					Toast.makeText(getActivity(), getActivity().getString(R.string.input_email), Toast.LENGTH_SHORT).show();
					return;
				}
				if(!Utils.isValidEmail(edEmail.getText().toString())){
					Toast.makeText(getActivity(), getActivity().getString(R.string.input_right_email), Toast.LENGTH_SHORT).show();
					return;
				}
				// The address is stored only once it has passed validation.
				PreferenceUtil.getInstance(getActivity()).putString(BookShelfFragment.userBean.name, edEmail.getText().toString());
				
				showProgressDialog(getActivity().getString(R.string.loading));
				StringBuffer url = new StringBuffer();
				url.append(BasicConfig.SIMULTUSERRBOOKS_URL);
				// On the final host the parameters go as a JSON object encrypted with AESCrypt and
				// URL-encoded into a json parameter; otherwise only the plain user id is appended.
				// If building or encrypting throws, the trace is printed and the request is still
				// sent with whatever the url holds so far.
				if(BasicConfig.IS_FINAL_HOST){
					JSONObject loginObj = new JSONObject();
					try {
						loginObj.put("UserName", DBAdapter.getInstance(getActivity().getApplicationContext()).getUserInfoData().name);
						// A page size of 10000 at index 0 asks for the whole book list in one
						// page.
						loginObj.put("PageSize", 10000);
						loginObj.put("PageIndex", 0);
						loginObj.put("deviceinfo", Utils.getDeviceInfo());
						url.append("&json=").append(URLEncoder
								.encode(AESCrypt.getInstance("YOUR_AES_KEY_16B").encrypt(loginObj.toString())));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					url.append("&userid=").append(DBAdapter.getInstance(getActivity().getApplicationContext()).getUserInfoData().id);
				}
						
				// TASK_ID2 is the id onResult matches to parse this reply as the book list.
				HttpUtil.AddTaskToQueueHead(url.toString(), BasicConfig.TASK_ID2, null,
						ExportNoteFragment.this);
			}
			
		});
		RelativeLayout rlBack=(RelativeLayout)layoutView.findViewById(R.id.rl_goback);
		rlBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback is absent when the host activity does not implement the interface.
				if(backToHomePageInteface != null)
					backToHomePageInteface.backToHomePage();
			}
		});
		rlBookList=(RelativeLayout)layoutView.findViewById(R.id.rl_book_list);
		rlBookListBack=(RelativeLayout)layoutView.findViewById(R.id.rl_booklist_back);
		lvBookList=(ListView)layoutView.findViewById(R.id.lv_book_list);
		bookListAdapter=new ExportNoteBookListAdapter(getActivity());
		lvBookList.setAdapter(bookListAdapter);
		lvBookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap toggles both the bean's flag and its membership in selectedList, so the
				// two never disagree.
				if(bookBeanList.get(position).isCheck){
					selectedList.remove(bookBeanList.get(position));
					bookBeanList.get(position).isCheck=false;
				}else{
					bookBeanList.get(position).isCheck=true;
					selectedList.add(bookBeanList.get(position));
				}
				bookListAdapter.notifyDataSetChanged();
				//根据是否全部选中更新全选状态
				if(selectedList.size()== bookBeanList.size()){
					imAllCheck.setImageResource(R.drawable.v_checkbox_selected);
				}else{
					imAllCheck.setImageResource(R.drawable.v_checkbox);
				}
			}
			
		});
		rlBookListBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back hides the book list but keeps the current selections.
				rlBookList.setVisibility(View.GONE);
				llExportNoteHistory.setVisibility(View.VISIBLE);
			}
		});
		// The item listener above reads imAllCheck only when a row is tapped, and by then this
		// lookup has run.
		imAllCheck=(ImageView)layoutView.findViewById(R.id.im_all_check);
		rlAllCheck=(RelativeLayout)layoutView.findViewById(R.id.rl_all_check);
		rlAllCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only a full selection is cleared; any partial one is completed. Example: with 2
				// of 5 selected, a tap selects all 5, and a second tap clears them. With no books,
				// 0 equals 0 and the list stays empty.
				if(selectedList.size()== bookBeanList.size()){
					//现在选中了全部
					selectedList.clear();
					for(BookBean b : bookBeanList)
						b.isCheck=false;
					imAllCheck.setImageResource(R.drawable.v_checkbox);
				}else{
					selectedList.clear();
					for(BookBean b : bookBeanList)
						b.isCheck=true;
					selectedList.addAll(bookBeanList);
					imAllCheck.setImageResource(R.drawable.v_checkbox_selected);
				}
				bookListAdapter.notifyDataSetChanged();
			}
		});
		tvExport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At least one book must be chosen before the export request is built.
				if(selectedList.size()==0){
					Toast.makeText(getActivity(), getActivity().getString(R.string.export_not_select_error), Toast.LENGTH_SHORT).show();
					return;
				}
				showProgressDialog(getActivity().getString(R.string.loading));
				StringBuffer url = new StringBuffer();
				url.append("http://ebooks.example/books/mobile.zaction?command=exportNote");
				if(BasicConfig.IS_FINAL_HOST){
					JSONObject exportObj = new JSONObject();
					try {
						exportObj.put("UserName", DBAdapter.getInstance(getActivity().getApplicationContext()).getUserInfoData().name);
						exportObj.put("Email", edEmail.getText().toString());
						JSONArray json=new JSONArray();
						// The Eisbn array is built from the isCheck flags, in list order.
						for(BookBean bookbean : bookBeanList){
							if(bookbean.isCheck){
								json.put(bookbean.eisbn);
							}
						}
						exportObj.put("Eisbn", json);
						exportObj.put("deviceinfo", Utils.getDeviceInfo());
						Logg.d("EXPORT_NOTE_LIST", "param="+exportObj.toString());
						url.append("&json=").append(URLEncoder
								.encode(AESCrypt.getInstance("YOUR_AES_KEY_16B").encrypt(exportObj.toString())));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					url.append("&userid=").append(DBAdapter.getInstance(getActivity().getApplicationContext()).getUserInfoData().id);
				}
				// TASK_ID3 tells onResult to read this reply as the export outcome.
				HttpUtil.AddTaskToQueueHead(url.toString(), BasicConfig.TASK_ID3, null,
						ExportNoteFragment.this);
			}
		});
	}

	/**
	 * One dialog is created lazily and reused for every request; if it is already showing, only
	 * its message changes. The first reply to arrive closes it.
	 */
	private void showProgressDialog(String msg) {
		if (progressDialog == null)
			progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(msg);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onResult(Object result) {
		// The dialog is closed before the detached-page check, so it never stays open after the
		// user has left.
		dismissProgressDialog();
		if (getActivity() == null) {// 已离开页面
			return;
		}
		if (result != null) {
			TaskEntity entity = (TaskEntity) result;
			// The task id chooses how outObject is read: parsed book beans for TASK_ID2, a JSON
			// string for the other two.
			if (entity.taskId == BasicConfig.TASK_ID2) {
				if (entity.outObject != null) {
					List<BookBean> moreData;
					if(BasicConfig.IS_FINAL_HOST)
					moreData=BookParse.getInstance().parseCloudBookBean1(entity.outObject);
					else
					moreData=BookParse.getInstance().parseCloudBookBean(entity.outObject);
					// An empty book result leaves the previous list and the visible panel
					// unchanged.
					if(moreData.size()==0)
						return;
					// Both lists are emptied before refilling, so no selection carries over; the
					// select-all icon is reset to match.
					bookBeanList.clear();
					selectedList.clear();
					bookBeanList.addAll(moreData);
					bookListAdapter.setData(bookBeanList);
					bookListAdapter.notifyDataSetChanged();
					CommonUtils.hideKeyboard(getActivity(), tvNext);
					imAllCheck.setImageResource(R.drawable.v_checkbox);
					rlBookList.setVisibility(View.VISIBLE);
					llExportNoteHistory.setVisibility(View.GONE);
				}
			}else if (entity.taskId == BasicConfig.TASK_ID1){
				if (entity.outObject != null) {
					String json;
					try {
						json = (String)entity.outObject;
						Logg.d("export_note_list", "result json:" + json);
						JSONObject jo = new JSONObject(json);
						// getInt throws when result is missing, which lands in the catch below;
						// any value other than 0 counts as success.
						int intResult = jo.getInt("result");
						String msg = null;
						if (jo.has("message")) {
							msg = jo.getString("message");
						}
						if (intResult == 0) {// 返回失败，提示用户
							Utils.showToastInMainThread(getActivity(), msg);
						} else {
							// History is replaced only when the List key is present; without it
							// the old entries stay, but the adapter is still refreshed.
							if (jo.has("List")) {
								historyList.clear();
								JSONArray jsonArray = jo.getJSONArray("List");
								if (jsonArray.length() > 0) {
									JSONObject jsonObj = null;
									for (int i = 0; i < jsonArray.length(); i++) {
										jsonObj = jsonArray.getJSONObject(i);
										ExportNoteHistoryBean item=new ExportNoteHistoryBean();
										// Each field is copied only when its key exists, so
										// missing ones stay null in the bean.
										if (jsonObj.has("membername")) {
											item.memberName=jsonObj.optString("membername");
										}
										if (jsonObj.has("email")) {
											item.email=jsonObj.optString("email");
										}
										if (jsonObj.has("addtime")) {
											item.addtime=jsonObj.optString("addtime");
										}
										if (jsonObj.has("exportstate")) {
											item.exportState=jsonObj.optString("exportstate");
										}
										historyList.add(item);
									}
								}
							}
							// The adapter gets the same historyList object every time, so repeat
							// calls only refresh it.
							adapter.setData(historyList);
							adapter.notifyDataSetChanged();
						}
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else if (entity.taskId == BasicConfig.TASK_ID3){
				if (entity.outObject != null) {
					String json;
					try {
						json = (String)entity.outObject;
						Logg.d("export_note", "result json:" + json);
						JSONObject jo = new JSONObject(json);
						int intResult = jo.getInt("result");
						String msg = null;
						if (jo.has("message")) {
							msg = jo.getString("message");
						}
						if (intResult == 0) {// 返回失败，提示用户
							Utils.showToastInMainThread(getActivity(), msg);
						} else {
							// After a successful export the history is reloaded so the new entry
							// appears, the history panel comes back, and the selection is emptied.
							Utils.showToastInMainThreadInLongTime(getActivity(), msg);
							getExportNoteList();
							rlBookList.setVisibility(View.GONE);
							llExportNoteHistory.setVisibility(View.VISIBLE);
							selectedList.clear();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onError(Object error) {
		// On failure only the dialog is closed; no message is shown and the current panel stays as
		// it is.
		dismissProgressDialog();
	}
	/**
	 * Requests the export history as TASK_ID1, using the same encrypted-or-user-id choice as the
	 * other requests; it runs when the view is created and again after each successful export.
	 */
	private void getExportNoteList() {
		showProgressDialog(getActivity().getString(R.string.loading));
		StringBuffer url = new StringBuffer();
		url.append("http://ebooks.example/books/mobile.zaction?command=exportNoteList");
		if(BasicConfig.IS_FINAL_HOST){
			JSONObject exportListObj = new JSONObject();
			try {
				exportListObj.put("UserName", DBAdapter.getInstance(getActivity().getApplicationContext()).getUserInfoData().name);
				exportListObj.put("deviceinfo", Utils.getDeviceInfo());
				Logg.d("EXPORT_NOTE_LIST", "param="+exportListObj.toString());
				url.append("&json=").append(URLEncoder
						.encode(AESCrypt.getInstance("YOUR_AES_KEY_16B").encrypt(exportListObj.toString())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			url.append("&userid=").append(DBAdapter.getInstance(getActivity().getApplicationContext()).getUserInfoData().id);
		}
		HttpUtil.AddTaskToQueueHead(url.toString(), BasicConfig.TASK_ID1,null, this);
	}
}
