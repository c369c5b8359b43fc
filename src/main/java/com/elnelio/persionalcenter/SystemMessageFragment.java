/*
 * Shows the user's system messages as a pull-to-refresh list, with a detail pane for one message,
 * a mark-all-read action and a book update action. Every request is built the same way: a command
 * name goes after the service URL, followed by either an AES-encrypted, URL-encoded JSON block or
 * a plain user id, and the task is queued at the head of HttpUtil under a task id. All replies
 * arrive in onResult or onError, which branch on that id. The list reply fills mData, the detail
 * reply reads the row at clickItemPosition and may set bookBean, and the update button then reuses
 * that bookBean. isRefreshing, isContent and pageIndex are shared between the click handlers and
 * these callbacks.
 */
package com.elnelio.persionalcenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldabex.custom.view.RefreshableView;
import com.elnelio.BasicConfig;
import com.elnelio.BookBean;
import com.elnelio.BookShelfFragment;
import com.elnelio.R;
import com.elnelio.db.DBAdapter;
import com.elnelio.download.DownloadManager;
import com.elnelio.downloadvideo.DownloadVideoManager;
import com.elnelio.parse.SystemMessageParse;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;
import com.wlx.common.util.DirectoryUtil;
import com.wlx.common.util.Logg;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

public class SystemMessageFragment extends Fragment implements TaskEntity.OnResultListener {
	/**
	 * Base address; each request appends a command name, then either the encrypted json parameter
	 * or a userid parameter.
	 */
	private static final String SYSTEM_MESSAGE_LIST_URL = "http://books-service.example/books/textbooks_mobile.zaction?command=";
	private static final String SYSTEM_MESSAGE_LIST_PARAMS = "&json=";
	private static final String ENCRYPT_KEY = "YOUR_AES_KEY_16B";
	private View layoutView;
	private TextView title;
	private ListView lvSystemMessage;
	private SystemMessageAdapter adapter;
	private TextView allReaded;
	private RefreshableView refreshableView;
	private BackToHomePageInteface backToHomePageInteface;
	private boolean isRefreshing = false;
	/**
	 * Rows shown in the list; the adapter is given this same list, and a refresh clears it before
	 * the new page is added.
	 */
	private List<SystemMessageBean> mData = new ArrayList<SystemMessageBean>();
	private ProgressDialog progressDialog;
	private LinearLayout rlContent;
	/**
	 * True while the detail pane is shown; it decides whether the back button leaves the page or
	 * returns to the list.
	 */
	private boolean isContent = false;
	private static final int GET_SYSTEM_MESSAGE_LIST = 1;
	private static final int GET_SYSTEM_MESSAGE_CONTENT = 2;
	private static final int GET_BOOK_BASIC_INFO = 3;
	private static final int GET_SYSTEM_MESSAGE_ALLREADED = 4;
	/**
	 * Row whose detail was last requested; the detail reply uses it to mark that row read, so it
	 * must index into mData.
	 */
	private int clickItemPosition = -1;
	/**
	 * Sent as a string in the PageSize field.
	 */
	private static final String PAGE_SIZE = "20";
	/**
	 * Zero-based page sent as PageIndex; a refresh resets it to 0, and a failed or empty page load
	 * steps it back by one when isLoad is set.
	 */
	private int pageIndex = 0;
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	private boolean isLoad = false;
	private TextView messageType;
	private TextView messageTitle;
	private TextView businessType;
	private TextView messageContent;
	private TextView messageAddtime;
	private TextView tvUpdate;
	/**
	 * Local record of the book named in the open update message; set by the detail reply and
	 * changed and saved by the book info reply.
	 */
	private BookBean bookBean;

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The back action is used only when the host activity implements the interface; otherwise
        // back does nothing on the list view.
        if (activity instanceof BackToHomePageInteface) {
        	backToHomePageInteface = (BackToHomePageInteface) activity;
		}
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both layouts must carry the same view ids, because initView looks them up without
		// checking for null.
		if (Utils.isPad()) {
			layoutView = inflater.inflate(R.layout.fragment_system_message_pad, null);
		} else {
			layoutView = inflater.inflate(R.layout.fragment_system_message_phone, null);
		}
		initView();
		return layoutView;
	}

	private void initView() {
		title = (TextView) layoutView.findViewById(R.id.title_text);
		title.setText(getActivity().getString(R.string.system_message));
		allReaded = (TextView) layoutView.findViewById(R.id.title_right);
		allReaded.setText(R.string.tv_all_readed);
		allReaded.setVisibility(View.VISIBLE);
		rlContent = (LinearLayout) layoutView.findViewById(R.id.rl_content);
		lvSystemMessage = (ListView) layoutView.findViewById(R.id.lv_system_message);
		adapter = new SystemMessageAdapter(getActivity());
		lvSystemMessage.setAdapter(adapter);
		allReaded.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				allReaded();
			}
		});
		lvSystemMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Switches to the detail pane and records the row, so the detail reply can update
				// its unread count and status.
				title.setText(getActivity().getString(R.string.message_head_title));
				clickItemPosition = position;
				getSystemMessageContent(position);
				rlContent.setVisibility(View.VISIBLE);
				allReaded.setVisibility(View.GONE);
				refreshableView.setVisibility(View.GONE);
				isContent = true;
			}
		});
		RelativeLayout rlBack = (RelativeLayout) layoutView.findViewById(R.id.rl_goback);
		rlBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On the list view, back goes home; on the detail view, it returns to the list and
				// redraws it so a row just marked read shows its new status.
				if (backToHomePageInteface != null && !isContent) {
					backToHomePageInteface.backToHomePage();
				} else if (isContent) {
					adapter.notifyDataSetChanged();
					title.setText(getActivity().getString(R.string.system_message));
					rlContent.setVisibility(View.GONE);
					allReaded.setVisibility(View.VISIBLE);
					refreshableView.setVisibility(View.VISIBLE);
					isContent = false;
				}
			}
		});
		
		getSystemMessage(String.valueOf(pageIndex));
		messageType = (TextView) layoutView.findViewById(R.id.message_type);
		messageTitle = (TextView) layoutView.findViewById(R.id.message_title);
		businessType = (TextView) layoutView.findViewById(R.id.business_type);
		messageContent = (TextView) layoutView.findViewById(R.id.message_content);
		messageAddtime = (TextView) layoutView.findViewById(R.id.message_addtime);
		tvUpdate = (TextView) layoutView.findViewById(R.id.tv_update);
		tvUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// bookBean is non-null here, because the detail reply makes this button visible
				// only after finding a local book record.
				getBookBasicInfo(bookBean.eisbn);
			}
		});
		refreshableView = (RefreshableView) layoutView.findViewById(R.id.refreshView);
		// The list's touches go to the refreshable view so that it can detect the pull-down
		// gesture.
		lvSystemMessage.setOnTouchListener(refreshableView);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// Set before the request, so no progress dialog is shown and the list reply clears
				// mData instead of appending.
				isRefreshing = true;
				Message msg = handler.obtainMessage(MSG_REFRESH);
				handler.sendMessage(msg);
			}
		});
	}
	
	private void allReaded() {
		if (!isRefreshing) {
			showProgressDialog(getActivity().getResources().getString(R.string.loading));
		}
		StringBuilder url = new StringBuilder(SYSTEM_MESSAGE_LIST_URL + "updateMsgStatus");
		// In one host mode the parameters go as encrypted JSON; in the other, only the local user
		// id is sent.
		if (BasicConfig.IS_FINAL_HOST) {
			JSONObject systemObj = new JSONObject();
			try {
				systemObj.put("UserName", BookShelfFragment.userBean.name);
				systemObj.put("deviceinfo", Utils.getDeviceInfo());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Logg.d("SYSTEM_MESSAGE_LIST", "params: json: "+systemObj.toString());
			try {
				// If encryption fails, the exception is only printed and the URL is sent without
				// the json parameter.
				url.append(SYSTEM_MESSAGE_LIST_PARAMS + URLEncoder.encode(AESCrypt.getInstance(ENCRYPT_KEY).encrypt(systemObj.toString())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			url.append("&userid=").append(DBAdapter.getInstance(getActivity().getApplicationContext()).getUserInfoData().id);
		}
		// No parser is passed, so outObject comes back as the raw reply string and onResult reads
		// its result field.
		HttpUtil.AddTaskToQueueHead(url.toString(), GET_SYSTEM_MESSAGE_ALLREADED, null, this);
	}
	
	private void getSystemMessage(String pageIndex) {
		if (!isRefreshing) {
			showProgressDialog(getActivity().getResources().getString(R.string.loading));
		}
		StringBuilder url = new StringBuilder(SYSTEM_MESSAGE_LIST_URL + "systemMessageList");
		if (BasicConfig.IS_FINAL_HOST) {
			JSONObject systemObj = new JSONObject();
			try {
				systemObj.put("UserName", BookShelfFragment.userBean.name);
				systemObj.put("PageIndex", pageIndex);
				systemObj.put("PageSize", PAGE_SIZE);
				systemObj.put("deviceinfo", Utils.getDeviceInfo());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Logg.d("SYSTEM_MESSAGE_LIST", "params: json: "+systemObj.toString());
			try {
				url.append(SYSTEM_MESSAGE_LIST_PARAMS + URLEncoder.encode(AESCrypt.getInstance(ENCRYPT_KEY).encrypt(systemObj.toString())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			url.append("&userid=").append(DBAdapter.getInstance(getActivity().getApplicationContext()).getUserInfoData().id);
		}
		// The parser makes outObject a list of beans on success; otherwise onResult treats it as a
		// message string.
		HttpUtil.AddTaskToQueueHead(url.toString(), GET_SYSTEM_MESSAGE_LIST, new SystemMessageParse(), this);
	}
	
	private void getSystemMessageContent(int clickPostion) {
		showProgressDialog(getActivity().getResources().getString(R.string.loading));
		StringBuilder url = new StringBuilder(SYSTEM_MESSAGE_LIST_URL + "systemMessageDetail");
		if (BasicConfig.IS_FINAL_HOST) {
			JSONObject systemObj = new JSONObject();
			try {
				systemObj.put("UserName", BookShelfFragment.userBean.name);
				// The id comes from mData at the clicked position, which matches the list because
				// the adapter shows mData.
				systemObj.put("ID", mData.get(clickPostion).id);
				systemObj.put("deviceinfo", Utils.getDeviceInfo());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Logg.d("SYSTEM_MESSAGE_DETAIL", "params: json: "+systemObj.toString());
			try {
				url.append(SYSTEM_MESSAGE_LIST_PARAMS + URLEncoder.encode(AESCrypt.getInstance(ENCRYPT_KEY).encrypt(systemObj.toString())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			url.append("&userid=").append(DBAdapter.getInstance(getActivity().getApplicationContext()).getUserInfoData().id);
		}
		HttpUtil.AddTaskToQueueHead(url.toString(), GET_SYSTEM_MESSAGE_CONTENT, null, this);
		
	}
	
	private void getBookBasicInfo(String eisbn) {
		showProgressDialog(getActivity().getResources().getString(R.string.loading));
		StringBuilder url = new StringBuilder(SYSTEM_MESSAGE_LIST_URL + "bookBasicInfo");
		if (BasicConfig.IS_FINAL_HOST) {
			JSONObject basicInfoObj = new JSONObject();
			try {
				basicInfoObj.put("UserName", BookShelfFragment.userBean.name);
				basicInfoObj.put("EISBN", eisbn);
				basicInfoObj.put("deviceinfo", Utils.getDeviceInfo());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Logg.d("GET_BOOK_BASIC_INFO", "params: json: "+basicInfoObj.toString());
			try {
				url.append(SYSTEM_MESSAGE_LIST_PARAMS + URLEncoder.encode(AESCrypt.getInstance(ENCRYPT_KEY).encrypt(basicInfoObj.toString())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			url.append("&userid=").append(DBAdapter.getInstance(getActivity().getApplicationContext()).getUserInfoData().id);
		}
		HttpUtil.AddTaskToQueueHead(url.toString(), GET_BOOK_BASIC_INFO, null, this);
	}

	@Override
	public void onResult(Object result) {
		// The dialog is dismissed first, so it closes even when the page has been left.
		dismissProgressDialog();
		if (getActivity() == null) {// 已离开页面
			return;
		}
		if (result != null) {
			TaskEntity entity = (TaskEntity) result;
			if (entity.taskId == GET_SYSTEM_MESSAGE_LIST) {
				// Any non-list outObject is shown as a toast text, so the parser must return a
				// String on failure.
				if (entity.outObject != null && entity.outObject instanceof List<?>) {
					List<SystemMessageBean> loadList = (List<SystemMessageBean>) entity.outObject;
					if (isRefreshing) {
						mData.clear();
					} 
					if (loadList != null && loadList.size() > 0) {
						mData.addAll(loadList);
					} else {
						// An empty page adds nothing and, for a load-more, undoes the page step so
						// the same page is asked for again.
						if (isLoad) {
							pageIndex--;
							isLoad = false;
						}
					}
					adapter.setData(mData);
					adapter.notifyDataSetChanged();
				} else {
					if (isLoad) {
						pageIndex--;
					} 
					Utils.showToastInMainThread(getActivity(), (String)entity.outObject);
				}
				if (isRefreshing) {
					isRefreshing = false;
					refreshableView.finishRefreshing();
				}
			}
			if (entity.taskId == GET_SYSTEM_MESSAGE_CONTENT) {
				if (entity.outObject != null) {
					try {
						String json = (String) entity.outObject;
						Logg.d("GET_SYSTEM_MESSAGE_CONTENT", "result json:"+json);
						JSONObject jo = new JSONObject(json);
						// A result of 0 means failure; any other value is treated as success.
						int intResult = jo.getInt("result");
						if (intResult == 0) {
							Utils.showToastInMainThread(getActivity(), getActivity().getString(R.string.load_system_message_content_faild));
						} else {
							// The shared unread count drops only for a row still marked unread, so
							// opening an already read message twice never lowers it.
							if (SystemMessageBean.STATUS_NOT_READ.equals(mData.get(clickItemPosition).status)) {
								BookShelfFragment.systemNoReadMessageCount --;
							}
							String businessTypeName = "";
							if (jo.has("TypeName")) {
								messageType.setText(jo.optString("TypeName"));
							} else {
								messageType.setText("");
							}
							if (jo.has("BusinessTypeName")) {
								businessTypeName = jo.optString("BusinessTypeName");
								businessType.setText(jo.optString("BusinessTypeName"));
							} else {
								businessType.setText("");
							}
							if (jo.has("TItle")) {
								messageTitle.setText(jo.optString("TItle"));
							}else {
								messageTitle.setText("");
							}
							if (jo.has("Content")) {
								messageContent.setText(jo.optString("Content"));
							} else {
								messageContent.setText("");
							}
							if (jo.has("AddTime")) {
								messageAddtime.setText(jo.optString("AddTime"));
							} else {
								messageAddtime.setText("");
							}
							String eisbn = "";
							if (jo.has("EISBN")) {
								eisbn = jo.optString("EISBN");
							}
							String fileVersion = "";
							if (jo.has("Version")) {
								fileVersion = jo.optString("Version");
							}
							tvUpdate.setVisibility(View.GONE);// 上一条消息的更新按钮不留
							// The update check applies only when the business type name equals
							// this fixed text.
							if ("更新图书消息".equals(businessTypeName)) {
								bookBean = DBAdapter.getInstance(getActivity()).getBookBeanDataByEisbn(eisbn);
								// Without a local record the button stays hidden. Example for the
								// check below: local "10" against server "9" has more digits, so
								// the button stays hidden; local "3" against "4" has the same
								// length, and "3" sorts first, so the button shows.
								if (bookBean != null) {
									// 版本号按数值比较：位数多的新，位数相同再逐位比较
									if (!TextUtils.isEmpty(bookBean.fileVersion) && (bookBean.fileVersion.length() > fileVersion.length()
											|| bookBean.fileVersion.length() == fileVersion.length() && bookBean.fileVersion.compareTo(fileVersion) >= 0)) {
										tvUpdate.setVisibility(View.GONE);
									} else {
										tvUpdate.setVisibility(View.VISIBLE);
										// The new version is kept only in memory here; the book
										// info reply saves it along with the cover and size.
										bookBean.fileVersion = fileVersion;
									}
								}
							}
							// The row is marked read only in memory; the back button's redraw
							// shows the change.
							mData.get(clickItemPosition).status = SystemMessageBean.STATUS_READED;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			//获取图书基本信息
			if (entity.taskId == GET_BOOK_BASIC_INFO) {
				if (entity.outObject != null) {
					try {
						String json = (String) entity.outObject;
						Logg.d("GET_SYSTEM_MESSAGE_CONTENT", "result json:"+json);
						JSONObject jo = new JSONObject(json);
						int intResult = jo.getInt("result");
						if (intResult == 0) {
							Utils.showToastInMainThread(getActivity(), getActivity().getString(R.string.load_system_message_content_faild));
						} else {
							// Cover and size are overwritten only when the reply carries them, so
							// missing fields keep the stored values.
							if (jo.has("coverpage")) {
								bookBean.cover = jo.optString("coverpage");
							}
							if (jo.has("booksize")) {
								bookBean.bookSize = jo.optString("booksize");
							}
							try {
								// Before the new version is fetched, the old download entry,
								// videos, stored files and both the finished and partial zip files
								// are removed.
								DownloadManager.getInstance().removeDownload(bookBean.getDownloadInfo());
							} catch (DbException e) {
								e.printStackTrace();
							}
							DownloadVideoManager.getInstance().removeVideoByBookId(bookBean.bookId);
							DBAdapter.getInstance(getActivity()).deleteVideo(bookBean.bookId, null);
							DirectoryUtil.getInstance().deleteFile(153, bookBean.bookId);
							// Book archives sit under ReaderUtil.rootPath, named by bookId, with a
							// .tmp suffix for the partial copy.
							String bookPathTemp = ReaderUtil.rootPath + File.separator + bookBean.bookId + ".zip.tmp";
							String bookPath = ReaderUtil.rootPath + File.separator + bookBean.bookId + ".zip";
							File file = new File(bookPath);
							if (file.exists()) {
								file.delete();
							}
							File tempFile = new File(bookPathTemp);
							if (tempFile.exists()) {
								tempFile.delete();
							}
							// The record is saved with the new version before the download starts,
							// so the download reads the updated bean.
							DBAdapter.getInstance(getActivity()).saveBookBeanData(bookBean);
							DownloadManager.getInstance().startDownload(bookBean.getDownloadInfo());
							tvUpdate.setVisibility(View.GONE);
							Utils.showToastInMainThread(getActivity(), getActivity().getString(R.string.update_now_toast));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			//设置所有消息为已读
			if (entity.taskId == GET_SYSTEM_MESSAGE_ALLREADED) {
				if (entity.outObject != null) {
					String json = (String) entity.outObject;
					Logg.d("GET_SYSTEM_MESSAGE_CONTENT", "result json:"+json);
					try {
						JSONObject jo = new JSONObject(json);
						int intResult = jo.getInt("result");
						if (intResult == 0) {
							Utils.showToastInMainThread(getActivity(), getActivity().getString(R.string.load_system_message_content_faild));
						} else {
							// Clears the shared unread count and reloads with isRefreshing set, so
							// the reply replaces mData and every row shows as read.
							BookShelfFragment.systemNoReadMessageCount = 0;
							isRefreshing = true;
							getSystemMessage(String.valueOf(pageIndex));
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
		dismissProgressDialog();
		if (getActivity() == null) {// 已离开页面
			return;
		}
		// Any failed request ends a pull-to-refresh, whatever its task id.
		if (isRefreshing) {
			isRefreshing = false;
			refreshableView.finishRefreshing();
		}
		if (result != null) {
			TaskEntity entity = (TaskEntity) result;
			if (entity.taskId == GET_SYSTEM_MESSAGE_LIST) {
				Utils.showToastInMainThread(getActivity(), getActivity().getString(R.string.load_system_message_faild));
				// Only a list failure undoes a page step; failures of book info or mark-all-read
				// show no toast.
				if (isLoad) {
					pageIndex--;
					isLoad = false;
				}
			} else if (entity.taskId == GET_SYSTEM_MESSAGE_CONTENT) {
				Utils.showToastInMainThread(getActivity(), getActivity().getString(R.string.load_system_message_content_faild));
			}
		}
	}
	
	private static int MSG_REFRESH = 1;
	/**
	 * A refresh reaches the request through this handler, so the request starts from the handler's
	 * looper rather than inside the refresh callback.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REFRESH) {
				// A refresh always reloads from the first page.
				pageIndex = 0;
				getSystemMessage(String.valueOf(pageIndex));
			}
		};
	};
	
	private void showProgressDialog(String message) {
		// Created once and reused for every request.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setMessage(message);
		// Overlapping requests share one dialog, and the first reply to arrive closes it.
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
