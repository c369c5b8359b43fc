/*
 * Downloads one book into a local file on a background thread, resuming from a byte offset.
 * download starts a DownLoadThread only when the state is not DOWNLOADING. The thread first asks
 * the server for the full length, then requests the rest with a Range header, writes each chunk at
 * the running offset, reports progress and speed to the listener and stores both sizes in the
 * database. The volatile state is shared with callers: pause makes the loop return after its
 * current chunk, and a failed read before completion leaves WIFI_PAUSE for restartDownload.
 */
package com.elnelio.downloadbook;

import android.content.Context;

import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.MainActivity;
import com.elnelio.db.DBAdapter;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils;
import com.wlx.common.util.Logg;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONObject;

public class Downloader {

	/**
	 * Bytes per read; progress callbacks and database updates happen once per chunk.
	 */
	public static int BUFFER_SIZE = 1024 * 8;
	private static final int INIT = 1;// 下载的状态：初始化、正在下载、暂停、WiFi 中断暂停
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;
	private static final int WIFI_PAUSE = 4;
	private static final int READ_TIME_OUT = ( 1000 * 15 );
	private static final int CONN_TIME_OUT = ( 1000 * 15 );
	private String urlstr;
	private String localfile;
	private int threadcount;
	/**
	 * Written by callers and read by the worker after every chunk.
	 */
	private volatile int state = INIT;
	private int fileSize;
	private DownLoadInter downLoadInter;
	private long startTime;
	private long lastUpdateTime;
	private long theDownloadSize;
	private DBAdapter dbAdapter;
	
	private LoadInfo downloadInfo;

