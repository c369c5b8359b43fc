/*
 * Shows the table of contents of one book, whose id arrives as the "bookId" intent extra. initData
 * shows a loading dialog and queues an HTTP request through HttpUtil with task id GET_CATLOG. The
 * request carries the book id and device info as AES-encrypted, URL-encoded JSON. onResult turns
 * the response's "data" array into BookCatlogBean entries and passes them to the CatlogAdapter;
 * onError only closes the dialog.
 */
package com.elnelio.bookcity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.adapter.CatlogAdapter;
import com.taldabex.bean.BookCatlogBean;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatlogActivity extends BaseActivity implements TaskEntity.OnResultListener {
	private RelativeLayout goBack;
	private TextView tvTitle;
	private ListView catlogList;
	private CatlogAdapter catlogAdapter;
	/**
	 * Cleared when a response body arrives and refilled from it; this same list is handed to the
	 * adapter.
	 */
	private List<BookCatlogBean> mdata = new ArrayList<BookCatlogBean>();
	private String bookId;

	/**
	 * Task id sent with the request and matched in onResult to route the response.
	 */
	private static final int GET_CATLOG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bookId = getIntent().getStringExtra("bookId");
		setContentView(R.layout.activity_book_catlog);
	}

	@Override
	protected void findView() {
		goBack = (RelativeLayout) findViewById(R.id.rl_goback);
		tvTitle = (TextView) findViewById(R.id.title_text);
		tvTitle.setText(R.string.catlog_book);
		catlogList = (ListView) findViewById(R.id.list_book_catlog);
		catlogAdapter = new CatlogAdapter(this);
		catlogList.setAdapter(catlogAdapter);
	}

	@Override
	protected void setListener() {
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		showProgressDialog(getResources().getString(R.string.loading));

		// The only query parameter added is "json"; if encryption throws, the request is still
		// sent without it.
		StringBuilder url = new StringBuilder(
				"http://catalog.example/books/textbooks_mobile.zaction?command=getCatalog");
		String bookCatlogStr;
		JSONObject bookCatlogJS = new JSONObject();
		try {
			bookCatlogJS.put("BookID", bookId);
			bookCatlogJS.put("deviceinfo", Utils.getDeviceInfo());
			bookCatlogStr = AESCrypt.getInstance("REPLACE_WITH_KEY").encrypt(
					bookCatlogJS.toString());
			// The encrypted text is URL-encoded with the platform default charset, through the
			// one-argument URLEncoder.encode.
			url.append("&json=" + URLEncoder.encode(bookCatlogStr));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// This activity is registered as the listener, so the result comes back through onResult
		// or onError.
		HttpUtil.AddTaskToQueueHead(url.toString(), GET_CATLOG, null,
				CatlogActivity.this);
	}

	@Override
	public void onResult(Object result) {
		if (result != null) {
			TaskEntity entity = (TaskEntity) result;
			switch (entity.taskId) {
			case GET_CATLOG:
				// The dialog is closed and the list cleared only when the task produced a body.
				if (entity.outObject != null) {
					dismissProgressDialog();
					mdata.clear();
					try {
						JSONObject catlogObject = new JSONObject(
								(String) entity.outObject);
						// A non-1 result shows the server's message, and the adapter keeps
						// whatever it showed before.
						if (catlogObject.getInt("result") != 1) {
							Toast.makeText(BaseApplication.getInstance(),
									catlogObject.getString("message"),
									Toast.LENGTH_SHORT).show();
						} else {
							// "data" is a string that itself contains the JSON array, so it is
							// parsed a second time.
							if (catlogObject.has("data")) {
								JSONArray jsCatlogs = new JSONArray(
										catlogObject.getString("data"));

								for (int i = 0; i < jsCatlogs.length(); i++) {
									BookCatlogBean catlogBean = new BookCatlogBean();
									JSONObject jsBean = jsCatlogs
											.getJSONObject(i);
									if (jsBean.has("eisbn")) {
										catlogBean.eisbn = jsBean
												.getString("eisbn");
									}
									if (jsBean.has("bookid")) {
										catlogBean.bookid = jsBean
												.getString("bookid");
									}
									if (jsBean.has("contenttext")) {
										catlogBean.contenttext = jsBean
												.getString("contenttext");
									}
									if (jsBean.has("levels")) {
										catlogBean.levels = jsBean
												.getString("levels");
									}
									mdata.add(catlogBean);
								}
								// The adapter is refreshed only after the whole array parsed; a
								// JSONException partway leaves the entries read so far in mdata
								// without refreshing the adapter.
								catlogAdapter.setData(mdata);
								catlogAdapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onError(Object result) {
		dismissProgressDialog();
	}
}
