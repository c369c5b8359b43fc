/*
 * Builds SQLite CREATE TABLE statements as strings, one static method per table, using the table
 * and column names from DBTable. Each statement starts with CREATE TABLE IF NOT EXISTS and an _id
 * INTEGER PRIMARY KEY AUTOINCREMENT column, followed by the table's columns separated by commas,
 * with no comma after the last one before the closing parenthesis. Nothing is executed here; the
 * methods only return text. Because of IF NOT EXISTS, running a statement on a database that
 * already has the table leaves it unchanged, so a column added here appears only in newly created
 * tables.
 */
package com.elnelio.db;

public class CreateSQL {

	/**
	 * Yields CREATE TABLE IF NOT EXISTS t_delete_down_book (_id INTEGER PRIMARY KEY
	 * AUTOINCREMENT,ticket TEXT , bookId TEXT ), two text columns besides _id.
	 */
	static String getDeleteBookInfoSQL() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("CREATE TABLE IF NOT EXISTS ")
				.append(DBTable.TABLE_DELETEDOWN_BOOK)
				.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(DBTable.COL_TICKET).append(" TEXT , ")
				.append(DBTable.COL_BOOK_BOOKID).append(" TEXT )");
		return stringBuffer.toString();
	}

	/**
	 * Only downLoadNum and uid are INTEGER with default 0; every other user column is TEXT without
	 * a default, so rows inserted without it hold NULL there.
	 */
	static String getUserInfoSQL() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("CREATE TABLE IF NOT EXISTS ")
				.append(DBTable.TABLE_USERINFO)
				.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(DBTable.COL_NAME).append(" TEXT , ")
				.append(DBTable.COL_AGE).append(" TEXT , ")
				.append(DBTable.COL_SEX).append(" TEXT , ")
				.append(DBTable.COL_ENAIL).append(" TEXT , ")
				.append(DBTable.COL_TICKET).append(" TEXT , ")
				.append(DBTable.COL_PHONE).append(" TEXT , ")
				.append(DBTable.COL_DOWNLOADNUM).append(" INTEGER default 0 , ")
				.append(DBTable.COL_ID).append(" INTEGER default 0 , ")
				.append(DBTable.COL_REALNAME).append(" TEXT , ")
				.append(DBTable.COL_TEL).append(" TEXT , ")
				.append(DBTable.COL_SHARESTATUS).append(" TEXT , ")
				.append(DBTable.COL_LOGOFILE).append(" TEXT , ")
				.append(DBTable.COL_ROLE).append(" TEXT , ")
				.append(DBTable.COL_ADDRESS).append(" TEXT , ")
				.append(DBTable.COL_PASSWORD).append(" TEXT , ")
				.append(DBTable.COL_TOKEN).append(" TEXT , ")
				.append(DBTable.COL_BRANCHNAME).append(" TEXT  ").append(")");
		return stringBuffer.toString();
	}

	/**
	 * The size, status, history and last-read columns are INTEGER defaulting to 0, so a new row
	 * starts with all of them at zero; readHistoryTitle and fileVersion use the type name Text,
	 * which SQLite treats like TEXT.
	 */
	static String getBookInfoSQL() {
		StringBuffer bookInfoStringBuffer = new StringBuffer();
		bookInfoStringBuffer.append("CREATE TABLE IF NOT EXISTS ")
				.append(DBTable.TABLE_DOWN_BOOK)
				.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(DBTable.COL_BOOK_AUTHOR).append(" TEXT , ")
				.append(DBTable.COL_BOOK_COVER).append(" TEXT , ")
				.append(DBTable.COL_BOOK_BOOKID).append(" TEXT , ")
				.append(DBTable.COL_BOOK_TYPE).append(" TEXT , ")
				.append(DBTable.COL_BOOK_DES).append(" TEXT , ")
				.append(DBTable.COL_BOOK_BOOKNAME).append(" TEXT , ")
				.append(DBTable.COL_BOOK_SIZE).append(" TEXT , ")
				.append(DBTable.COL_TICKET).append(" TEXT , ")
				.append(DBTable.COL_BOOK_EISBN).append(" TEXT , ")
				.append(DBTable.COL_BOOK_TOTAL_SIZE)
				.append(" INTEGER default 0 ,")
				.append(DBTable.COL_BOOK_FILETYPE)
				.append(" INTEGER default 0 ,")
				.append(DBTable.COL_BOOK_STATUS).append(" INTEGER default 0 ,")
				.append(DBTable.COL_BOOK_READ_HISTORY)
				.append(" INTEGER default 0 ,")
				.append(DBTable.COL_BOOK_COMPELETE_SIZE)
				.append(" INTEGER default 0 ,")
				.append(DBTable.COL_BOOK_READ_HIDTORY_TITLE).append(" Text ,")
				.append(DBTable.COL_FILE_VERSION).append(" Text ,")
				.append(DBTable.COL_BOOK_LAST_READ_TIME)
				.append(" INTEGER default 0").append(")");
		return bookInfoStringBuffer.toString();
	}

	/**
	 * status defaults to 1, the value of DBTable.STATUS_MODIFY, and createAt is kept as TEXT.
	 */
	static String getBookmarkSQL() {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ")
				.append(DBTable.TABLE_BOOKMARK)
				.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(DBTable.COL_BOOKMARK_ARTICLE_ID).append(" TEXT ,")
				.append(DBTable.COL_BOOKMARK_ARTICLE_TYPE).append(" TEXT ,")
				.append(DBTable.COL_BOOKMARK_BOOK_ID).append(" TEXT , ")
				.append(DBTable.COL_BOOKMARK_TITLE).append(" TEXT , ")
				.append(DBTable.COL_BOOKMARK_USERID).append(" TEXT , ")
				.append(DBTable.COL_BOOKMARK_STATUS)
				.append(" INTEGER DEFAULT 1 , ").append(DBTable.COL_BOOKMARK_CREATE_AT)
				.append(" TEXT").append(")");

		return sb.toString();
	}

	/**
	 * Twenty columns besides _id; articleId and articleType are INTEGER here, while the bookmark
	 * table keeps its article fields as TEXT. isHighLight defaults to 0 and status to 1.
	 */
	static String getNoteSQL() {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(DBTable.TABLE_NOTE)
				.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(DBTable.COL_NOTE_BOOK_ID).append(" TEXT ,")
				.append(DBTable.COL_NOTE_NOTE_ID).append(" TEXT ,")
				.append(DBTable.COL_NOTE_UUID).append(" TEXT ,")
				.append(DBTable.COL_NOTE_SELECTED_TEXT).append(" TEXT , ")
				.append(DBTable.COL_NOTE_ARTICLEID).append(" INTEGER , ")
				.append(DBTable.COL_NOTE_ARTICLE_TYPE).append(" INTEGER , ")
				.append(DBTable.COL_NOTE_USERID).append(" TEXT , ")
				.append(DBTable.COL_NOTE_CREATE_AT).append(" TEXT , ")
				.append(DBTable.COL_NOTE_CONTENT).append(" TEXT , ")
				.append(DBTable.COL_NOTE_IS_HIGHLIGHT)
				.append(" INTEGER DEFAULT 0 , ").append(DBTable.COL_NOTE_STATUS)
				.append(" INTEGER DEFAULT 1 , ")
				.append(DBTable.COL_NOTE_SERIALIZESELECTION).append(" TEXT , ")
				.append(DBTable.COL_NOTE_TITLE).append(" TEXT ,")
				.append(DBTable.COL_NOTE_BELONG).append(" TEXT ,")
				.append(DBTable.COL_NOTE_IDENTIFIER).append(" TEXT ,")
				.append(DBTable.COL_NOTE_EISBN).append(" TEXT ,")
				.append(DBTable.COL_NOTE_COLOR).append(" TEXT ,")
				.append(DBTable.COL_NOTE_AUDIOTIME).append(" TEXT ,")
				.append(DBTable.COL_NOTE_PICTIME).append(" TEXT ,")
				.append(DBTable.COL_NOTE_CURRENT_SCREEN_Y).append(" TEXT")
				.append(")");

		return sb.toString();
	}

	/**
	 * The type column defaults to 1; the userId column comes from COL_LOG_USERNAME, and json is
	 * plain TEXT.
	 */
	static String getLogSQL() {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(DBTable.TABLE_LOG)
				.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(DBTable.COL_LOG_USERNAME).append(" TEXT , ")
				.append(DBTable.COL_LOG_TYPE).append(" INTEGER DEFAULT 1 , ")
				.append(DBTable.COL_LOG_JSON).append(" TEXT").append(")");
		return sb.toString();

	}

	/**
	 * There is no uniqueness constraint, so the same word for the same user and book can be stored
	 * more than once.
	 */
	static String getSearchHistorySQL() {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ")
				.append(DBTable.TABLE_SEARCH_HISTORY)
				.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(DBTable.COL_SEARCH_WORD).append(" TEXT , ")
				.append(DBTable.COL_SEARCH_USERID).append(" TEXT , ")
				.append(DBTable.COL_SEARCH_BOOK).append(" TEXT").append(")");
		return sb.toString();
	}

	static String getVideoInfoSQL() {

		// The opening text goes to the StringBuffer constructor instead of an append. The pieces
		// join as t_jy_video_tasks(_id  INTEGER, with no space before the parenthesis and two
		// after _id, which SQLite accepts. The table has both the autoincrement _id and a separate
		// TEXT column named id, and stores sizes and download state as TEXT.
		StringBuffer videoStringBuffer = new StringBuffer(
				"CREATE TABLE IF NOT EXISTS ").append(DBTable.TABLE_VIDEO)
				.append("(_id ").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(DBTable.COL_VIDEO_ID).append(" TEXT , ")
				.append(DBTable.COL_VIDEO_ISBN).append(" TEXT , ")
				.append(DBTable.COL_VIDEO_BOOK_ID).append(" TEXT , ")
				.append(DBTable.COL_VIDEO_NAME).append(" TEXT , ")
				.append(DBTable.COL_VIDEO_PATH).append(" TEXT , ")
				.append(DBTable.COL_VIDEO_POSTER).append(" TEXT , ")
				.append(DBTable.COL_VIDEO_SIZE).append(" TEXT , ")
				.append(DBTable.COL_COMPELETE_SIZE).append(" TEXT , ")
				.append(DBTable.COL_VIDEO_SN).append(" TEXT , ")
                .append(DBTable.COL_DOWNLOAD_STATUS).append(" TEXT , ")
                .append(DBTable.COL_VIDEO_ARTICLE_TYPE).append(" TEXT , ")
                .append(DBTable.COL_VIDEO_USER_ID).append(" TEXT , ")
                .append(DBTable.COL_VIDEO_BOOK_NAME).append(" TEXT , ")
                .append(DBTable.COL_VIDEO_TYPE).append(" TEXT , ")
				.append(DBTable.COL_VIDEO_CATALOG_NAME).append(" TEXT ").append(")");

		return videoStringBuffer.toString();
	}

	/**
	 * protected instead of package-private, so subclasses in other packages can call it too;
	 * appending in separate statements gives the same text as chaining.
	 */
	protected static String getUserDownloadInfoSQL() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("CREATE TABLE IF NOT EXISTS ")
				.append(DBTable.TABLE_USER_DOWNLOAD_INFO);
		stringBuffer.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		stringBuffer.append(DBTable.COL_DOWNLOAD_ID).append(" TEXT , ");
		stringBuffer.append(DBTable.COL_DOWNLOAD_STATE).append(" TEXT , ");
		stringBuffer.append(DBTable.COL_FILE_DOWNLOAD_STATE).append(" TEXT , ");
		stringBuffer.append(DBTable.COL_DOWNLOAD_URL).append(" TEXT , ");
		stringBuffer.append(DBTable.COL_FILE_TYPE).append(" TEXT , ");
		stringBuffer.append(DBTable.COL_TICKET).append(" TEXT , ");
		stringBuffer.append(DBTable.COL_fILE_SAVEPATH).append(" TEXT ")
				.append(")");
		return stringBuffer.toString();
	}

}