	public Downloader(String urlstr, String localfile, int threadcount, Context context) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		dbAdapter = DBAdapter.getInstance(context);
	}
	
	/**
	 * Besides swapping the listener, restarts the speed measurement: elapsed time and byte count
	 * run from this call.
	 */
	public void setDownLoadInter(DownLoadInter dLoadInter) {
		downLoadInter = dLoadInter;
		startTime = System.currentTimeMillis();
		lastUpdateTime = startTime;
		theDownloadSize = 0;
	}

	/**
	 * 是否正在下载文件
	 * 
	 * @return
	 */
	public boolean isdownloading() {
		return state == DOWNLOADING;
	}

	public boolean isWifiPause() {
		return state == WIFI_PAUSE;
	}

	public void restartDownload() {
		if (downloadInfo != null) {
			// Reuses the LoadInfo from the last download call, so the start offset is whatever its
			// getComplete returns now.
			downloadInfo.setBookId( downloadInfo.bookId );
			download(downloadInfo);
		}
	}
	
	public synchronized void download(LoadInfo loadInfo) {
		if (loadInfo == null)
			return;
		downloadInfo = loadInfo;
		// Checked inside the synchronized method so two concurrent calls cannot both start a
		// thread.
		if (state != DOWNLOADING) {
			state = DOWNLOADING;
			DownLoadThread thread = new DownLoadThread(loadInfo.getComplete(), loadInfo.getUrlstring(),loadInfo.eisbn,loadInfo.bookId);
			thread.start();
		}
	}

	/**
	 * 暂停文件的下载
	 */
	public void pause() {
		// Only signals; the worker returns after its current chunk without calling afterDownLoad
		// or onFail.
		state = PAUSE;
	}

	/**
	 * 重置下载的状态--INIT状态
	 */
	public void reset() {
		state = INIT;
	}

	public class DownLoadThread extends Thread {
		private long compeleteSize;
		private String urlstr;
		private String eisbn;
		private String mBookId;
		
		public DownLoadThread(long size, String urlstr, String eisbn, String bookId) {
			this.compeleteSize = size;
			this.urlstr = urlstr;
			this.eisbn = eisbn;
			this.mBookId = bookId;
		}
		
		@Override
		public void run() {
			HttpURLConnection urlConnection = null;
			InputStream is = null;
			RandomAccessFile file = null;
			// A negative length means the size probe failed; going back to INIT lets a later
			// download call try again.
			long totalSize = getContentLength(urlstr);
			if (totalSize < 0) {
				state = INIT;
				if (downLoadInter != null)
					downLoadInter.onFail(totalSize, compeleteSize,urlstr);
				return;
			}
			try {
				urlConnection = initUrlConnect(urlstr, compeleteSize);
				
				Logg.d("DownloadLog", "file->write" + localfile );
					
				file = new RandomAccessFile(localfile, "rw");
				// Writing starts at the resume offset, so bytes already on disk are kept.
				file.seek(compeleteSize);
				is = urlConnection.getInputStream();// 字节流
				
				if (downLoadInter != null)
					downLoadInter.beforeDownLoad(totalSize, compeleteSize,urlstr);
				byte[] buf = new byte[BUFFER_SIZE];
				int readSize = is.read(buf);
				while (readSize != -1) {
					file.write(buf, 0, readSize);// 一边读取，一边写入
					compeleteSize += readSize;
					theDownloadSize += readSize;
					if (downLoadInter != null) {
						downLoadInter.onProgress(totalSize, compeleteSize,urlstr);
					}
					if (System.currentTimeMillis() - lastUpdateTime > 1000) {
						long duration = System.currentTimeMillis() - startTime;
						// Average KB/s since setDownLoadInter. Both divisions are integer: 300,000
						// bytes over 2,500 ms gives 292 / 2 = 146. Because lastUpdateTime is never
						// earlier than startTime, passing the one-second check makes duration/1000
						// at least 1.
						int networkSpeed = (int) ((float) (theDownloadSize / 1024) / (float) (duration / 1000));
						if (downLoadInter != null) {
							downLoadInter.onNetworkSpeed(String.valueOf(networkSpeed));
						}
						lastUpdateTime = System.currentTimeMillis();
					}
					// Runs after every chunk, so the database holds the byte count already
					// written.
					DBAdapter.getInstance(BaseApplication.getInstance().getApplicationContext()).updataBookBeanData(mBookId, totalSize, compeleteSize);
					Logg.d("DownloadLog","totalSize="+totalSize+" compeleteSize="+compeleteSize);
					if (state != PAUSE) {// 当文件没有暂停下载并且在循环体之内则程序继续下载
						readSize = is.read(buf);
					} else {
						return;
					}
				}// while

				if (downLoadInter != null) {
					// Reaching end of stream short of the probed length counts as a failure.
					if (compeleteSize == totalSize) {
						downLoadInter.afterDownLoad(null, urlstr);
					} else {
						downLoadInter.onFail(totalSize, compeleteSize, urlstr);
					}
				}
			} catch (Exception e) {
				// An exception after the last byte still counts as success; any other error
				// becomes WIFI_PAUSE, which restartAllWifiPause looks for.
				if (compeleteSize == totalSize) {
					if (downLoadInter != null)
						downLoadInter.afterDownLoad(null, urlstr);
				} else {
					state = WIFI_PAUSE;
				}
				e.printStackTrace();
			} finally {
				if (downLoadInter != null) {

				}
				// A finished or failed thread leaves DOWNLOADING, so startDownload can start it again;
				// PAUSE and WIFI_PAUSE stay as set.
				if (state == DOWNLOADING) {
					state = INIT;
				}
				try {
					// 关闭字节流和关闭文件
					if (is != null)
						is.close();
					if (file != null)
						file.close();
					if (urlConnection != null)
						urlConnection.disconnect();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}

		/**
		 * Builds the request from BasicConfig.BOOKDOWN_URL rather than the Url argument. With
		 * IS_FINAL_HOST it sends one json parameter holding the encrypted user name, EISBN and
		 * device info; otherwise it sends bookId, an encrypted bookId and the user's ticket.
		 */
		private HttpURLConnection initUrlConnect(String Url, long fileSize) throws Exception {
			String downUrl = BasicConfig.BOOKDOWN_URL;
			if(BasicConfig.IS_FINAL_HOST){
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("UserName", DBAdapter.getInstance(BaseApplication.getInstance()).getUserInfoData().name);
				jsonObj.put("EISBN", eisbn);
				jsonObj.put("deviceinfo", Utils.getDeviceInfo());
				downUrl += "json=" + URLEncoder.encode(AESCrypt.getInstance( "YOUR_AES_KEY_16B").encrypt(jsonObj.toString()));
			}else{
				downUrl += "&bookId=" + mBookId;
				downUrl += "&encStr=" + URLEncoder.encode(AESCrypt.getInstance( "YOUR_AES_KEY_16B").encrypt(mBookId));
				downUrl += "&ticket=" + URLEncoder.encode(MainActivity.userBean.ticket);
			}
			UUID uuid = UUID.randomUUID();
			Logg.d("DownloadLog", "compeleteSize="+fileSize);
			URL mURL = new URL(downUrl);
			HttpURLConnection mHttpURLConnection = (HttpURLConnection) mURL.openConnection();
			mHttpURLConnection.setReadTimeout(READ_TIME_OUT);
			mHttpURLConnection.setConnectTimeout(CONN_TIME_OUT);
			mHttpURLConnection.setRequestMethod("GET");
			mHttpURLConnection.setUseCaches(false);
			mHttpURLConnection.setDoInput(true);
			mHttpURLConnection.setAllowUserInteraction(true);
			mHttpURLConnection.setInstanceFollowRedirects(true);

			mHttpURLConnection.setRequestProperty("Content-Encoding", "UTF-8");
			mHttpURLConnection.addRequestProperty("Content-type", "text/plain");
			mHttpURLConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
			// Asks for bytes from fileSize to the end; an offset of 4096 sends bytes=4096-.
			mHttpURLConnection.setRequestProperty("Range", "bytes=" + fileSize + "-");
			return mHttpURLConnection;
		}

		/**
		 * 获取httpurlconnection连接的文件长度
		 * 
		 * @param downloadUrl 要获得长度的url
		 */
		private long getContentLength(String downloadUrl) {

			// Probes with offset 0, so Content-Length is the whole file's size, the total that run
			// compares against.
			HttpURLConnection con = null;
			long size = -1;
			try {
				con = initUrlConnect(downloadUrl, 0);
				// A missing or non-numeric header throws, leaving size at -1, which run reports as a failure.
				size = Long.parseLong(con.getHeaderField("Content-Length"));
				con.getContentLength();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return size;
		}

	}

}
