/*
 * Keeps the app's local SQLite records for each signed-in user: bookmarks, downloaded books and
 * their deletion markers, the stored user profile, reading notes, logs, search history, video
 * download tasks and resumable download entries. One adapter, obtained through getInstance, reads
 * and writes through the db handle and the mContext it inherits from DBHelper. Almost every public
 * method builds a parameterized where clause, runs a query or a write, and copies cursor columns
 * onto bean fields. The owner of each row comes from shared static state:
 * BookShelfFragment.userBean supplies the ticket or the id, so most calls need a user to be set
 * first. Failures are printed and swallowed, and the caller gets false, null or an empty list.
 */
package com.elnelio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.elnelio.BaseApplication;
import com.elnelio.BookBean;
import com.elnelio.BookShelfFragment;
import com.elnelio.download.DownloadInfo;
import com.elnelio.downloadvideo.VideoBean;
import com.elnelio.login.UserBean;
import com.elnelio.reader.NoteBean;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.reader.SearchHistoryBean;
import com.elnelio.reader.catalog.BookMarkBean;
import com.elnelio.reader.log.LogBean;
import com.elnelio.unity.AESCrypt;
import com.wlx.common.util.DeviceUtil;
import com.wlx.common.util.Logg;

import java.util.ArrayList;
import java.util.List;

/**
 * 在DBHelper类中创建的表的操作
 */
public class DBAdapter extends DBHelper {

    /**
     * Holds the shared adapter. It stays null until the first getInstance call, and nothing in
     * this class resets it.
     */
    private static DBAdapter instance = null;

    /**
     * Each direct call creates a separate adapter on the given context. getInstance is the path
     * that reuses one cached object.
     */
    public DBAdapter(Context context) {
        super(context);
    }

