/*
 * Runs the personal-center screen: a left column of entries and a right side that shows either the
 * tile grid in llRight or one page fragment in ffRight. Tile and entry clicks go through
 * gotoClickFragment, which swaps the fragment in ffRight and hides the tiles, while the home entry
 * and backToHomePage bring the tiles back. For the avatar, TakePicturePop starts the pick,
 * onActivityResult turns the chosen or shot picture into a 200x200 thumbnail, and
 * sendPictureToServer queues an encrypted upload with this activity as listener. onResult then
 * stores the returned logo address on the shared user record and reloads the avatar. Screen state
 * is read from static fields of BookShelfFragment (the user record and the unread count), and
 * findView must run before setListener and initData, which use the views it finds.
 */
package com.elnelio.persionalcenter;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.BaseActivity;
import com.elnelio.BasicConfig;
import com.elnelio.BookShelfFragment;
import com.elnelio.R;
import com.elnelio.db.DBAdapter;
import com.elnelio.downloadvideo.DownLoadVideoActivity;
import com.elnelio.unity.AESCrypt;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心activity（pad用）
 */
public class PersionCenterActivity extends BaseActivity implements BackToHomePageInteface,TaskEntity.OnResultListener{

	private LinearLayout llVideoManager; // 视频管理
	private LinearLayout llChangePassword; // 修改密码
	private LinearLayout llSystemMessage; // 系统消息
	private LinearLayout llFeedBack; // 意见反馈
	private LinearLayout llDeviceManager; // 设备管理
	private LinearLayout llUserBaseInfo; // 用户基本信息
	private LinearLayout llRight;//主要分成左右两个部分
	/**
	 * Holds the page fragment chosen by gotoClickFragment; setRightVisibility is always called
	 * with opposite values, so either this frame or llRight's tiles are visible, not both.
	 */
	private FrameLayout ffRight;
	private RelativeLayout rlShengming; // 使用声明
	private RelativeLayout rlAbout; // 关于精粤
	private RelativeLayout rlHomePage; // 首页
	private RelativeLayout rlExportNote;//导出笔记
	private TextView tvVersionInfo; // 版本信息
	private TextView  welcomeTxt;//个人中心最右上角的欢迎词
	private CircleImageView persionHead;
	private LinearLayout llBack;//返回个人到中心
	private TextView messageCount;//未读消息数

