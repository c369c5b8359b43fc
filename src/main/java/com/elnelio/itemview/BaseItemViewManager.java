/*
 * Binds one book cell to a BookBean and keeps that cell in step with the book's download and unzip
 * life cycle. The cell has a cover, a cloud badge, a download bar, an unzip overlay, a delete icon
 * and a sample mark. applyData prefers the database copy of the book. A stored book goes through
 * setAppStatus, which switches on status 0 to 3, saves that status and wires the buttons. A book
 * with no stored row gets the cloud badge and a confirm dialog that starts its download. The
 * instance is registered per bookId as the DownLoadInter listener, and callbacks that touch
 * widgets are passed to mHandler. Download end, download failure and unzip completion each come
 * back as a message whose arg1 is the new status, while the static unzipping set is shared by
 * every instance.
 */
package com.elnelio.itemview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.BookBean;
import com.elnelio.R;
import com.elnelio.bookcity.BookManger;
import com.elnelio.db.DBAdapter;
import com.elnelio.downloadbook.DownLoadInter;
import com.elnelio.downloadbook.DownloadBooksManager;
import com.elnelio.downloadbook.LoadInfo;
import com.elnelio.reader.ReaderActivity;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.unity.ZipUtils;
import com.wlx.common.imagecache.ImageFetcher;
import com.wlx.common.imagecache.ImageWorker;
import com.wlx.common.util.ImageUtil;
import com.wlx.common.util.Logg;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 书籍条目管理类
 * （在同一个View下管理其他View），
 * 对itemview而言，可以清晰明了的获取自己的ItemViewManger，并操作其中的数据。
 */
public class BaseItemViewManager  implements DownLoadInter {

	/**
	 * Widget references are looked up once in the constructor, and every later method writes to
	 * the cell through them.
	 */
	private Holder holder;
	private Context mContext;
	/**
	 * The click listeners and download callbacks read this field when they run, not when they are
	 * set up, so they act on whatever book the cell holds at that moment.
	 */
	private BookBean mBookBean;
	/** bookIds whose unzip thread is running; a row shown again meanwhile starts none. */
	private static final Set<String> unzipping = Collections.synchronizedSet(new HashSet<String>());
	
	/**
	 * Every id is looked up inside contentView, so the layout passed in must contain them all. If
	 * one is missing, its holder field is null and the first call on that widget throws a
	 * NullPointerException.
	 */
	public BaseItemViewManager(Context context, View contentView) {
		mContext = context;
		holder = new Holder();
		holder.unzipLayout = (RelativeLayout) contentView
				.findViewById(R.id.unzip_layout1);
		holder.downLayout = (RelativeLayout) contentView
				.findViewById(R.id.down_layout1);
		holder.switchBt = (TextView) contentView.findViewById(R.id.swich_bt1);
		holder.bookImg = (ImageView) contentView.findViewById(R.id.book_img1);
		holder.progressBar = (ProgressBar) contentView
				.findViewById(R.id.progress_id1);
		holder.delete_img = (ImageView) contentView
				.findViewById(R.id.delete_img1);
		holder.rlCloud = (RelativeLayout) contentView
				.findViewById(R.id.rl_cloud);
		holder.tvProgress = (TextView) contentView
				.findViewById(R.id.tv_progress);
		holder.tvSpeed = (TextView) contentView.findViewById(R.id.tv_speed);
		holder.imYangzhang = (ImageView) contentView
				.findViewById(R.id.im_yangzhang);
	}

	/**
	 * Set through setFlag before applyData and read only there, to show or hide the delete icon.
	 */
	private boolean isEditStates = false;

	/**
	 * 是否为本地书籍（含下载）
	 */
	private boolean isLocal = true;

