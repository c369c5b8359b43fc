/*
 * Lists the goods of one shop catalog in a ListView, loading five items per page and adding the
 * next page when the user scrolls to the bottom. The catalog id, inner code and title come from
 * the starting Intent. getCatalogGoodsList sends them with the page number as a JSON name-value
 * pair, and its callback appends to or replaces goodsInfoList and notifies the adapter. offset,
 * isLoad, isClearList and isRefreshing are shared by the scroll listener, the pull-down listener
 * and that callback. Together they decide which page is requested, whether another request may
 * start and whether the list is cleared first.
 */
package com.taldabex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.taldabex.adapter.BookGoodsInfoAdapter;
import com.taldabex.bean.CatalogGoodsListParams;
import com.taldabex.bean.CatalogGoodsListResult;
import com.taldabex.bean.GoodsInfo;
import com.taldabex.custom.view.CustomProgressDialog;
import com.taldabex.custom.view.RefreshableView;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BookShopCatalogGoodsListActivity extends Activity implements
		AbsListView.OnScrollListener {

	/**
	 * Zero-based index of the last page requested. It is stepped back after a failure or an empty
	 * page, so that page is requested again.
	 */
	private int offset = 0; // 开始页数
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount;// 当前窗口可见项总数

	private TextView bookShelf;
	private TextView search;
	private TextView title;
	private TextView persional;

	private ListView listView;
	private RefreshableView refreshableView;
	private List<GoodsInfo> goodsInfoList;
	private BookGoodsInfoAdapter goodsInfoAdapter;

	/**
	 * Guards paging. It is cleared when a next-page request starts, so repeated scroll stops send
	 * no duplicate. It is set again when a page with items arrives or a request fails, and it
	 * stays cleared after an empty page until a pull-down.
	 */
	private boolean isLoad = true; // 设置下一页是否加载

	/**
	 * When true, the next successful response replaces the list. It is true for the first load and
	 * for pull-down, and cleared for next-page requests.
	 */
	private boolean isClearList = true; // 是否需要清空原有List

	/**
	 * finishRefreshing is called in the callback only when the request came from a pull-down.
	 */
	private boolean isRefreshing = false; // 是否正在刷新

	private String catalogInnercode; // 目录innercode
	private String catalogId;// 目录id

	private CustomProgressDialog progressDialog = null; // 定义进度条

	private String titleName; // 顶部title

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_listview_common);

		// 获取上个界面传过来的参数
		Intent intent = getIntent();
		// Without extras, the title and both catalog fields stay null.
		if (intent.getExtras() != null) {
			titleName = intent.getExtras().getString("catalogName");
			catalogInnercode = intent.getExtras().getString("catalogInnerCode");
			catalogId = intent.getExtras().getString("catalogId");
		}

		// 获取组件
		bookShelf = (TextView) findViewById(R.id.bookShelf);
		search = (TextView) findViewById(R.id.search);
		title = (TextView) findViewById(R.id.title);
		persional = (TextView) findViewById(R.id.persional);

		listView = (ListView) findViewById(R.id.commonList);
		refreshableView = (RefreshableView) findViewById(R.id.refreshView);
		// setOnTouchListener makes refreshableView receive the list's touch events.
		listView.setOnTouchListener(refreshableView);
		listView.setOnScrollListener(this);

		// 参数初始化
		goodsInfoList = new ArrayList<GoodsInfo>();
		goodsInfoAdapter = new BookGoodsInfoAdapter(goodsInfoList,
				BookShopCatalogGoodsListActivity.this);

		listView.setAdapter(goodsInfoAdapter);

		// 下拉刷新
		refreshableView
				.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
					public void onRefresh() {
						offset = 0;
						isLoad = true;
						isClearList = true;
						isRefreshing = true;
						getCatalogGoodsList("0");
					}
				});

		// 设置List项监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View view,
					int position, long id) {
				// The ids are read back from the row's eisbn and goodId TextViews rather than from
				// goodsInfoList, so the row layout must fill those views.
				TextView eisbn = (TextView) view.findViewById(R.id.eisbn);
				TextView goodId = (TextView) view.findViewById(R.id.goodId);

				Intent intent = new Intent(
						BookShopCatalogGoodsListActivity.this,
						BookShopDetailActivity.class);
				intent.putExtra("eisbn", eisbn.getText().toString());
				intent.putExtra("goodId", goodId.getText().toString());
				startActivity(intent);
			}
		});

		// 顶部返回监听
		bookShelf.setText(getResources().getString(R.string.shop_return));
		bookShelf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// 设置顶部title状态
		search.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		title.setText(titleName);
		persional.setVisibility(View.INVISIBLE);

		// 开启进度条
		startProgressDialog("正在加载中...");

		// 第一次获取数据
		getCatalogGoodsList("0");
	}

	/*
	 * 获取目录商品列表
	 */
	private void getCatalogGoodsList(String pageIndex) {
		CatalogGoodsListParams catalogGoodsListParams = new CatalogGoodsListParams();

		catalogGoodsListParams.setCatalogID(catalogId);
		catalogGoodsListParams.setCatalogInnerCode(catalogInnercode);
		catalogGoodsListParams.setPageIndex(pageIndex);
		// The page size is fixed at five, and pageIndex is the offset value as a string.
		catalogGoodsListParams.setPageSize("5");
		catalogGoodsListParams.setUserName(BookShopUtil.getUserName());
		catalogGoodsListParams.setDeviceInfo(BookShopUtil.getDeviceInfo());

		NameValuePair pa = new BasicNameValuePair("json",
				JSON.toJSONString(catalogGoodsListParams));

		String url = "http://shop.example/books/mobile.zaction?command=catalogGoodsList";

		Log.d("catalogGoodsList_param", JSON.toJSONString(catalogGoodsListParams));
		Log.d("catalogGoodsList_URL", url);

		BookShopUtil.sendToServer(url, pa, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				stopProgressDialog();
				if (!isFinishing()) {
					BookShopUtil.messageDialog(
							BookShopCatalogGoodsListActivity.this, "网络连接异常，请确认",
							true);
				}
				if (isRefreshing) {
					refreshableView.finishRefreshing();
					isRefreshing = false;
				}
				// 没取到的这一页下次再取
				if (offset != 0) {
					// Steps offset back so the failed page is requested again on the next scroll
					// to the bottom; at 0 there is nothing to step back. isLoad is then re-enabled
					// so that retry can start.
					BookShopCatalogGoodsListActivity.this.offset--;
				}
				isLoad = true;
				Log.d("error", msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("catalogGoodsList_result", responseInfo.result);
				// A null parse result, or any result code other than 1, is handled like an empty
				// page.
				CatalogGoodsListResult catalogGoodsListResult = BookShopUtil.parseResult(
						responseInfo.result, CatalogGoodsListResult.class);
				// 返回内容为空或不是 JSON 时按失败的结果处理
				if (catalogGoodsListResult != null
						&& "1".equals(catalogGoodsListResult.getResult())) {
					if (catalogGoodsListResult.getGoodsInfoList() != null
							&& catalogGoodsListResult.getGoodsInfoList().size() > 0) {
						// 允许加载下一页
						isLoad = true;
						if (isClearList) {
							// 清空List
							goodsInfoList.clear();
						}
						goodsInfoList.addAll(catalogGoodsListResult
								.getGoodsInfoList());
						goodsInfoAdapter.notifyDataSetChanged();
					} else {
						// An empty page ends paging: isLoad stays false until a pull-down sets it
						// again. offset is stepped back, for example from 3 to 2.
						isLoad = false;
						if (offset != 0) {
							BookShopCatalogGoodsListActivity.this.offset--;
						}
					}
				} else {
					isLoad = false;
					if (offset != 0) {
						BookShopCatalogGoodsListActivity.this.offset--;
					}
				}
				// 结束等待框
				stopProgressDialog();
				if (isRefreshing) {
					refreshableView.finishRefreshing();
					isRefreshing = false;
				}
			}
		});
	}

	/*
	 * 滚动时记录最后一个可见项的索引
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Index of the last row on screen: for example, first visible 3 with 5 visible gives 7.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/*
	 * 滑动状态改变时，若已停止且滑到最后一项则加载下一页
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With an empty adapter this is -1.
		int itemsLastIndex = goodsInfoAdapter.getCount() - 1; // 数据集最后一项的索引

		// Loads the next page only when the list has stopped, its last visible row is the
		// adapter's last item, and no page request is pending. Example: 10 items with rows 5 to 9
		// visible, so both indexes are 9 and offset goes from 1 to 2.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == itemsLastIndex && isLoad) {
			// 滑动到底部时加载下一页
			offset++;
			isLoad = false; // 这一页回来之前不再加载下一页
			isClearList = false;
			isRefreshing = false;
			getCatalogGoodsList(String.valueOf(offset));
		}
	}

	/**
	 * 打开进度条
	 * 
	 */
	private void startProgressDialog(String message) {
		// The message is set only when a new dialog is created. Because stopProgressDialog drops
		// the dialog, each later start creates a fresh one.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(message);
		}

		progressDialog.show();

	}

	/**
	 * 关闭进度条
	 * 
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
