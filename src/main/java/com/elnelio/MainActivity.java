/*
 * Hosts the main bookshelf screen inside a drawer layout whose left panel holds the account,
 * notes, storage and settings entries. findView creates the shelf fragment, wires each drawer
 * entry to an activity or a sync call and restores stored preferences, and initData then fills the
 * welcome text and head image from the application's login data. A new head image comes back
 * through onActivityResult, is scaled and handed to sendPictureToServer, and the queued HTTP task
 * reports to onResult, which updates the view, the shared user record and the database. The unread
 * badge, the user bean and logout all rely on static state in BookShelfFragment.
 */
package com.elnelio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.bookcity.MyCollectonsActivity;
import com.elnelio.bookcity.MyOrderActivity;
import com.elnelio.bookcity.MyRechargeCenterActivity;
import com.elnelio.bookcity.MyTryReadActivity;
import com.elnelio.bookcity.SettingActivity;
import com.elnelio.db.DBAdapter;
import com.elnelio.download.DownloadManager;
import com.elnelio.downloadvideo.DownLoadVideoActivity;
import com.elnelio.downloadvideo.DownloadVideoManager;
import com.elnelio.login.NewLoginActivity;
import com.elnelio.login.SyncDataUtil;
import com.elnelio.persionalcenter.PersionCenterFragmentActivity;
import com.elnelio.persionalcenter.PersionCenterUtil;
import com.elnelio.persionalcenter.TakePicturePop;
import com.elnelio.reader.AboutActivity;
import com.elnelio.reader.StatementActivity;
import com.elnelio.switchbutton.SwitchButton;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.FileAcessUtil;
import com.elnelio.unity.PreferenceUtil;
import com.elnelio.unity.Utils;
import com.elnelio.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;
import com.wlx.common.imagecache.DiskLruCache;
import com.wlx.common.imagecache.ImageFetcher;
import com.wlx.common.imagecache.ImageWorker;
import com.wlx.common.util.DeviceUtil;
import com.wlx.common.util.ImageUtil;
import com.wlx.common.util.Logg;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the HTTP result listener for the head-image upload queued in sendPictureToServer, so
 * onResult and onError are reached from that task.
 */
