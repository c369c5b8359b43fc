/*
 * Lists the bookshop's catalogs by name and opens the goods list of the catalog that is tapped.
 * onCreateView starts with an empty adapter and sends the request at once. The reply replaces
 * catalogs and refills the adapter with names in the same order, so a row position indexes
 * straight into catalogs. A failure shows a network dialog only while the fragment is still
 * attached to an activity.
 */
package com.taldabex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taldabex.activity.BookShopCatalogGoodsListActivity;
import com.taldabex.utils.BookShopConstants;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.apache.http.message.BasicNameValuePair;

/**
 * 书城分类页：列出图书目录（command=syncCatalogList），点击打开该目录的商品列表
 */
public class ShopClassifyFragment extends Fragment {

	/**
	 * Parsed catalog objects, kept in the order of the adapter's rows. Because the adapter starts
	 * empty, no row can be tapped before the reply fills this array.
	 */
	private JSONArray catalogs = new JSONArray(); // {id, name, innercode}
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = (ListView) inflater.inflate(R.layout.shop_fragment_classify, container, false);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header and rows were added in array order, so position is also
				// the index into catalogs.
				JSONObject catalog = catalogs.getJSONObject(position);
				Intent intent = new Intent(getActivity(), BookShopCatalogGoodsListActivity.class);
				intent.putExtra("catalogName", catalog.getString("name"));
				intent.putExtra("catalogInnerCode", catalog.getString("innercode"));
				intent.putExtra("catalogId", catalog.getString("id"));
				startActivity(intent);
			}
		});
		getCatalogList();
		return listView;
	}

	private void getCatalogList() {
		JSONObject params = new JSONObject();
		params.put("UserName", BookShopUtil.getUserName());
		params.put("DeviceInfo", BookShopUtil.getDeviceInfo());
		String url = BookShopConstants.SERVER_BASE_PATH + BookShopConstants.SYNC_CATALOG_LIST_URL;
		// The request sends a single form field named json, which holds the user name and device
		// info serialized as one JSON string.
		BookShopUtil.sendToServer(url, new BasicNameValuePair("json", JSON.toJSONString(params)),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						if (getActivity() != null) {
							BookShopUtil.messageDialog(getActivity(), "网络连接异常，请确认", false);
						}
						Log.d("error", msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("syncCatalogList_result", responseInfo.result);
						JSONObject result = JSON.parseObject(responseInfo.result);
						// If the fragment is detached, the result is not a success, or catalogList
						// is missing, the list stays exactly as it was.
						if (getActivity() == null
								|| !BookShopConstants.RESULT_SUCCESS_ONE.equals(result.getString("result"))
								|| result.getString("catalogList") == null) {
							return;
						}
						// The adapter is cleared before the names are added, so a second reply
						// replaces the rows instead of appending to them.
						catalogs = JSON.parseArray(result.getString("catalogList"));
						adapter.clear();
						for (int i = 0; i < catalogs.size(); i++) {
							adapter.add(catalogs.getJSONObject(i).getString("name"));
						}
					}
				});
	}
}
