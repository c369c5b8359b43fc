/*
 * Manages the local files of downloaded books under the reader root directory: it reports the size
 * of a book's zip and deletes a book after the user confirms. Deletion runs on a background
 * thread. It removes the book's database row, its download entry, its videos and their database
 * rows, its unpacked directory, and its zip and .zip.tmp files. Back on the main thread it closes
 * the shared progress dialog and posts a BookEvent with code 0 and the book id on the default
 * EventBus.
 */
package com.elnelio.bookcity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.elnelio.BaseApplication;
import com.elnelio.BookBean;
import com.elnelio.R;
import com.elnelio.db.DBAdapter;
import com.elnelio.download.BookEvent;
import com.elnelio.download.DownloadManager;
import com.elnelio.downloadvideo.DownloadVideoManager;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.unity.FileAcessUtil;
import com.wlx.common.util.Logg;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class BookManger {

	private static BookManger instance = null;

	/**
	 * Taken from ReaderUtil.rootPath in the constructor; every zip path is built from this
	 * directory.
	 */
	private String bookRootPath = "";
	/**
	 * A single dialog shared by every deletion, created on first use.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Creates the root directory, including any missing parents, so later path lookups have a
	 * place to resolve against.
	 */
	private BookManger() {
		bookRootPath = ReaderUtil.rootPath;
		File rootPath = new File(bookRootPath);
		if (!rootPath.exists()) {
			rootPath.mkdirs();
		}

		Logg.d("sumirrowu", bookRootPath);
	}

	public static BookManger getInstance() {

		if (instance == null) {
			return new BookManger();
		}
		return instance;
	}

	/**
	 * Size in bytes of root/<bookId>.zip, or -1 when that file does not exist, so callers can tell
	 * "not downloaded" apart from an empty file of length 0.
	 */
	public long getBookLength(String bookId) {

		String bookPath = bookRootPath + File.separator + bookId + ".zip";
		File book = new File(bookPath);
		if (book.exists())

		{
			return book.length();
		}
		return -1;
	}

	public void deleteBook(final Context context, final BookBean mBookBean) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.promption);
		builder.setMessage(R.string.certain_delete);
		builder.setPositiveButton(R.string.certain,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressDialog(context,
								context.getString(R.string.deleting));
						// The database and file work runs off the UI thread; only onPostExecute
						// touches the dialog and the event bus.
						new AsyncTask<Void, Void, Boolean>() {
							@Override
							protected Boolean doInBackground(Void... params) {
								// Any exception aborts the remaining steps, so files after the
								// failing step stay on disk and the task yields false.
								try {

									DBAdapter
											.getInstance(
													BaseApplication
															.getAppContext())
											.deleteBookBeanFromDb(
													mBookBean.bookId);

									DownloadManager.getInstance()
											.removeDownload(
													mBookBean.getDownloadInfo());
									
									DownloadVideoManager.getInstance().removeVideoByBookId(mBookBean.bookId);
									DBAdapter.getInstance(BaseApplication.getAppContext()).deleteVideo(mBookBean.bookId, null);
									
									FileAcessUtil
											.removeBookDirById(mBookBean.bookId);

									// The .zip.tmp name covers a partly downloaded file, which is
									// removed as well.
									String bookPathTemp = bookRootPath
											+ File.separator + mBookBean.bookId
											+ ".zip.tmp";

									String bookPath = bookRootPath
											+ File.separator + mBookBean.bookId
											+ ".zip";

									File book = new File(bookPath);
									if (book.exists())

									{
										// The boolean result of delete is not checked, so a file
										// that cannot be removed goes unreported.
										book.delete();
									}

									File bookTemp = new File(bookPathTemp);
									if (bookTemp.exists())

									{
										bookTemp.delete();
									}

									return true;
								} catch (Exception e) {
									e.printStackTrace();
									return false;
								}
							};

							@Override
							protected void onPostExecute(Boolean result) {
								super.onPostExecute(result);
								// The dialog is closed before the event is posted, whether
								// deletion succeeded or not.
								dismissProgressDialog();
								// The event is sent even when doInBackground returned false;
								// listeners only receive the book id.
								EventBus.getDefault().post(
										new BookEvent(0,
												mBookBean.bookId));

							};

						}.execute();
					}
				});

		// Cancel only closes the dialog; nothing is deleted.
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.create().show();
		return;
	}

	/**
	 * The dialog is bound to the context passed on the first call and reused later; each call
	 * replaces the message and calls show only if it is not already visible.
	 */
	public void showProgressDialog(Context mContext, String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Does nothing if no dialog was ever created.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

}
