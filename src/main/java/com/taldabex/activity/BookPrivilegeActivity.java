/*
 * Shows the discounted books for the user named in BookShelfFragment.userBean in a RecyclerView,
 * fetched from the server one page at a time. getData builds a JSON request from PageIndex,
 * PageSize and that user name, encrypts and URL-encodes it, and queues it with HttpUtil. HttpUtil
 * answers through onResult or onError, tagged with GET_MYPREFERENTIAL_LIST. The pull handler
 * shares PageIndex, isRefresh and canLoadMore with those callbacks. Pulling down resets to page 0
 * and replaces the list, pulling up advances one page and appends, and an empty page stops further
 * load-more.
 */
package com.taldabex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.BaseActivity;
import com.elnelio.BookShelfFragment;
import com.elnelio.BookShopAdapter;
import com.elnelio.OnItemClickListener;
import com.elnelio.R;
import com.elnelio.ShopBookBean;
import com.elnelio.bookcity.BookParse;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述:显示用户的优惠图书列表
 */
@SuppressLint("NewApi")
public class BookPrivilegeActivity extends BaseActivity implements
		View.OnClickListener, TaskEntity.OnResultListener {

	/**
	 * 当前标题文字
	 */
	private TextView tvTitle;

	/**
	 * 返回按钮
	 */
	private RelativeLayout rlGoback;

	// 获取我的优惠列表的请求码
	private static final int GET_MYPREFERENTIAL_LIST = 1;

	/**
	 * recylerview
	 */
	private RecyclerView lvBookList;
	/**
	 * 刷新控件
	 */
	private PtrClassicFrameLayout refresh;

	/**
	 * 对应的图书的集合
	 */
	private List<ShopBookBean> mdata = new ArrayList<ShopBookBean>();
	/**
	 * 滑动后的index
	 */
	private int PageIndex = 0;
	/**
	 * 请求条目数
	 */
	private int PageSize = 20;

	/**
	 * 图书列表对应的adpater
	 */
	private BookShopAdapter bookAdapter;
	/**
	 * 标记是下拉刷新还是 上拉加载
	 */
	private boolean isRefresh = true;

	/**
	 * 是否可以加载更多
	 */
	private boolean canLoadMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here; findView looks its views up in this layout, so it works
		// only after this call.
		setContentView(R.layout.activity_privilege);
	}

	@Override
	protected void findView() {
		// 获取标题
		tvTitle = (TextView) findViewById(R.id.title_text);
		String title = getString(R.string.title_my_priviledge);
		tvTitle.setText(title);
		// 返回按钮
		rlGoback = (RelativeLayout) findViewById(R.id.rl_goback);

		// 获取listview
		lvBookList = (RecyclerView) findViewById(R.id.item_content);
		lvBookList.setHasFixedSize(true);// 用来提高性能的属性
		lvBookList.setNestedScrollingEnabled(false);
		LinearLayoutManager lManager = new LinearLayoutManager(this);
		lvBookList.setLayoutManager(lManager);
		// 实例化适配器
		bookAdapter = new BookShopAdapter(this);
		lvBookList.setAdapter(bookAdapter);

		refresh = (PtrClassicFrameLayout) findViewById(R.id.refreshView);
		refresh.setDurationToClose(-300);
		refresh.setDurationToCloseHeader(1000);
		// With pull-to-refresh off, the refresh starts when the finger is released rather than as
		// soon as the pull reaches the trigger height.
		refresh.setPullToRefresh(false);
		refresh.setKeepHeaderWhenRefresh(true);
	}

	@Override
	protected void setListener() {
		rlGoback.setOnClickListener(this);
		// 为recyvcleView添加监听
		bookAdapter.setOnItemClickListener(new OnItemClickListener<ShopBookBean>() {

			@Override
			public void onItemClick(int pos, ShopBookBean itemBean, View view) {
				Intent intent = new Intent(BookPrivilegeActivity.this,
						BookInfoActivity.class);// 跳转到bookInfoActivity
				intent.putExtra("EISBN", itemBean.getEisbn());
				intent.putExtra("bookId", itemBean.getBookId());
				startActivity(intent);
			}
		});

		((SimpleItemAnimator) lvBookList.getItemAnimator())
				.setSupportsChangeAnimations(false);
		// 为listview 添加滑动监听
		lvBookList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Image loading is paused while the list is dragged or settling and resumed only
				// when it comes to rest. Each ImageLoader call is wrapped so that a failure only
				// prints a stack trace.
				switch (newState) {
				case RecyclerView.SCROLL_STATE_IDLE:// RecyclerView滑动已经停止
					try {
						ImageLoader.getInstance().resume();// 停止滑动时恢复加载图片
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case RecyclerView.SCROLL_STATE_DRAGGING:// RecyclerView被手指拖动滚动
					try {
						ImageLoader.getInstance().pause();// 滑动时暂停加载图片
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case RecyclerView.SCROLL_STATE_SETTLING:// RecyclerView正在滚动到最终位置
					try {
						ImageLoader.getInstance().pause();// 滑动时暂停加载图片
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}

		});

		// 刷新界面
		refresh.setPtrHandler(new PtrDefaultHandler2() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler2.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame,
					View content, View footer) {
				// Load-more needs both the library's own check and canLoadMore. onResult clears
				// canLoadMore after an empty page, and only a pull-down refresh sets it true
				// again.
				return super.checkCanDoLoadMore(frame, content, footer)
						&& canLoadMore;
			}

			// 下拉刷新
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Pulling down restarts from page 0 and, through isRefresh, tells onResult to
				// replace the list instead of appending. canLoadMore is re-enabled so paging works
				// again after an earlier empty page.
				isRefresh = true;
				canLoadMore = true;
				PageIndex = 0;
				getData(false);
			}

			// 上拉加载更多
			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				// The page number is advanced before the request. If the request fails, onError
				// steps it back because isRefresh is false: a failed load of page 3 leaves
				// PageIndex at 2, and the next pull-up asks for page 3 again.
				PageIndex++;
				isRefresh = false;
				// Neither pull gesture shows the progress dialog; only the first load, from
				// initData, passes true.
				getData(false);
			}
		});
	}

	@Override
	protected void initData() {
		// 获取数据
		getData(true);
	}

	//获取数据
	private void getData(boolean isShowProgress) {
		if (isShowProgress)
			showProgressDialog(getResources().getString(R.string.loading));// 显示等待框
		String url = "http://shop.example/books/textbooks_mobile.zaction?command=getMyPreferential";

		JSONObject privilegeObj = new JSONObject();
		try {
			// PageIndex is zero-based, so the first request sends 0 with a PageSize of 20.
			privilegeObj.put("PageIndex", PageIndex);
			privilegeObj.put("PageSize", PageSize);
			privilegeObj.put("UserName", BookShelfFragment.userBean.name);
			privilegeObj.put("deviceinfo", Utils.getDeviceInfo());
			// The JSON text is encrypted with AESCrypt and then URL-encoded so it can be appended
			// as the json query parameter.
			String json = AESCrypt
					.getInstance("AES_KEY_16_BYTES").encrypt
							(privilegeObj.toString());
			String encodeJson = URLEncoder.encode(json);

			url += "&json=" + encodeJson;
		} catch (Exception e) {
			// If any step throws, the exception is only printed and the request below is still
			// queued, without the json parameter.
			e.printStackTrace();
		}
		// The task goes to the head of the HttpUtil queue, so it runs ahead of tasks already
		// waiting; its outcome comes back to this activity's onResult or onError.
		HttpUtil.AddTaskToQueueHead(url.toString(),
				GET_MYPREFERENTIAL_LIST, null, this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.rl_goback:// 返回
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onResult(Object object) {
		// A null result returns before the progress dialog is dismissed.
		if (object==null)
			return;
		dismissProgressDialog();

		TaskEntity entity = (TaskEntity) object;
		// Only responses tagged GET_MYPREFERENTIAL_LIST are handled, and a null outObject is
		// ignored.
		if (entity.taskId == GET_MYPREFERENTIAL_LIST) {
			if (entity.outObject != null) {
				refresh.refreshComplete();
				// 用来存取bookitem值
				ArrayList<ShopBookBean> list;
				list = BookParse.getInstance().parseShopBooks(
						entity.outObject);
				// A null or empty parse result ends paging: load-more is switched off and the
				// items already shown are kept.
				if (list == null || list.size() == 0) {
					canLoadMore = false;
					refresh.refreshComplete();
				} else {
					// 根据isRefresh的情况判断上下拉刷新的情况
					if (isRefresh)
						mdata.clear();
					// When isRefresh is true, the old items were cleared just above, so a
					// pull-down replaces the list; otherwise the new page is appended. The adapter
					// is handed the same mdata list each time.
					mdata.addAll(list);
					bookAdapter.setData(mdata);
					bookAdapter.notifyDataSetChanged();
					refresh.refreshComplete();
				}
			}
		}
	}

	@Override
	public void onError(Object object) {
		// 请求失败
		dismissProgressDialog();
		refresh.refreshComplete();
		// Only a failed load-more steps PageIndex back; a failed refresh has already asked for
		// page 0.
		if (!isRefresh) {
			PageIndex--;// 没取到的这一页下次再取
		}
	}
}
