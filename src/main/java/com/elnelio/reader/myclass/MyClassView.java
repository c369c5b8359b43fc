/*
 * Shows a user's class (its name, the user's avatar, name and role, and a sectioned member list)
 * and lets the user share or stop sharing notes with that class. Becoming visible or pulling to
 * refresh sends a branch-note request through HttpUtil with this view as listener. onResult parses
 * the reply into MyClassBean rows in mData, then hands them to MyClassAdapter. The share button's
 * label and click action come from the last known share status, and each share or cancel request
 * shows a progress dialog until its reply arrives. Layout sizes are computed from DeviceUtil
 * screen dimensions and differ between pad and phone.
 */
package com.elnelio.reader.myclass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.BasicConfig;
import com.elnelio.BookShelfFragment;
import com.elnelio.R;
import com.elnelio.listheaders.StickyListHeadersListView;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.PreferenceUtil;
import com.elnelio.unity.Utils;
import com.elnelio.widget.CircleImageView;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;
import com.wlx.common.imagecache.DiskLruCache;
import com.wlx.common.imagecache.ImageFetcher;
import com.wlx.common.imagecache.ImageWorker;
import com.wlx.common.util.DeviceUtil;
import com.wlx.common.util.ImageUtil;
import com.wlx.common.util.Logg;
import com.wlx.common.util.Utility;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives every request result through TaskEntity.OnResultListener and tells requests apart by
 * TaskEntity.taskId.
 */
public class MyClassView extends LinearLayout implements TaskEntity.OnResultListener {

	private Context mContext;
	
	private View layoutView;
	private PtrClassicFrameLayout refresh;
	private CircleImageView imHead;
	
	private TextView tvUserName;
	private TextView tvBranchName;
	
	private TextView tvShareNote;
	private ImageView description;
	private ImageView imageLogo;
	
	private TextView tvEmpty;
	private StickyListHeadersListView listView;
	private MyClassAdapter adapter;
	/**
	 * Member rows rebuilt on each successful branch-note reply and handed to the adapter by
	 * reference.
	 */
	private List<MyClassBean> mData = new ArrayList<MyClassBean>();
	
	private TextView tvRole;
	
	
	private ProgressDialog progressDialog;
	
	/**
	 * Last share status from the server; setShareNoteButton reads its own argument, not this
	 * field.
	 */
	private String shareStatus = "";
	private static final String SHARE_STATUS_SHARED = "Y";//笔记已共享
	private static final String SHARE_STATUS_NOT_SHARE = "N";//笔记未共享
	
	
	/**
	 * 1.获取我的班级笔记
	 * 2.添加共享笔记至班级
	 * 3.取消添加共享笔记至班级
	 */
	private static final int GET_MY_BRANCH_NOTE = 1;//获取我的班级笔记
	/**
	 * Task ids travel with each request and come back in TaskEntity.taskId, so onResult can tell
	 * the three replies apart.
	 */
	private static final int SHARE_NOTE_TO_BRANCH = 2;//添加共享笔记至班级
	private static final int CANCEL_NOTE_SHARE = 3;//取消添加共享笔记至班级
	
	private PopupWindow descPop = null;
	/**
	 * Tracks whether the description popup was opened by this view, so a second tap on the icon
	 * closes it.
	 */
	private boolean isShowDesc = false;
	
	public MyClassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Both constructors inflate the pad or phone layout, fill this LinearLayout with it and
		// run initView, so every view lookup below depends on this layout already being attached.
		if(Utils.isPad())
			layoutView = inflate(context, R.layout.view_myclass_pad, null);
		else
			layoutView =inflate(context, R.layout.view_myclass_phone, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutView.setLayoutParams(params);
		this.addView(layoutView);
		initView();
	}

