/*
 * Static helpers that wire controls on a personal-center activity: a storage-location picker,
 * sign-out, note sync, a full-screen first-view overlay and a Wi-Fi-only download switch. Each
 * method looks up its views by id on the activity it is given and attaches click or check
 * listeners. The storage picker and the progress dialog share static state, so initDownLoadPath
 * must run before showProgressDialog is used for a screen. Two preferences carry the choices:
 * "download_select" holds the storage index (0 is device storage), and "is_wifi_download" holds
 * the switch, which defaults to true.
 */
package com.elnelio.persionalcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.BaseApplication;
import com.elnelio.BookShelfFragment;
import com.elnelio.R;
import com.elnelio.db.DBAdapter;
import com.elnelio.download.DownloadManager;
import com.elnelio.downloadvideo.DownloadVideoManager;
import com.elnelio.login.SyncDataUtil;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.switchbutton.SwitchButton;
import com.elnelio.unity.FileAcessUtil;
import com.elnelio.unity.PreferenceUtil;
import com.elnelio.widget.FirstView;
import com.umeng.analytics.MobclickAgent;
import com.wlx.common.util.ConnectionUtil;
import com.wlx.common.util.Logg;

import java.util.List;

public class PersionCenterUtil {
	/**
	 * Bound by initDownLoadPath and read later by the storage dialogs and their background task,
	 * so it always refers to the most recently initialised screen.
	 */
	static Activity activity;
	static ProgressDialog progressDialog;
	/**
	 * Holds the overlay only while it is shown; the dismiss listener sets it back to null.
	 */
	static FirstView firstView = null;
	public static final int STATEMENT=1;
	public static final int ABOUT_US=2;
	public static final int USER_BASE_INFO=3;
	public static final int FEED_BACK=4;
	public static final int SYSTEM_MESSAGE=5;
	public static final int CHANGE_PASSWORD=6;
	public static final int DEVICE_MANAGER=7;
	public static final int EXPORT_NOTE=8;
	
