/*
 * Keeps one app-wide instance that maps each book id to a Downloader and to a listener.
 * startDownload creates the book's Downloader on first use, writing to a zip under
 * ReaderUtil.rootPath, attaches whatever listener is registered under that id, and starts it
 * unless it is already downloading. A listener can be registered before or after its Downloader
 * exists, and registering rebinds a live one. Pausing all also marks downloading books as stopped
 * in the database, and restartAllWifiPause resumes only downloads that stopped on an error.
 */
package com.elnelio.downloadbook;

import android.content.Context;
import android.widget.Toast;

import com.elnelio.BaseApplication;
import com.elnelio.R;
import com.elnelio.db.DBAdapter;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.unity.PreferenceUtil;
import com.wlx.common.util.ConnectionUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadBooksManager {
	private static DownloadBooksManager instance;
	private Context mContext;
	// 已下载完成未解压，或者已经解压完成
	public static final int UNZIP = 0;
	public static final int UNZIPOVER = 1;
	/**
	 * Keyed by book id; unregistering drops the entry, so a later startDownload builds a fresh
	 * Downloader.
	 */
	private Map<String, Downloader> downloaders = new HashMap<String, Downloader>();
	
	private HashMap<String, DownLoadInter> listeners = new HashMap<String,DownLoadInter>();
	
	public static synchronized DownloadBooksManager getInstance() {
		if (instance == null) {
			instance = new DownloadBooksManager();
		}
		return instance;
	}

	private DownloadBooksManager() {
		mContext = BaseApplication.getInstance();
	}

	/**
	 * Replaces any earlier listener for the binding and points an existing Downloader at the new
	 * one, which also restarts its speed measurement.
	 */
	public void registerReceivedNotifyListener(String binding,DownLoadInter listener) {
		synchronized (listeners) {
			if( listeners.containsKey(binding) ){
				listeners.remove( binding );
			}
			listeners.put(binding, listener);
			Downloader downloader = downloaders.get(binding);
			if( downloader != null )
				downloader.setDownLoadInter(listener);
		}
	}
	public void unregisterReceivedNotifyListener(String binding) {
		try {
			synchronized (listeners) {
				if( listeners.containsKey(binding) ){
					listeners.remove( binding );
				}
				if( downloaders.containsKey(binding) ){
					downloaders.remove(binding);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns false with a toast only when the wifi-only preference, default true, is on and the
	 * network type is not 0.
	 */
	public boolean wifiCheck() {
		if ( PreferenceUtil.getInstance(BaseApplication.getInstance()).getBoolean("is_wifi_download", true)) {
			// 0 表示 WiFi 网络
			if (ConnectionUtil.getNetworkType() != 0 ) {
				Toast.makeText( BaseApplication.getInstance(), R.string.wifi_download_promption, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}
	
	public void startDownload( LoadInfo loadInfo) {
		String binding = loadInfo.bookId;
		String localfile = ReaderUtil.rootPath + File.separator + binding + ".zip";
		int threadcount = 1;
		Downloader downloader = downloaders.get(binding);
		if (downloader == null) {
			downloader = new Downloader(loadInfo.getUrlstring(), localfile, threadcount, mContext);
			
			downloaders.put(binding, downloader);
		}
		// Set on every call so a listener registered after creation is picked up; null when none
		// is registered.
		downloader.setDownLoadInter(listeners.get(binding));
		if( !downloader.isdownloading() ){
			downloader.download( loadInfo );
		}
	}
	
	public void pauseDownload( String binding ){
		if( downloaders != null && downloaders.containsKey(binding) ){
			Downloader downloader = downloaders.get(binding);
			downloader.pause();
		}
	}
	
	public void pauseDownload(){
		if( downloaders != null ){
			for (String key : downloaders.keySet()) { 
				Downloader downLoader = downloaders.get(key);
				downLoader.pause();
				// 正在下载(1)的书改为停止下载(0)
				if( DBAdapter.getInstance(mContext).getBookBeanData( key ) != null && DBAdapter.getInstance(mContext).getBookBeanData( key ).downstatus==1){
					DBAdapter.getInstance( mContext ).updataBookStatusData(key,0);
				}
			}

			
		}
	}
	
	public void clearDownloaders(){
		pauseDownload();
		// Pausing first lets running threads return after their current chunk before the map
		// forgets them.
		downloaders.clear();
	}
	
	public void restartAllWifiPause(){
		Iterator< Map.Entry<String, Downloader> > iter = downloaders.entrySet().iterator();
		
		while(iter.hasNext()){
			Map.Entry<String,Downloader>  entry = iter.next();
			String key = entry.getKey();
			Object val = entry.getValue();
			if( val instanceof Downloader ){
				// WIFI_PAUSE is set only when a transfer threw before reaching the full length.
				if( ((Downloader)val).isWifiPause() )
					((Downloader)val).restartDownload();
			}
		}
	}
}
