/*
 * Runs the phone-layout personal center screen. Each settings row opens another screen, mostly
 * PersionCenterFragmentActivity with a "flag" extra that picks the page. Tapping the avatar opens
 * TakePicturePop, and the gallery or camera result comes back through onActivityResult. There a
 * 200x200 thumbnail is built, a copy scaled to the avatar view is kept in changeHeaderImage, and
 * the thumbnail is queued for upload by sendPictureToServer. onResult then shows the kept copy and
 * stores the returned logo path. User data and the unread count come from static fields of
 * BookShelfFragment, and an ACITON_BACKTOSHELF broadcast closes the screen.
 */
package com.elnelio.persionalcenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.BaseActivity;
import com.elnelio.BasicConfig;
import com.elnelio.BookShelfFragment;
import com.elnelio.R;
import com.elnelio.db.DBAdapter;
import com.elnelio.downloadvideo.DownLoadVideoActivity;
import com.elnelio.reader.StatementActivity;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils;
import com.elnelio.widget.CircleImageView;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;
import com.wlx.common.imagecache.DiskLruCache;
import com.wlx.common.imagecache.ImageFetcher;
import com.wlx.common.imagecache.ImageWorker;
import com.wlx.common.util.ImageUtil;
import com.wlx.common.util.Logg;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onResult and onError are the callbacks for the HttpUtil task that sendPictureToServer queues
 * with this activity as its listener.
 */