	public MyClassView(Context context) {
		super(context);
		mContext = context;
		if(Utils.isPad())
			layoutView = inflate(context, R.layout.view_myclass_pad, null);
		else
			layoutView =inflate(context, R.layout.view_myclass_phone, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutView.setLayoutParams(params);
		this.addView(layoutView);
		initView();
	}
	
	private void initView(){
		// Looked up on this view rather than layoutView; this works because layoutView was added
		// as a child before initView runs.
		refresh = (PtrClassicFrameLayout) findViewById(R.id.refreshView);
		imHead = (CircleImageView)layoutView.findViewById(R.id.im_head);
		tvUserName = (TextView)layoutView.findViewById(R.id.tv_user_name);
		tvBranchName = (TextView)layoutView.findViewById(R.id.tv_branch_name);
		tvShareNote = (TextView)layoutView.findViewById(R.id.tv_share_note);
		description = (ImageView) layoutView.findViewById(R.id.description);
		imageLogo = (ImageView) layoutView.findViewById(R.id.logo_right);
		
		tvEmpty = (TextView)layoutView.findViewById(R.id.tv_empty);
		
		tvRole = (TextView)layoutView.findViewById(R.id.tv_role);
		
		setLogoSize(imageLogo);
		
		listView = (StickyListHeadersListView)layoutView.findViewById(R.id.lv_persion);
		listView.setFastScrollEnabled(false);
		
		adapter = new MyClassAdapter(mContext);
		listView.setAdapter(adapter);
		if (Utils.isPad()) {//设备为平板,头像放大
			setHeaderImageScale(imHead);
		}else{//设备为手机
			setHeaderImageScalePhone(imHead);
		}
		// The popup must exist before the click listener or setVisibility can call showDescPop.
		initDescPop();
		description.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isShowDesc){
					descPop.dismiss();
					isShowDesc = false;
				}else{
					showDescPop();
				}
			}
		});
		// Pulling down calls refresh(), which only reloads when a user is set.
		refresh.setPtrHandler(new PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				refresh();
			}
		});
		
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(visibility == View.VISIBLE){
			getMyBranchNote();
			if(PreferenceUtil.getInstance(mContext).getBoolean("first_open_my_class", true)){
				showDescPop();
				PreferenceUtil.getInstance(mContext).putBoolean("first_open_my_class", false);
			}
			if(BookShelfFragment.userBean != null){
				ImageFetcher.getInstance(mContext).loadImageNoMemCache(BookShelfFragment.userBean.logoFile, imHead,new ImageWorker.SimpleProcessCallback() {
					
					@Override
					public Bitmap refreshBitmap(Bitmap bm) {
						return null;
					}
					
					@Override
					public DiskLruCache.Snapshot refreshCacheBitmat(DiskLruCache.Snapshot snapshot) {
						return null;
					}
					
					@Override
					public Bitmap resizerBitmap(Bitmap bm) {
						// Scales the bitmap to the avatar's size only once the view has been
						// measured; before that, width or height is 0 and the bitmap is returned
						// unscaled.
						if(imHead.getWidth() > 0 && imHead.getHeight() > 0)
							return ImageUtil.imageZoom(bm, imHead.getWidth(), imHead.getHeight());
						return bm;
					}
				});
				tvUserName.setText(BookShelfFragment.userBean.name);
				tvRole.setText(BookShelfFragment.userBean.role);
			}
		}
	}
	
	/**
	 * Runs autoRefresh 100 ms later through the view's message queue instead of immediately; the
	 * frame then calls onRefreshBegin and so refresh().
	 */
	public void autoRefresh() {

		refresh.postDelayed(new Runnable() {

			@Override
			public void run() {
				refresh.autoRefresh();
			}
		}, 100);

	}
	
	/**
	 * Unlike setVisibility, this does nothing without a user, and it updates the name but not the
	 * role.
	 */
	private void refresh(){
		if(BookShelfFragment.userBean != null){
			getMyBranchNote();
			ImageFetcher.getInstance(mContext).loadImageNoMemCache(BookShelfFragment.userBean.logoFile, imHead,new ImageWorker.SimpleProcessCallback() {
				
				@Override
				public Bitmap refreshBitmap(Bitmap bm) {
					return null;
				}
				
				@Override
				public DiskLruCache.Snapshot refreshCacheBitmat(DiskLruCache.Snapshot snapshot) {
					return null;
				}
				
				@Override
				public Bitmap resizerBitmap(Bitmap bm) {
					if(imHead.getWidth() > 0 && imHead.getHeight() > 0)
						return ImageUtil.imageZoom(bm, imHead.getWidth(), imHead.getHeight());
					return bm;
				}
			});
			tvUserName.setText(BookShelfFragment.userBean.name);
		}
	}
	/**
	 * 设置头像的宽高为屏幕高度的1/10
	 */
	private void setHeaderImageScale(View view) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
        // For example, a screen height of 1920 px gives a 192 px square avatar on a pad.
        int width = DeviceUtil.SCREEN_HEIGHT/10;
		params.width = width;
		params.height = width;
		view.setLayoutParams(params);
	}
	
	private void setHeaderImageScalePhone(View view) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
        // Phones use a larger share: a screen height of 1920 px gives a 240 px square.
        int width = DeviceUtil.SCREEN_HEIGHT/8;
		params.width = width;
		params.height = width;
		view.setLayoutParams(params);
	}
	/**
	 * 设置logo的宽高为屏幕高度的1/6
	 */
	private void setLogoSize(View v) {
		RelativeLayout.LayoutParams paramsRight = (RelativeLayout.LayoutParams) v
				.getLayoutParams();
		// A screen height of 1920 px gives a 320 px square logo.
		paramsRight.width = DeviceUtil.SCREEN_HEIGHT / 6;
		paramsRight.height = DeviceUtil.SCREEN_HEIGHT / 6;

		v.setLayoutParams(paramsRight);
	}
	/**
	 * 清空加载过的数据
	 */
	public void clearData(){
		mData.clear();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 获取我的班级笔记
	 */
	private void getMyBranchNote() {
		String mUrl = "http://app.example/books/textbooks_mobile.zaction?command=myBranchNote";
		// Only when IS_FINAL_HOST is set is the user name and device info sent, as JSON encrypted
		// with AESCrypt and URL-encoded into the json parameter. Otherwise the bare command URL is
		// requested. Any failure while building it is printed and the URL goes out without the
		// parameter.
		if(BasicConfig.IS_FINAL_HOST) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("UserName", BookShelfFragment.userBean.name);
				jsonObject.put("deviceinfo", Utils.getDeviceInfo());
				Logg.d("MY_BRANCH_NOTE","params: json: " + jsonObject.toString());
				mUrl += "&json=" + URLEncoder.encode(AESCrypt.getInstance(
						"AES_KEY_PLACEHOLDER").encrypt(jsonObject.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Put at the head of the HttpUtil queue, so this request runs before tasks already
		// waiting; the reply comes back through onResult or onError with taskId
		// GET_MY_BRANCH_NOTE.
		HttpUtil.AddTaskToQueueHead(mUrl, GET_MY_BRANCH_NOTE, null,
				this);
	}
	
	/**
	 * 添加或取消共享笔记至班级
	 * @param actionUrl  url
	 * @param taskID  1为获取我的班级笔记，2为添加共享笔记至班级，3为取消添加共享笔记至班级
	 */
	private void addOrCancelShareNoteToBranch(String actionUrl,int taskID){
		// The dialog stays up until onResult or onError dismisses it.
		showProgressDialog(getResources().getString(R.string.loading));
		String mUrl = actionUrl;
		if(BasicConfig.IS_FINAL_HOST) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("UserName", BookShelfFragment.userBean.name);
				jsonObject.put("deviceinfo", Utils.getDeviceInfo());
				Logg.d("ADD_OR_CANCEL_SHARE_NOTETOBRANCH","params: json: " + jsonObject.toString());
				mUrl += "&json=" + URLEncoder.encode(AESCrypt.getInstance(
						"AES_KEY_PLACEHOLDER").encrypt(jsonObject.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		HttpUtil.AddTaskToQueueHead(mUrl, taskID, null,
				this);
	}
	
	/**
	 * 显示Progressdialog
	 */
	public void showProgressDialog(String message){
		// One dialog is created lazily and reused, so repeated calls only change the message and
		// never stack dialogs.
		if(progressDialog == null){
			progressDialog = new ProgressDialog(mContext);
		}
		progressDialog.setMessage(message);
		if(!progressDialog.isShowing()){
			progressDialog.show();
		}
	}
	
	public void dismissProgressDialog(){
		if(progressDialog != null)
			progressDialog.dismiss();
	}
	
	@Override
	public void onResult(Object result) {
		// Any reply dismisses the progress dialog first, including replies to the branch-note
		// request, which does not open one itself.
		dismissProgressDialog();
		if(result != null){
			TaskEntity entity = (TaskEntity)result;
			if(entity.taskId == GET_MY_BRANCH_NOTE && entity.outObject != null){
				try {
					String json = (String)entity.outObject;
					JSONObject jo = new JSONObject(json);
					Logg.d("GET_MY_BRANCH_NOTE", "result json:" + json);
					// Throws JSONException if result is missing; that skips the rest of the
					// parsing, but refreshComplete below still runs because it is outside the try.
					int intResult = jo.getInt("result");//0:失败,1:成功
					if(jo.has("message")){
						jo.getString("message");
					}
					// A failed lookup clears the list by giving the adapter null and hides the
					// share button.
					if(intResult == 0){
						tvBranchName.setText(mContext.getString(R.string.not_add_branch));	
						tvShareNote.setVisibility(View.INVISIBLE);
						listView.setEmptyView(tvEmpty);
						adapter.setData(null);
						adapter.notifyDataSetChanged();
						listView.setRefreshHeight();
					} else {//交互成功
						// Cleared before the parse helpers append to it; without this, each reload
						// would duplicate the rows.
						mData.clear();
						/**
						 * 笔记共享状态ShareStatus值为Y/N(Y:笔记已共享，显示取消笔记分享按钮，N:笔记尚未共享,显示添加笔记共享按钮)
						 */
						if(jo.has("ShareStatus")){
							shareStatus = jo.optString("ShareStatus");
							setShareNoteButton(shareStatus);
						} 
						/**
						 * 存在班级名字显示班级名字，否则显示 没有分配班级  当前班级人员为空
						 */
						if(jo.has("BranchName")){
							String branchName = jo.optString("BranchName");
							if(TextUtils.isEmpty(branchName)){
								tvBranchName.setText(mContext.getString(R.string.not_add_branch));	
								tvShareNote.setVisibility(View.INVISIBLE);
							}else{
								tvBranchName.setText(branchName);
							}
							/**
							 * 老师 学生 及其他的数据
							 */
							if(jo.has("TeacherList")){
								parseTeacherAndStudentList(jo.optString("TeacherList"), MyClassBean.JOB_TYPE_TEACHER,"");
							}
							if(jo.has("StudentList")){
								parseTeacherAndStudentList(jo.optString("StudentList"), MyClassBean.JOB_TYPE_STUDENT,"");
							}
							
						// Every top-level key that is not a known field is taken as an extra
						// member group. That key becomes the group's departmentName.
						Iterator<String>  keyIt = jo.keys();
						List<String> notUserKey = new ArrayList<String>();
						while(keyIt.hasNext()){
							String keyStr = keyIt.next();
							if(!"ShareStatus".equals(keyStr) && !"BranchName".equals(keyStr) && !"TeacherList".equals(keyStr)
									&& !"StudentList".equals(keyStr) && !"result".equals(keyStr) && !"message".equals(keyStr)
									&& !"status".equals(keyStr)){
								notUserKey.add(keyStr);
								Logg.d("unUseKey", "key = " + keyStr);
							}
						}	
						// Extra groups get job types 3, 4, ... in the order JSONObject.keys()
						// returns them; with two extra keys, the first gets 3 and the second gets
						// 4.
						int index = 3;
						for(String key : notUserKey){
							parseTeacherAndStudentList(jo.optString(key), index++, key);
						}
						tvShareNote.setVisibility(View.VISIBLE);	
						}else{
							tvBranchName.setText(mContext.getString(R.string.not_add_branch));	
							tvShareNote.setVisibility(View.INVISIBLE);
						}
						listView.setEmptyView(tvEmpty);
						adapter.setData(mData);
						adapter.notifyDataSetChanged();
						listView.setRefreshHeight();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			  // Ends the pull-to-refresh animation whether parsing succeeded or failed.
			  refresh.refreshComplete();
				
			} else if((entity.taskId == SHARE_NOTE_TO_BRANCH
					|| entity.taskId == CANCEL_NOTE_SHARE) && entity.outObject != null) {
				try {
					String json = (String)entity.outObject;
					JSONObject jo = new JSONObject(json);
					Logg.d("SHARE_NOTE_TO_BRANCH", "result json:" + json);
					int intResult = jo.getInt("result");//0:失败,1:成功
					String message = null;//返回提示消息
					if(jo.has("message")){
						message = jo.optString("message");
					}
					if(intResult == 0){//交互失败
						// On failure the server's message, which may be null, is shown as a toast.
						// The cast requires this view to live in an Activity context.
						Utils.showToastInMainThread((Activity)mContext, message);
					} else if(intResult == 1) {//交互成功
						if(entity.taskId == SHARE_NOTE_TO_BRANCH){//添加共享笔记至班级
							Utils.showToastInMainThread((Activity)mContext, mContext.getString(R.string.share_note_to_branch_success));
							// The button is rebuilt with the new status, so the next tap sends the
							// opposite command; the shareStatus field is left unchanged.
							setShareNoteButton(SHARE_STATUS_SHARED);//已添加共享
						} else if(entity.taskId == CANCEL_NOTE_SHARE){//取消添加共享笔记至班级
							Utils.showToastInMainThread((Activity)mContext, mContext.getString(R.string.cancel_share_note_success));
							setShareNoteButton(SHARE_STATUS_NOT_SHARE);//未添加共享
						}
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		
	}
    	
	@Override
	public void onError(Object result) {
		// Stops both the dialog and the refresh animation, since either kind of request may have
		// failed.
		dismissProgressDialog();
		refresh.refreshComplete();
	}
	/**
	 * 设置添加共享笔记按钮文字，和添加共享笔记功能
	 * @param shareStatus
	 */
	private void setShareNoteButton(String shareStatus){
		// Any status other than Y, including an empty or null one, shows the share label and sends
		// shareNoteToBranch.
		if(SHARE_STATUS_SHARED.equals(shareStatus)){
			tvShareNote.setText(getResources().getString(R.string.class_share_note_cancel));
		}else{
			tvShareNote.setText(getResources().getString(R.string.class_share_note));
		}
		// The listener captures this call's shareStatus argument, so every call replaces the
		// previous listener with one bound to the new status.
		tvShareNote.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(SHARE_STATUS_SHARED.equals(shareStatus)){//执行取消共享笔记功能
					addOrCancelShareNoteToBranch("http://app.example/books/textbooks_mobile.zaction?command=cancelNoteShare", CANCEL_NOTE_SHARE);
				} else {//执行共享笔记功能
					addOrCancelShareNoteToBranch("http://app.example/books/textbooks_mobile.zaction?command=shareNoteToBranch", SHARE_NOTE_TO_BRANCH);
				}
			}
		});
	}
	/**
	 * 解析 我的老师和学生及其他的数据
	 * @param jsonArray
	 * @param type
	 * @param departmentName
	 */
	private void parseTeacherAndStudentList(String jsonArray, int type,
			String departmentName) {
		try {
			Logg.d("parseTeacherAndStudentList", " type : " + type
					+ " json : " + jsonArray);
			// An unparsable array is caught below. Rows already appended before the failing
			// element stay in mData.
			JSONArray ja = new JSONArray(jsonArray);
			if (ja.length() > 0) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					MyClassBean item = new MyClassBean();
					// Missing fields are left at MyClassBean's defaults; every row gets the
					// group's type and department name.
					if (jo.has("username")) {
						item.name = jo.optString("username");
					}
					if (jo.has("isshared")) {
						item.isShare = jo.optString("isshared");
					}
					if (jo.has("iscared")) {
						item.isCared = jo.optString("iscared");
					}
					item.jobType = type;
					item.departmentName = departmentName;
					mData.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*初始化班级说明popupwindow*/
	private void initDescPop() {
		// Built only once. The cast requires an Activity context, and the width is 2/5 of the
		// screen on pads (1200 px gives 480) or half of it on phones (1080 px gives 540).
		if(descPop == null) {
			View v = ((Activity)mContext).getLayoutInflater().inflate(R.layout.pop_my_class_desc, null);
			if(Utils.isPad()) {
				descPop = new PopupWindow(v, DeviceUtil.SCREEN_WIDTH * 2 / 5,LayoutParams.WRAP_CONTENT);
			}
			else {
				descPop = new PopupWindow(v, DeviceUtil.SCREEN_WIDTH / 2,LayoutParams.WRAP_CONTENT);
			}
			descPop.setOutsideTouchable(true);
			// A background drawable is set together with outside touch, so touching outside the
			// popup closes it.
			descPop.setBackgroundDrawable(new BitmapDrawable());
		}
	}
	
	private void showDescPop() {
		// Marks the popup as shown before showing it, so the next tap on the description icon
		// closes it.
		isShowDesc = true;
		if(Utils.isPad()) {
			// Shifts the popup left of the icon by 265 dp on pads and 140 dp on phones, converted
			// to pixels for this device.
			descPop.showAsDropDown(description, -Utility.dip2pix(mContext, 265), 0);
		} else {
			descPop.showAsDropDown(description, -Utility.dip2pix(mContext, 140), 0);
		}
	}
}
