/*
 * Stand-in for the maker's common library com.wlx.common (not served): only the Snapshot type, which
 * ImageFetcher hands to ImageWorker.SimpleProcessCallback.refreshCacheBitmat for a disk-cache hit.
 */
package com.wlx.common.imagecache;

import java.io.File;

public final class DiskLruCache {

	private DiskLruCache() {
	}

	/** 磁盘缓存里的一项 */
	public static final class Snapshot {
		final File file;

		Snapshot(File file) {
			this.file = file;
		}
	}
}