public class PersionCenterPhoneActivity extends BaseActivity implements
		TaskEntity.OnResultListener {

	private LinearLayout llBack;
	private RelativeLayout rlVideoManage;
	private RelativeLayout rlShengming;
	private RelativeLayout rlAbout;
	private RelativeLayout rlChangeData;
	private RelativeLayout rlChangePassword;
	private RelativeLayout rlUnbindDevice;
	private RelativeLayout rlEmail;
	private RelativeLayout rlNotice;
	private TextView welcomeTxt;
	private CircleImageView persionHead;
	/**
	 * While this screen is alive, any broadcast with this action finishes it.
	 */
	public static final String ACITON_BACKTOSHELF = "cn.backtoshelf.action.broadcast";
	private TextView messageCount;
	private TakePicturePop popupWindows;
	private TextView tvVersionInfo;
	/**
	 * Scaled to the avatar view's size when a picture is chosen, but shown only after the server
	 * reports success in onResult.
	 */
	private Bitmap changeHeaderImage;
	private RelativeLayout rlExportNote;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persional_center_phone);
		// Registered here and unregistered in onDestroy, so the pair matches the activity's
		// lifetime.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACITON_BACKTOSHELF);
		registerReceiver(broadcastReceiver, filter);
	}

	// The receiver stays registered until onDestroy, which unregisters it
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter only admits this action, so the check passes for every broadcast this
			// receiver gets.
			if (intent.getAction().equals(ACITON_BACKTOSHELF)) {
				((Activity) context).finish();
			}
		}
	};

	@Override
	protected void findView() {
		// setListener uses these fields, so this lookup must run before it.
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		rlVideoManage = (RelativeLayout) findViewById(R.id.rl_video_manage);
		rlShengming = (RelativeLayout) findViewById(R.id.rl_shengming);
		rlAbout = (RelativeLayout) findViewById(R.id.rl_about);
		rlChangeData = (RelativeLayout) findViewById(R.id.rl_change_data);
		rlChangePassword = (RelativeLayout) findViewById(R.id.rl_change_password);
		rlUnbindDevice = (RelativeLayout) findViewById(R.id.rl_unbind_device);
		rlEmail = (RelativeLayout) findViewById(R.id.rl_email);
		rlNotice = (RelativeLayout) findViewById(R.id.rl_notice);
		welcomeTxt = (TextView) findViewById(R.id.welcome_txt);
		persionHead = (CircleImageView) findViewById(R.id.persion_head);
		messageCount = (TextView) findViewById(R.id.message_count);
		tvVersionInfo = (TextView) findViewById(R.id.tv_version_info);
		rlExportNote = (RelativeLayout) findViewById(R.id.rl_export_note);
	}

	@Override
	protected void setListener() {
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rlVideoManage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersionCenterPhoneActivity.this,
						DownLoadVideoActivity.class);
				startActivity(intent);
			}
		});

		rlShengming.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersionCenterPhoneActivity.this,
						StatementActivity.class);
				startActivity(intent);
			}
		});

		rlAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersionCenterPhoneActivity.this,
						PersionCenterFragmentActivity.class);
				// The "flag" extra tells PersionCenterFragmentActivity which page to show; the
				// rows below use the same pattern with other flags.
				intent.putExtra("flag", PersionCenterUtil.ABOUT_US);
				startActivity(intent);
			}
		});

		rlChangeData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersionCenterPhoneActivity.this,
						PersionCenterFragmentActivity.class);
				intent.putExtra("flag", PersionCenterUtil.USER_BASE_INFO);
				startActivity(intent);
			}
		});

		rlChangePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersionCenterPhoneActivity.this,
						PersionCenterFragmentActivity.class);
				intent.putExtra("flag", PersionCenterUtil.CHANGE_PASSWORD);
				startActivity(intent);
			}
		});

		rlUnbindDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersionCenterPhoneActivity.this,
						PersionCenterFragmentActivity.class);
				intent.putExtra("flag", PersionCenterUtil.DEVICE_MANAGER);
				startActivity(intent);
			}
		});

		rlEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersionCenterPhoneActivity.this,
						PersionCenterFragmentActivity.class);
				intent.putExtra("flag", PersionCenterUtil.FEED_BACK);
				startActivity(intent);
			}
		});

		rlNotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersionCenterPhoneActivity.this,
						PersionCenterFragmentActivity.class);
				intent.putExtra("flag", PersionCenterUtil.SYSTEM_MESSAGE);
				startActivity(intent);
			}
		});
		
		rlExportNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersionCenterPhoneActivity.this,
						PersionCenterFragmentActivity.class);
				intent.putExtra("flag", PersionCenterUtil.EXPORT_NOTE);
				startActivity(intent);
			}
		});
		
		PersionCenterUtil.openFirstView(this);
		PersionCenterUtil.syncNote(this);
		PersionCenterUtil.unLogin(this);
		PersionCenterUtil.initDownLoadPath(this);
		PersionCenterUtil.ctWifiSetting(this);

		persionHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built only when none exists or the last one is closed, so
				// repeated taps don't stack popups.
				if (popupWindows == null
						|| !popupWindows.isShowing()) {
					popupWindows = new TakePicturePop(PersionCenterPhoneActivity.this,persionHead);
				}
			}
		});
	}

	@Override
	protected void initData() {
		// With no user loaded, the welcome text, avatar and badge stay as the layout left them;
		// only the version text is set.
		if (BookShelfFragment.userBean != null) {
			welcomeTxt.setText(new StringBuilder(getString(R.string.wlecome))
					.append(BookShelfFragment.userBean.name));
			loadHeadImage(BookShelfFragment.userBean.logoFile);
			// The badge shows the count only when it is above zero, for example 3 shows "3", while
			// 0 hides the badge.
			if(BookShelfFragment.systemNoReadMessageCount>0){
				messageCount.setText(String.valueOf(BookShelfFragment.systemNoReadMessageCount));
				messageCount.setVisibility(View.VISIBLE);
			}else{
				messageCount.setVisibility(View.GONE);
			}
		}
		tvVersionInfo.setText(Utils.getVersionInfo(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is handled as a gallery pick and 1 as a camera shot; the gallery branch
		// needs data because the image Uri comes from it.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK
				&& data != null) {
			// 从相册选取
			Cursor c = getContentResolver().query(data.getData(), null, null,
					null, null);
			if (c == null) {// 相册没给出这张图片
				return;
			}
			try {
				// getColumnIndex returns -1 when the provider has no DATA column, and then nothing
				// is uploaded.
				if (c.moveToNext() && c.getColumnIndex(Media.DATA) >= 0) {// 有这一行，也有文件路径
					Bitmap bm = TakePicturePop.getImageThumbnail(c.getString(c
							.getColumnIndex(Media.DATA)), 200, 200);
					if (bm != null) {// 解不出的图片不上传
						Logg.d("image_width_height", "width: " + bm.getWidth()
								+ " , height: " + bm.getHeight());
						// The zoomed copy is only for display; the 200x200 thumbnail itself is
						// what gets uploaded.
						changeHeaderImage = ImageUtil.imageZoom(bm, persionHead.getWidth(),
								persionHead.getHeight());
						sendPictureToServer(bm);
					}
				}
			} finally {
				c.close();
			}
		} else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// 拍照
			Bitmap bm = TakePicturePop.getImageThumbnail(
					TakePicturePop.getCameraPath(this), 200, 200);
			Logg.d("image_width_height", "width: " + bm.getWidth() + " , height: " + bm.getHeight());
			// Failures while scaling or queueing the upload are caught and logged, so the activity
			// keeps running.
			try {
				changeHeaderImage = ImageUtil.imageZoom(bm, persionHead.getWidth(), persionHead.getHeight());
				sendPictureToServer(bm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows a progress dialog that onResult or onError later dismisses; if queueing throws, it is
	 * dismissed here instead.
	 */
	private void sendPictureToServer(Bitmap bm) {
		showProgressDialog(getResources().getString(R.string.loading));
		String url = "http://portal.example/books/textbooks_mobile.zaction?command=editMemberLogo";
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// When IS_FINAL_HOST is false, or building or encrypting the JSON throws, the parameter
		// list stays empty and the request goes out without a "json" field.
		if (BasicConfig.IS_FINAL_HOST) {
			JSONObject changeImageObj = new JSONObject();
			try {
				// Reads userBean without a null check, so an avatar change needs a loaded user.
				changeImageObj.put("UserName", BookShelfFragment.userBean.name);
				changeImageObj.put("CodeOfLogo", TakePicturePop.bitmapToBase64(bm));
				changeImageObj.put("FileType", "png");
				changeImageObj.put("deviceinfo", Utils.getDeviceInfo());
				// The whole JSON object is encrypted and sent as one form field named "json".
				NameValuePair para = new BasicNameValuePair("json", 
				AESCrypt.getInstance("YOUR_AES_KEY_HERE").encrypt(changeImageObj.toString()));
				param.add(para);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// TASK_ID1 tags the task so onResult can tell this response apart.
			HttpUtil.AddTaskToQueueHead(url,
					param, BasicConfig.TASK_ID1, null,
					PersionCenterPhoneActivity.this);
		} catch (Exception e) {
			dismissProgressDialog();
			e.printStackTrace();
		}
	}

	@Override
	public void onResult(Object result) {
		// Dismissed first, so the dialog closes on every outcome, including a null or unmatched
		// result.
		dismissProgressDialog();
		if (result != null) {
			TaskEntity entity = (TaskEntity) result;
			if (entity.taskId == BasicConfig.TASK_ID1 && entity.outObject != null) {
				try {
					String json = (String) (entity.outObject);
					JSONObject jo = new JSONObject(json);
					int intResult = jo.getInt("result");
					String message = null;
					if (jo.has("message")) {
						message = jo.getString("message");
					}
					// A result of 0 is a failure and shows the server's message, which stays null
					// if the reply has none; any other value counts as success.
					if (intResult == 0) {
						Utils.showToastInMainThread(this, message);
					} else {
						Utils.showToastInMainThread(this, getString(R.string.change_head_success));
						// The locally scaled image is shown at once; if the reply has LogoPath,
						// the full URL is built by prefixing the host, saved with the user record,
						// and the avatar is reloaded from it.
						persionHead.setImageBitmap(changeHeaderImage);
						if(jo.has("LogoPath")){
							Logg.d("LogoPath","http://portal.example/"+jo.getString("LogoPath"));
							BookShelfFragment.userBean.logoFile = "http://portal.example/"+jo.getString("LogoPath");
							DBAdapter.getInstance(PersionCenterPhoneActivity.this).saveUserBeanData(BookShelfFragment.userBean);
							loadHeadImage(BookShelfFragment.userBean.logoFile);
						}
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing "result" key ends up here; it is logged and no
					// toast is shown.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onError(Object result) {
		dismissProgressDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every return to this screen because the count can change while other
		// screens are open.
		if(BookShelfFragment.systemNoReadMessageCount>0){
			messageCount.setText(String.valueOf(BookShelfFragment.systemNoReadMessageCount));
			messageCount.setVisibility(View.VISIBLE);
		}else{
			messageCount.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, matching the registration in onCreate.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Loads the image at imagePath into the avatar view without using the memory cache.
	 */
	private void loadHeadImage(String imagePath) {
		ImageFetcher.getInstance(this).loadImageNoMemCache(imagePath,
				persionHead, new ImageWorker.SimpleProcessCallback() {

					@Override
					public DiskLruCache.Snapshot refreshCacheBitmat(
							DiskLruCache.Snapshot snapshot) {
						return null;
					}

					@Override
					public Bitmap resizerBitmap(Bitmap bitmap) {
						// Scales to the view only once it has been laid out with a positive width
						// and height; before that the bitmap is returned unchanged.
						return (persionHead.getWidth() > 0 && persionHead
								.getHeight() > 0) ? ImageUtil.imageZoom(bitmap,
								persionHead.getWidth(), persionHead.getHeight())
								: bitmap;
					}

					@Override
					public Bitmap refreshBitmap(Bitmap bitmap) {
						// The callbacks that return null leave the snapshot and the bitmap to
						// ImageWorker's own handling.
						return null;
					}
				});
	}
}
