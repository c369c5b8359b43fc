/*
 * Holds the table and column names CreateSQL builds the SQLite schema from, plus four integer
 * status codes. Several column values repeat across tables, such as bookId, userId, status, title,
 * type and eisbn, and COL_BOOK_FILETYPE and COL_FILE_TYPE are both fileType; the repeats go into
 * different tables, so no table gets two columns with one name. Changing a value renames the
 * column only in newly created tables, since CreateSQL uses CREATE TABLE IF NOT EXISTS.
 */
package com.elnelio.db;

public class DBTable {
	/**
	 * Four distinct codes, 0 to 3; the bookmark and note tables default their status column to 1,
	 * the value of STATUS_MODIFY.
	 */
	public static final int STATUS_DELETE = 0;
	public static final int STATUS_MODIFY = 1;
	public static final int STATUS_ADD = 2;
	public static final int STATUS_HAS_SYNC = 3;
	public static final String TABLE_DELETEDOWN_BOOK = "t_delete_down_book";
	public static final String TABLE_DOWN_BOOK = "t_down_book";
	public static final String COL_TICKET = "ticket";
	public static final String COL_BOOK_AUTHOR = "author";
	public static final String COL_BOOK_COVER = "cover";
	public static final String COL_BOOK_BOOKID = "bookId";
	/**
	 * Type and Description start with capitals; SQLite column names are case-insensitive, so
	 * queries naming type or description match them too.
	 */
	public static final String COL_BOOK_TYPE = "Type";
	public static final String COL_BOOK_DES = "Description";
	public static final String COL_BOOK_BOOKNAME = "bookName";
	public static final String COL_BOOK_SIZE = "bookSize";
	public static final String COL_BOOK_EISBN = "eisbn";
	public static final String COL_BOOK_FILETYPE = "fileType";
	public static final String COL_BOOK_TOTAL_SIZE = "totalsize";
	public static final String COL_BOOK_STATUS = "status";
	public static final String COL_BOOK_READ_HISTORY = "readHistory";
	public static final String COL_BOOK_READ_HIDTORY_TITLE = "readHistoryTitle";
	public static final String COL_BOOK_LAST_READ_TIME = "lastReadTime";

	/**
	 * Same string as COL_BOOK_FILETYPE; this one goes into t_user_download, the other into
	 * t_down_book.
	 */
	public static final String COL_FILE_TYPE = "fileType";
	public static final String COL_FILE_VERSION = "fileVersion";// 文件版本
	public static final String COL_FILE_DOWNLOAD_STATE = "fileDownloadState";
	public static final String COL_fILE_SAVEPATH = "fileSavePath";
	public static final String COL_DOWNLOAD_ID = "downloadId";
	public static final String COL_DOWNLOAD_STATE = "downloadState";
	public static final String COL_DOWNLOAD_URL = "downloadUrl";

	/**
	 * Used in the book table; the video table uses COL_COMPELETE_SIZE, whose value is spelled
	 * complete_size.
	 */
	public static final String COL_BOOK_COMPELETE_SIZE = "compelete_size";
	/** 用户信息表 **/
	public static final String COL_DOWNLOADNUM = "downLoadNum";
	public static final String COL_REALNAME = "realName";
	public static final String COL_SHARESTATUS = "shareStatus";
	public static final String COL_LOGOFILE = "logoFile";
	public static final String COL_ROLE = "role";
	public static final String COL_TEL = "tel";
	public static final String COL_ADDRESS = "address";
	/**
	 * The column is named uid, separate from the autoincrement _id that every table built in
	 * CreateSQL has.
	 */
	public static final String COL_ID = "uid";
	public static final String COL_PASSWORD = "password";
	/** 用户注册信息 **/
	public static final String COL_NAME = "name";
	public static final String COL_AGE = "age";
	public static final String COL_SEX = "sex";
	public static final String COL_ENAIL = "email";
	public static final String COL_PHONE = "phone";
	public static final String COL_TOKEN = "token";
	public static final String COL_BRANCHNAME = "branchName";
	public static final String COL_MESSAGE = "message";
	public static final String TABLE_USERINFO = "t_user";

