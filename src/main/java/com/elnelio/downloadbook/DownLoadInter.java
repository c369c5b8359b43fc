/*
 * Callbacks a Downloader reports through: sizes as byte counts with a binding string, speed as
 * text, and the final result.
 */
package com.elnelio.downloadbook;

public interface DownLoadInter {
	 
	 public void beforeDownLoad( long totalSize , long compeleteSize, String binding );
	 public void afterDownLoad(Object result, String binding);
	 public void onFail(long totalSize , long compeleteSize,String binding);
	 public void onNetworkSpeed( String speed );
	 public void onProgress(long totalSize , long compeleteSize,String binding);
}
