/*
 * Searches the book store for a typed keyword and lists the matches. The search button and the
 * keyboard's search action both call getSearch, which puts the query and user details into JSON,
 * encrypts and URL-encodes it, and queues a request with this activity as listener. onResult
 * parses the reply into ShopBookBean items and shows either the list or the empty view. findView
 * must run before setListener, since the listeners attach to the views it looks up.
 */
package com.elnelio.bookcity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.adapter.SearchAdapter;
import com.elnelio.BaseActivity;
import com.elnelio.BaseApplication;
import com.elnelio.BookShelfFragment;
import com.elnelio.R;
import com.elnelio.ShopBookBean;
import com.elnelio.unity.AESCrypt;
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

public class SearchActivity extends BaseActivity implements TaskEntity.OnResultListener {
	private AutoCompleteTextView acSearchEdit;
	private ImageView imClear;
	private RelativeLayout cancelSearch;
	private ListView searchList;
	private SearchAdapter searchAdapter;
	/**
	 * Task id that onResult matches to recognise a search reply.
	 */
	private static final int GET_SEARCH_RESULT = 1;
	private TextView tvEmpty;
	private Context mContext;
	private TextView tvSearch;
	/**
	 * Never changed in this class, so each search asks for the first page of ten results.
	 */
	private String PageIndex = "0";
	private String PageSize="10";
	/**
	 * List handed to the adapter; it is cleared at the start of each reply that carries data and
	 * refilled from the parsed results.
	 */
	private List<ShopBookBean> mdata=new ArrayList<ShopBookBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_my_search);
	}

	@Override
	protected void findView() {
		acSearchEdit = (AutoCompleteTextView) findViewById(R.id.edit_search);
		imClear = (ImageView) findViewById(R.id.im_clear);
		cancelSearch = (RelativeLayout) findViewById(R.id.rl_cancel);
		searchList = (ListView) findViewById(R.id.list_my_search);
		searchAdapter = new SearchAdapter(mContext);
		searchList.setAdapter(searchAdapter);
		tvEmpty = (TextView) findViewById(R.id.empty_tv);
		tvSearch = (TextView) findViewById(R.id.tv_search);
	}

	@Override
	protected void setListener() {
		cancelSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which hides the clear icon again.
				acSearchEdit.setText("");
			}
		});
		acSearchEdit.setOnEditorActionListener(mEditorActionListener);
		acSearchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String inputText = s.toString();
				// The clear icon is visible only while the field holds text.
				if (!TextUtils.isEmpty(inputText)) {
					imClear.setVisibility(View.VISIBLE);
				} else {
					imClear.setVisibility(View.INVISIBLE);
				}
			}
		});
		tvSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.hideKeyboard(mContext, acSearchEdit);
				getSearch(acSearchEdit.getText().toString());
			}
		});
	}
	

	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				/* 隐藏软键盘 */
				CommonUtils.hideKeyboard(mContext, acSearchEdit);
				getSearch(acSearchEdit.getText().toString());
			}
			// Returning false leaves the key event to the view's default handling.
			return false;
		}
	};

	/**
	 * The keyword is sent as typed, with no check for an empty string.
	 */
	private void getSearch(String keyWorld) {
		showProgressDialog(getResources().getString(R.string.loading));
		String url = "http://books-server.example/books/textbooks_mobile.zaction?command=appGoodSearch";
		JSONObject searchObj = new JSONObject();
		try {
			searchObj.put("SearchWord", keyWorld);
			searchObj.put("PageIndex", PageIndex);
			searchObj.put("PageSize", PageSize);
			// If building or encrypting the payload throws, the stack trace is printed and the
			// request still goes out without the json parameter.
			searchObj.put("UserName", BookShelfFragment.userBean.name);
			searchObj.put("deviceinfo", Utils.getDeviceInfo());
			Logg.d("MY_BRANCH_NOTE", "params: json: " + searchObj.toString());
			String encryption = AESCrypt.getInstance("AES_KEY_16_CHARS")
					.encrypt(searchObj.toString());
			// The encrypted text is URL-encoded because it travels in the query string.
			encryption = URLEncoder.encode(encryption);
			url += "&json=" + encryption;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The progress dialog shown above is closed in onResult or onError.
		HttpUtil.AddTaskToQueueHead(url.toString(), GET_SEARCH_RESULT, null,this);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onResult(Object result) {
		if (result != null) {
			TaskEntity entity = (TaskEntity) result;
			if (entity.taskId == GET_SEARCH_RESULT) {
				// Closed before any parsing, so every reply with this id closes it, even one with
				// no data.
				dismissProgressDialog();
				if (entity.outObject != null) {
					mdata.clear();
					ArrayList<ShopBookBean> data = new ArrayList<ShopBookBean>();
					try {
						JSONObject jsObject = new JSONObject(
								(String) entity.outObject);
						int success = jsObject.getInt("result");
						// A result other than 1 shows the server's message as a toast and returns
						// before the list or empty view is updated.
						if (success == 1) {
							JSONArray datas = null;
							if (jsObject.has("searchInfo")) {
								String bookStrs = jsObject.getString("searchInfo");
								datas = new JSONArray(bookStrs);
								
								if (datas != null && datas.length() > 0) {
									for (int i = 0; i < datas.length(); i++) {
										ShopBookBean bean = new ShopBookBean();
										JSONObject jsBook = datas.getJSONObject(i);
										// Each field is copied only when its key is present;
										// missing keys leave the bean's defaults.
										if (jsBook.has("eisbn"))
											bean.setEisbn(jsBook.getString("eisbn"));
										if (jsBook.has("author"))
											bean.setAuthorName(jsBook.getString("author"));
										if (jsBook.has("title"))
											bean.setTitle(formatTitle(jsBook.getString("title")));
										if (jsBook.has("id"))
											bean.setBookId(jsBook.getString("id"));
										if (jsBook.has("logofile"))
											bean.setLogofile("http://books-server.example/"+ jsBook.getString("logofile"));
										if (jsBook.has("discountprice"))
											bean.setDiscountprice(jsBook.getString("discountprice"));
										if (jsBook.has("bodytext"))
											bean.setBodyText(jsBook.getString("bodytext"));
									
										
										data.add(bean);
									}
								}
								
							}
							
						} else {
							String msg = jsObject.getString("message");
							Toast.makeText(BaseApplication.getInstance(), msg,
									Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (JSONException e) {
						// After a parse error, the books collected so far are still shown below,
						// or the empty view if there are none.
						e.printStackTrace();

					}
					
					// No results hides the list and shows the empty text instead.
					if (data.size() == 0) {
						searchList.setVisibility(View.GONE);
						tvEmpty.setVisibility(View.VISIBLE);
					} else {
						searchList.setVisibility(View.VISIBLE);
						tvEmpty.setVisibility(View.GONE);
						mdata.addAll(data);
						searchAdapter.setData(mdata);
						searchAdapter.notifyDataSetChanged();
					}

				}
			} 
		}
	}
	
	// strips the highlight markup from search result titles
	private String formatTitle(String title){
		// Only these exact tag forms are removed; for example "<font color=red>Java</font> Basics"
		// becomes "Java Basics".
		title=title.replace("<font color=red>", "");
		title=title.replace("</font>", "");
		return title;
	}

	@Override
	public void onError(Object result) {
		// A failed request only closes the dialog; the list and empty view stay as they were.
		dismissProgressDialog();
	}
}
