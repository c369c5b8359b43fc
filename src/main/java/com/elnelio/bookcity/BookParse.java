/*
 * Turns JSON text from the server into lists of BookBean or ShopBookBean. Each parser copies only
 * the keys present in an element and leaves other fields at their defaults. A JSONException stops
 * the loop, and the books parsed before it are still returned. parseCloudBookBean and
 * parseShopBooks first require "result" to equal 1; otherwise they toast the server's "message"
 * and return an empty list. parseCloudBookBean1 also records each book's validity string in
 * BookShelfFragment.bookJson and saves the whole map, encrypted, in preferences under the user's
 * ticket.
 */
package com.elnelio.bookcity;

import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elnelio.BaseApplication;
import com.elnelio.BookBean;
import com.elnelio.BookShelfFragment;
import com.elnelio.ShopBookBean;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.PreferenceUtil;
import com.elnelio.unity.Utils;
import com.wlx.common.http.ParseInfo;
import com.wlx.common.util.Logg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookParse implements ParseInfo {

	/**
	 * Created lazily by the synchronized getInstance; the constructor is public, so other
	 * instances can still be made.
	 */
	private static BookParse instance;
	/**
	 * Key names for the plain book list read by parseBookBean; TAG_DES is also used by
	 * parseCloudBookBean.
	 */
	public static String TAG_TITLE = "bookName";
	public static String TAG_AUTHOR = "author";
	public static String TAG_DES = "description";
	public static String TAG_IMG = "cover";
	public static String TAG_BOOKID = "bookId";
	public static String TAG_TYPE = "type";

	/**
	 * Formats today's date as yyyyMMdd for the last part of each validity string.
	 */
	private SimpleDateFormat ft;

	public static synchronized BookParse getInstance() {
		if (instance == null) {
			instance = new BookParse();
		}

		return instance;
	}

	public BookParse() {
		ft = new SimpleDateFormat("yyyyMMdd");
	}

	/**
	 * obj must be a String holding a top-level JSON array of book objects, each read through the
	 * TAG_ keys.
	 */
	public ArrayList<BookBean> parseBookBean(Object obj) {
		ArrayList<BookBean> books = new ArrayList<BookBean>();

		try {
			JSONArray jsonsArray = new JSONArray((String) obj);

			JSONObject jObject = null;
			BookBean book = null;

			for (int i = 0; i < jsonsArray.length(); i++) {
				jObject = (JSONObject) jsonsArray.opt(i);
				book = new BookBean();
				if (jObject.has(TAG_BOOKID)) {
					book.bookId = jObject.getString(TAG_BOOKID);
				}
				if (jObject.has(TAG_AUTHOR)) {
					book.author = jObject.getString(TAG_AUTHOR);
				}

				if (jObject.has(TAG_TITLE)) {
					book.bookName = jObject.getString(TAG_TITLE);
				}

				if (jObject.has(TAG_DES)) {
					book.Description = jObject.getString(TAG_DES);
				}

				if (jObject.has(TAG_IMG)) {
					book.cover = jObject.getString(TAG_IMG);
				}

				if (jObject.has(TAG_TYPE)) {
					book.Type = jObject.getString(TAG_TYPE);
				}

				books.add(book);
				Log.d("huashao", book.bookName);
			}

		} catch (JSONException e) {
			// The list keeps the books added before the element that failed.
			e.printStackTrace();
		}

		return books;
	}

	/**
	 * 解析书架书籍列表
	 */
	public ArrayList<BookBean> parseCloudBookBean(Object obj) {
		// The response is an object with "result", "message" and "notejson"; "notejson" is a
		// string that itself holds the JSON array of books.
		ArrayList<BookBean> books = new ArrayList<BookBean>();

		try {
			JSONObject jo = new JSONObject((String) obj);
			// If "result" is missing, getInt throws, and the catch returns the empty list without
			// a toast.
			if (jo.getInt("result") != 1) {
				Toast.makeText(BaseApplication.getInstance(),
						jo.getString("message"), Toast.LENGTH_SHORT).show();
			} else {
				String list = jo.getString("notejson");

				JSONArray jsonsArray = new JSONArray(list);

				JSONObject jObject = null;
				BookBean book = null;

				for (int i = 0; i < jsonsArray.length(); i++) {
					jObject = (JSONObject) jsonsArray.opt(i);
					book = new BookBean();
					if (jObject.has("server_book_id")) {
						book.bookId = jObject.getString("server_book_id");
					}
					if (jObject.has("author_name")) {
						book.author = jObject.getString("author_name");
					}

					if (jObject.has("book_name")) {
						book.bookName = jObject.getString("book_name");
					}

					if (jObject.has(TAG_DES)) {
						book.Description = jObject.getString(TAG_DES);
					}

					if (jObject.has("cover_path")) {
						book.cover = jObject.getString("cover_path");
					}

					if (jObject.has("book_type")) {
						book.Type = jObject.getString("book_type");
					}

					books.add(book);
					Log.d("huashao", book.bookName);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return books;
	}

	/**
	 * Parses a bare JSON array of catalogue records, which use the field names id, authorname,
	 * name, logofile and so on.
	 */
	public ArrayList<BookBean> parseCloudBookBean1(Object obj) {
		ArrayList<BookBean> books = new ArrayList<BookBean>();

		try {

			JSONArray jsonsArray = new JSONArray((String) obj);

			JSONObject jObject = null;
			BookBean book = null;

			for (int i = 0; i < jsonsArray.length(); i++) {
				jObject = (JSONObject) jsonsArray.opt(i);

				Logg.d("parseCloudBookBean1", "jObject:" + jObject.toString());

				book = new BookBean();
				if (jObject.has("id")) {
					book.bookId = jObject.getString("id");
				}
				if (jObject.has("authorname")) {
					book.author = jObject.getString("authorname");
				}

				if (jObject.has("name")) {
					book.bookName = jObject.getString("name");
				}

				// logofile is a relative path, so the catalogue base URL is prepended to build the
				// cover address.
				if (jObject.has("logofile")) {
					book.cover = "http://catalog.example/"
							+ jObject.getString("logofile");
				}
				if (jObject.has("eisbn")) {
					book.eisbn = jObject.getString("eisbn");
				}
				if (jObject.has("introduction")) {
					// The introduction comes as HTML and is reduced to plain text for display.
					book.Description = Html.fromHtml(
							jObject.getString("introduction")).toString();
				}
				if (jObject.has("ebooksize")) {
					book.bookSize = jObject.getString("ebooksize");
				}
				if (jObject.has("filetype")) {
					book.fileType = jObject.getInt("filetype");
				}
				if (jObject.has("fileversion")) {
					book.fileVersion = jObject.optString("fileversion");
				}

				// The map is static and created only once, so entries build up across calls; a
				// later record with the same book id overwrites the earlier entry.
				if (BookShelfFragment.bookJson == null) {
					BookShelfFragment.bookJson = new JSONObject();
				}

				// The stored value has the form <effective>#<current>#<today>, each yyyyMMdd;
				// without a currenttime the middle part is empty, giving <effective>##<today>.
				if (jObject.has("effectivetime")
						&& !TextUtils.isEmpty(jObject
								.optString("effectivetime"))) {
					try {

						StringBuilder effectivetime = new StringBuilder();
						effectivetime
								.append(Utils
										.StringPattern(
												jObject.optString("effectivetime"),
												"yyyy-MM-dd HH:mm:ss",
												"yyyyMMdd")).append("#");
						if (jObject.has("currenttime")
								&& !TextUtils.isEmpty(jObject
										.optString("currenttime"))) {
							effectivetime
									.append(Utils
											.StringPattern(
													jObject.optString("currenttime"),
													"yyyy-MM-dd HH:mm:ss",
													"yyyyMMdd"))
									.append("#");
						} else {
							effectivetime.append("").append("#");
						}
						effectivetime.append(ft.format(new Date()));
						Logg.d("effectivetime", effectivetime.toString());
						BookShelfFragment.bookJson.put(book.bookId,
								effectivetime.toString());

					} catch (Exception e) {
						e.printStackTrace();
						Logg.d("parseCloudBookBean", "date format error!");
					}

				} else {
					// Records with no effectivetime, or an empty one, are marked with the string
					// "true".
					BookShelfFragment.bookJson.put(book.bookId, "true");
				}

				books.add(book);
			}

			// 存储有效期限信息
			PreferenceUtil.getInstance(BaseApplication.getAppContext())
					.putString(
							BookShelfFragment.userBean.ticket,
							AESCrypt.getInstance("AES_KEY_PLACEHOLDER").encrypt(
									BookShelfFragment.bookJson.toString()));

		} catch (Exception e) {
			// Because this catches every Exception, a failure while saving the encrypted map still
			// returns the parsed books.
			e.printStackTrace();
		}
		return books;
	}

	/**
	 * Expects an object with "result", "message" and "data", where "data" is a string holding the
	 * JSON array of shop books.
	 */
	public ArrayList<ShopBookBean> parseShopBooks(Object obj) {
		ArrayList<ShopBookBean> shopBooks = new ArrayList<ShopBookBean>();
		try {
			JSONObject jObject = new JSONObject((String) obj);

			if (jObject.getInt("result") != 1) {
				Toast.makeText(BaseApplication.getInstance(),
						jObject.getString("message"), Toast.LENGTH_SHORT).show();
			} else {
				String bookStrs = "";

				JSONArray datas = null;
				if (jObject.has("data")) {
					bookStrs = jObject.getString("data");
					datas = new JSONArray(bookStrs);
				}

				// A missing or empty "data" array yields an empty list without any message.
				if (datas != null && datas.length() > 0) {
					for (int i = 0; i < datas.length(); i++) {
						ShopBookBean shopBook = new ShopBookBean();
						JSONObject jsBook = datas.getJSONObject(i);

						if (jsBook.has("eisbn")) {
							shopBook.setEisbn(jsBook.getString("eisbn"));
						}

						if (jsBook.has("bodytext")) {
							shopBook.setBodyText(jsBook.getString("bodytext"));
						}

						if (jsBook.has("authorname")) {
							shopBook.setAuthorName(jsBook
									.getString("authorname"));
						}

						if (jsBook.has("hitcount")) {
							shopBook.setHitcount(jsBook.getString("hitcount"));
						}

						if (jsBook.has("logofile")) {
							// The cover URL is built the same way as in parseCloudBookBean1.
							shopBook.setLogofile("http://catalog.example/"
									+ jsBook.getString("logofile"));
						}

						if (jsBook.has("title")) {
							shopBook.setTitle(jsBook.getString("title"));
						}

						if (jsBook.has("price")) {
							shopBook.setPrice(jsBook.getString("price"));
						}

						if (jsBook.has("id")) {
							shopBook.setBookId(jsBook.getString("id"));
						}

						if (jsBook.has("discountprice")) {
							shopBook.setDiscountprice(jsBook
									.getString("discountprice"));
						}

						if (jsBook.has("pridiscountprice")) {
							shopBook.setPridiscountprice(jsBook
									.getString("pridiscountprice"));
						}

						// This runs after "title", so when both keys are present "name" is the
						// title that is kept.
						if (jsBook.has("name")) {
							shopBook.setTitle(jsBook.getString("name"));
						}

						if (jsBook.has("introduction")) {
							shopBook.setIntroduction(jsBook
									.getString("introduction"));
						}

						if (jsBook.has("ownertype")) {
							shopBook.setOwnertype(jsBook.getString("ownertype"));
						}

						shopBooks.add(shopBook);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return shopBooks;
	}

	/**
	 * The ParseInfo hook supports only the bare-array format handled by parseBookBean.
	 */
	@Override
	public Object parseInBackgroud(Object obj) {
		return parseBookBean(obj);
	}
}
