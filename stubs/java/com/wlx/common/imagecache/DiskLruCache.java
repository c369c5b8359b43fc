/*
 * Stand-in for the maker's common library com.wlx.common (not served): only the Snapshot type, which
 * ImageFetcher hands to ImageWorker.SimpleProcessCallback.refreshCacheBitmat for a disk-cache hit.
 */
package com.wlx.common.imagecache;

public final class DiskLruCache {

	/** 磁盘缓存里的一项 */
	public static final class Snapshot {
	}
}
