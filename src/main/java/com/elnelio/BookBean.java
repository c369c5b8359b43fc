/*
 * Holds one shelf book's details, download progress and reading history. getDownloadInfo builds
 * and caches the download request for the book. Equality and hashing use bookId, ordering uses
 * lastReadTime, and setDownLoadSpeed turns completeSize samples into a speed string.
 */
package com.elnelio;

import android.text.TextUtils;

import com.elnelio.download.DownloadInfo;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils;
import com.wlx.common.util.Logg;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Date;

import org.json.JSONObject;

public class BookBean implements Serializable, Comparable<BookBean> {
    public static final int WAITING_STATUS = 5; //等待中
    public static final int OPEN_STATUS = 3; // 暂停中
    public static final int UNZIP_STATUS = 2;
    public static final int DOWNING_STATUS = 1; // 下载中
    public static final int STOP_STATUS = 0; //  不是正在下载
    public static final int WIFI_PASUE_STATUS = 6; // 禁止下载
    public String author = "";
    public String cover = "";
    public String bookId = "";
    public String Type = "xml";
    public String Description = "";
    public String bookName = "";
    public long totalSize = 0l;
    public long completeSize = 0l;
    /**
     * Starts at STOP_STATUS. It is copied into the DownloadInfo only when getDownloadInfo first
     * builds it.
     */
    public int downstatus = STOP_STATUS;

    public String ticket = "";
    public String eisbn = "test";
    public int fileType = 0;
    public String fileVersion = "";
    public int readHistory = 0;
    public String readHistoryTitle = "";
    public long lastReadTime;
    public String bookSize = "";
    public boolean isShow = true;
    public long lastTime = 0;
    public long lastSize = 0;
    public String speed = "0 KB/S";
    public boolean isCheck;
    private DownloadInfo downloadInfo;

    /**
     * Built once and cached, so later changes to bookId, downstatus or fileType do not reach the
     * returned object. The save path is rootPath/bookId.zip.
     */
    public DownloadInfo getDownloadInfo() {
        if (downloadInfo != null) {
            return downloadInfo;
        }
        downloadInfo = new DownloadInfo();
        downloadInfo.setDownloadId(bookId);
        downloadInfo.setFileSavePath(String.format("%s%s%s%s", ReaderUtil.rootPath, File.separator, bookId, ".zip"));

        downloadInfo.setState(downstatus);
        downloadInfo.setFileType(fileType);
        downloadInfo.setUserId(BaseApplication.getInstance().getLoginUserData().ticket);
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("UserName", BaseApplication.getInstance().getLoginUserData().name);
            jsonObj.put("EISBN", eisbn);
            jsonObj.put("deviceinfo", Utils.getDeviceInfo());
            Logg.d("getDownloadInfo", "json:" + jsonObj.toString());
            // The URL is BOOKDOWN_URL, then json=, then the URL-encoded AES ciphertext of the JSON
            // above.
            String method = String
                    .format("%s%s%s", BasicConfig.BOOKDOWN_URL, "json=",
                            URLEncoder.encode(AESCrypt.getInstance("AES_KEY_16_BYTES")
                                    .encrypt(jsonObj.toString())));

            downloadInfo.setUrl(method);
        } catch (Exception e) {
            // On failure the info is still cached and returned, without a URL.
            e.printStackTrace();
        }

        return downloadInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BookBean)) return false;

        BookBean that = (BookBean) o;

        // A bean with an empty bookId equals only itself, through the identity check.
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }
        return bookId.equals(that.bookId);

    }

    @Override
    public int hashCode() {
        return bookId == null ? 0 : bookId.hashCode();
    }

    @Override
    public int compareTo(BookBean another) {
        // Ascending order: least recently read first.
        return Long.compare(lastReadTime, another.lastReadTime);
    }

    /**
     * The first call only records a sample. Later calls update speed when the last sample is under
     * 10 seconds old.
     */
    public void setDownLoadSpeed() {
        long nowTime = new Date().getTime();
        if (lastTime != 0 && (nowTime - lastTime) < 10000) {
            // Adding one avoids division by zero: 2500 ms gives 2 + 1 = 3, so 300000 new bytes
            // show as 97.66KB/S.
            int second = (int) (((nowTime - lastTime) / 1000) + 1);
            long sizeLoad = completeSize - lastSize;

            speed = formetFileSize(sizeLoad / second) + "/S";
        }
        lastSize = completeSize;
        lastTime = nowTime;
    }

    /**
     * Scales by 1024 with two decimals, e.g. 1536 gives 1.50KB. Zero or negative input gives 0B.
     */
    private String formetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "0B";
        if (fileS > 0) {
            if (fileS < 1024) {
                fileSizeString = df.format((double) fileS) + "B";
            } else if (fileS < 1048576) {
                fileSizeString = df.format((double) fileS / 1024) + "KB";
            } else if (fileS < 1073741824) {
                fileSizeString = df.format((double) fileS / 1048576) + "MB";
            } else {
                fileSizeString = df.format((double) fileS / 1073741824) + "GB";
            }
        }
        return fileSizeString;
    }

}
