/*
 * Shows one book's comments in a pull-to-refresh list and lets the user post a new comment from a
 * reply bar. Both the list request and the send request put their fields into a JSON object,
 * encrypt it with AESCrypt, URL-encode it, and queue it through HttpUtil with this activity as
 * listener. onResult and onError tell the two requests apart by task id. offset, isClearList and
 * isLoad carry paging state between the refresh handler, the request builder and the callbacks.
 * Each response either replaces mData or appends to it before the adapter is notified.
 */
package com.elnelio.bookcity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.adapter.CommentAdapter;
import com.taldabex.bean.BookCatlogBean;
import com.taldabex.bean.BookCommentBean;
import com.elnelio.BaseActivity;
import com.elnelio.BaseApplication;
import com.elnelio.BookShelfFragment;
import com.elnelio.R;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;
import com.wlx.common.util.CommonUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图书评论列表ACTIVITY
 **/
public class CommentActivity extends BaseActivity implements
		TaskEntity.OnResultListener {

	private List<BookCatlogBean> mdata = new ArrayList<BookCatlogBean>();;
	private TextView tvTitle;
	private PtrClassicFrameLayout refreshView;
	private String bookId;
	private ListView commentList;
	private List<BookCommentBean> mData = new ArrayList<BookCommentBean>();;
	private CommentAdapter commentAdapter;
	private RelativeLayout goBack, replay;
	private TextView tvSend;
	private EditText edContext;
	private String mEISBN;
	/**
	 * Builds the AddTime value, in year-month-day hour:minute:second form, for each comment that
	 * is sent.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private boolean isCommented = false;
	private String iscomment;
	/**
	 * Task ids that onResult and onError compare with entity.taskId to tell which queued request
	 * has answered.
	 */
	private static final int GET_BOOK_COMMENT_INFO = 1;
	private static final int GET_COMMENTS = 1;
	private static final int SEND_COMMENT_INFO = 2;
	private boolean isRefreshing = false;
	/**
	 * Decides whether the next comment-list response replaces mData (on refresh and after a send)
	 * or appends to it (on load more).
	 */
	private boolean isClearList = true;
	/**
	 * Sent as PageIndex. It is 0 after a refresh or a send, and each load-more raises it by one.
	 */
	private int offset = 0;
	/**
	 * Gates pull-up loading in both checkCanDoLoadMore and onLoadMoreBegin. The refresh and send
	 * paths set it back to true.
	 */
	private boolean isLoad = true;
	private static String PageSize = "20";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras are read first because findView calls iscomment.equals, so the "iscomment"
		// extra must be present.
		bookId = getIntent().getStringExtra("bookId");
		mEISBN = getIntent().getStringExtra("mEISBN");
		iscomment = getIntent().getStringExtra("iscomment");
		setContentView(R.layout.activity_comment);
	}

	@Override
	protected void findView() {
		goBack = (RelativeLayout) findViewById(R.id.rl_goback);
		replay = (RelativeLayout) findViewById(R.id.rl_reply);
		tvTitle = (TextView) findViewById(R.id.title_text);
		tvTitle.setText(R.string.comment);
		refreshView = (PtrClassicFrameLayout) findViewById(R.id.refreshView);
		commentList = (ListView) findViewById(R.id.list_book_comment);
		commentAdapter = new CommentAdapter(CommentActivity.this);
		commentList.setAdapter(commentAdapter);
		tvSend = (TextView) findViewById(R.id.tv_reply);
		edContext = (EditText) findViewById(R.id.et_reply);

		// Only the exact value "N" hides the reply bar; any other value shows it.
		if(iscomment.equals("N")){//判断是否可回复
			replay.setVisibility(View.GONE);
		}else{
			replay.setVisibility(View.VISIBLE);
		}


		refreshView.setPtrHandler(new PtrDefaultHandler2() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Tests commentList rather than the content argument, so a pull-down starts a
				// refresh only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						commentList, header);
			}

			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content,
					View footer) {
				// A pull-up starts loading only when the list is at its bottom and isLoad still
				// allows more pages.
				return PtrDefaultHandler2.checkContentCanBePulledUp(frame,
						commentList, footer) && isLoad;
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Restarts at page 0 and marks the response to replace the list rather than add to
				// it.
				offset = 0;
				isLoad = true;
				isClearList = true;
				isRefreshing = true;
				getCommentList();
			}

			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				if (isLoad) {
					// Asks for the next page without clearing. For example, offset 1 becomes 2 and
					// that page's comments are appended.
					offset++;
					isClearList = false;
					isRefreshing = false;
					getCommentList();
				} else {
					// The pull-up gesture still has to be closed when there is nothing to load, so
					// refreshComplete runs after 200 ms.
					refreshView.postDelayed(new Runnable() {
						@Override
						public void run() {
							// 更新完数据调用
							refreshView.refreshComplete();
						}

					}, 200);
				}

			}
		});
		// autoRefresh goes through onRefreshBegin, which requests page 0 and shows the refresh
		// header. initData also calls getCommentList on its own.
		refreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshView.autoRefresh();
			}
		}, 100);

		
	}

	@Override
	protected void setListener() {
		goBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CommentActivity.this.finish();
			}
		});
		tvSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String spContext = edContext.getText().toString();
				// TextUtils.isEmpty checks only for null or zero length, so text made only of
				// spaces is still sent.
				if (TextUtils.isEmpty(spContext)) {
					Toast.makeText(CommentActivity.this,
							getResources().getString(R.string.comment_no_empty),
							Toast.LENGTH_LONG).show();
				} else {
					sendComment(spContext);
					CommonUtils.hideKeyboard(CommentActivity.this, edContext);
				}
			}
		});
	}
	
	/**
	 * Posts one comment for the current book under BookShelfFragment.userBean.name. The answer
	 * arrives in onResult under SEND_COMMENT_INFO.
	 */
	private void sendComment(String spContext) {
		StringBuffer url = new StringBuffer();
		String sendCommentUrl = "http://server.example/books/textbooks_mobile.zaction?command=addGoodsComment";
		String jsonParam = null;
		url.append(sendCommentUrl);
		JSONObject commentObj = new JSONObject();
		try {
			commentObj.put("EISBN", mEISBN);
			commentObj.put("GoodID", bookId);
			commentObj.put("Content", spContext);
			commentObj.put("AddTime", formatter.format(new Date()));
			commentObj.put("UserName", BookShelfFragment.userBean.name);
			commentObj.put("deviceinfo", Utils.getDeviceInfo());
			// The ciphertext is URL-encoded so that it survives as a query value. If any step here
			// throws, the request still goes out carrying only the base URL.
			jsonParam = AESCrypt.getInstance("AES_KEY_16_CHARS").encrypt(commentObj.toString());
			jsonParam = URLEncoder.encode(jsonParam);
			url.append("&json=").append(jsonParam);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtil.AddTaskToQueueHead(url.toString(), SEND_COMMENT_INFO, null,
				this);

	}

	@Override
	protected void initData() {
		getCommentList();
	}
	
	private void getCommentList() {
		// Each request that succeeds or fails closes this dialog in onResult or onError. A result
		// whose outObject is null leaves the dialog showing.
		showProgressDialog(getResources().getString(R.string.loading));
		StringBuffer url = new StringBuffer();
		String getCommentUrl = "http://server.example/books/textbooks_mobile.zaction?command=bookCommentList";
		String jsonParam = null;
		url.append(getCommentUrl);
		JSONObject commentObj = new JSONObject();
		try {
			commentObj.put("EISBN", mEISBN);
			commentObj.put("OnlyMine", "N");
			commentObj.put("PageIndex", String.valueOf(offset));
			commentObj.put("PageSize", PageSize);
			commentObj.put("UserName", BookShelfFragment.userBean.name);
			commentObj.put("deviceinfo", Utils.getDeviceInfo());
			jsonParam = AESCrypt.getInstance("AES_KEY_16_CHARS").encrypt(commentObj.toString());
			jsonParam = URLEncoder.encode(jsonParam);
			url.append("&json=").append(jsonParam);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The request is put at the head of the queue. Its answer is handled by onResult under
		// GET_BOOK_COMMENT_INFO.
		HttpUtil.AddTaskToQueueHead(url.toString(), GET_BOOK_COMMENT_INFO, null,
				this);
	}
	
	@Override
	public void onResult(Object result) {
		if (result != null) {
			TaskEntity entity = (TaskEntity) result;
			if (entity.taskId == GET_BOOK_COMMENT_INFO) {
				if (entity.outObject != null) {
					dismissProgressDialog();
					refreshView.refreshComplete();
					// The list is cleared before parsing, so a refresh drops the old rows even if
					// the server then reports a failure.
					if (isClearList) {
						mData.clear();
					}
					try {
						JSONObject commentObject = new JSONObject((String) entity.outObject);
						// A result of 1 means success. Any other value shows the server's message
						// and leaves the adapter unchanged.
						if (commentObject.getInt("result") == 1) {
							if (commentObject.has("commentsInfo")) {
								String objectStr = commentObject.getString("commentsInfo");
								JSONArray comments =  new JSONArray(objectStr);
								for (int i = 0; i < comments.length(); i++) {
									BookCommentBean bean = new BookCommentBean();
									JSONObject jsBean = comments.getJSONObject(i);
									// A key missing from an entry leaves that bean field unset;
									// the entry is still added.
									if (jsBean.has("content")) {
										bean.setCommentContent(jsBean.getString("content"));
									}
									if (jsBean.has("commentuser")) {
										bean.setCommentName(jsBean.getString("commentuser"));
									}
									if (jsBean.has("commentdate")) {
										bean.setCommentTime(jsBean.getString("commentdate"));
									}
									mData.add(bean);
								}
							}
							// The adapter is given the same mData list each time, so appended
							// pages appear after notifyDataSetChanged.
							commentAdapter.setData(mData);
							commentAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(
									BaseApplication.getInstance(),
									commentObject.getString("message"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			} else if (entity.taskId == SEND_COMMENT_INFO) {
				if (entity.outObject != null) {
					JSONObject addObject = new JSONObject();
					try {
						addObject = new JSONObject((String) entity.outObject);
						if (addObject.getInt("result") == 1) {
							Toast.makeText(BaseApplication.getInstance(),
									addObject.getString("message"), Toast.LENGTH_SHORT).show();
							edContext.setText("");
							// After a successful post the reply bar is hidden, which allows only
							// one comment per visit. The list is then reloaded from page 0 so the
							// new comment shows.
							replay.setVisibility(View.GONE);
							offset = 0;
							isLoad = true;
							isClearList = true;
							getCommentList();
						} else {
							Toast.makeText(BaseApplication.getInstance(),
									addObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}
	
	@Override
	public void onError(Object result) {
		// Only list requests are handled here; a failed send gives no feedback.
		if (((TaskEntity) result).taskId == GET_BOOK_COMMENT_INFO) {
			dismissProgressDialog();
			refreshView.refreshComplete();
			// A failed load-more rolls the page back. For example, offset goes from 2 to 1, so the
			// next pull-up asks for page 2 again.
			if (!isClearList) {
				offset--;// 没取到的这一页下次再取
			}
		}
	}

}