    /**
     * Creates the adapter lazily on the first call and returns that same object afterwards. The
     * method is synchronized so two threads racing on the first call cannot both construct one.
     * Only the first caller's context reaches the constructor; later context arguments are
     * ignored.
     */
    public synchronized static DBAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new DBAdapter(context);
        }
        return instance;
    }

    /**
     * 更新数据
     */
    protected boolean updateData(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Returns true whenever update throws nothing, even when the where clause matched zero
        // rows. The affected-row count from db.update is discarded, so this result cannot
        // distinguish an update from a miss.
        try {
            db.update(table, values, whereClause, whereArgs);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 插入一条数据
     */
    protected boolean insertData(String table, ContentValues values) {
        // Wraps the single row in a one-element list so single and batch inserts share one loop.
        // That loop clears the passed ContentValues after writing it, so the caller's object is
        // empty on return.
        try {
            ArrayList<ContentValues> v = new ArrayList<ContentValues>();
            v.add(values);
            return insertData(table, v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 批量插入
     */
    protected boolean insertData(String table, ArrayList<ContentValues> values) {
        // Inserts row by row with no enclosing transaction. A thrown exception partway through
        // leaves the earlier rows written and returns false. SQLiteDatabase.insert reports its own
        // failures through its return value, which is not checked, so only exceptions make the
        // result false.
        try {
            for (ContentValues v : values) {
                db.insert(table, null, v);
                // Clearing after each insert empties every caller-supplied ContentValues, so one
                // must be refilled before it is used for another write.
                v.clear();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除数据
     */
    protected boolean deleteData(String table, String whereClause, String[] whereArgs) {
        // Null whereClause and whereArgs delete every row of the table; deleteAllBooks,
        // deleteUserInfoData and the other clear-all methods depend on this. Returns true whenever
        // no exception occurs, however many rows were removed.
        try {
            db.delete(table, whereClause, whereArgs);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**************************************** 书签 开始 **************************************/

    /**
     * 添加书签
     */
    public boolean addBookMark(BookMarkBean bookMarkBean) {
        // Upserts a bookmark identified by article id, article type and book id, with isBookMark
        // choosing between update and insert. userId always comes from BookShelfFragment.userBean
        // rather than the bean. A null user therefore throws inside the try, and the result is
        // false.
        try {
            StringBuffer condition = new StringBuffer();
            condition.append("articleId").append("=?");
            condition.append(" and ");
            condition.append("type").append("=?");
            condition.append(" and ");
            condition.append("bookId").append("=?");
            // Arguments must stay in the placeholder order built above: articleId, then type, then
            // bookId. String.valueOf turns the int type into its decimal text for the comparison.
            String[] args = new String[]{String.valueOf(bookMarkBean.articleId),
                    String.valueOf(bookMarkBean.articleType), String.valueOf(bookMarkBean.bookId)};

            ContentValues cvalue = new ContentValues();
            cvalue.put("bookId", bookMarkBean.bookId);
            cvalue.put("articleId", bookMarkBean.articleId);
            cvalue.put("type", bookMarkBean.articleType);
            cvalue.put("createAt", bookMarkBean.createAt);
            cvalue.put("title", bookMarkBean.title);
            cvalue.put("userId", BookShelfFragment.userBean.id);
            cvalue.put("status", bookMarkBean.status);
            // isBookMark counts only the current user's rows whose status is not '0'. Its answer,
            // rather than a plain existence check, decides between update and insert.
            if (isBookMark(bookMarkBean.bookId, bookMarkBean.articleId, bookMarkBean.articleType)) {
                updateData("t_bookmark", cvalue, condition.toString(), args);
            } else {
                insertData("t_bookmark", cvalue);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断是否是书签
     *
     * @return true:已加入书签,false:未加入书签
     */
    public boolean isBookMark(String bookId, String articleId, int articleType) {
        // The arguments are built before the try, so a null articleId or a null
        // BookShelfFragment.userBean throws to the caller instead of producing false.
        boolean isBookMark = false;
        // Stored article ids may appear with or without an underscore after CHP, so both spellings
        // are queried. For example, 'CHP12' is also searched as 'CHP_12'. replace rewrites every
        // occurrence of CHP in the id.
        String articleIdNew = articleId.replace("CHP", "CHP_");
        StringBuffer condition = new StringBuffer();
        condition.append("(").append("articleId").append("=? or ");
        condition.append("articleId").append("=?)");
        condition.append(" and ");
        condition.append("type").append("=?");
        condition.append(" and ");
        condition.append("bookId").append("=?");
        condition.append(" and ");
        condition.append("userId").append("=?");
        condition.append(" and ");
        // The literal '0' is written into the SQL rather than bound, so rows with status 0 never
        // count as bookmarks. The five bound arguments below therefore line up with the five
        // placeholders only.
        condition.append("status").append("<>").append("'").append(0).append("'");
        String[] args = new String[]{articleId, articleIdNew, String.valueOf(articleType), String.valueOf(bookId),
                String.valueOf(BookShelfFragment.userBean.id)};
        Cursor cursor = null;
        try {
            cursor = db.query("t_bookmark", null, condition.toString(), args, null, null, null);
            // Any matching row, one or many, gives true, so duplicate rows for the same article do
            // not change the answer.
            int count = cursor.getCount();
            if (count > 0) {
                isBookMark = true;
            } else {
                isBookMark = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Closing in finally releases the cursor even when the query or the read throws. Every
            // reader below repeats this pattern.
            if (cursor != null) {
                cursor.close();
            }
        }
        return isBookMark;
    }


    /**
     * 获取书签列表
     */
    public ArrayList<BookMarkBean> getBookMarkList(String bookId) {
        // Lists the current user's bookmarks for one book whose status is not 0, ordered by
        // createAt descending. When no row matches or the query fails, the list comes back empty.
        ArrayList<BookMarkBean> retList = new ArrayList<BookMarkBean>();
        Cursor cursor = null;
        try {
            String where = "bookId=? and userId=? and status<>0";
            String[] params = new String[]{String.valueOf(bookId), String.valueOf(BookShelfFragment.userBean.id)};
            cursor = db.query("t_bookmark", null, where, params, null, null, "createAt desc");
            // moveToFirst guards against an empty cursor. The loop then walks exactly getCount
            // rows and advances at the end of each pass.
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    BookMarkBean bookMarkBean = new BookMarkBean();
                    bookMarkBean.bookId = cursor.getString(cursor.getColumnIndex("bookId"));
                    bookMarkBean.articleId = cursor.getString(cursor.getColumnIndex("articleId"));
                    // Reverses the underscore spelling used in storage, so 'CHP_12' comes back as
                    // 'CHP12'. Every underscore is removed, not just the one after CHP; an id such
                    // as 'A_B' comes back as 'AB'. A null articleId throws here, and the catch
                    // returns the bookmarks read so far.
                    if (bookMarkBean.articleId.contains("_")) {
                        bookMarkBean.articleId = bookMarkBean.articleId.replace("_", "");
                    }
                    bookMarkBean.createAt = cursor.getString(cursor.getColumnIndex("createAt"));
                    bookMarkBean.title = cursor.getString(cursor.getColumnIndex("title"));
                    bookMarkBean.articleType = cursor.getInt(cursor.getColumnIndex("type"));
                    retList.add(bookMarkBean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retList;
    }

    /**
     * Deletes matching rows for the current user, accepting both article id spellings as
     * isBookMark does but with no status filter, so rows with status 0 are removed too. Returns
     * true only when at least one row was deleted, unlike deleteData, which reports success for
     * zero rows.
     */
    public boolean deleteBookMark(String bookId, String articleId, String articleType) {
        try {
            String articleIdNew = articleId.replace("CHP", "CHP_");
            StringBuffer condition = new StringBuffer();
            condition.append("(").append("articleId").append("=? or ");
            condition.append("articleId").append("=?)");
            condition.append(" and ");
            condition.append("type").append("=?");
            condition.append(" and ");
            condition.append("bookId").append("=?");
            condition.append(" and ");
            condition.append("userId").append("=?");
            String[] args = new String[]{articleId, articleIdNew, String.valueOf(articleType), String.valueOf(bookId),
                    String.valueOf(BookShelfFragment.userBean.id)};
            return db.delete("t_bookmark", condition.toString(), args) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**************************************** 书签 结束 ****************************************/

    /**
     * 获得全部下载数据
     */
    public ArrayList<BookBean> getBookBeansData() {
        // Returns every t_down_book row stored under the current ticket, most recently read first.
        // With no user or an empty ticket, no query runs and the list is empty.
        ArrayList<BookBean> aList = new ArrayList<BookBean>();
        Cursor cursor = null;
        try {
            if (BookShelfFragment.userBean != null && !TextUtils.isEmpty(BookShelfFragment.userBean.ticket)) {
                String condition = "ticket=?";
                String[] args = new String[]{BookShelfFragment.userBean.ticket};
                cursor = db.query("t_down_book", null, condition, args, null, null, "lastReadTime desc");
                if (cursor != null && cursor.moveToFirst()) {
                    int count = cursor.getCount();
                    for (int i = 0; i < count; i++) {
                        BookBean bean = new BookBean();
                        bean.author = cursor.getString(cursor.getColumnIndex("author"));
                        bean.bookId = cursor.getString(cursor.getColumnIndex("bookId"));
                        bean.bookName = cursor.getString(cursor.getColumnIndex("bookName"));
                        bean.bookSize = cursor.getString(cursor.getColumnIndex("bookSize"));
                        bean.Type = cursor.getString(cursor.getColumnIndex("Type"));
                        bean.cover = cursor.getString(cursor.getColumnIndex("cover"));
                        bean.Description = cursor.getString(cursor.getColumnIndex("Description"));
                        bean.ticket = cursor.getString(cursor.getColumnIndex("ticket"));
                        bean.totalSize = cursor.getLong(cursor.getColumnIndex("totalsize"));
                        bean.completeSize = cursor.getLong(cursor.getColumnIndex("compelete_size"));
                        // eisbn is stored encrypted through the AESCrypt instance obtained for
                        // DeviceUtil.getDeviceId and is decrypted on each read. An exception here
                        // ends the loop, and the books already collected are returned.
                        bean.eisbn = AESCrypt.getInstance(DeviceUtil.getDeviceId(mContext)).decrypt(cursor.getString(cursor.getColumnIndex("eisbn")), true);
                        bean.downstatus = cursor.getInt(cursor.getColumnIndex("status"));
                        bean.readHistory = cursor.getInt(cursor.getColumnIndex("readHistory"));
                        bean.fileType = cursor.getInt(cursor.getColumnIndex("fileType"));
                        bean.fileVersion = cursor.getString(cursor.getColumnIndex("fileVersion"));
                        bean.lastReadTime = cursor.getLong(cursor.getColumnIndex("lastReadTime"));
                        aList.add(bean);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return aList;
    }

    /**
     * Upserts a downloaded book for the current ticket, then removes any deletion marker for it.
     * The bean's ticket field is first overwritten with the logged-in user's ticket, which changes
     * the caller's bean. readHistory, readHistoryTitle and lastReadTime are not written, so an
     * update keeps their stored values.
     */
    public void saveBookBeanData(BookBean bookBean) {
        Cursor cursor = null;
        try {
            bookBean.ticket = BookShelfFragment.userBean.ticket;
            StringBuffer condition = new StringBuffer();
            condition.append("bookId").append("=?");
            condition.append(" and ");
            condition.append("ticket").append("=?");
            String[] args = new String[]{String.valueOf(bookBean.bookId), String.valueOf(BookShelfFragment.userBean.ticket)};
            // Only the bookId column is fetched, because the cursor serves solely as a row count
            // to choose between update and insert.
            cursor = db.query("t_down_book", new String[]{"bookId"}, condition.toString(), args, null, null, null);
            ContentValues cvalue = new ContentValues();
            cvalue.put("author", bookBean.author);
            cvalue.put("bookId", bookBean.bookId);
            cvalue.put("bookName", bookBean.bookName);
            cvalue.put("bookSize", bookBean.bookSize);
            cvalue.put("cover", bookBean.cover);
            cvalue.put("Type", bookBean.Type);
            cvalue.put("Description", bookBean.Description);
            cvalue.put("totalsize", bookBean.totalSize);
            cvalue.put("fileType", bookBean.fileType);
            cvalue.put("compelete_size", bookBean.completeSize);
            cvalue.put("ticket", bookBean.ticket);
            cvalue.put("status", bookBean.downstatus);
            cvalue.put("fileVersion", bookBean.fileVersion);
            // The plain eisbn is encrypted before storage. getBookBeanDataByEisbn later encrypts
            // its argument the same way and compares the stored text.
            cvalue.put("eisbn", AESCrypt.getInstance(DeviceUtil.getDeviceId(mContext)).encrypt(bookBean.eisbn));
            if (cursor.getCount() > 0) {
                updateData("t_down_book", cvalue, condition.toString(), args);
            } else {
                insertData("t_down_book", cvalue);
            }

            // This call must come after the write. cleardeleteBookDb removes the
            // t_delete_down_book marker only when it finds the book in t_down_book, so calling it
            // before an insert would leave the marker in place.
            cleardeleteBookDb(bookBean.bookId);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 更新书籍下载状态
     *
     * @param bookId     书籍id
     * @param downstatus 下载状态
     */
    public void updataBookStatusData(String bookId, int downstatus) {
        // Changes only the status column, plus bookId rewritten with the same value, on the
        // current ticket's row. When the book is not stored, nothing is written and no row is
        // created.
        Cursor cursor = null;
        try {
            StringBuffer condition = new StringBuffer();
            condition.append("bookId").append("=?");
            condition.append(" and ");
            condition.append("ticket").append("=?");
            String[] args = new String[]{String.valueOf(bookId), String.valueOf(BookShelfFragment.userBean.ticket)};
            cursor = db.query("t_down_book", new String[]{"bookId"}, condition.toString(), args, null, null, null);
            ContentValues cvalue = new ContentValues();
            cvalue.put("bookId", bookId);
            cvalue.put("status", downstatus);
            if (cursor.getCount() > 0) {
                updateData("t_down_book", cvalue, condition.toString(), args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Records reading progress (readHistory, its title and lastReadTime) on the existing row for
     * this ticket. A book absent from t_down_book is skipped silently, so progress is kept only
     * for books saved earlier through saveBookBeanData or simultBookBeanData.
     */
    public void updataBookReadHistoryData(String bookId, int readHistory, String readHistoryTitle, long lastReadTime) {
        Cursor cursor = null;
        try {
            StringBuffer condition = new StringBuffer();
            condition.append("bookId").append("=?");
            condition.append(" and ");
            condition.append("ticket").append("=?");
            String[] args = new String[]{String.valueOf(bookId), String.valueOf(BookShelfFragment.userBean.ticket)};
            cursor = db.query("t_down_book", new String[]{"bookId"}, condition.toString(), args, null, null, null);
            ContentValues cvalue = new ContentValues();
            cvalue.put("bookId", bookId);
            cvalue.put("readHistory", readHistory);
            cvalue.put("readHistoryTitle", readHistoryTitle);
            cvalue.put("lastReadTime", lastReadTime);
            if (cursor.getCount() > 0) {
                updateData("t_down_book", cvalue, condition.toString(), args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获得未下载完数据
     */
    public ArrayList<BookBean> getNotDownloadedBookBeansData() {
        // Uses the same mapping as getBookBeansData, but with no ordering and excluding rows whose
        // status is 3 or 2. lastReadTime and readHistoryTitle keep their bean defaults.
        ArrayList<BookBean> aList = new ArrayList<BookBean>();
        Cursor cursor = null;
        try {
            if (BookShelfFragment.userBean != null && !TextUtils.isEmpty(BookShelfFragment.userBean.ticket)) {
                StringBuffer condition = new StringBuffer();
                condition.append("ticket").append("=?");
                // The status values go into the SQL as quoted literals and only the ticket is
                // bound, so the args array has one element.
                condition.append(" AND ").append("status").append("<> ").append("'").append(3).append("'");
                condition.append(" AND ").append("status").append("<> ").append("'").append(2).append("'");
                String[] args = new String[]{BookShelfFragment.userBean.ticket};
                cursor = db.query("t_down_book", null, condition.toString(), args, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int count = cursor.getCount();
                    for (int i = 0; i < count; i++) {
                        BookBean bean = new BookBean();
                        bean.author = cursor.getString(cursor.getColumnIndex("author"));
                        bean.bookId = cursor.getString(cursor.getColumnIndex("bookId"));
                        bean.bookName = cursor.getString(cursor.getColumnIndex("bookName"));
                        bean.bookSize = cursor.getString(cursor.getColumnIndex("bookSize"));
                        bean.Type = cursor.getString(cursor.getColumnIndex("Type"));
                        bean.cover = cursor.getString(cursor.getColumnIndex("cover"));
                        bean.Description = cursor.getString(cursor.getColumnIndex("Description"));
                        bean.ticket = cursor.getString(cursor.getColumnIndex("ticket"));
                        bean.totalSize = cursor.getLong(cursor.getColumnIndex("totalsize"));
                        bean.completeSize = cursor.getLong(cursor.getColumnIndex("compelete_size"));
                        bean.eisbn = AESCrypt.getInstance(DeviceUtil.getDeviceId(mContext)).decrypt(cursor.getString(cursor.getColumnIndex("eisbn")), true);
                        bean.downstatus = cursor.getInt(cursor.getColumnIndex("status"));
                        bean.readHistory = cursor.getInt(cursor.getColumnIndex("readHistory"));
                        bean.fileType = cursor.getInt(cursor.getColumnIndex("fileType"));
                        bean.fileVersion = cursor.getString(cursor.getColumnIndex("fileVersion"));
                        aList.add(bean);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return aList;
    }

    /**
     * 删除所有下载数据
     */
    public void deleteAllBooks() {
        // Clears t_down_book for every ticket, not only the current user's, and leaves
        // t_delete_down_book as it is.
        deleteData("t_down_book", null, null);
    }

    /**
     * 删除本地的BookBean
     */
    public void deleteBookBeanFromDb(String bookID) {
        // Deletes by bookId alone, so the book disappears for every ticket that stored it. No
        // deletion marker is recorded here; saveDeleteBookBeanData does that separately.
        StringBuffer condition = new StringBuffer();
        condition.append("bookId").append("=?");
        deleteData("t_down_book", condition.toString(), new String[]{String.valueOf(bookID)});
    }

    /**
     * 更新下载位置
     */
    public void updataBookBeanData(String bookId, long totalSize, long completeSize) {
        // Stores download progress in totalsize and compelete_size on an existing row for this
        // ticket. The column names here must match the spellings the readers use, and a row that
        // does not exist is not created.
        Cursor cursor = null;
        try {
            StringBuffer condition = new StringBuffer();
            condition.append("bookId").append("=?");
            condition.append(" and ");
            condition.append("ticket").append("=?");
            String[] args = new String[]{String.valueOf(bookId), String.valueOf(BookShelfFragment.userBean.ticket)};
            cursor = db.query("t_down_book", new String[]{"bookId"}, condition.toString(), args, null, null, null);
            ContentValues cvalue = new ContentValues();
            cvalue.put("bookId", bookId);
            cvalue.put("totalsize", totalSize);
            cvalue.put("compelete_size", completeSize);
            if (cursor.getCount() > 0) {
                updateData("t_down_book", cvalue, condition.toString(), args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Loads one book for the current ticket. Returns null when the book is absent, the user is
     * null or any read fails. It fills readHistoryTitle, which getBookBeansData skips, but leaves
     * bean.ticket unset.
     */
    public BookBean getBookBeanData(String bookId) {
        Cursor cursor = null;
        BookBean bean = null;
        try {
            StringBuffer condition = new StringBuffer();
            condition.append("bookId").append("=?");
            condition.append(" and ");
            condition.append("ticket").append("=?");
            String[] args = new String[]{String.valueOf(bookId), String.valueOf(BookShelfFragment.userBean.ticket)};
            cursor = db.query("t_down_book", null, condition.toString(), args, null, null, null);
            // If several rows share this bookId and ticket, only the first row the query returns
            // is used.
            if (cursor != null && cursor.moveToFirst()) {
                bean = new BookBean();
                bean.author = cursor.getString(cursor.getColumnIndex("author"));
                bean.bookId = cursor.getString(cursor.getColumnIndex("bookId"));
                bean.bookName = cursor.getString(cursor.getColumnIndex("bookName"));
                bean.bookSize = cursor.getString(cursor.getColumnIndex("bookSize"));
                bean.Type = cursor.getString(cursor.getColumnIndex("Type"));
                bean.cover = cursor.getString(cursor.getColumnIndex("cover"));
                bean.Description = cursor.getString(cursor.getColumnIndex("Description"));
                bean.totalSize = cursor.getLong(cursor.getColumnIndex("totalsize"));
                bean.completeSize = cursor.getLong(cursor.getColumnIndex("compelete_size"));
                bean.downstatus = cursor.getInt(cursor.getColumnIndex("status"));
                bean.readHistory = cursor.getInt(cursor.getColumnIndex("readHistory"));
                bean.eisbn = AESCrypt.getInstance(DeviceUtil.getDeviceId(mContext)).decrypt(cursor.getString(cursor.getColumnIndex("eisbn")), true);
                bean.fileType = cursor.getInt(cursor.getColumnIndex("fileType"));
                bean.lastReadTime = cursor.getLong(cursor.getColumnIndex("lastReadTime"));
                bean.readHistoryTitle = cursor.getString(cursor.getColumnIndex("readHistoryTitle"));
                bean.fileVersion = cursor.getString(cursor.getColumnIndex("fileVersion"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * Finds a book by its plain eisbn. The argument is encrypted with the same AESCrypt instance
     * and compared with the stored ciphertext, so a match requires encrypt to produce the same
     * text it produced when the row was saved. Returns null when nothing matches.
     */
    public BookBean getBookBeanDataByEisbn(String eisbn) {
        Cursor cursor = null;
        BookBean bean = null;
        try {
            StringBuffer condition = new StringBuffer();
            condition.append("eisbn").append("=?");
            condition.append(" and ");
            condition.append("ticket").append("=?");
            // String.valueOf turns a null encrypted value or a null ticket into the four-letter
            // text null. That text is then compared literally instead of the call failing.
            String[] args = new String[]{String.valueOf(AESCrypt.getInstance(DeviceUtil.getDeviceId(mContext)).encrypt(eisbn)),
                    String.valueOf(BookShelfFragment.userBean.ticket)};
            cursor = db.query("t_down_book", null, condition.toString(), args, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                bean = new BookBean();
                bean.author = cursor.getString(cursor.getColumnIndex("author"));
                bean.bookId = cursor.getString(cursor.getColumnIndex("bookId"));
                bean.bookName = cursor.getString(cursor.getColumnIndex("bookName"));
                bean.bookSize = cursor.getString(cursor.getColumnIndex("bookSize"));
                bean.Type = cursor.getString(cursor.getColumnIndex("Type"));
                bean.cover = cursor.getString(cursor.getColumnIndex("cover"));
                bean.Description = cursor.getString(cursor.getColumnIndex("Description"));
                bean.totalSize = cursor.getLong(cursor.getColumnIndex("totalsize"));
                bean.completeSize = cursor.getLong(cursor.getColumnIndex("compelete_size"));
                bean.downstatus = cursor.getInt(cursor.getColumnIndex("status"));
                bean.readHistory = cursor.getInt(cursor.getColumnIndex("readHistory"));
                bean.eisbn = AESCrypt.getInstance(DeviceUtil.getDeviceId(mContext)).decrypt(cursor.getString(cursor.getColumnIndex("eisbn")), true);
                bean.fileType = cursor.getInt(cursor.getColumnIndex("fileType"));
                bean.lastReadTime = cursor.getLong(cursor.getColumnIndex("lastReadTime"));
                bean.readHistoryTitle = cursor.getString(cursor.getColumnIndex("readHistoryTitle"));
                bean.fileVersion = cursor.getString(cursor.getColumnIndex("fileVersion"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * 删除用户信息
     */
    public void deleteUserInfoData() {
        // Empties t_user, then calls BaseApplication.setUserBeanToNull so the stored login and the
        // application's copy are cleared together.
        deleteData("t_user", null, null);
        BaseApplication.getInstance().setUserBeanToNull();
    }

    /**
     * 获得用户信息
     */
    public UserBean getUserInfoData() {
        // Rebuilds the stored login from the first t_user row. The table holds at most one row
        // when it is written only through saveUserBeanData, which clears it first. Returns null
        // for an empty table or on any read failure.
        UserBean bean = null;
        Cursor cursor = null;
        try {
            cursor = db.query("t_user", null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                bean = new UserBean();
                bean.age = cursor.getString(cursor.getColumnIndex("age"));
                bean.downLoadNum = cursor.getInt(cursor.getColumnIndex("downLoadNum"));
                bean.email = cursor.getString(cursor.getColumnIndex("email"));
                // The user id is stored in the uid column and is read back as an int into bean.id.
                bean.id = cursor.getInt(cursor.getColumnIndex("uid"));
                bean.name = cursor.getString(cursor.getColumnIndex("name"));
                bean.sex = cursor.getString(cursor.getColumnIndex("sex"));
                bean.ticket = cursor.getString(cursor.getColumnIndex("ticket"));
                bean.realName = cursor.getString(cursor.getColumnIndex("realName"));
                bean.tel = cursor.getString(cursor.getColumnIndex("tel"));
                bean.shareStatus = cursor.getString(cursor.getColumnIndex("shareStatus"));
                bean.logoFile = cursor.getString(cursor.getColumnIndex("logoFile"));
                bean.address = cursor.getString(cursor.getColumnIndex("address"));
                bean.branchName = cursor.getString(cursor.getColumnIndex("branchName"));
                bean.role = cursor.getString(cursor.getColumnIndex("role"));
                bean.password = cursor.getString(cursor.getColumnIndex("password"));
                bean.token = cursor.getString(cursor.getColumnIndex("token"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bean;
    }

    /**
     * Builds a fixed UserBean in memory without touching the database. Every call returns a new
     * object with the same values, and all other fields keep their defaults.
     */
    public UserBean getUserInfoData1() {
        UserBean bean = new UserBean();
        bean.id = 1;
        bean.age = "18";
        bean.email = "demo_user";
        bean.name = "demo_user";
        bean.password = "111111";
        return bean;
    }

    /**
     * 判断是否包含此条书籍
     */
    public boolean isHasBookId(BookBean bookBean) {
        // Reports whether the current ticket already stores this book. A null user or any other
        // failure is caught and reported as false, which looks the same as an absent book.
        Cursor cursor = null;
        try {
            StringBuffer condition = new StringBuffer();
            condition.append("bookId").append("=?");
            condition.append(" and ");
            condition.append("ticket").append("=?");
            String[] args = new String[]{String.valueOf(bookBean.bookId), String.valueOf(BookShelfFragment.userBean.ticket)};
            cursor = db.query("t_down_book", new String[]{"bookId"}, condition.toString(), args, null, null, null);

            if (cursor !=null  &&  cursor.getCount() > 0){
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /******************************** 用户信息 开始 *************************************/

    /**
     * 保存用户信息
     */
    public void saveUserBeanData(UserBean bean) {

        // Replaces the stored user. deleteUserInfoData empties t_user and calls
        // BaseApplication.setUserBeanToNull before the single new row is inserted. If the insert
        // fails after the delete, t_user is left empty.
        try {

            deleteUserInfoData();

            ContentValues cvalue = new ContentValues();
            cvalue.put("name", bean.name);
            cvalue.put("age", bean.age);
            cvalue.put("sex", bean.sex);
            cvalue.put("email", bean.email);
            // phone is stored, but getUserInfoData does not read it, so it does not survive a
            // reload; tel does.
            cvalue.put("phone", bean.phone);
            cvalue.put("ticket", bean.ticket);
            cvalue.put("downLoadNum", bean.downLoadNum);
            cvalue.put("uid", bean.id);
            cvalue.put("realName", bean.realName);
            cvalue.put("tel", bean.tel);
            cvalue.put("shareStatus", bean.shareStatus);
            cvalue.put("logoFile", bean.logoFile);
            cvalue.put("address", bean.address);
            cvalue.put("branchName", bean.branchName);
            cvalue.put("role", bean.role);
            cvalue.put("password", bean.password);
            cvalue.put("token", bean.token);
            insertData("t_user", cvalue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /******************************** 用户信息 结束 *************************************/

    /******************************* 笔记 开始 ******************************/


    /**
     * 保存笔记列表
     */
    public void saveNoteList(ArrayList<NoteBean> noteList) {
        // Saves each note in list order through saveNoteBean, with no shared transaction. A
        // failure on one note is caught inside saveNoteBean and the remaining notes still proceed.
        // A null list throws to the caller.
        for (NoteBean noteBean : noteList) {
            saveNoteBean(noteBean);
        }
    }

    //保存单条笔记，已存在则更新
    public void saveNoteBean(NoteBean noteBean){
        try {
            // getNoteByUUID decides existence and ignores rows whose status is 0. A uuid found
            // only in such rows is treated as new and is inserted as another row with the same
            // uuid.
            NoteBean tempBean = getNoteByUUID(noteBean.uuid);
            if (tempBean != null) {
                // The update goes through updateNoteBean so its status rule applies; that path
                // never writes noteId.
                updateNoteBean(noteBean);
                Logg.d("notedb","update noteBean : \n"+noteBean.toString());
            } else {
                ContentValues cvalue = new ContentValues();
                cvalue.put("bookId", noteBean.mBookId);
                cvalue.put("noteId", noteBean.noteId);
                cvalue.put("content", noteBean.noteContent);
                cvalue.put("createAt", noteBean.createdAt);
                cvalue.put("currentScreenY", noteBean.currentScreenY);
                cvalue.put("isHighLight", noteBean.isHighLight ? 1 : 0);
                cvalue.put("articleId", noteBean.pageIndex);
                cvalue.put("articleType", noteBean.articleType);
                cvalue.put("selectText", noteBean.selectedText);
                cvalue.put("title", noteBean.title);
                cvalue.put("belong_title", noteBean.belongTitle);
                cvalue.put("identifier", noteBean.identifier);
                cvalue.put("eisbn", noteBean.eisbn);
                cvalue.put("color", noteBean.color);
                cvalue.put("audioTime", noteBean.audioTime);
                cvalue.put("picTime", noteBean.picTime);
                cvalue.put("serializeSelection", noteBean.serializeSelection);
                cvalue.put("userId", noteBean.userId);
                cvalue.put("uuid", noteBean.uuid);
                // A new note keeps whatever status the caller set on the bean. Unlike
                // updateNoteBean, nothing here chooses a status.
                cvalue.put("status", noteBean.status);
                insertData("t_note", cvalue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新笔记
     */
    public void updateNoteBean(NoteBean noteBean) {
        // Rewrites every note column of rows matched by uuid except noteId, which keeps its stored
        // value. The where clause holds only the uuid, so rows with status 0 are matched too.
        try {
            ContentValues cvalue = new ContentValues();
            cvalue.put("bookId", noteBean.mBookId);
            cvalue.put("content", noteBean.noteContent);
            if (!TextUtils.isEmpty(noteBean.createdAt)) {
                // createAt is stored through ReaderUtil.addTime, and only when the bean has a
                // non-empty value. An empty createdAt leaves the stored time unchanged.
                cvalue.put("createAt", ReaderUtil.addTime(noteBean.createdAt));
            }
            cvalue.put("currentScreenY", noteBean.currentScreenY);
            cvalue.put("isHighLight", noteBean.isHighLight ? 1 : 0);
            cvalue.put("articleId", noteBean.pageIndex);
            cvalue.put("articleType", noteBean.articleType);
            cvalue.put("selectText", noteBean.selectedText);
            cvalue.put("title", noteBean.title);
            cvalue.put("belong_title", noteBean.belongTitle);
            cvalue.put("identifier", noteBean.identifier);
            cvalue.put("eisbn", noteBean.eisbn);
            cvalue.put("color", noteBean.color);
            cvalue.put("audioTime", noteBean.audioTime);
            cvalue.put("picTime", noteBean.picTime);
            cvalue.put("serializeSelection", noteBean.serializeSelection);
            cvalue.put("userId", noteBean.userId);
            cvalue.put("uuid", noteBean.uuid);

            // Reads the current row to choose the status. A note still in STATUS_ADD stays there,
            // and every other existing note becomes STATUS_MODIFY. A uuid that getNoteByUUID does
            // not find, including one whose rows all have status 0, also gets STATUS_MODIFY.
            NoteBean tmpNote = getNoteByUUID(noteBean.uuid);
            if (tmpNote != null && tmpNote.status == DBTable.STATUS_ADD) {//已有记录状态为2时保持为2
                cvalue.put("status", DBTable.STATUS_ADD);
            } else {
                cvalue.put("status", DBTable.STATUS_MODIFY);
            }

            // Every row carrying this uuid is updated, so duplicate rows for one uuid all receive
            // the same values.
            updateData("t_note", cvalue, "uuid=?", new String[] { noteBean.uuid });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所有笔记
     */
    public ArrayList<NoteBean> getNoteList(String userId) {
        // Passing null for the book and the page selects the all-notes branch of the four-argument
        // overload.
        return getNoteList(userId, null, null, 0);
    }

    /**
     * 获取某本书的所有笔记
     */
    public ArrayList<NoteBean> getNoteList(String userId, String bookId) {
        // A book with a null page selects the whole-book branch, so noteType 0 is never used.
        return getNoteList(userId, bookId, null, 0);
    }

    /**
     * 获取某页的所有笔记
     */
    public ArrayList<NoteBean> getNoteList(String userId, String bookId,
                                           String pageIndex, int noteType) {
        // The branch depends on the arguments: both bookId and pageIndex select one page of one
        // book and type, and bookId alone selects the whole book. Anything else returns all of the
        // user's notes, including a pageIndex given without a bookId. The first two branches hide
        // rows with status 0, while the all-notes branch hides status 3 and so includes rows with
        // status 0.
        ArrayList<NoteBean> retList = new ArrayList<NoteBean>();
        Cursor cursor = null;
        try {
            if (pageIndex != null && bookId != null) {
                // 返回某本书籍某页笔记
                String pageIndexNew = pageIndex.replace("CHP", "CHP_");
                cursor = db.query("t_note", null, "userId=? and bookId=? and (articleId=? or articleId=?)  and articleType=? and status<>0", new String[] { userId, bookId, pageIndex, pageIndexNew, String.valueOf(noteType)}, null, null, null);

            } else if (bookId != null) {
                // 返回某本书籍的所有笔记
                cursor = db.query("t_note", null, "userId=? and bookId=? and status<>0", new String[] { userId, bookId }, null, null, null);
            } else {
                // 返回所有的笔记
                cursor = db.query("t_note", null, "userId=? and status<>3", new String[] { userId }, null, null, null);
            }

            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    NoteBean bean = new NoteBean();
                    bean.pageIndex = cursor.getString(cursor.getColumnIndex("articleId"));
                    // Stored page ids are normalized by dropping every underscore, so 'CHP_7'
                    // comes back as 'CHP7'. A null articleId throws here, and the catch returns
                    // the notes read so far.
                    if (bean.pageIndex.contains("_")) {
                        bean.pageIndex = bean.pageIndex.replace("_", "");
                    }
                    bean.articleType = cursor.getInt(cursor.getColumnIndex("articleType"));
                    bean.mBookId = cursor.getString(cursor.getColumnIndex("bookId"));
                    bean.noteId = cursor.getString(cursor.getColumnIndex("noteId"));
                    bean.createdAt = cursor.getString(cursor.getColumnIndex("createAt"));
                    bean.noteContent = cursor.getString(cursor.getColumnIndex("content"));
                    bean.currentScreenY = cursor.getString(cursor.getColumnIndex("currentScreenY"));
                    bean.isHighLight = cursor.getInt(cursor.getColumnIndex("isHighLight")) == 1 ? true : false;
                    bean.selectedText = cursor.getString(cursor.getColumnIndex("selectText"));
                    bean.title = cursor.getString(cursor.getColumnIndex("title"));
                    bean.belongTitle = cursor.getString(cursor.getColumnIndex("belong_title"));
                    bean.identifier = cursor.getString(cursor.getColumnIndex("identifier"));
                    bean.eisbn = cursor.getString(cursor.getColumnIndex("eisbn"));
                    bean.color = cursor.getString(cursor.getColumnIndex("color")) == null ? NoteBean.JY_COLOR_GREEN : cursor.getString(cursor.getColumnIndex("color")); // 颜色为空时返回NoteBean.JY_COLOR_GREEN

                    bean.audioTime = cursor.getString(cursor.getColumnIndex("audioTime"));
                    bean.picTime = cursor.getString(cursor.getColumnIndex("picTime"));
                    bean.userId = cursor.getString(cursor.getColumnIndex("userId"));
                    bean.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                    bean.status = cursor.getInt(cursor.getColumnIndex("status"));
                    bean.serializeSelection = cursor.getString(cursor
                            .getColumnIndex("serializeSelection"));
                    retList.add(bean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retList;
    }

    /**
     * Narrows a page lookup to highlights or plain notes by binding isHighLight as 1 or 0. Unlike
     * the four-argument overload, articleId must match exactly with no CHP_ alternative, and a
     * null color comes back as null instead of the green default.
     */
    public ArrayList<NoteBean> getNoteList(String userId, String bookId, String pageIndex, int noteType, boolean isHighLight) {
        ArrayList<NoteBean> retList = new ArrayList<NoteBean>();
        Cursor cursor = null;
        try {
            cursor = db.query("t_note", null, "userId=? and bookId=? and articleId=? and isHighLight=? and articleType=? and status<>0", new String[] { userId, bookId, pageIndex, String.valueOf(isHighLight ? 1 : 0), String.valueOf(noteType) }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    NoteBean bean = new NoteBean();

                    bean.pageIndex = cursor.getString(cursor.getColumnIndex("articleId"));
                    if (bean.pageIndex.contains("_")) {
                        bean.pageIndex = bean.pageIndex.replace("_", "");
                    }
                    bean.articleType = cursor.getInt(cursor.getColumnIndex("articleType"));
                    bean.mBookId = cursor.getString(cursor.getColumnIndex("bookId"));
                    bean.noteId = cursor.getString(cursor.getColumnIndex("noteId"));
                    bean.createdAt = cursor.getString(cursor.getColumnIndex("createAt"));
                    bean.noteContent = cursor.getString(cursor.getColumnIndex("content"));
                    bean.currentScreenY = cursor.getString(cursor.getColumnIndex("currentScreenY"));
                    bean.isHighLight = cursor.getInt(cursor.getColumnIndex("isHighLight")) == 1 ? true : false;
                    bean.selectedText = cursor.getString(cursor.getColumnIndex("selectText"));
                    bean.userId = cursor.getString(cursor.getColumnIndex("userId"));
                    bean.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                    bean.title = cursor.getString(cursor.getColumnIndex("title"));
                    bean.belongTitle = cursor.getString(cursor.getColumnIndex("belong_title"));
                    bean.identifier = cursor.getString(cursor.getColumnIndex("identifier"));
                    bean.eisbn = cursor.getString(cursor.getColumnIndex("eisbn"));
                    bean.color = cursor.getString(cursor.getColumnIndex("color"));
                    bean.audioTime = cursor.getString(cursor.getColumnIndex("audioTime"));
                    bean.picTime = cursor.getString(cursor.getColumnIndex("picTime"));
                    bean.status = cursor.getInt(cursor.getColumnIndex("status"));
                    bean.serializeSelection = cursor.getString(cursor
                            .getColumnIndex("serializeSelection"));
                    retList.add(bean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retList;
    }

    /**
     * 根据uuid查询笔记
     */
    public NoteBean getNoteByUUID(String uuid) {
        NoteBean bean = null;
        Cursor cursor = null;
        try {
            // Returns the note with this uuid among rows whose status is not 0, or null if there
            // is none. One bean is reused across the loop, so when several rows match, the fields
            // of the last row win.
            cursor = db.query("t_note", null, "uuid=? and status<>0", new String[] { uuid }, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                bean = new NoteBean();
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    bean.pageIndex = cursor.getString(cursor.getColumnIndex("articleId"));
                    if (bean.pageIndex.contains("_")) {
                        bean.pageIndex = bean.pageIndex.replace("_", "");
                    }
                    bean.articleType = cursor.getInt(cursor.getColumnIndex("articleType"));
                    bean.mBookId = cursor.getString(cursor.getColumnIndex("bookId"));
                    bean.noteId = cursor.getString(cursor.getColumnIndex("noteId"));
                    bean.createdAt = cursor.getString(cursor.getColumnIndex("createAt"));
                    bean.noteContent = cursor.getString(cursor.getColumnIndex("content"));
                    bean.currentScreenY = cursor.getString(cursor.getColumnIndex("currentScreenY"));
                    bean.isHighLight = cursor.getInt(cursor.getColumnIndex("isHighLight")) == 1 ? true : false;
                    bean.selectedText = cursor.getString(cursor.getColumnIndex("selectText"));
                    bean.title = cursor.getString(cursor.getColumnIndex("title"));
                    bean.belongTitle = cursor.getString(cursor.getColumnIndex("belong_title"));
                    bean.identifier = cursor.getString(cursor.getColumnIndex("identifier"));
                    bean.eisbn = cursor.getString(cursor.getColumnIndex("eisbn"));
                    bean.color = cursor.getString(cursor.getColumnIndex("color"));
                    bean.audioTime = cursor.getString(cursor.getColumnIndex("audioTime"));
                    bean.picTime = cursor.getString(cursor.getColumnIndex("picTime"));
                    bean.userId = cursor.getString(cursor.getColumnIndex("userId"));
                    bean.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                    bean.status = cursor.getInt(cursor.getColumnIndex("status"));
                    bean.serializeSelection = cursor.getString(cursor
                            .getColumnIndex("serializeSelection"));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * 删除笔记：状态为2的直接删除，否则标记为已删除(status=0)
     */
    public boolean deleteNote(String userId, String bookId, String uuid, String createAt) {
        try {
            boolean isSuccess = true;
            NoteBean tmpNote = getNoteByUUID(uuid);
            // A note whose current status is STATUS_ADD is removed outright. Any other note, or a
            // uuid that getNoteByUUID does not find, is marked STATUS_DELETE through an update.
            // The hard-delete branch leaves isSuccess true whatever deleteData reports.
            if (tmpNote != null && tmpNote.status == DBTable.STATUS_ADD) {
                String where = "userId=? and bookId=? and uuid=?";
                deleteData("t_note", where,
                        new String[]{userId, bookId, uuid});
            } else {
                ContentValues cvalue = new ContentValues();
                cvalue.put("status", DBTable.STATUS_DELETE);
                // A non-empty createAt is stored through ReaderUtil.addTime together with the
                // status. An empty one leaves the stored time alone.
                if(!TextUtils.isEmpty(createAt)){
                    cvalue.put("createAt", ReaderUtil.addTime(createAt));
                }
                String where = "userId=? and bookId=? and uuid=?";
                // updateData reports true even when no row matches userId, bookId and uuid, so an
                // unknown note still yields true.
                isSuccess = updateData("t_note", cvalue, where,
                        new String[]{userId, bookId, uuid});
            }
            return isSuccess;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除本地所有笔记
     */
    public boolean deleteNote() {
        // Removes every note of every user, including rows marked as deleted. The result is
        // deleteData's, which is true unless an exception is thrown.
        boolean isSuccess = false;
        try {
            isSuccess = deleteData("t_note",null, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /******************************* 笔记 结束 ******************************/

    public void saveDeleteBookBeanData(String bookId){
        // Records that the current ticket removed this book by adding a bookId and ticket row to
        // t_delete_down_book. An existing marker for the pair prevents a second insert.
        // saveBookBeanData and simultBookBeanData clear the marker when the book is stored again.
        Cursor cursor = null;
        try {
            StringBuffer condition = new StringBuffer();
            condition.append("bookId").append("=?");
            condition.append(" and ");
            condition.append("ticket").append("=?");
            String[] args = new String[]{String.valueOf(bookId), String.valueOf(BookShelfFragment.userBean.ticket)};
            cursor = db.query("t_delete_down_book", new String[]{"bookId"}, condition.toString(), args, null, null, null);
            ContentValues cvalue = new ContentValues();
            cvalue.put("bookId", bookId);
            cvalue.put("ticket", BookShelfFragment.userBean.ticket);
            if (cursor.getCount() <= 0) {
                insertData("t_delete_down_book", cvalue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the book ids marked as deleted for the current ticket, in query order. The list is
     * empty with no user, with an empty ticket or on failure.
     */
    public ArrayList<String> getDeleteBookBeansData() {
        ArrayList<String> aList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            if (BookShelfFragment.userBean != null && !TextUtils.isEmpty(BookShelfFragment.userBean.ticket)) {
                String condition = "ticket=?";
                String[] args = new String[]{BookShelfFragment.userBean.ticket};
                cursor = db.query("t_delete_down_book", null, condition, args, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int count = cursor.getCount();
                    for (int i = 0; i < count; i++) {
                        String bookId = cursor.getString(cursor.getColumnIndex("bookId"));
                        Log.d("bookdb","getDeleteBookBeansData bookId="+bookId);
                        aList.add(bookId);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return aList;
    }

    /**
     * Removes the deletion marker only when the book is currently present in t_down_book for this
     * ticket. There is no try block, so exceptions reach the caller; both callers run it inside
     * their own try.
     */
    private void cleardeleteBookDb(String bookId){
        StringBuffer condition = new StringBuffer();
        condition.append("bookId").append("=?");
        condition.append(" and ");
        condition.append("ticket").append("=?");
        String[] args = new String[]{String.valueOf(bookId), String.valueOf(BookShelfFragment.userBean.ticket)};
        Cursor cursor =db.query("t_down_book", new String[]{"bookId"}, condition.toString(), args, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        if(count > 0){
            // The same where clause and arguments serve both tables, because each one identifies
            // rows by bookId and ticket.
            deleteData("t_delete_down_book",condition.toString(), args);
        }
    }


    /**
     * Clears the deletion markers of every ticket at once.
     */
    public void cleardeleteBookDb(){
        deleteData("t_delete_down_book",null, null);
    }

    /**
     * 同步书籍入数据库
     */
    public void simultBookBeanData(BookBean bookBean) {
        // Inserts a book for the current ticket only when it is absent; an existing row is never
        // updated, so its progress and status stay as stored. Like saveBookBeanData, it overwrites
        // the bean's ticket first. bookSize, fileType and fileVersion are not written, so a newly
        // inserted row leaves them unset.
        Cursor cursor = null;
        try {
            bookBean.ticket = BookShelfFragment.userBean.ticket;
            StringBuffer condition = new StringBuffer();
            condition.append("bookId").append("=?");
            condition.append(" and ");
            condition.append("ticket").append("=?");
            String[] args = new String[]{String.valueOf(bookBean.bookId), String.valueOf(BookShelfFragment.userBean.ticket)};
            cursor = db.query("t_down_book", new String[]{"bookId"}, condition.toString(), args, null, null, null);
            ContentValues cvalue = new ContentValues();
            cvalue.put("author", bookBean.author);
            cvalue.put("bookId", bookBean.bookId);
            cvalue.put("bookName", bookBean.bookName);
            cvalue.put("cover", bookBean.cover);
            cvalue.put("Type", bookBean.Type);
            cvalue.put("Description", bookBean.Description);
            cvalue.put("totalsize", bookBean.totalSize);
            cvalue.put("compelete_size", bookBean.completeSize);
            cvalue.put("ticket", bookBean.ticket);
            cvalue.put("status", bookBean.downstatus);
            cvalue.put("eisbn", AESCrypt.getInstance(DeviceUtil.getDeviceId(mContext)).encrypt(bookBean.eisbn));
            //数据库中已有该书时不再添加
            if (cursor.getCount() <= 0) {
                insertData("t_down_book", cvalue);
            }

            // This runs even when the book already existed, so an old deletion marker is cleared
            // in both cases.
            cleardeleteBookDb(bookBean.bookId);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
    }


    /******************************* 日志 开始 ******************************/
    /**
     * 保存日志文件
     */
    public boolean saveLog(LogBean log) {
        // Adds a log entry unless one with the same userId and json already exists, so repeated
        // identical logs are stored once. Returns true even when the duplicate is skipped and
        // false only when an exception is thrown. LogBean.userName is stored in the userId column.
        boolean isSuccess = true;
        Cursor cursor = null;
        try {
            String where = "userId=? and json=?";
            cursor = db.query("t_log", null, where, new String[] {
                    String.valueOf(log.userName), String.valueOf(log.json) },
                    null, null, null);
            ContentValues cvalue = new ContentValues();
            cvalue.put("userId", log.userName);
            cvalue.put("type", log.type);
            cvalue.put("json", log.json);
            // type is not part of the duplicate check, so the same json under another type is
            // still skipped.
            if (cursor.getCount() == 0) {
                insertData("t_log", cvalue);
            }

        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isSuccess;
    }

    /**
     * Returns all log rows for the given name in query order, mapping the userId column back into
     * userName.
     */
    public ArrayList<LogBean> getLogList(String userName) {
        ArrayList<LogBean> retList = new ArrayList<LogBean>();
        Cursor cursor = null;
        try {
            String where = "userId=?";
            String[] params = new String[] { String.valueOf(userName) };
            cursor = db.query("t_log", null, where, params, null,
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    LogBean bean = new LogBean();
                    bean.userName = cursor.getString(cursor.getColumnIndex("userId"));
                    bean.type = cursor.getInt(cursor.getColumnIndex("type"));
                    bean.json = cursor.getString(cursor.getColumnIndex("json"));
                    retList.add(bean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retList;
    }

    /**
     * 删除日志文件
     */
    public boolean deleteLogBean(LogBean log) {
        // Deletes every row with this userName and json. Returns true unless an exception is
        // thrown, even when nothing matched.
        boolean isSuccess = true;
        try {
            String where = "userId=? and json=?";
            db.delete(
                    "t_log",
                    where,
                    new String[] { String.valueOf(log.userName),
                            String.valueOf(log.json) });

        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }
        return isSuccess;
    }

    /******************************* 日志 结束 ******************************/

    /******************************* 搜索 开始 ******************************/
    /**
     * 保存搜索记录
     *
     * @param bean
     *            SearchHistoryBean
     */
    public boolean saveSearchHistory(SearchHistoryBean bean) {
        // Moves a term to the newest position and limits the user's history to five entries. First
        // it removes earlier rows with the same trimmed text. Then it reloads the list and, if it
        // still holds five or more, removes the last entry, the one with the lowest _id. Example:
        // with a to e stored and e newest, adding f reads e..a, removes a, inserts f and leaves
        // five.
        boolean isSuccess = true;
        try {
            ArrayList<SearchHistoryBean> historyList = getSearchHistoryList(bean.userId);

            for (SearchHistoryBean history : historyList) {
                // The trimmed text decides whether the term is a repeat. The list was read before
                // the loop, so deleting inside the loop does not disturb the iteration.
                if (history.searchHistory.trim().equals(bean.searchHistory.trim())) {
                    deleteSearchHistoryBean(bean);
                }
            }

            // The list is reloaded so its size reflects the removal above. For a repeated term the
            // count has already dropped, so the oldest entry may survive.
            historyList = getSearchHistoryList(bean.userId);
            // Only one entry is removed here, so the limit of five holds as long as the table held
            // no more than five before this call.
            if (historyList.size() >= 5) {
                // 只保存历史记录5条
                deleteSearchHistoryBean(historyList.get(historyList.size() - 1));
            }

            ContentValues cvalue = new ContentValues();
            cvalue.put("userId", bean.userId);
            cvalue.put("bookId", bean.bookId);
            // The storage column is spelled serchWord; SearchHistoryBean.searchHistory maps to it
            // in both directions.
            cvalue.put("serchWord", bean.searchHistory);
            insertData("t_search_history", cvalue);

        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 根据用户名获取搜索记录
     */
    public ArrayList<SearchHistoryBean> getSearchHistoryList(String userName) {
        // Orders by _id descending, so the last element of the list has the lowest _id;
        // saveSearchHistory removes that element when trimming.
        ArrayList<SearchHistoryBean> retList = new ArrayList<SearchHistoryBean>();
        Cursor cursor = null;
        try {
            String where = "userId=?";
            String[] params = new String[] { String.valueOf(userName) };
            cursor = db.query("t_search_history", null, where, params, null, null,
                    "_id desc");
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    SearchHistoryBean bean = new SearchHistoryBean();
                    bean.userId = cursor.getString(cursor.getColumnIndex("userId"));
                    bean.bookId = cursor.getString(cursor.getColumnIndex("bookId"));
                    bean.searchHistory = cursor.getString(cursor.getColumnIndex("serchWord"));
                    retList.add(bean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retList;
    }

    /**
     * 删除搜索记录
     *
     * @param bean
     *            SearchHistoryBean
     */
    public boolean deleteSearchHistoryBean(SearchHistoryBean bean) {
        // Deletes all of the user's rows whose serchWord equals the text exactly; bookId plays no
        // part. Returns true unless an exception is thrown.
        boolean isSuccess = true;
        try {
            String where = "userId=? and serchWord=?";
            String[] whereValue = new String[] { bean.userId, bean.searchHistory };
            db.delete("t_search_history", where, whereValue);

        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }
        return isSuccess;
    }

    /******************************* 搜索 结束 ******************************/


    /*************************** 视频下载 开始 *********************/
    public void saveVideoData(VideoBean videoBean){
        // Upserts a video download task identified by server_book_id, path and the current user's
        // id. user_id comes from BookShelfFragment.userBean, not from the bean. A null user or any
        // failure is caught, and nothing is written.
        Cursor cursor = null;
        try {
            StringBuffer condition = new StringBuffer();
            condition.append("server_book_id").append("=?");
            condition.append(" and ");
            condition.append("path").append("=?");
            condition.append(" and ");
            condition.append("user_id").append("=?");
            // String.valueOf keeps all three arguments as text, so a null path is compared as the
            // text null rather than as SQL NULL.
            String[] args = new String[]{String.valueOf(videoBean.serviceBookId), String.valueOf(videoBean.path),
                    String.valueOf(BookShelfFragment.userBean.id)};
            cursor = db.query("t_jy_video_tasks", new String[]{"server_book_id"}, condition.toString(), args, null, null, null);
            ContentValues cvalue = new ContentValues();
            cvalue.put("server_book_id", videoBean.serviceBookId);
            cvalue.put("path", videoBean.path);
            cvalue.put("name", videoBean.name);
            cvalue.put("poster", videoBean.poster);
            cvalue.put("sn", videoBean.sn);
            cvalue.put("video_type", videoBean.videoType);
            cvalue.put("article_type", videoBean.articleType);
            cvalue.put("download_state", videoBean.downLoadStatus);
            cvalue.put("video_size", videoBean.videoSize);
            cvalue.put("complete_size", videoBean.completeSize);
            cvalue.put("user_id", BookShelfFragment.userBean.id);
            cvalue.put("book_name", videoBean.bookName);
            cvalue.put("isbn", videoBean.isbn);
            cvalue.put("catalog_name", videoBean.catalogName);
            if (cursor.getCount() > 0) {
                //有记录，则修改
                updateData("t_jy_video_tasks", cvalue, condition.toString(), args);
            } else {
                //无记录，则插入
                insertData("t_jy_video_tasks", cvalue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Writes download progress to an existing task only. The sizes go into video_size and
     * complete_size, and a task that does not exist is not created.
     */
    public void updateVideoBeanData(String bookId, String videoPath, long totalSize, long completeSize) {
        Cursor cursor = null;
        try {
            StringBuffer condition = new StringBuffer();
            condition.append("server_book_id").append("=?");
            condition.append(" and ");
            condition.append("path").append("=?");
            condition.append(" and ");
            condition.append("user_id").append("=?");
            String[] args = new String[]{String.valueOf(bookId), String.valueOf(videoPath),
                    String.valueOf(BookShelfFragment.userBean.id)};
            cursor = db.query("t_jy_video_tasks", new String[]{"server_book_id"}, condition.toString(), args, null, null, null);
            ContentValues cvalue = new ContentValues();
            cvalue.put("server_book_id", bookId);
            cvalue.put("path", videoPath);
            cvalue.put("video_size", totalSize);
            cvalue.put("complete_size", completeSize);
            if (cursor.getCount() > 0) {
                updateData("t_jy_video_tasks", cvalue, condition.toString(), args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sets download_state on the current user's matching task. Tasks that do not exist are
     * skipped.
     */
    public void updateVideoStatusData(String bookId, String videoPath, int downstatus) {
        Cursor cursor = null;
        try {
            StringBuffer condition = new StringBuffer();
            condition.append("server_book_id").append("=?");
            condition.append(" and ");
            condition.append("path").append("=?");
            condition.append(" and ");
            condition.append("user_id").append("=?");
            String[] args = new String[]{String.valueOf(bookId), String.valueOf(videoPath),
                    String.valueOf(BookShelfFragment.userBean.id)};
            cursor = db.query("t_jy_video_tasks", new String[]{"server_book_id"}, condition.toString(), args, null, null, null);
            ContentValues cvalue = new ContentValues();
            cvalue.put("server_book_id", bookId);
            cvalue.put("path", videoPath);
            cvalue.put("download_state", downstatus);
            if (cursor.getCount() > 0) {
                updateData("t_jy_video_tasks", cvalue, condition.toString(), args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the first task that matches the book, the path and the user, or null if none does.
     * userId is not filled on the returned bean.
     */
    public VideoBean getVideoBeanData(String bookId, String videoPath) {
        Cursor cursor = null;
        VideoBean bean = null;
        try {
            StringBuffer condition = new StringBuffer();
            condition.append("server_book_id").append("=?");
            condition.append(" and ");
            condition.append("path").append("=?");
            condition.append(" and ");
            condition.append("user_id").append("=?");
            String[] args = new String[]{String.valueOf(bookId), String.valueOf(videoPath),
                    String.valueOf(BookShelfFragment.userBean.id)};
            cursor = db.query("t_jy_video_tasks", null, condition.toString(), args, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                bean = new VideoBean();
                bean.id = cursor.getString(cursor.getColumnIndex("id"));
                bean.serviceBookId = cursor.getString(cursor.getColumnIndex("server_book_id"));
                bean.bookName = cursor.getString(cursor.getColumnIndex("book_name"));
                bean.path = cursor.getString(cursor.getColumnIndex("path"));
                bean.name = cursor.getString(cursor.getColumnIndex("name"));
                bean.poster = cursor.getString(cursor.getColumnIndex("poster"));
                bean.sn = cursor.getString(cursor.getColumnIndex("sn"));
                bean.videoType = cursor.getString(cursor.getColumnIndex("video_type"));
                bean.articleType = cursor.getInt(cursor.getColumnIndex("article_type"));
                bean.downLoadStatus = cursor.getInt(cursor.getColumnIndex("download_state"));
                bean.videoSize = cursor.getInt(cursor.getColumnIndex("video_size"));
                bean.completeSize = cursor.getInt(cursor.getColumnIndex("complete_size"));
                bean.isbn = cursor.getString(cursor.getColumnIndex("isbn"));
                bean.catalogName = cursor.getString(cursor.getColumnIndex("catalog_name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * The query depends on the flags. With isDownList and no book, it lists every task of the user
     * whose download_state is not 4; with a book, it narrows that list to the book. Without
     * isDownList, only a given book's tasks whose state is 4 are listed. isDownList false with a
     * null book runs no query, leaves the cursor null and returns an empty list.
     */
    public List<VideoBean> getVideoBeanList(String bookId, boolean isDownList){
        Cursor cursor = null;
        List<VideoBean> videoBeanList = new ArrayList<>();
        try {
            if (isDownList) {
                if(bookId == null){
                    String where = "user_id=? and download_state<> 4";
                    String [] params = new String[] { String.valueOf(BookShelfFragment.userBean.id) };
                    cursor = db.query("t_jy_video_tasks", null,
                            where, params, null, null, null);
                }else {
                    String where = "server_book_id=? and user_id=? and download_state<> 4";
                    String[] params = new String[]{bookId, String.valueOf(BookShelfFragment.userBean.id)};
                    cursor = db.query("t_jy_video_tasks", null,
                            where, params, null, null, null);
                }
            } else {
                if(bookId != null) {
                    String where = "server_book_id=? and user_id=? and download_state= 4";
                    String[] params = new String[]{bookId, String.valueOf(BookShelfFragment.userBean.id)};
                    cursor = db.query("t_jy_video_tasks", null,
                            where, params, null, null, null);
                }
            }
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    VideoBean bean = new VideoBean();
                    bean.id = cursor.getString(cursor.getColumnIndex("id"));
                    bean.bookName = cursor.getString(cursor.getColumnIndex("book_name"));
                    bean.serviceBookId = cursor.getString(cursor.getColumnIndex("server_book_id"));
                    bean.completeSize = cursor.getLong(cursor.getColumnIndex("complete_size"));
                    bean.downLoadStatus = cursor.getInt(cursor.getColumnIndex("download_state"));
                    bean.articleType = cursor.getInt(cursor.getColumnIndex("article_type"));
                    bean.isbn = cursor.getString(cursor.getColumnIndex("isbn"));
                    bean.videoType = cursor.getString(cursor.getColumnIndex("video_type"));
                    bean.videoSize = cursor.getLong(cursor.getColumnIndex("video_size"));
                    bean.userId = cursor.getString(cursor.getColumnIndex("user_id"));
                    bean.name = cursor.getString(cursor.getColumnIndex("name"));
                    bean.path = cursor.getString(cursor.getColumnIndex("path"));
                    bean.poster = cursor.getString(cursor.getColumnIndex("poster"));
                    bean.sn = cursor.getString(cursor.getColumnIndex("sn"));
                    bean.catalogName = cursor.getString(cursor.getColumnIndex("catalog_name"));
                    videoBeanList.add(bean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videoBeanList;
    }

    /**
     * Returns every task of one book for the current user, whatever its download_state, in query
     * order. The bean's userId is not filled.
     */
    public List<VideoBean> getVideoBeanData(String bookId) {
        Cursor cursor = null;
        List<VideoBean> videoBeanList = new ArrayList<>();
        try {
            StringBuffer condition = new StringBuffer();
            condition.append("server_book_id").append("=?");
            condition.append(" and ");
            condition.append("user_id").append("=?");
            String[] args = new String[]{String.valueOf(bookId), String.valueOf(BookShelfFragment.userBean.id)};
            cursor = db.query("t_jy_video_tasks", null, condition.toString(), args, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    VideoBean bean = new VideoBean();
                    bean.id = cursor.getString(cursor.getColumnIndex("id"));
                    bean.serviceBookId = cursor.getString(cursor.getColumnIndex("server_book_id"));
                    bean.bookName = cursor.getString(cursor.getColumnIndex("book_name"));
                    bean.path = cursor.getString(cursor.getColumnIndex("path"));
                    bean.name = cursor.getString(cursor.getColumnIndex("name"));
                    bean.poster = cursor.getString(cursor.getColumnIndex("poster"));
                    bean.sn = cursor.getString(cursor.getColumnIndex("sn"));
                    bean.videoType = cursor.getString(cursor.getColumnIndex("video_type"));
                    bean.articleType = cursor.getInt(cursor.getColumnIndex("article_type"));
                    bean.downLoadStatus = cursor.getInt(cursor.getColumnIndex("download_state"));
                    bean.videoSize = cursor.getInt(cursor.getColumnIndex("video_size"));
                    bean.completeSize = cursor.getInt(cursor.getColumnIndex("complete_size"));
                    bean.isbn = cursor.getString(cursor.getColumnIndex("isbn"));
                    bean.catalogName = cursor.getString(cursor.getColumnIndex("catalog_name"));
                    videoBeanList.add(bean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videoBeanList;
    }

    /**
     * Groups the user's tasks in the given download_state by server_book_id, giving one entry per
     * book. SQLite takes book_name for each group from one of that group's rows. Only book_name
     * and serviceBookId are set on the returned beans.
     */
    public List<VideoBean> getBookNameList(int downLoadCode){
        Cursor cursor = null;
        List<VideoBean> videoBeanList = new ArrayList<>();
        try {
            String where = "user_id=? and download_state= ?";
            String[] params = new String[]{String.valueOf(BookShelfFragment.userBean.id), String.valueOf(downLoadCode)};
            cursor = db.query("t_jy_video_tasks", null,
                    where, params, "server_book_id", null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    VideoBean bean = new VideoBean();
                    bean.bookName = cursor.getString(cursor.getColumnIndex("book_name"));
                    bean.serviceBookId = cursor.getString(cursor.getColumnIndex("server_book_id"));
                    videoBeanList.add(bean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videoBeanList;
    }

    /**
     * Builds the where clause piece by piece so the path filter is optional. With a path, only
     * that video of the book is removed; with null, every task of the book for this user is
     * removed. The args list grows in placeholder order, for example book, path, user or book,
     * user.
     */
    public void deleteVideo(String bookId, String videoPath) {
        try {
            StringBuffer condition = new StringBuffer();
            ArrayList<String> args = new ArrayList<String>();
            condition.append("server_book_id").append("=?");
            condition.append(" and ");
            args.add(String.valueOf(bookId));
            if(videoPath != null){
                condition.append("path").append("=?");
                condition.append(" and ");
                args.add(videoPath);
            }
            // user_id is appended last so the trailing ' and ' from either branch is always
            // followed by a term.
            condition.append("user_id").append("=?");
            args.add(String.valueOf(BookShelfFragment.userBean.id));
            db.delete("t_jy_video_tasks", condition.toString(), args.toArray(new String[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the task table for all users.
     */
    public void deleteAllVideos() {
        deleteData("t_jy_video_tasks", null, null);
    }

    /*************************** 视频下载 结束 ***********************/

    /**
     * 获取最近阅读的三本书
     */
    public List<BookBean> getNearReadData() {
        // Returns up to three of the current ticket's books that have been read, meaning
        // lastReadTime is above 0, most recent first.
        ArrayList<BookBean> aList = new ArrayList<BookBean>();
        Cursor cursor = null;
        try {
            if (BookShelfFragment.userBean != null && !TextUtils.isEmpty(BookShelfFragment.userBean.ticket)) {
                StringBuffer condition = new StringBuffer();
                condition.append("ticket").append("=?");
                condition.append(" and ").append("lastReadTime").append(" > ").append("0");
                String[] args = new String[]{BookShelfFragment.userBean.ticket};
                cursor = db.query("t_down_book", null, condition.toString(), args, null, null, "lastReadTime desc");
                if (cursor != null && cursor.moveToFirst()) {
                    int count = cursor.getCount();
                    for (int i = 0; i < count; i++) {
                        BookBean bean = new BookBean();
                        bean.author = cursor.getString(cursor.getColumnIndex("author"));
                        bean.bookId = cursor.getString(cursor.getColumnIndex("bookId"));
                        bean.bookName = cursor.getString(cursor.getColumnIndex("bookName"));
                        bean.bookSize = cursor.getString(cursor.getColumnIndex("bookSize"));
                        bean.Type = cursor.getString(cursor.getColumnIndex("Type"));
                        bean.cover = cursor.getString(cursor.getColumnIndex("cover"));
                        bean.Description = cursor.getString(cursor.getColumnIndex("Description"));
                        bean.ticket = cursor.getString(cursor.getColumnIndex("ticket"));
                        bean.totalSize = cursor.getLong(cursor.getColumnIndex("totalsize"));
                        bean.completeSize = cursor.getLong(cursor.getColumnIndex("compelete_size"));
                        bean.eisbn = AESCrypt.getInstance(DeviceUtil.getDeviceId(mContext)).decrypt(cursor.getString(cursor.getColumnIndex("eisbn")), true);
                        // A book whose totalSize equals completeSize reports status 3 whatever is
                        // stored; otherwise the stored status is used. Two zero sizes are also
                        // equal and give 3.
                        if(bean.totalSize == bean.completeSize){
                            //下载完成的
                            bean.downstatus = 3;
                        }else {
                            //没有下载完成的
                            bean.downstatus = cursor.getInt(cursor.getColumnIndex("status"));
                        }
                        bean.readHistory = cursor.getInt(cursor.getColumnIndex("readHistory"));
                        bean.readHistoryTitle = cursor.getString(cursor.getColumnIndex("readHistoryTitle"));
                        bean.fileType = cursor.getInt(cursor.getColumnIndex("fileType"));
                        aList.add(bean);
                        cursor.moveToNext();
                        // The break after the row at index 2 stops the loop at three books: rows
                        // 0, 1 and 2 are added, then the loop exits. With fewer rows the loop ends
                        // earlier.
                        if(i >= 2){
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return aList;
    }

    /**
     * 更新最近阅读的时间
     */
    public void updataBookLastReadTimeData(String bookId, long lastReadTime) {
        // Updates only lastReadTime, which orders getBookBeansData and selects the books for
        // getNearReadData. Rows absent for this ticket are left alone.
        Cursor cursor = null;
        try {
            StringBuffer condition = new StringBuffer();
            condition.append("bookId").append("=?");
            condition.append(" and ");
            condition.append("ticket").append("=?");
            String[] args = new String[]{String.valueOf(bookId), String.valueOf(BookShelfFragment.userBean.ticket)};
            cursor = db.query("t_down_book", new String[]{"bookId"}, condition.toString(), args, null, null, null);
            ContentValues cvalue = new ContentValues();
            cvalue.put("bookId", bookId);
            cvalue.put("lastReadTime", lastReadTime);
            if (cursor.getCount() > 0) {
                updateData("t_down_book", cvalue, condition.toString(), args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /****************************** 断点下载 *********************************/

    /**
     * 获取下载列表
     */
    public List<DownloadInfo> getUserDownLoadData(UserBean userBean) {
        // Lists the resumable download entries stored under the given user's ticket. The ticket
        // column is passed back through setUserId, so DownloadInfo's user id holds the ticket. A
        // null userBean throws inside the try, and the list comes back empty.
        Cursor cursor = null;
        List<DownloadInfo> downloadList = new ArrayList<>();
        try {
            String condition = "ticket=?";
            String[] args = new String[]{String.valueOf(userBean.ticket)};
            cursor = db.query("t_user_download", null,
                    condition, args, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    DownloadInfo downInfo = new DownloadInfo();
                    downInfo.setDownloadId(cursor.getString(cursor.getColumnIndex("downloadId")));
                    downInfo.setUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
                    downInfo.setFileSavePath(cursor.getString(cursor.getColumnIndex("fileSavePath")));
                    downInfo.setState(cursor.getInt(cursor.getColumnIndex("downloadState")));
                    downInfo.setFileDownloadState(cursor.getInt(cursor.getColumnIndex("fileDownloadState")));
                    downInfo.setFileType(cursor.getInt(cursor.getColumnIndex("fileType")));
                    downInfo.setUserId(cursor.getString(cursor.getColumnIndex("ticket")));
                    downloadList.add(downInfo);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return downloadList;
    }

    /**
     * 删除下载记录
     */
    public void deleteFinished(DownloadInfo info) {
        // Removes the entry that matches both the download id and the ticket held in the info's
        // user id. A null info throws here, before any try, and reaches the caller.
        String downloadId = info.getDownloadId();
        String where = "downloadId=? and ticket=? ";
        deleteData("t_user_download", where, new String[]{downloadId, info.getUserId()});
    }

    /**
     * 保存用户下载状态
     */
    public void saveUserDownLoadData(DownloadInfo bean) {
        // Inserts when no row has this downloadId; otherwise it hands the bean to
        // updateUserDownloadData. The existence check ignores the ticket, so an id already stored
        // under another ticket is updated and moves to this ticket.
        Cursor cursor = null;
        try {
            String condition = "downloadId=?";
            String[] args = new String[]{String.valueOf(bean.getDownloadId())};
            cursor = db.query("t_user_download", null, condition, args, null, null, null);
            // A null cursor fails this test and falls through to the update branch.
            if (cursor != null && cursor.getCount() == 0){
                ContentValues cvalue = new ContentValues();
                cvalue.put("downloadId", bean.getDownloadId());
                cvalue.put("downloadState", bean.getState());
                cvalue.put("fileDownloadState", bean.getFileDownloadState());
                cvalue.put("downloadUrl", bean.getUrl());
                cvalue.put("fileSavePath", bean.getFileSavePath());
                cvalue.put("ticket", bean.getUserId());
                cvalue.put("fileType", bean.getFileType());
                insertData("t_user_download", cvalue);
            } else {
                updateUserDownloadData(bean);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 更新数据库的数据
     */
    public void updateUserDownloadData(DownloadInfo bean) {
        // Overwrites every column, including the ticket, of rows with this downloadId, without
        // checking that any row exists. When nothing matches, nothing is written.
        try {
            ContentValues cvalue = new ContentValues();
            cvalue.put("downloadId", bean.getDownloadId());
            cvalue.put("downloadState", bean.getState());
            cvalue.put("fileDownloadState", bean.getFileDownloadState());
            cvalue.put("downloadUrl", bean.getUrl());
            cvalue.put("fileSavePath", bean.getFileSavePath());
            cvalue.put("ticket", bean.getUserId());
            cvalue.put("fileType", bean.getFileType());

            updateData("t_user_download", cvalue, "downloadId=? ", new String[]{bean.getDownloadId()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获得未解压数据
     */
    public ArrayList<BookBean> getUnzipBookBeansData() {
        // Lists the logged-in user's books whose status is 6. The ticket comes from
        // BaseApplication's login user rather than BookShelfFragment.userBean, so both sources
        // must carry the same ticket for this list to agree with the other book queries.
        ArrayList<BookBean> aList = new ArrayList<BookBean>();
        Cursor cursor = null;
        try {
            if (BaseApplication.getInstance().getLoginUserData() != null && !TextUtils.isEmpty(BaseApplication.getInstance().getLoginUserData().ticket)) {

                String ticket = BaseApplication.getInstance().getLoginUserData().ticket;

                StringBuffer condition = new StringBuffer();
                condition.append("ticket").append("=?");
                condition.append(" AND ").append("status").append("=").append("'").append(6).append("'");
                String[] args = new String[]{ticket};
                cursor = db.query("t_down_book", null, condition.toString(), args, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int count = cursor.getCount();
                    for (int i = 0; i < count; i++) {
                        BookBean bean = new BookBean();
                        bean.author = cursor.getString(cursor.getColumnIndex("author"));
                        bean.bookId = cursor.getString(cursor.getColumnIndex("bookId"));
                        bean.bookName = cursor.getString(cursor.getColumnIndex("bookName"));
                        bean.bookSize = cursor.getString(cursor.getColumnIndex("bookSize"));
                        bean.Type = cursor.getString(cursor.getColumnIndex("Type"));
                        bean.cover = cursor.getString(cursor.getColumnIndex("cover"));
                        bean.Description = cursor.getString(cursor.getColumnIndex("Description"));
                        bean.ticket = cursor.getString(cursor.getColumnIndex("ticket"));
                        bean.totalSize = cursor.getLong(cursor.getColumnIndex("totalsize"));
                        bean.completeSize = cursor.getLong(cursor.getColumnIndex("compelete_size"));
                        bean.eisbn = AESCrypt.getInstance(DeviceUtil.getDeviceId(mContext)).decrypt(cursor.getString(cursor.getColumnIndex("eisbn")), true);
                        bean.downstatus = cursor.getInt(cursor.getColumnIndex("status"));
                        bean.readHistory = cursor.getInt(cursor.getColumnIndex("readHistory"));
                        bean.fileType = cursor.getInt(cursor.getColumnIndex("fileType"));
                        aList.add(bean);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        //返回实体列表
        return aList;
    }
}
