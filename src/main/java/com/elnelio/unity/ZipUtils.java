/*
 * Extracts every entry of a zip archive under the target directory, recreating its folder
 * structure and copying file entries through one shared 64 KB buffer; the archive is closed even
 * when an entry fails.
 */
package com.elnelio.unity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压工具
 */
public class ZipUtils {

	private static final int BUFF_SIZE = 64 * 1024;

	/**
	 * 把 zip 文件解压到 folderPath 目录下
	 */
	public static void upZipFile(File zipFile, String folderPath) throws IOException {
		File desDir = new File(folderPath);
		desDir.mkdirs();
		ZipFile zf = new ZipFile(zipFile);
		try {
			byte[] buffer = new byte[BUFF_SIZE];
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File desFile = new File(desDir, entry.getName());
				if (entry.isDirectory()) {
					desFile.mkdirs();
					continue;
				}
				// Parent folders are created first because an archive may list a file before, or
				// without, its own directory entry.
				desFile.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new BufferedOutputStream(new FileOutputStream(desFile));
				try {
					int len;
					// Copying stops when read returns -1 at end of the entry.
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
					out.close();
				}
			}
		} finally {
			zf.close();
		}
	}
}
