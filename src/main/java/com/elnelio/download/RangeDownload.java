/*
 * Downloads a URL to a file with resume support. Bytes go to a .tmp file next to the target, a
 * .tmp with data in it sets the start of a Range request, and only a complete transfer is renamed
 * onto the target. Subclasses supply cancellation and refusal handling and receive progress calls
 * on the downloading thread. totalSize and completeSize are public so those callbacks can read
 * them. One download call runs the whole exchange and always releases the stream, file and
 * connection.
 */
package com.elnelio.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用 Range 续传的 HTTP 下载（图书和视频共用）：先写 <file>.tmp，从它的长度续传，下载完成后改名为 file。
 * 状态、数据库和界面由子类在回调中处理（在下载线程中调用）。
 */
public abstract class RangeDownload {
	private static final int BUFFER_SIZE = 1024 * 8;
	private static final int TIME_OUT = 1000 * 15;
	/**
	 * Minimum number of milliseconds between progress calls that have report set.
	 */
	private static final long PROGRESS_INTERVAL = 500;

	/** 文件总大小（未知时为 0）和已写入 .tmp 的大小 */
	public long totalSize, completeSize;

	protected abstract boolean isCancelled();

	/** 服务器返回的是错误信息而不是文件（416 时 .tmp 已删除）；没有抛出异常时 download 返回 false */
	protected abstract void onRefused(int code, HttpURLConnection conn) throws IOException;

	/** 已知 totalSize，开始写 .tmp 之前 */
	protected void onStart() {
	}

	/** 每写一块后调用；report 为 true 时距上次报告已过 PROGRESS_INTERVAL */
	protected abstract void onProgress(boolean report);

	/**
	 * 下载 url 到 file；refuseText 时 text/ 类型的回复也当作错误信息，name 用在异常信息中。
	 * 返回 true：已完成并改名为 file；false：中途停止或已由 onRefused 处理
	 */
	public boolean download(String url, File file, boolean refuseText, String name) throws IOException {
		File tmpFile = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = null;
		InputStream is = null;
		RandomAccessFile raf = null;
		try {
			// The mkdirs result is not checked; if the directory cannot be made, opening the file
			// later throws.
			if (tmpFile.getParentFile() != null) tmpFile.getParentFile().mkdirs();
			// Example: a 300-byte .tmp makes the request send "Range: bytes=300-".
			completeSize = tmpFile.exists() ? tmpFile.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			if (completeSize > 0) {
				// 从已下载的位置续传
				conn.setRequestProperty("Range", "bytes=" + completeSize + "-");
			}
			int code = conn.getResponseCode();
			// 416：.tmp 已是完整文件（上次写完最后一块后才停止），直接完成
			boolean tmpComplete = code == 416 && String.valueOf(conn.getHeaderField("Content-Range")).endsWith("/" + completeSize);
			String contentType = conn.getContentType();
			// A reply is refused unless the .tmp is complete and the code is below 400, the type
			// does not mention json, and, when refuseText is set, the type does not start with
			// text/.
			if (!tmpComplete && (code >= 400 || (contentType != null && (contentType.contains("json") || refuseText && contentType.startsWith("text/"))))) {
				if (code == 416) tmpFile.delete();// 续传位置无效，下次从头下载
				onRefused(code, conn);
				return false;
			}
			if (!tmpComplete) {
				if (code != HttpURLConnection.HTTP_PARTIAL) {
					// A 200 reply carries the whole file, so writing restarts at offset 0 and
					// setLength below truncates the old .tmp.
					completeSize = 0;// 服务器没有按 Range 返回，从头下载
				}
				long length = conn.getContentLength();
				// Example: resuming at 300 with a Content-Length of 700 gives a totalSize of 1000.
				// An unknown length (-1) gives 0, which skips the size check at the end.
				totalSize = length >= 0 ? completeSize + length : 0;
				onStart();
				raf = new RandomAccessFile(tmpFile, "rw");
				// Cuts off any bytes beyond completeSize, so no old data is left past the write
				// point.
				raf.setLength(completeSize);
				raf.seek(completeSize);
				is = conn.getInputStream();
				byte[] buf = new byte[BUFFER_SIZE];
				long lastTime = 0;
				int readSize;
				while (!isCancelled() && (readSize = is.read(buf)) != -1) {
					raf.write(buf, 0, readSize);
					completeSize += readSize;
					long now = System.currentTimeMillis();
					// lastTime starts at 0, so the first block is always reported.
					boolean report = now - lastTime >= PROGRESS_INTERVAL;
					if (report) lastTime = now;
					onProgress(report);
				}
				// A cancel mid-transfer leaves the partial .tmp in place for the next resume.
				if (isCancelled()) return false;
				raf.close();
				raf = null;
				// A short transfer, where the connection ends early, throws but keeps the .tmp so
				// the next attempt can resume from it.
				if (totalSize > 0 && completeSize != totalSize) {
					throw new IOException(name + " incomplete: " + completeSize + "/" + totalSize);
				}
			}
			// Any existing target is removed first, because renameTo may fail when the destination
			// exists.
			if (file.exists()) file.delete();
			if (!tmpFile.renameTo(file)) {
				throw new IOException("rename failed: " + tmpFile);
			}
			return true;
		} finally {
			try {
				if (is != null) is.close();
				if (raf != null) raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The connection is disconnected last, after the streams are closed.
			if (conn != null) conn.disconnect();
		}
	}
}