	/**
	 * applyData recomputes isLocal from the database for any non-null bean, so it replaces the
	 * value passed here on that call.
	 */
	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	/**
	 * 根据数据更新view界面
	 * 
	 * @param entity
	 */
	public void applyData(Object entity) {
		// entity must be a BookBean or null; any other type throws ClassCastException here.
		BookBean bookBean = (BookBean) entity;

		mBookBean = bookBean;

		if (mBookBean != null) {

			// A stored row replaces the passed bean, so its downstatus, sizes and fileType drive
			// the cell. For example, a catalog bean with no row leaves isLocal false and the cell
			// shows the cloud badge.
			BookBean tmpBook = DBAdapter.getInstance(mContext)
					.getBookBeanData(mBookBean.bookId);
			isLocal = tmpBook != null; // 本地化
			if (isLocal) {
				mBookBean = tmpBook;
			}

			// 保持与广播同步
			DownloadBooksManager.getInstance().registerReceivedNotifyListener(
					mBookBean.bookId, this);

			// The delete icon's visibility is reset on every bind because the widget keeps the
			// state an earlier bind left.
			if (isEditStates) {
				holder.delete_img.setVisibility(View.VISIBLE);
			} else {
				holder.delete_img.setVisibility(View.GONE);
			}

			// The book id is read at click time, so the icon deletes the book the cell shows when
			// it is tapped.
			holder.delete_img.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					BookManger.getInstance().deleteBook(mContext,
							mBookBean.bookId);
				}
			});

			ImageFetcher.getInstance(mContext).loadImage(mBookBean.cover,
					holder.bookImg,
					new ImageWorker.SimpleProcessCallback() {
						// Before layout the ImageView reports width or height 0, and the bitmap is
						// then returned unscaled. After layout it is zoomed to the view's size.
						public Bitmap resizerBitmap(Bitmap bitmap) {

							return (holder.bookImg.getWidth() > 0 && holder.bookImg
									.getHeight() > 0) ? ImageUtil.imageZoom(
									bitmap, holder.bookImg.getWidth(),
									holder.bookImg.getHeight()) : bitmap;
						}
					});

			if (isLocal) {

				holder.rlCloud.setVisibility(View.GONE);
				setAppStatus(mBookBean.downstatus);
			} else {
				// The download and unzip layouts are hidden explicitly because the widgets may
				// still show them from an earlier bind of a local book.
				holder.rlCloud.setVisibility(View.VISIBLE);
				holder.downLayout.setVisibility(View.GONE);
				holder.unzipLayout.setVisibility(View.GONE);
				holder.rlCloud.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage(R.string.certain_to_download);

						builder.setPositiveButton(R.string.certain,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										// When wifiCheck returns false, nothing is saved and no
										// download starts.
										if (DownloadBooksManager.getInstance()
												.wifiCheck()) {
											dialog.dismiss();
											// Status 1 is saved before the re-run of applyData
											// below, so that call finds a stored row, takes the
											// local branch and shows state 1.
											mBookBean.downstatus = 1;
											DBAdapter
													.getInstance(mContext)
													.saveBookBeanData(mBookBean);
											// 下载
											LoadInfo info = new LoadInfo();
											info.setBookId(mBookBean.bookId);
											info.eisbn = mBookBean.eisbn;
											DownloadBooksManager.getInstance()
													.startDownload(info);

											// Rebinding reloads the stored bean, registers the
											// listener again and swaps the cloud badge for the
											// progress bar.
											applyData(mBookBean);
											Toast.makeText(
													mContext,
													mContext.getString(R.string.download_promption),
													Toast.LENGTH_LONG).show();

										}
									}
								});

						builder.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

						builder.create().show();
					}
				});
			}
		}

	}

	/**
	 * 根据状态设置界面
	 * 0：未下载（暂停），1：下载中，2：已下载待解压，3：已解压
	 * 
	 * @param appStatus
	 */
	private void setAppStatus(final int appStatus) {

		Logg.d("sumirrowu", "itemBean name = " + mBookBean.bookName
				+ " appStatus= " + appStatus);
		// A status outside 0 to 3 matches no case, so the widgets keep their previous state.
		switch (appStatus) {

		case 0:
			holder.bookImg.setClickable(false);
			holder.unzipLayout.setVisibility(View.GONE);
			holder.downLayout.setVisibility(View.VISIBLE);
			// ProgressBar takes int values, so byte sizes are cast. An unknown total of 0 falls
			// back to a max of 100, so a completeSize of 0 shows an empty bar.
			holder.progressBar
					.setMax((int) (mBookBean.totalSize == 0 ? 100
							: mBookBean.totalSize));
			holder.progressBar.setProgress((int) mBookBean.completeSize);
			holder.switchBt.setText(R.string.click_start);
			// The status is saved on every entry to this state, including the first bind of a
			// stored book.
			DBAdapter.getInstance(mContext).updataBookStatusData(
					mBookBean.bookId, 0);

			// Tapping start moves to state 1 first, then passes the known totalSize and the eisbn
			// to startDownload.
			holder.switchBt.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {

					if (DownloadBooksManager.getInstance().wifiCheck()) {
						mBookBean.downstatus = 1;
						setAppStatus(1);

						// 下载
						LoadInfo info = new LoadInfo();
						info.setFileSize(mBookBean.totalSize);
						info.setBookId(mBookBean.bookId);
						info.eisbn = mBookBean.eisbn;
						DownloadBooksManager.getInstance().startDownload(info);
					}
				}
			});
			// pauseDownload runs each time state 0 is shown. This includes the pause button of
			// state 1 and onFail, which both arrive here.
			DownloadBooksManager.getInstance()
					.pauseDownload(mBookBean.bookId);
			break;

		case 1:

			holder.bookImg.setClickable(false);
			holder.unzipLayout.setVisibility(View.GONE);
			holder.downLayout.setVisibility(View.VISIBLE);
			holder.progressBar
					.setMax((int) (mBookBean.totalSize == 0 ? 100
							: mBookBean.totalSize));
			holder.progressBar.setProgress((int) mBookBean.completeSize);
			holder.switchBt.setText(R.string.click_pause);
			// Integer division truncates to whole megabytes; for example, 5767168 / 1024 / 1024
			// gives 5, so the text starts "5m/".
			holder.tvProgress.setText(new StringBuilder().append(
					mBookBean.completeSize / 1024 / 1024).append("m/")
					.append(mBookBean.totalSize / 1024 / 1024).append("m")
					.toString());
			DBAdapter.getInstance(mContext).updataBookStatusData(
					mBookBean.bookId, 1);
			// Pausing just switches the cell back to state 0, which saves 0 and calls
			// pauseDownload.
			holder.switchBt.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {

					mBookBean.downstatus = 0;
					setAppStatus(0);
				}

			});
			break;

		case 2:
			holder.bookImg.setClickable(false);
			holder.unzipLayout.setVisibility(View.VISIBLE);
			holder.downLayout.setVisibility(View.GONE);
			// Status 2 is saved before the unzip thread starts, so it stays in storage if
			// extraction fails or is interrupted.
			DBAdapter.getInstance(mContext).updataBookStatusData(
					mBookBean.bookId, 2);
			// Unzipping runs on its own thread, one per book, and the result comes back through mHandler.
			if (unzipping.add(mBookBean.bookId)) {
				new UnzipFileThread(mBookBean.bookId).start();
			}
			break;

		case 3:

			// In state 3 only, the cover is clickable and opens the reader.
			holder.bookImg.setClickable(true);
			holder.unzipLayout.setVisibility(View.GONE);
			holder.downLayout.setVisibility(View.GONE);

			// 书籍样章标记
			holder.imYangzhang
					.setVisibility(mBookBean.fileType == 1 ? View.VISIBLE
							: View.GONE);

			// ReaderActivity receives the book's bookId and eisbn as extras named "bookId" and
			// "eisbn".
			holder.bookImg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,
							ReaderActivity.class);
					intent.putExtra("bookId", mBookBean.bookId);
					intent.putExtra("eisbn", mBookBean.eisbn);
					mContext.startActivity(intent);
				}
			});
			DBAdapter.getInstance(mContext).updataBookStatusData(
					mBookBean.bookId, 3);
			break;
		}
	}

	/**
	 * Holds the cell's widgets so the anonymous listeners and callbacks can reach them through one
	 * field.
	 */
	private class Holder {
		TextView switchBt;
		ImageView bookImg;
		ProgressBar progressBar;
		RelativeLayout downLayout;
		RelativeLayout unzipLayout;
		ImageView delete_img;
		RelativeLayout rlCloud;
		TextView tvProgress;
		TextView tvSpeed;
		ImageView imYangzhang;
	}

	/**
	 * 解压线程
	 *
	 */
	public class UnzipFileThread extends Thread {
		/**
		 * The id is fixed when the thread is made, so the thread keeps working on the same book
		 * even if the cell is rebound.
		 */
		String bookId = null;

		public UnzipFileThread(String bookId) {
			this.bookId = bookId;
		}

		/**
		 * The archive is rootPath/bookId.zip and it is extracted into rootPath/bookId. If the
		 * archive does not exist, nothing changes except that the id leaves the set.
		 */
		public void run() {
			super.run();
			try {
				String zipFilename = bookId + ".zip";
				File mzipFile = new File(ReaderUtil.rootPath + File.separator
						+ zipFilename);
				if (mzipFile.exists()) {
					String outputDirectory = ReaderUtil.rootPath
							+ File.separator + bookId;
					Logg.d("sumirrowu",
							"file->unzip" + mzipFile.getAbsolutePath());
					// Status 3 is saved only after extraction returns, and the archive is deleted
					// last. A throw during extraction therefore keeps the archive, and the catch
					// below saves status 2 again.
					ZipUtils.upZipFile(mzipFile, outputDirectory);

					DBAdapter
							.getInstance(mContext)
							.updataBookStatusData(
									bookId, 3);

					mzipFile.delete();

					// The row shows this book's end only while it still shows this book.
					if (bookId.equals(mBookBean.bookId)) {
						Message msg = Message.obtain();
						msg.arg1 = 3;
						mHandler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				DBAdapter
						.getInstance(mContext)
						.updataBookStatusData(
								bookId, 2);
				e.printStackTrace();
			} finally {
				// Removing the id in finally, on success or failure, lets a later bind in state 2
				// start a new attempt.
				unzipping.remove(bookId);
			}
		}

	}

	/**
	 * The Handler is bound to the looper of the thread that builds this manager, and it turns arg1
	 * values 0, 2 and 3 into setAppStatus calls on that thread. Other values are ignored.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 2:
				setAppStatus(2);
				break;
			case 3:
				setAppStatus(3);
				break;

			case 0:
				setAppStatus(0);

				break;
			}
		}
	};

	/**
	 * A reported total of 0 or less leaves the stored totalSize unchanged.
	 */
	@Override
	public void beforeDownLoad(long totalsize, long downloaded, String downUrl) {
		if (totalsize > 0) {
			mBookBean.totalSize = totalsize;
		}
	}

	/**
	 * The bar is switched to a percent scale of 100. For example, 3000000 of 12000000 downloaded
	 * gives 3000000 * 100 / 12000000 = 25, computed in long before the cast.
	 */
	@Override
	public void onProgress(final long totalsize, final long downloaded,
			String downUrl) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (totalsize > 0) {
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setMax(100);
					holder.progressBar.setProgress((int) (downloaded * 100 / totalsize));
					holder.tvProgress.setText(new StringBuilder().append(
							mBookBean.completeSize / 1024 / 1024).append("M/")
							.append(mBookBean.totalSize / 1024 / 1024)
							.append("M").toString());
				}
			}
		});
		// completeSize is kept in bytes so that a later setAppStatus(0) or setAppStatus(1) can
		// rebuild the bar from it.
		if (totalsize > 0) {
			mBookBean.completeSize = downloaded;
		}
	}

	@Override
	public void onNetworkSpeed(final String speed4second) {
		// Speed text goes through the Handler so the TextView is changed on its looper thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				holder.tvSpeed.setText(new StringBuilder().append(speed4second)
						.append("kb/s").toString());
			}
		});
	}

	/**
	 * The listener is unregistered and status 2 is saved on the calling thread. The message then
	 * runs setAppStatus(2) on the Handler's thread, which starts the unzip.
	 */
	@Override
	public void afterDownLoad(Object result, String downUrl) {
		DownloadBooksManager.getInstance().unregisterReceivedNotifyListener(
				mBookBean.bookId);
		DBAdapter.getInstance(mContext).updataBookStatusData(mBookBean.bookId, 2);
		Message msg = Message.obtain();
		msg.arg1 = 2;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onFail(long totalsize, long downloaded, String downUrl) {
		// A failure returns the cell to state 0, which saves status 0 and shows the start button.
		Message msg = Message.obtain();
		msg.arg1 = 0;
		mHandler.sendMessage(msg);
	}

	/**
	 * 是否使用的编辑状态 外层传入
	 * @param flag
	 */
	public void setFlag(boolean flag) {
		// Must be called before applyData; a later call does not change an icon that is already
		// shown.
		this.isEditStates = flag;
	}
}
