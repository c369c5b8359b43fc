/*
 * Fetches the user's trial-read books in a single request and shows them either in a list or on an
 * empty page. initData encrypts the parameters into the "json" query value and queues the request.
 * The reply comes back to onResult, which parses it with BookParse and passes the books to the
 * adapter. onError falls back to the empty page.
 */
package com.elnelio.bookcity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldabex.adapter.TryReadAdapter;
import com.elnelio.BaseActivity;
import com.elnelio.BookShelfFragment;
import com.elnelio.R;
import com.elnelio.ShopBookBean;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;
import com.wlx.common.util.Logg;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyTryReadActivity extends BaseActivity implements TaskEntity.OnResultListener {
	private static final int GET_TRY_READ = 1;
	private TextView tvTitle;
	private RelativeLayout goBack;
	private ListView myTryReadList;
	private TextView emptyList;
	private TryReadAdapter tryReadAdapter;
	private String PageIndex="0";
	/**
	 * There is one request for page "0" with up to "100" books, and no further pages are ever
	 * requested.
	 */
	private String PageSize="100";
	private List<ShopBookBean> mdata = new ArrayList<ShopBookBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_try_readr);
	}

	@Override
	protected void findView() {
		tvTitle = (TextView) findViewById(R.id.title_text);
		goBack = (RelativeLayout) findViewById(R.id.rl_goback);

		tvTitle.setText(R.string.my_try_read);
		emptyList = (TextView) findViewById(R.id.empty_page);
		myTryReadList = (ListView) findViewById(R.id.list_my_try_read);
		
		tryReadAdapter = new TryReadAdapter(this);
		myTryReadList.setAdapter(tryReadAdapter);
		
	}

	@Override
	protected void setListener() {
		goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void initData() {
		showProgressDialog(getResources().getString(R.string.loading));
		String url = "http://shop.example/books/textbooks_mobile.zaction?command=userTryBooks";
		JSONObject tryReadObj = new JSONObject();
		try {
			tryReadObj.put("PageIndex", PageIndex);
			tryReadObj.put("PageSize", PageSize);
			tryReadObj.put("UserName", BookShelfFragment.userBean.name);
			tryReadObj.put("deviceinfo", Utils.getDeviceInfo());
			Logg.d("MY_BRANCH_NOTE", "params: json: " + tryReadObj.toString());
			// parameters are sent AES-encrypted in the "json" query value
			url += "&json=" + URLEncoder.encode(AESCrypt.getInstance("YOUR_AES_KEY_16B").encrypt(tryReadObj.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If building or encrypting the parameters throws, the exception is only printed and the
		// request is still queued without a json value.
		HttpUtil.AddTaskToQueueHead(url.toString(), GET_TRY_READ, null,
				MyTryReadActivity.this);
	}

	@Override
	public void onResult(Object result) {
		if (result != null) {
			// The loading dialog is dismissed for any non-null reply, before the task id is
			// checked.
			dismissProgressDialog();
			TaskEntity entity = (TaskEntity) result;
			if (entity.taskId == GET_TRY_READ
					&& null != entity.outObject) {
				ArrayList<ShopBookBean> tryData = BookParse.getInstance().parseShopBooks(entity.outObject);
				// An empty parse result only swaps in the empty page, so mdata and the adapter
				// still hold the last non-empty list. Otherwise mdata is replaced in place and the
				// adapter redraws.
				if (tryData.size() == 0) {
					emptyList.setVisibility(View.VISIBLE);
					myTryReadList.setVisibility(View.GONE);
				} else {
					mdata.clear();
					mdata.addAll(tryData);
					emptyList.setVisibility(View.GONE);
					myTryReadList.setVisibility(View.VISIBLE);
					tryReadAdapter.setData(mdata);
					tryReadAdapter.notifyDataSetChanged();
				}
					}
		}

	}
	

	@Override
	public void onError(Object result) {
		// Any failure hides the list and shows the empty page, the same as a reply with no books.
		dismissProgressDialog();
		emptyList.setVisibility(View.VISIBLE);
		myTryReadList.setVisibility(View.GONE);
	}

}