	public static void initDownLoadPath(Activity mContext) {
		activity = mContext;
		progressDialog = null;// 旧对话框属于上一个界面
		RelativeLayout rlStorage = (RelativeLayout) mContext
				.findViewById(R.id.rl_storage);
		final TextView tvStorage = (TextView) mContext
				.findViewById(R.id.tv_storage);
		// Index 0 is the device-storage label and later entries are the SD card paths in the order
		// returned, so an array index equals the stored "download_select" value: with one card,
		// the array is [device label, cardPath] and choosing the card stores 1.
		final List<String> path = FileAcessUtil.getExtSDCardPaths();
		path.add(0, "本机存储");
		 final String []pathArray=new String[path.size()];
	    for(int i=0;i<path.size();i++){
	    	String item = path.get(i);
	    	pathArray[i]=item;
	    	Logg.d("demouser", "TF卡：" + item);
		}
		rlStorage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.please_select);
				// Preselects the saved index, defaulting to device storage.
				builder.setSingleChoiceItems(pathArray,
						PreferenceUtil.getInstance(activity).getInt(
								"download_select", 0),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								final int select = which;
								int currentSelect = PreferenceUtil.getInstance(
										activity).getInt(
										"download_select", 0);
								// Picking the entry that is already active does nothing and leaves
								// the list open; only a different entry closes it and asks for
								// confirmation.
								if (currentSelect != which) {
									dialog.dismiss();
									AlertDialog.Builder builderCertain = new AlertDialog.Builder(
											activity);
									builderCertain
											.setTitle(R.string.certain_switch);
									builderCertain
											.setMessage(R.string.please_certain_switch_storage);
									builderCertain.setPositiveButton(
											R.string.certain,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													// onPreExecute shows the blocking dialog on the UI
													// thread, doInBackground does the file and database
													// work off it, and onPostExecute updates the label
													// and hides the dialog back on the UI thread.
													new AsyncTask<Void,Void,Void>(){

														@Override
														protected void onPreExecute() {
															// Any exception while showing the dialog is only
															// printed, and the switch still runs.
															try {
																showProgressDialog(
																		"正在设置，请稍后...",
																		activity);
																// Not cancelable, so the user cannot dismiss it
																// while downloads are stopped and book files and
																// rows are deleted.
																progressDialog
																		.setCancelable(false);
															} catch (Exception e) {
																e.printStackTrace();
															}
														}

														
														@Override
														protected Void doInBackground(Void... params) {
															// Downloads stop and their lists are cleared before
															// the book directory and book records are removed,
															// and the new index is stored only after that, just
															// before ReaderUtil.initRootPath runs.
															DownloadManager
															.getInstance()
															.stopAllDownload();
													DownloadManager
															.getInstance()
															.clearDownloadList();
													DownloadVideoManager
															.getInstance()
															.clearDownloaders();
													FileAcessUtil
															.removeDownloadBookDir();
													DBAdapter
															.getInstance(
																	BaseApplication
																			.getInstance())
															.deleteAllBooks();
													PreferenceUtil
															.getInstance(
																	activity)
															.putInt(
																	"download_select",
																	select);
													ReaderUtil
															.initRootPath();
													return null;
														}
														@Override
														protected void onPostExecute(
																Void result) {
															super.onPostExecute(result);
												// Shows the full chosen entry, such as the card
												// path, whereas the start-up label below only
												// distinguishes device storage from any card.
												tvStorage.setText(pathArray[select]);

												dismissProgressDialog();
														}
														
													}.execute();
											
												}
											});
									builderCertain.setNegativeButton(
											R.string.cancel,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
									builderCertain.create().show();

								}

							}
						});
				builder.create().show();

			}
		});
		// Any nonzero index, whichever card it names, shows the generic card label.
		if (PreferenceUtil.getInstance(mContext).getInt(
				"download_select", 0) == 0) {
			tvStorage.setText("本机存储");
		} else {
			tvStorage.setText("存储卡");
		}
	}

	/**
	 * One shared dialog, created with the first context passed in after initDownLoadPath bound the
	 * current activity. Later calls only change the message. The context must be an Activity, and
	 * nothing is shown while it is finishing.
	 */
	static void showProgressDialog(String message, Context mContext) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing()) {
			if (!((Activity) mContext).isFinishing()) {
				progressDialog.show();
			}
		}
	}

	static void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The parameter hides the static activity field, so the listener finishes the activity passed
	 * here. A click pauses book downloads and clears their list, pauses video downloads, drops the
	 * cached user and the stored user info, ends the analytics profile, then closes the screen.
	 */
	public static void unLogin(final Activity activity) {
		TextView tvUnlogin = (TextView) activity.findViewById(R.id.tv_unlogin);
		tvUnlogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DownloadManager.getInstance().allWifiPause();
				DownloadManager.getInstance().clearDownloadList();
				DownloadVideoManager.getInstance().pauseDownload();
				BookShelfFragment.userBean = null;
				DBAdapter.getInstance(activity).deleteUserInfoData();
				MobclickAgent.onProfileSignOff();
				activity.finish();
			}
		});
	}

	/**
	 * Each click starts a note-list upload through SyncDataUtil.
	 */
	public static void syncNote(final Activity activity) {
		RelativeLayout rlSyncNote = (RelativeLayout) activity
				.findViewById(R.id.rl_sync_note);
		rlSyncNote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SyncDataUtil.getInstance(activity).uploadNoteList(true, null);

			}
		});

	}

	/**
	 * Each click builds a new overlay inside the container; when the overlay reports dismissal,
	 * the container is emptied, the static reference is dropped and a garbage collection is
	 * requested.
	 */
	public static void openFirstView(final Activity activity) {
		RelativeLayout rlFirstview = (RelativeLayout) activity
				.findViewById(R.id.rl_firstview);
		final FrameLayout llFirstViewContainer = (FrameLayout) activity.findViewById(R.id.rl_first_view);
		rlFirstview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				firstView=new FirstView(activity);
				llFirstViewContainer.addView(firstView);
				firstView.setFistViewListener(new FirstView.FirstViewListener() {
					
					@Override
					public void onShowListener() {
						
					}
					
					@Override
					public void onDismissListener() {
						llFirstViewContainer.removeAllViews();
						firstView = null;
						System.gc();
					}
				});
			}
		});
	}

	public static void ctWifiSetting(final Activity activity) {
		SwitchButton ctWifiSetting = (SwitchButton) activity
				.findViewById(R.id.ct_wifi_setting);
		// The toggle runs before the listener is attached, so restoring the saved state does not
		// trigger pause or restart logic. A saved true, which is also the default, flips the
		// switch once.
		if (PreferenceUtil.getInstance(BaseApplication.getInstance()).getBoolean(
				"is_wifi_download", true)) {
			ctWifiSetting.toggle();
		}
		ctWifiSetting
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Logg.d("ctWifiSetting",isChecked+" :");
						PreferenceUtil
						.getInstance(BaseApplication.getInstance()).putBoolean(
								"is_wifi_download", isChecked);
						// Reads back the value just written, so this branch runs exactly when
						// isChecked is true.
						if (PreferenceUtil
								.getInstance(BaseApplication.getInstance())
								.getBoolean("is_wifi_download",
										true)) {
							// When Wi-Fi-only is turned on and ConnectionUtil.getNetworkType() is
							// not 0, book downloads are paused and any video being downloaded is
							// put back into the waiting state by its key.
							if (ConnectionUtil.getNetworkType() != 0){
								DownloadManager.getInstance().allWifiPause();
								if (DownloadVideoManager
										.getInstance().getDownloadingBean() != null) {
									DownloadVideoManager
											.getInstance()
											.setWaitingDownload(
													DownloadVideoManager
															.getInstance()
															.getDownloadingBean().getKeyString());
								}
								
							}

						}
						
						if (!PreferenceUtil
								.getInstance(BaseApplication.getInstance())
								.getBoolean("is_wifi_download",
										true)) {
							// Turning Wi-Fi-only off resumes paused book downloads and video
							// downloading, but only while a connection is present.
							if(ConnectionUtil.isConnected(activity)){
								DownloadManager.getInstance().restartAllWifiPause();
								DownloadVideoManager.getInstance().restartDownloading();
							}
							
						}
					}
				});

	}
}