	/**
	 * Kept so the avatar click can tell whether a popup is already open.
	 */
	private TakePicturePop popupWindows;



	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persional_center_pad);
	}

	@Override
	protected void findView() {
		llVideoManager = (LinearLayout) findViewById(R.id.ll_video_manager);
		llChangePassword = (LinearLayout) findViewById(R.id.ll_change_password);
		llSystemMessage = (LinearLayout) findViewById(R.id.ll_system_message);
		llFeedBack = (LinearLayout) findViewById(R.id.ll_feedback);
		llDeviceManager = (LinearLayout) findViewById(R.id.ll_device_manager);
		llUserBaseInfo = (LinearLayout) findViewById(R.id.ll_user_info);
		llRight = (LinearLayout) findViewById(R.id.ll_right);
		ffRight = (FrameLayout) findViewById(R.id.ff_right);
		tvVersionInfo = (TextView) findViewById(R.id.tv_version_info);
		// These six calls must come after llRight is found, because setLayoutHeight reads
		// llRight's margins to size each tile.
		setLayoutHeight(llVideoManager);
		setLayoutHeight(llChangePassword);
		setLayoutHeight(llSystemMessage);
		setLayoutHeight(llFeedBack);
		setLayoutHeight(llDeviceManager);
		setLayoutHeight(llUserBaseInfo);
		welcomeTxt=(TextView) findViewById(R.id.welcome_txt);
		rlHomePage = (RelativeLayout) findViewById(R.id.rl_home_page);
		rlShengming=(RelativeLayout) findViewById(R.id.rl_shengming);
		rlExportNote=(RelativeLayout) findViewById(R.id.rl_export_note);
		rlAbout=(RelativeLayout) findViewById(R.id.rl_about);
		persionHead=(CircleImageView) findViewById(R.id.persion_head);
		llBack=(LinearLayout) findViewById(R.id.ll_back);
		messageCount = (TextView) findViewById(R.id.message_count);
	}

	@Override
	protected void setListener() {
		// Only visibility changes here, so the last page fragment stays in ffRight, just hidden.
		rlHomePage.setOnClickListener(new View.OnClickListener() { // 首页
					@Override
					public void onClick(View v) {
						setRightVisibility(View.VISIBLE, View.GONE);

					}
				});

		// Video management opens as its own activity rather than as a page in ffRight, so the
		// tiles stay as they are.
		llVideoManager.setOnClickListener(new View.OnClickListener() { // 视频管理
					@Override
					public void onClick(View v) {
						//跳转到videoManger页面
						Intent intent=new Intent(PersionCenterActivity.this,DownLoadVideoActivity.class);
						startActivity(intent);
					}
				});
		
		rlAbout.setOnClickListener(new View.OnClickListener() { // 关于精粤
					@Override
					public void onClick(View v) {
						gotoClickFragment(PersionCenterUtil.ABOUT_US);
						
					}
				});
		rlShengming.setOnClickListener(new View.OnClickListener() { // 使用声明
					@Override
					public void onClick(View v) {
						gotoClickFragment(PersionCenterUtil.STATEMENT);
						
					}
				});
		rlExportNote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoClickFragment(PersionCenterUtil.EXPORT_NOTE);				
			}
		});
		PersionCenterUtil.syncNote(this);//同步笔记
		PersionCenterUtil.openFirstView(this);//是否需要弹出引导
		PersionCenterUtil.unLogin(this);//未登录
		PersionCenterUtil.ctWifiSetting(this);//网络流量提示设置
	///////////////////////个人中的右半部分的点击事件响应///////////////////////////
		llChangePassword.setOnClickListener(new View.OnClickListener() { // 修改密码
					@Override
					public void onClick(View v) {
						gotoClickFragment(PersionCenterUtil.CHANGE_PASSWORD);
					

					}
				});
		llDeviceManager.setOnClickListener(new View.OnClickListener() { // 设备管理
					@Override
					public void onClick(View v) {
						gotoClickFragment(PersionCenterUtil.DEVICE_MANAGER);
						

					}
				});
		llSystemMessage.setOnClickListener(new View.OnClickListener() { // 系统消息
					@Override
					public void onClick(View v) {
						gotoClickFragment(PersionCenterUtil.SYSTEM_MESSAGE);

					}
				});
		llFeedBack.setOnClickListener(new View.OnClickListener() { // 意见反馈
					@Override
					public void onClick(View v) {
						gotoClickFragment(PersionCenterUtil.FEED_BACK);
					}
				});
		llUserBaseInfo.setOnClickListener(new View.OnClickListener() { // 用户基本信息
					@Override
					public void onClick(View v) {
						gotoClickFragment(PersionCenterUtil.USER_BASE_INFO);
					}
				});
		llBack.setOnClickListener(new View.OnClickListener() {//返回到书架层
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		persionHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A popup is built only when none exists or the last one is closed, so repeated
				// taps do not stack popups.
				if(popupWindows==null||!popupWindows.isShowing())
				{
				 popupWindows=	new TakePicturePop(PersionCenterActivity.this,persionHead);

				}

			}
		});
		PersionCenterUtil.initDownLoadPath(this);//下载文件路径的设置

	}

	@Override
	protected void initData() {
		// With no user record the welcome text and avatar keep what the layout gives them.
		if (BookShelfFragment.userBean != null) {
			welcomeTxt.setText(getString(R.string.wlecome)+BookShelfFragment.userBean.name);
			loadHeadImage(BookShelfFragment.userBean.logoFile);
		}

		// The badge shows only for a positive count, and zero or less hides it; for example, a
		// count of 3 shows "3".
		if(BookShelfFragment.systemNoReadMessageCount>0) {
			messageCount.setText(String.valueOf(BookShelfFragment.systemNoReadMessageCount));
			messageCount.setVisibility(View.VISIBLE);
		} else {
			messageCount.setVisibility(View.GONE);
		}
		tvVersionInfo.setText(Utils.getVersionInfo(this)); // 设置版本信息
	}


	/**
	 * Sets a tile's height to half the width left for the right side: three fifths of the screen
	 * width minus llRight's side margins run through px2dip. For example, with SCREEN_WIDTH 1280
	 * and margins that each convert to 20, parentWidth is 768 - 20 - 20 = 728 and the tile height
	 * is 364. The cast needs llRight's parent to be a RelativeLayout, or it throws
	 * ClassCastException.
	 */
	private void setLayoutHeight(View view) { // 设置高度
		RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) llRight
				.getLayoutParams();
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) view
				.getLayoutParams();
		// Multiplying before dividing keeps the integer result: 1280 * 3 / 5 = 768, while 3 / 5
		// alone would be 0.
		int parentWidth = DeviceUtil.SCREEN_WIDTH * 3 / 5
				- DeviceUtil.px2dip(parentParams.rightMargin)
				- DeviceUtil.px2dip(parentParams.leftMargin);
		Logg.d("parentWidth", " " + parentWidth);
		if (params != null) {
			params.height = parentWidth / 2; // 高度为右侧宽度的一半
		}
		view.setLayoutParams(params);
	}
	
	@Override
	public void backToHomePage() {
		// The last page fragment stays in ffRight, only hidden, and the badge is recomputed from
		// the shared count, which may have changed while a page was open.
		setRightVisibility(View.VISIBLE, View.GONE);
		if(BookShelfFragment.systemNoReadMessageCount>0) {
			messageCount.setText(String.valueOf(BookShelfFragment.systemNoReadMessageCount));
			messageCount.setVisibility(View.VISIBLE);
		} else {
			messageCount.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置右边的Layout的可见性
	 */
	private void setRightVisibility(int tilesVisibility, int pageVisibility) {
		llRight.setVisibility(tilesVisibility);
		ffRight.setVisibility(pageVisibility);
	}
	
	/**
	 * Each call builds a new fragment and replaces whatever ffRight holds, without adding to the
	 * back stack.
	 */
	private void gotoClickFragment(int id) {
		
		
		switch (id) {
		case PersionCenterUtil.STATEMENT:
			StatementFragment stateFragment=new StatementFragment();	
			getSupportFragmentManager().beginTransaction()
            .replace(R.id.ff_right, stateFragment)
            .commit();
			break;
		case PersionCenterUtil.ABOUT_US:
			AboutUsFragment aboutUsFragment=new AboutUsFragment();
			getSupportFragmentManager().beginTransaction()
            .replace(R.id.ff_right, aboutUsFragment)
            .commit();
			
			break;
		case PersionCenterUtil.USER_BASE_INFO:
			UserBaseInfoFragment baseInfoFragment=new UserBaseInfoFragment();
			getSupportFragmentManager().beginTransaction()
            .replace(R.id.ff_right, baseInfoFragment)
            .commit();
		
			break;
		case PersionCenterUtil.FEED_BACK:
			FeedBackFragment backFragment=new FeedBackFragment();
			getSupportFragmentManager().beginTransaction()
            .replace(R.id.ff_right, backFragment)
            .commit();
			
			break;
		case PersionCenterUtil.SYSTEM_MESSAGE:
			SystemMessageFragment systemNoticeFragment=new SystemMessageFragment();
			getSupportFragmentManager().beginTransaction()
            .replace(R.id.ff_right, systemNoticeFragment)
            .commit();
			
			break;
		case PersionCenterUtil.CHANGE_PASSWORD:
			ChangePasswordFragment changePasswordFragment=new ChangePasswordFragment();
			getSupportFragmentManager().beginTransaction()
            .replace(R.id.ff_right, changePasswordFragment)
            .commit();
			
			break;
		case PersionCenterUtil.DEVICE_MANAGER:
			DeviceManagerFragment deviceManagerFragment=new DeviceManagerFragment();
			getSupportFragmentManager().beginTransaction()
            .replace(R.id.ff_right, deviceManagerFragment)
            .commit();
			
			break;
			case PersionCenterUtil.EXPORT_NOTE:
				ExportNoteFragment exportFragment=new ExportNoteFragment();
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.ff_right, exportFragment)
						.commit();

				break;
		}
		// Runs for every id, including one that no case matches, in which case ffRight is shown
		// with whatever it last held.
		setRightVisibility(View.GONE, View.VISIBLE);

	}



	@Override
	public void backToShelf() {
		finish();
	}
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 is a gallery pick, resolved to a file path through the DATA column. Request 1
		// is the camera shot read from TakePicturePop's fixed camera path. Both are cut to a
		// 200x200 thumbnail before upload.
		if (requestCode == 0
				&& resultCode== RESULT_OK && null != data) {
			Cursor c = this.getContentResolver().query(
					data.getData(), null, null, null, null);
			if (c == null) {// 相册没给出这张图片
				return;
			}
			try {
				// getColumnIndex returns -1 when the provider has no DATA column and moveToNext is
				// false on an empty cursor, so either case skips the upload; the finally block
				// closes the cursor on every path.
				if (c.moveToNext() && c.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {// 有这一行，也有文件路径
					Bitmap bm=TakePicturePop.getImageThumbnail(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)), 200, 200);
					if (bm != null) {// 解不出的图片不上传
						Logg.d("image_width_height", "width: "+bm.getWidth()+" , height: "+bm.getHeight());
						sendPictureToServer(bm);
					}
				}
			} finally {
				c.close();
			}
		} else if (requestCode == 1
				&& resultCode == RESULT_OK) {
			// This branch ignores data and reads the shot from the path
			// TakePicturePop.getCameraPath gives for this context.
			Bitmap bm=TakePicturePop.getImageThumbnail(TakePicturePop.getCameraPath(this),200,200);
			Logg.d("image_width_height","width: "+bm.getWidth()+" , height: "+bm.getHeight());
			try {
				sendPictureToServer(bm);//发送到服务器
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 发送图片到服务器
	 */
	private  void sendPictureToServer(Bitmap bm)
	{
		// The dialog opened here is closed in onResult, in onError, or in the catch below when
		// queuing throws.
		showProgressDialog(getResources().getString(R.string.loading));
		StringBuilder url=new StringBuilder();
		url.append("http://api.example/books/textbooks_mobile.zaction?command=editMemberLogo");
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// The encrypted payload is built only when BasicConfig.IS_FINAL_HOST is true; otherwise,
		// and also when building it throws, the request is still queued with an empty parameter
		// list.
		if(BasicConfig.IS_FINAL_HOST){
			JSONObject changeImageObj = new JSONObject();
			try{
				changeImageObj.put("UserName", BookShelfFragment.userBean.name);
				changeImageObj.put("CodeOfLogo",TakePicturePop.bitmapToBase64(bm));//这里需要用转码，转码过程耗时
				changeImageObj.put("FileType", "png");
				changeImageObj.put("deviceinfo", Utils.getDeviceInfo());
				// The whole JSON object is encrypted and sent as the single form field "json".
				NameValuePair para = new BasicNameValuePair("json",
						AESCrypt.getInstance("AES_KEY_16_CHARS").encrypt(changeImageObj.toString()));
				param.add(para);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		try{
			// Passing this as listener routes the reply to onResult or onError; onResult picks it
			// out by BasicConfig.TASK_ID1.
			HttpUtil.AddTaskToQueueHead(url.toString(), param, BasicConfig.TASK_ID1, null, this);
		}catch (Exception e){
			// Closed here so a failed enqueue does not leave the dialog up.
			dismissProgressDialog();
			e.printStackTrace();
		}
	}

	@Override
	public void onResult(Object result) {
		// Dismissed first so the dialog closes even when result is null or belongs to another
		// task.
		dismissProgressDialog();
		if(result==null)
			return;
		TaskEntity entity = (TaskEntity)result;
		if(entity.taskId == BasicConfig.TASK_ID1) {
			if(entity.outObject != null) {
				try{
					String json = (String)entity.outObject;
					JSONObject jo = new JSONObject(json);
					// getInt throws JSONException when "result" is missing, which the catch below
					// only logs, with no toast.
					int intResult = jo.getInt("result");
					String message = null;
					if(jo.has("message"))
						message = jo.getString("message");
					// 0 means the server refused, and its message is shown (null when the reply
					// has none); any other value counts as success.
					if(intResult == 0) {
						Utils.showToastInMainThread(this, message);
					} else {
						Utils.showToastInMainThread(this, getString(R.string.change_head_success));
						// Without LogoPath the success toast still shows, but the avatar and the
						// stored record are left unchanged.
						if(jo.has("LogoPath")){
							Logg.d("LogoPath", "http://api.example/" +jo.getString("LogoPath") );
							// LogoPath comes back relative and is prefixed with the server base
							// address before it is stored on the shared user record, saved to the
							// database and loaded into the avatar.
							BookShelfFragment.userBean.logoFile = "http://api.example/" +jo.getString("LogoPath");
							DBAdapter.getInstance(this).saveUserBeanData(BookShelfFragment.userBean);
							loadHeadImage(BookShelfFragment.userBean.logoFile);
						}
					}


				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	public void onError(Object result) {
		dismissProgressDialog();
	}
	/**
	 * Loads the avatar through ImageFetcher without its memory cache; resizerBitmap fits the
	 * bitmap to the view's current size.
	 */
	private void loadHeadImage(String imagePath){
		ImageFetcher.getInstance(this).loadImageNoMemCache(imagePath, persionHead, new ImageWorker.SimpleProcessCallback() {
			@Override
			public Bitmap refreshBitmap(Bitmap bitmap) {
				return null;
			}

			@Override
			public DiskLruCache.Snapshot refreshCacheBitmat(DiskLruCache.Snapshot snapshot) {
				return null;
			}

			@Override
			public Bitmap resizerBitmap(Bitmap bitmap) {
				// Before layout the view's width and height are 0, so the bitmap is returned
				// unscaled.
				if(persionHead.getWidth()>0&&persionHead.getHeight()>0)
				{
					return ImageUtil.imageZoom(bitmap,persionHead.getWidth(),persionHead.getHeight());
				}
				return bitmap;

			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();

	}
}