@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements TaskEntity.OnResultListener {
	protected static final String TAG = "MainActivity";
	private DrawerLayout mDrawerLayout;
	/**
	 * The shelf fragment in main_content_frame; findView creates it, and onResume replaces it on a
	 * head-refresh request. Back handling, logout and the help entry all dereference it, so
	 * findView must run before any of them.
	 */
	private BookShelfFragment mContent;
	private ActionBarDrawerToggle drawerbar;
	private RelativeLayout mDrawerView,headerView;
	private CircleImageView headerImage;
	/**
	 * Created on first use in showProgressDialog and reused after that, so only one dialog ever
	 * exists.
	 */
	ProgressDialog progressDialog;
	private TextView welcomeTxt;
	private TextView messageCount;
	/**
	 * Scaled copy of the picked image, held until the server accepts the upload and then shown in
	 * onResult.
	 */
	private Bitmap changeHeaderImage;
	private TakePicturePop popupWindows;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the starting intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, this instance finishes
		// without inflating a layout; otherwise the drawer layout is set.
		if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){  
            finish();  
        }else{
        	setContentView(R.layout.activity_drawer_layout);
        }
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}


	/**
	 * Toggles the left drawer. Entry handlers call it to close the drawer after a tap, since the
	 * drawer is open at that moment; opening also refreshes the badge, e.g. a count of 3 shows
	 * "3", while 0 or less hides it.
	 */
	public void openLeftLayout(){
		if(mDrawerLayout.isDrawerOpen(mDrawerView)){
			mDrawerLayout.closeDrawer(mDrawerView);
		}else{
			mDrawerLayout.openDrawer(mDrawerView);
			if(BookShelfFragment.systemNoReadMessageCount>0){
				messageCount.setText(String.valueOf(BookShelfFragment.systemNoReadMessageCount));
				messageCount.setVisibility(View.VISIBLE);
			}else{
				messageCount.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Storage choices built in initDownLoadPath: index 0 is always the built-in entry, followed by
	 * the external card paths in the order FileAcessUtil returns them, so one card gives two
	 * entries.
	 */
	List<String> path;
	String[] pathArray;
	private void initDownLoadPath(){
		RelativeLayout rlStorage =(RelativeLayout)this.findViewById(R.id.rl_storage);
		final TextView tvStorage = (TextView)this.findViewById(R.id.tv_storage);
		path = FileAcessUtil.getExtSDCardPaths();
		// Inserting at 0 shifts every card path up by one, so the built-in entry always keeps the
		// first slot.
		path.add(0,"本机存储");
		pathArray = new String[path.size()];
		for(int i = 0; i < path.size(); i++){
			String item = path.get(i);
			pathArray[i] = item;
			Logg.d("sumirrowu", "TF卡："+item);
		}
		rlStorage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});
		// The label is read once, when findView runs: a stored 0 (or no value) shows the built-in
		// label and any other value shows the card label.
		if(PreferenceUtil.getInstance(this).getInt("download_select",0)==0){
			tvStorage.setText("本机存储");
		}else{
			tvStorage.setText("存储卡");
		}		
	}
	/**
	 * Always updates the message, but shows the dialog only if it is not already visible, so
	 * repeated calls never stack dialogs.
	 */
	@Override
	public void showProgressDialog(String title) {
		if(progressDialog==null){
			progressDialog=new ProgressDialog(this);
		}
		progressDialog.setMessage(title);
		if(!progressDialog.isShowing())
		progressDialog.show();
	}

	@Override
	public void dismissProgressDialog() {
		// Does nothing when no dialog has been created yet.
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
	}

	public void gotoCloud(int shelfMode) {
	}

	/**
	 * The BaseApplication flags are one-shot requests: each is cleared before it is acted on, so
	 * it runs once per setting.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		if(BaseApplication.getInstance().isToRefreshHead){
			BaseApplication.getInstance().isToRefreshHead = false;
			refreshHeaderImage();
			// A fresh fragment replaces the old one so the shelf reloads for the user shown in the
			// refreshed header.
			mContent=null;
			mContent =new BookShelfFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.main_content_frame, mContent).commit();
		}
		if(BookShelfFragment.systemNoReadMessageCount>0){
			messageCount.setText(String.valueOf(BookShelfFragment.systemNoReadMessageCount));
			messageCount.setVisibility(View.VISIBLE);
		}else{
			messageCount.setVisibility(View.GONE);
		}
		// Switches the current fragment to cloud mode and has it re-render; this relies on
		// mContent already being set.
		if(BaseApplication.getInstance().isGoShuJia){
			BaseApplication.getInstance().isGoShuJia = false;
			mContent.SHELF_MODE=BookShelfFragment.SHELF_CLOUD;
			mContent.notifyShelfMode();
		}
	}

	/**
	 * Does nothing when there is no login data, which leaves the previous name and image in place.
	 */
	private void refreshHeaderImage(){
		if(BaseApplication.getInstance().getLoginUserData()!=null){
			welcomeTxt.setText(getString(R.string.wlecome)+BaseApplication.getInstance().getLoginUserData().name);
			loadHeadImage(BaseApplication.getInstance().getLoginUserData().logoFile);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0: picked from gallery, 1: taken with camera
		if(requestCode==0&&resultCode==RESULT_OK&&data!=null){
			// Reads the file path from the "_data" column of the picked URI and builds a thumbnail
			// bounded by 200 by 200. Any failure, such as an empty cursor, a missing column or a
			// null bitmap, is caught and printed, and the upload is then skipped.
			Cursor c= getContentResolver().query(data.getData(), null, null, null, null);
			try{
				c.moveToNext();
				Bitmap bm=TakePicturePop.getImageThumbnail(c.getString(c.getColumnIndex("_data")),200,200);
				Logg.d("image_width_height", "width: "+bm.getWidth()+" , height: "+bm.getHeight());
				// The scaled copy is only for display; the server receives the unscaled thumbnail
				// bm.
				changeHeaderImage=ImageUtil.imageZoom(bm, headerImage.getWidth(), headerImage.getHeight());
				sendPictureToServer(bm);
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				// The cursor is closed in finally so it is released whether or not the thumbnail
				// step throws.
				if(c!=null){
					c.close();
				}
			}
			// Returns here so a gallery result is never also handled by the camera branch below.
			return;
		}
		if(requestCode==1&&resultCode==RESULT_OK){
			// Ignores data and reads the image from TakePicturePop.getCameraPath instead.
			Bitmap bm=TakePicturePop.getImageThumbnail(TakePicturePop.getCameraPath(this),200,200);
			try{
				Logg.d("image_width_height", "width: "+bm.getWidth()+" , height: "+bm.getHeight());
				changeHeaderImage=ImageUtil.imageZoom(bm, headerImage.getWidth(), headerImage.getHeight());
				sendPictureToServer(bm);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 上传头像图片
	 * @param bm
	 */
	private void sendPictureToServer(Bitmap bm){
		// The dialog stays up until onResult or onError runs, or until queuing fails below.
		showProgressDialog(getResources().getString(R.string.loading));
		StringBuffer url= new StringBuffer("http://textbooks.example/books/textbooks_mobile.zaction?command=");
		url=url.append("editMemberLogo");
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// The payload is built only when BasicConfig.IS_FINAL_HOST is set; otherwise, or if any
		// step here throws, the request is still queued with an empty parameter list.
		if(BasicConfig.IS_FINAL_HOST){
			 JSONObject changeImageObj = new JSONObject();
			try {
				changeImageObj.put("UserName", BookShelfFragment.userBean.name);
				changeImageObj.put("CodeOfLogo", TakePicturePop.bitmapToBase64(bm));
				changeImageObj.put("FileType", "png");
				changeImageObj.put("deviceinfo", Utils.getDeviceInfo());
				// The whole JSON object, holding the user name, the base64 image, the type and the
				// device info, is encrypted and sent as a single "json" field.
				NameValuePair para = new BasicNameValuePair("json", AESCrypt.getInstance("AES_KEY_16_BYTES").encrypt(changeImageObj.toString()));
				param.add(para);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// The task is placed at the head of the queue with TASK_ID1 so that onResult can
			// recognise it. If queuing throws, no callback will come, so the dialog is dismissed
			// here.
			HttpUtil.AddTaskToQueueHead(url.toString(), param,BasicConfig.TASK_ID1, null, this);
		} catch (Exception e) {
			dismissProgressDialog();
			e.printStackTrace();
		}
	}
	/**
	 * Expects a TaskEntity whose outObject is a JSON string. A result of 0 toasts the server's
	 * message, which may be null; any other value counts as success and shows changeHeaderImage.
	 * If LogoPath is present, the user bean is also updated, saved and reloaded. Malformed JSON is
	 * only printed.
	 */
	@Override
	public void onResult(Object result) {
		dismissProgressDialog();
		if (result != null) {
			TaskEntity entity = (TaskEntity) result;
			if (entity.taskId == BasicConfig.TASK_ID1) {
				if (entity.outObject != null) {
					try {
						String json = (String) entity.outObject;
						JSONObject jo = new JSONObject(json);
						int intResult = jo.getInt("result");
						String message = null;
						if (jo.has("message")) {
							message = jo.getString("message");
						}
						if (intResult == 0){
							Utils.showToastInMainThread(this, message);
						} else {
							Utils.showToastInMainThread(this,getString(R.string.change_head_success));
							headerImage.setImageBitmap(changeHeaderImage);
							if (jo.has("LogoPath")) {
								Logg.d("LogoPath", "http://textbooks.example/"+jo.getString("LogoPath"));
								// LogoPath is relative and is appended to the host root, so
								// "img/a.png" becomes the host root followed by "img/a.png". The
								// bean is stored before the image reload.
								BookShelfFragment.userBean.logoFile = "http://textbooks.example/"+jo.getString("LogoPath");
								DBAdapter.getInstance(this).saveUserBeanData(BookShelfFragment.userBean);
								loadHeadImage(BookShelfFragment.userBean.logoFile);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Only closes the dialog; the user sees no error message.
	 */
	@Override
	public void onError(Object result) {
		dismissProgressDialog();
	}

	/**
	 * Loads the image without using the memory cache. Once the view has been laid out, the bitmap
	 * is scaled to the view's size; before layout (width or height 0) it is returned unchanged.
	 * Both refresh hooks return null.
	 */
	private void loadHeadImage(String imagePath){
		ImageFetcher.getInstance(this).loadImageNoMemCache(imagePath, headerImage, new ImageWorker.SimpleProcessCallback(){

			@Override
			public Bitmap resizerBitmap(Bitmap bitmap) {
				if(headerImage.getWidth()>0&&headerImage.getHeight()>0){
					return ImageUtil.imageZoom(bitmap, headerImage.getWidth(), headerImage.getHeight());
				}else{
					return bitmap;
				}
			}

			@Override
			public DiskLruCache.Snapshot refreshCacheBitmat(DiskLruCache.Snapshot snapshot) {
				return null;
			}
			
			@Override
			public Bitmap refreshBitmap(Bitmap bitmap) {
				return null;
			}
		});
	}

	@Override
	protected void findView() {
		mDrawerLayout=(DrawerLayout) findViewById(R.id.main_drawer_layout);
		mDrawerView=(RelativeLayout) findViewById(R.id.main_left_drawer_layout);
		welcomeTxt=(TextView) findViewById(R.id.welcome_txt);

		// Created before the listeners below, because those listeners and onBackPressed use
		// mContent.
		mContent=new BookShelfFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content_frame, mContent).commit();

		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);//打开手势


		// On tablets the drawer takes half of the screen width.
		if(Utils.isPad()){
			mDrawerView.getLayoutParams().width = DeviceUtil.SCREEN_WIDTH/2;
		}

		if(DBAdapter.getInstance(BaseApplication.getInstance()).getUserInfoData()!=null){
			welcomeTxt.setText(getString(R.string.wlecome)+DBAdapter.getInstance(BaseApplication.getInstance()).getUserInfoData().name);
		}
		headerView=(RelativeLayout) findViewById(R.id.rl_header);
		headerImage = (CircleImageView) findViewById(R.id.persion_head);
		View systemNotice=findViewById(R.id.rl_system_tip);//系统通知
		messageCount=(TextView) findViewById(R.id.message_count);//消息数量


		View myOrder=findViewById(R.id.rl_my_order);

		View myTryRead = findViewById(R.id.rl_my_try_read);
		View myCollections=findViewById(R.id.rl_my_collection);
		View rechargeCenter=findViewById(R.id.rl_recharge_center);
		View rlSyncNote = findViewById(R.id.rl_sync_note);
		View rlExportNote = findViewById(R.id.rl_export_note);
		View rlUnbindDevice = findViewById(R.id.rl_unbind_device);
		View rlUnlogin = findViewById(R.id.rl_unlogin);
		View rlAbout = findViewById(R.id.rl_about);
		View rlShengming = findViewById(R.id.rl_shengming);
		SwitchButton ctWifiSetting = (SwitchButton) findViewById(R.id.ct_wifi_setting);

		RelativeLayout rlFirstView = (RelativeLayout) findViewById(R.id.rl_help_tip);

		View rlVideoManage = findViewById(R.id.rl_video_manage);

		// The switch starts unchecked and is toggled once if the stored flag is true. The listener
		// is attached only later, so this restore never writes the preference back.
		if(PreferenceUtil.getInstance(BaseApplication.getInstance()).getBoolean("is_wifi_download", false))
		{
			ctWifiSetting.toggle();
		}
		systemNotice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, PersionCenterFragmentActivity.class);
				intent.putExtra("flag", PersionCenterUtil.SYSTEM_MESSAGE);
				startActivity(intent);
			}
		});
		headerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, PersionCenterFragmentActivity.class);
				intent.putExtra("flag", PersionCenterUtil.USER_BASE_INFO);
				startActivity(intent);
			}
		});
		myOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, MyOrderActivity.class);
				startActivity(intent);
			}
		});
		myTryRead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, MyTryReadActivity.class);
				startActivity(intent);
			}
		});
		myCollections.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, MyCollectonsActivity.class);
				startActivity(intent);
			}
		});
		rechargeCenter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, MyRechargeCenterActivity.class);
				startActivity(intent);
			}
		});
		ctWifiSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
											boolean isChecked) {
				PreferenceUtil.getInstance(BaseApplication.getInstance()).putBoolean("is_wifi_download", isChecked);
			}
		});

		rlSyncNote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//关闭左侧菜单
				openLeftLayout();
				// Uploads the note list with the arguments true and null after closing the drawer.
				SyncDataUtil.getInstance(MainActivity.this).uploadNoteList(true,null);

			}
		});
		rlExportNote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, PersionCenterFragmentActivity.class);
				intent.putExtra("flag", PersionCenterUtil.EXPORT_NOTE);
				startActivity(intent);
			}
		});
		rlUnbindDevice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//关闭左侧菜单
				openLeftLayout();
				SyncDataUtil.getInstance(MainActivity.this).unBindDevices();
			}
		});
		rlAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, AboutActivity.class);
				startActivity(intent);
				//关闭左侧菜单
				openLeftLayout();
			}
		});

		rlShengming.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, StatementActivity.class);
				startActivity(intent);
				//关闭左侧菜单
				openLeftLayout();
			}
		});

	   //退出
       rlUnlogin.setOnClickListener(new View.OnClickListener() {

		// Logout pauses book and video downloads and removes the zip threads first. It then clears
		// the user from the application, the static bean and the database, so that refrshShelf
		// sees no user, and only then opens the login screen.
		@Override
		public void onClick(View v) {
			DownloadManager.getInstance().allWifiPause();
			DownloadManager.getInstance().removeAllZipThread();
			DownloadVideoManager.getInstance().pauseDownload();
			BaseApplication.getInstance().setUserBeanToNull();
			BookShelfFragment.userBean=null;
			DBAdapter.getInstance(MainActivity.this).deleteUserInfoData();
			mContent.refrshShelf();
			openLeftLayout();
			Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.success_exit), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(MainActivity.this, NewLoginActivity.class);
			startActivity(intent);
		}
       });

		rlVideoManage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MainActivity.this, DownLoadVideoActivity.class);
				startActivity(intent);
			}
		});

		// Closes the drawer and then asks the shelf fragment to show its first-run help view.
		rlFirstView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openLeftLayout();
				mContent.openFirstView();
			}
		});


		// Runs last, after all the other drawer rows have been found and wired.
		initDownLoadPath();

	}
	@Override
	protected void setListener() {
	}
	
	/**
	 * Fills the same header fields as refreshHeaderImage, and does nothing when no one is logged
	 * in.
	 */
	@Override
	protected void initData() {
		if(BaseApplication.getInstance().getLoginUserData()!=null){
			welcomeTxt.setText(getString(R.string.wlecome)+BaseApplication.getInstance().getLoginUserData().name);
			loadHeadImage(BaseApplication.getInstance().getLoginUserData().logoFile);
		}

	}
	/**
	 * When the fragment's OnBackPressed returns true, the default back behaviour runs; when it
	 * returns false, back toggles the drawer instead.
	 */
	@Override
	public void onBackPressed() {
		if(mContent.OnBackPressed()){
			super.onBackPressed();
		}else{
			openLeftLayout();
		}
	}
}