	/** 书签 **/
	public static final String TABLE_BOOKMARK = "t_bookmark";
	public static final String COL_BOOKMARK_ARTICLE_ID = "articleId";
	/**
	 * The bookmark's article type column is named type, while the note table calls its counterpart
	 * articleType.
	 */
	public static final String COL_BOOKMARK_ARTICLE_TYPE = "type";
	public static final String COL_BOOKMARK_BOOK_ID = "bookId";
	public static final String COL_BOOKMARK_TITLE = "title";
	public static final String COL_BOOKMARK_USERID = "userId";
	public static final String COL_BOOKMARK_STATUS = "status";
	public static final String COL_BOOKMARK_CREATE_AT = "createAt";

	/** 笔记 **/
	public static final String TABLE_NOTE = "t_note";
	public static final String COL_NOTE_BOOK_ID = "bookId";
	public static final String COL_NOTE_NOTE_ID = "noteId";
	public static final String COL_NOTE_UUID = "uuid";
	public static final String COL_NOTE_SERIALIZESELECTION = "serializeSelection";
	public static final String COL_NOTE_USERID = "userId";
	public static final String COL_NOTE_ARTICLEID = "articleId";
	public static final String COL_NOTE_ARTICLE_TYPE = "articleType";
	public static final String COL_NOTE_CREATE_AT = "createAt";
	public static final String COL_NOTE_STATUS = "status";
	public static final String COL_NOTE_COLOR = "color";
	public static final String COL_NOTE_AUDIOTIME = "audioTime";
	public static final String COL_NOTE_PICTIME = "picTime";
	public static final String COL_NOTE_IDENTIFIER = "identifier";
	public static final String COL_NOTE_SELECTED_TEXT = "selectText";
	public static final String COL_NOTE_CONTENT = "content";
	public static final String COL_NOTE_TITLE = "title";
	/**
	 * belong_title is a separate column from the note's own title.
	 */
	public static final String COL_NOTE_BELONG = "belong_title";
	public static final String COL_NOTE_EISBN = "eisbn";
	public static final String COL_NOTE_IS_HIGHLIGHT = "isHighLight";
	public static final String COL_NOTE_CURRENT_SCREEN_Y = "currentScreenY";

	/** 操作日志 **/
	public static final String TABLE_LOG = "t_log";
	/**
	 * The value is userId, the same column name the bookmark, note and search tables use.
	 */
	public static final String COL_LOG_USERNAME = "userId";
	public static final String COL_LOG_TYPE = "type";
	public static final String COL_LOG_JSON = "json";

	/** 搜索记录 **/
	public static final String TABLE_SEARCH_HISTORY = "t_search_history";
	public static final String COL_SEARCH_WORD = "serchWord";
	public static final String COL_SEARCH_USERID = "userId";
	public static final String COL_SEARCH_BOOK = "bookId";

	/**
	 * The video columns are snake_case; COL_VIDEO_ID is the TEXT column id, not the _id key.
	 */
	public static final String TABLE_VIDEO = "t_jy_video_tasks";
	public static final String COL_VIDEO_ID = "id";
	public static final String COL_VIDEO_ISBN = "isbn";
	public static final String COL_VIDEO_BOOK_ID = "server_book_id";
	public static final String COL_VIDEO_NAME = "name";
	public static final String COL_VIDEO_PATH = "path";
	public static final String COL_VIDEO_POSTER = "poster";
	public static final String COL_VIDEO_SIZE = "video_size";
	public static final String COL_COMPELETE_SIZE = "complete_size";
	public static final String COL_VIDEO_SN = "sn";
	public static final String COL_DOWNLOAD_STATUS = "download_state";
    public static final String COL_VIDEO_ARTICLE_TYPE = "article_type";
    public static final String COL_VIDEO_USER_ID = "user_id";
    public static final String COL_VIDEO_BOOK_NAME = "book_name";
    public static final String COL_VIDEO_TYPE = "video_type";
    public static final String COL_VIDEO_CATALOG_NAME = "catalog_name";

	/** 用户下载信息 **/
	public static final String TABLE_USER_DOWNLOAD_INFO = "t_user_download";
}
