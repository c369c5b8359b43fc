/*
 * Stand-in for the maker's common library com.wlx.common (not served): base of ImageFetcher; holds the
 * per-request callback.
 */
package com.wlx.common.imagecache;

import android.graphics.Bitmap;

public class ImageWorker {

	/**
	 * resizerBitmap: 显示前加工解码后的图片。
	 * refreshBitmap: 内存缓存命中时调用；返回 null 表示不用缓存，重新加载。
	 * refreshCacheBitmat: 磁盘缓存命中时调用；返回 null 表示不用缓存，重新下载。
	 */
	public static class SimpleProcessCallback {

		public Bitmap resizerBitmap(Bitmap bitmap) {
			return bitmap;
		}

		public Bitmap refreshBitmap(Bitmap bitmap) {
			return bitmap;
		}

		public DiskLruCache.Snapshot refreshCacheBitmat(DiskLruCache.Snapshot snapshot) {
			return snapshot;
		}
	}
}
