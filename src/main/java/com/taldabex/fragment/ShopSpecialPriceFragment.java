/*
 * Shows a paged list of goods fetched by data type, with pull-to-refresh and loading of the next
 * page when scrolling stops on the last row. Subclasses change only getDataType, getPageSize and
 * addHeader. onCreateView sends the list's touches to the RefreshableView and its scroll events to
 * this fragment, then loads the first page. Every reply goes through one callback, which either
 * replaces or extends goodsInfoList depending on isClearList; reload and the scroll handler set
 * that flag before each request. The callback then closes any refresh in progress.
 */
package com.taldabex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.taldabex.activity.BookShopDetailActivity;
import com.taldabex.adapter.BookGoodsInfoAdapter;
import com.taldabex.bean.CatalogGoodsListResult;
import com.taldabex.bean.GoodsInfo;
import com.taldabex.custom.view.RefreshableView;
import com.taldabex.utils.BookShopConstants;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城“特价”页：按 DataType 分页列出商品（command=indexRecommendList），下拉刷新、滑到底加载下一页，
 * 点击打开图书详情。首页与排行页在此基础上换数据类型并加列表头
 */
public class ShopSpecialPriceFragment extends Fragment implements AbsListView.OnScrollListener {

	private RefreshableView refreshableView;
	private ListView listView;
	private final List<GoodsInfo> goodsInfoList = new ArrayList<GoodsInfo>();
	private BookGoodsInfoAdapter goodsInfoAdapter;

	/**
	 * Counts next-page loads: it is set to 0 by reload and moved back by one when an appended page
	 * comes back empty.
	 */
	private int offset = 0; // 当前页
	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * A reply that is not a success or has no goods clears this, so scrolling to the end stops
	 * asking for pages; a reply with goods, or a reload, sets it again.
	 */
	private boolean isLoad = true; // 是否还有下一页
	private boolean isClearList = true; // 是否先清空原有数据
	/**
	 * Only the pull gesture sets this, so a reply closes the refresh header only for requests that
	 * a pull started.
	 */
	private boolean isRefreshing = false; // 是否正在下拉刷新

	/** 列表的数据类型（BookShopConstants.TYPE_*） */
	protected String getDataType() {
		return BookShopConstants.TYPE_SPECIAL;
	}

	protected String getPageSize() {
		return BookShopConstants.PAGE_SIZE;
	}

	/** 在设置适配器之前给列表加表头 */
	protected void addHeader(LayoutInflater inflater, ListView list) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shop_fragment_goods, container, false);
		refreshableView = (RefreshableView) view.findViewById(R.id.shop_refresh_view);
		listView = (ListView) view.findViewById(R.id.shop_goods_list);
		addHeader(inflater, listView);
		goodsInfoAdapter = new BookGoodsInfoAdapter(goodsInfoList, getActivity());
		listView.setAdapter(goodsInfoAdapter);
		listView.setOnTouchListener(refreshableView);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Positions include list headers, whose item has no GoodsInfo, so the instanceof
				// check ignores taps on headers.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof GoodsInfo) {
					Intent intent = new Intent(getActivity(), BookShopDetailActivity.class);
					intent.putExtra("eisbn", ((GoodsInfo) item).getEisbn());
					intent.putExtra("goodId", ((GoodsInfo) item).getId());
					startActivity(intent);
				}
			}
		});
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				isRefreshing = true;
				reload();
			}
		});
		reload();
		return view;
	}

	/** 从第一页重新加载 */
	protected void reload() {
		offset = 0;
		isLoad = true;
		isClearList = true;
		// The first page is requested with PAGE_INDEX from the constants, while later pages send
		// the offset counter as text.
		getGoodsList(BookShopConstants.PAGE_INDEX);
	}

	private void getGoodsList(String pageIndex) {
		BookShopUtil.getIndexRecommendList(getDataType(), pageIndex, getPageSize(), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() == null) {
					return;
				}
				BookShopUtil.messageDialog(getActivity(), "网络连接异常，请确认", false);
				// A failed request leaves the list, offset and isLoad as they are, and only closes
				// a pull refresh.
				finishRefreshing();
				Log.d("error", msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (getActivity() == null) {
					return;
				}
				Log.d("indexRecommendList_result", responseInfo.result);
				CatalogGoodsListResult result = JSON.toJavaObject(JSON.parseObject(responseInfo.result),
						CatalogGoodsListResult.class);
				// An empty or failed result ends paging. On a reload it empties the list; on a
				// next-page load it undoes that load's offset step. Example: after a reload offset
				// is 0, the first load at the end asks for page 1, and if that page is empty
				// offset returns to 0.
				if (BookShopConstants.RESULT_SUCCESS_ONE.equals(result.getResult())
						&& result.getGoodsInfoList() != null && result.getGoodsInfoList().size() > 0) {
					isLoad = true;
					if (isClearList) {
						goodsInfoList.clear();
					}
					goodsInfoList.addAll(result.getGoodsInfoList());
				} else {
					isLoad = false;
					if (isClearList) {
						goodsInfoList.clear();
					} else if (offset != 0) {
						offset--;
					}
				}
				goodsInfoAdapter.notifyDataSetChanged();
				finishRefreshing();
			}
		});
	}

	private void finishRefreshing() {
		if (isRefreshing) {
			refreshableView.finishRefreshing();
			isRefreshing = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// This index counts header rows, just as listView.getCount does. Example: with first
		// visible 5 and 4 visible rows, the last index is 8, which matches a count of 9.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在最后一项时加载下一页
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == listView.getCount() - 1 && isLoad) {
			// This is reached only when scrolling stops on the very last row and paging has not
			// ended; it then appends the next page instead of replacing the list.
			offset++;
			isClearList = false;
			getGoodsList(String.valueOf(offset));
		}
	}
}
