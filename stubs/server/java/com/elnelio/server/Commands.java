package com.elnelio.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The textbook server's state and its commands (part of the stand-in {@link TextbookServer}): users, devices,
 * books, shelf, orders, favourites, try-reads, comments, messages, feedback, class notes, notes sync, usage logs.
 * Every answer comes from this state and the request's own fields. Orders stay unpaid (the billing stand-in never
 * pays); only an order of total 0 is settled at once.
 */
class Commands {

	static final int TRY_DAYS = 7;
	static final String COVER = "files/cover/";

	static class User {
		JSONObject p;
		int uid;
		Set<String> owned = new LinkedHashSet<String>();
		Map<String, String> tries = new LinkedHashMap<String, String>(); // bookId -> 试读截止时间
		Map<String, String> favors = new LinkedHashMap<String, String>(); // bookId -> 收藏时间
		Set<String> follows = new LinkedHashSet<String>(), readMsgs = new LinkedHashSet<String>();
		List<JSONObject> devices = new ArrayList<JSONObject>(), consults = new ArrayList<JSONObject>(),
				exports = new ArrayList<JSONObject>();
		Map<String, JSONObject> notes = new LinkedHashMap<String, JSONObject>(); // uuid -> note
	}

	private final TextbookServer server;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, JSONObject> books = new LinkedHashMap<String, JSONObject>();
	private final JSONObject seed;
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	private final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();
	private final Map<String, List<JSONObject>> logs = new HashMap<String, List<JSONObject>>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, String> usedCards = new HashMap<String, String>(); // CardNo -> UserName
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Map<String, List<JSONObject>> catalogs = new HashMap<String, List<JSONObject>>();
	private final Random random = new Random();
	private final String payKey;
	private int nextId = 1;

	Commands(JSONObject seed, TextbookServer server) throws Exception {
		this.seed = seed;
		this.server = server;
		JSONArray us = seed.getJSONArray("users");
		for (int i = 0; i < us.length(); i++) {
			JSONObject p = new JSONObject(us.getJSONObject(i).toString());
			User u = addUser(p);
			JSONArray owns = (JSONArray) p.remove("owns");
			for (int k = 0; owns != null && k < owns.length(); k++) {
				u.owned.add(owns.getString(k));
			}
			JSONArray consults = (JSONArray) p.remove("consults");
			for (int k = 0; consults != null && k < consults.length(); k++) {
				u.consults.add(consults.getJSONObject(k));
			}
		}
		JSONArray bs = seed.getJSONArray("books");
		for (int i = 0; i < bs.length(); i++) {
			JSONObject b = bs.getJSONObject(i);
			b.put("hitcount", 0);
			books.put(b.getString("id"), b);
		}
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		payKey = Base64.getEncoder().encodeToString(gen.generateKeyPair().getPrivate().getEncoded());
	}

	// ---------------------------------------------------------------- helpers

	static String now() {
		return format(new Date());
	}

	static String format(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	static JSONObject ok(String message) {
		return obj("result", 1, "message", message);
	}

	static JSONObject fail(String message) {
		return obj("result", 0, "message", message, "Success", "false", "Message", message);
	}

	/** 请求字段，键名不区分大小写（商城请求由 fastjson 按 getter 名生成） */
	static Object v(JSONObject j, String key) {
		for (Iterator<String> it = j.keys(); it.hasNext(); ) {
			String k = it.next();
			if (k.equalsIgnoreCase(key)) {
				return j.opt(k);
			}
		}
		return null;
	}

	static String s(JSONObject j, String key) {
		Object o = v(j, key);
		return o == null || o == JSONObject.NULL ? "" : String.valueOf(o).trim();
	}

	static int n(JSONObject j, String key, int def) {
		try {
			return Integer.parseInt(s(j, key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** 分页：PageIndex 从 0 开始 */
	static <T> List<T> page(List<T> all, JSONObject j, int defSize) {
		int size = Math.max(1, n(j, "PageSize", defSize)), from = Math.max(0, n(j, "PageIndex", 0)) * size;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
	}

	static JSONArray array(List<?> list) {
		JSONArray a = new JSONArray();
		for (Object o : list) {
			a.put(o);
		}
		return a;
	}

	static String money(double d) {
		return String.format("%.2f", d);
	}

	private User addUser(JSONObject p) throws JSONException {
		User u = new User();
		u.p = p;
		u.uid = nextId++;
		p.put("LogoFile", "files/logo/" + u.uid + ".png");
		users.put(p.getString("UserName"), u);
		return u;
	}

	private User user(JSONObject j) {
		return users.get(s(j, "UserName"));
	}

	JSONObject bookByEisbn(String eisbn) {
		for (JSONObject b : books.values()) {
			if (b.optString("eisbn").equals(eisbn)) {
				return b;
			}
		}
		return null;
	}

	private JSONObject book(JSONObject j) {
		JSONObject b = bookByEisbn(s(j, "EISBN"));
		if (b == null) {
			b = bookByEisbn(s(j, "Esibn"));
		}
		if (b == null) {
			b = books.get(s(j, "GoodID"));
		}
		return b != null ? b : books.get(s(j, "BookID"));
	}

	private boolean holds(User u, String bookId) {
		String until = u.tries.get(bookId);
		return u.owned.contains(bookId) || until != null && until.compareTo(now()) > 0;
	}

	/** "0" 已购买，"1" 已试读，"2" 可试读 */
	private String ownertype(User u, String bookId) {
		return u != null && u.owned.contains(bookId) ? "0" : u != null && u.tries.containsKey(bookId) ? "1" : "2";
	}

	private double price(JSONObject b) {
		double pri = Double.parseDouble(b.optString("pridiscountprice", "0"));
		return pri > 0 ? pri : Double.parseDouble(b.optString("discountprice", b.optString("price", "0")));
	}

	private String size(String bookId) {
		try {
			return String.format("%.2f", Math.max(0.01, server.bookZip(bookId).length / 1048576.0));
		} catch (Exception e) {
			return "0";
		}
	}

	/** catalog.xml 的条目：id, str, layer, is_preview, file_name */
	synchronized List<JSONObject> catalog(String bookId) throws Exception {
		List<JSONObject> items = catalogs.get(bookId);
		if (items == null) {
			items = new ArrayList<JSONObject>();
			String xml = new String(TextbookServer.resource(TextbookServer.SEED_DIR + "books/" + bookId + "/catalog.xml"), "UTF-8");
			Matcher m = Pattern.compile("<item>(.*?)</item>", Pattern.DOTALL).matcher(xml);
			while (m.find()) {
				JSONObject item = new JSONObject();
				Matcher f = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(m.group(1));
				while (f.find()) {
					item.put(f.group(1), f.group(2).trim());
				}
				items.add(item);
			}
			catalogs.put(bookId, items);
		}
		return items;
	}

	/** 找回密码页：填用户名和邮箱的表单；提交后按用户资料核对，答复是否已发重置邮件（并不真的发信） */
	synchronized String findPasswordPage(Map<String, String> p) {
		String page = "<html><head><meta charset=\"UTF-8\"><title>找回密码</title></head><body>";
		if (!p.containsKey("UserName")) {
			return page + "<form method=\"post\">用户名 <input name=\"UserName\"><br>邮箱 <input name=\"Email\"><br>"
					+ "<input type=\"submit\" value=\"发送重置邮件\"></form></body></html>";
		}
		User u = users.get(p.get("UserName").trim());
		String email = p.containsKey("Email") ? p.get("Email").trim() : "";
		boolean sent = u != null && !email.isEmpty() && email.equalsIgnoreCase(u.p.optString("Email"));
		return page + "<p>" + (sent ? "重置密码的邮件已发送到您的注册邮箱，请查收" : "用户名与邮箱不符，未发送邮件") + "</p></body></html>";
	}

	synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	synchronized String moveTryReadEnd(String userName, String bookId, String end) {
		return users.get(userName).tries.put(bookId, end);
	}

	synchronized byte[] image(String path) {
		return images.get(path.replaceFirst("^/+", ""));
	}

	/** 下载检查：null 表示可以下载 */
	synchronized String checkDownload(JSONObject j, boolean video) {
		User u = user(j);
		JSONObject b = bookByEisbn(s(j, "EISBN"));
		if (u == null) {
			return "用户不存在";
		}
		if (b == null) {
			return "图书不存在";
		}
		if (!holds(u, b.optString("id"))) {
			return "您没有这本书，请先购买或试读";
		}
		if (video && !s(j, "path").equals(b.optString("video"))) {
			return "这本书没有这个视频";
		}
		return null;
	}

	// ---------------------------------------------------------------- dispatch

	synchronized Object run(String cmd, JSONObject j) throws Exception {
		User u = user(j);
		if (u == null && !cmd.matches("login|register|sMSSend|mobileRegist|appVersion|getCatalog|shop\\.(queryCardsInfo|"
				+ "bookCommentList|indexPageImagePlayer|catalogGoodsList|bookBasicInfo|indexRecommendList)")) {
			return fail("用户不存在，请重新登录");
		}
		if (cmd.startsWith("upload") && !cmd.equals("uploadNotes")) { // 使用日志：保存
			List<JSONObject> list = logs.get(cmd);
			if (list == null) {
				logs.put(cmd, list = new ArrayList<JSONObject>());
			}
			list.add(obj("time", now(), "data", j));
			return ok("上传成功");
		}
		if (cmd.startsWith("shop.")) {
			return shop(cmd.substring(5), j, u);
		}
		if (cmd.equals("login")) {
			return login(j, u);
		} else if (cmd.equals("register")) {
			return register(j);
		} else if (cmd.equals("sMSSend")) {
			return smsSend(j);
		} else if (cmd.equals("mobileRegist")) {
			return mobileRegist(j);
		} else if (cmd.equals("appVersion")) {
			JSONObject app = seed.getJSONObject("app");
			return obj("result", 1, "apkVerCode", app.getInt("apkVerCode"), "apkDownloadUrl",
					app.getString("apkDownloadUrl"), "updateLog", app.getString("updateLog"));
		} else if (cmd.equals("checkEquipmentStatus")) {
			JSONObject d = device(u, mac(j));
			return obj("result", 1, "BindStatus", d != null && "AVAILABLE".equals(d.optString("status")) ? "Y" : "N");
		} else if (cmd.equals("getEquipmentList")) {
			return obj("result", 1, "List", array(u.devices));
		} else if (cmd.equals("unbindEquipment")) {
			int count = 0;
			for (String id : s(j, "Ids").split(",")) {
				for (JSONObject d : u.devices) {
					if (d.optString("id").equals(id.trim())) {
						d.put("status", "DISABLE");
						count++;
					}
				}
			}
			return count > 0 ? ok("解绑成功") : fail("设备不存在");
		} else if (cmd.equals("loadMemberInfo")) {
			return profile(obj("result", 1), u, "UserName", "LogoFile", "RealName", "Mobile", "Tel", "Email", "Address");
		} else if (cmd.equals("editMemberInfo")) {
			if (v(j, "NewPassword") != null) {
				if (!u.p.optString("Password").equals(s(j, "Password"))) {
					return fail("原密码错误");
				}
				if (s(j, "NewPassword").isEmpty()) {
					return fail("新密码不能为空");
				}
				u.p.put("Password", s(j, "NewPassword"));
				return ok("密码修改成功");
			}
			for (String k : new String[]{"RealName", "Mobile", "Tel", "Address", "Email"}) {
				if (v(j, k) != null) {
					u.p.put(k, s(j, k));
				}
			}
			return ok("修改成功");
		} else if (cmd.equals("editMemberLogo")) {
			byte[] img;
			try {
				img = Base64.getMimeDecoder().decode(s(j, "CodeOfLogo"));
			} catch (IllegalArgumentException e) {
				return fail("头像数据有误");
			}
			if (img.length == 0) {
				return fail("头像数据有误");
			}
			String path = "files/logo/" + u.uid + "_" + (nextId++) + "." + (s(j, "FileType").isEmpty() ? "png" : s(j, "FileType"));
			images.put(path, img);
			u.p.put("LogoFile", path);
			return obj("result", 1, "message", "头像修改成功", "LogoPath", path);
		} else if (cmd.equals("consultList")) {
			return obj("result", 1, "List", array(u.consults));
		} else if (cmd.equals("addConsult")) {
			if (s(j, "ConsultInfo").isEmpty()) {
				return fail("反馈内容不能为空");
			}
			u.consults.add(0, obj("title", s(j, "Title"), "content", s(j, "ConsultInfo"), "adduser", u.p.getString("UserName"),
					"addtime", s(j, "AddTime").isEmpty() ? now() : s(j, "AddTime"), "replycount", 0, "reply", new JSONArray()));
			return ok("提交成功，感谢您的反馈");
		} else if (cmd.equals("systemMessageCount")) {
			int unread = 0;
			JSONArray ms = seed.getJSONArray("messages");
			for (int i = 0; i < ms.length(); i++) {
				if (!u.readMsgs.contains(ms.getJSONObject(i).getString("id"))) {
					unread++;
				}
			}
			return obj("result", 1, "MsgCount", unread);
		} else if (cmd.equals("systemMessageList")) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray ms = seed.getJSONArray("messages");
			for (int i = ms.length() - 1; i >= 0; i--) {
				JSONObject m = ms.getJSONObject(i);
				boolean read = u.readMsgs.contains(m.getString("id"));
				list.add(obj("id", m.getString("id"), "type", m.getString("type"), "businesstype", m.getString("businesstype"),
						"title", m.getString("title"), "addtime", m.getString("addtime"), "status", read ? "2" : "1",
						"businesstypename", m.getString("businesstypename"), "statusname", read ? "已读" : "未读"));
			}
			return obj("result", 1, "List", array(page(list, j, 20)));
		} else if (cmd.equals("systemMessageDetail")) {
			JSONArray ms = seed.getJSONArray("messages");
			for (int i = 0; i < ms.length(); i++) {
				JSONObject m = ms.getJSONObject(i);
				if (!m.getString("id").equals(s(j, "ID"))) {
					continue;
				}
				u.readMsgs.add(m.getString("id"));
				return obj("result", 1, "TypeName", m.getString("typename"), "BusinessTypeName", m.getString("businesstypename"),
						"TItle", m.getString("title"), "Content", m.getString("content"), "AddTime", m.getString("addtime"),
						"EISBN", m.getString("eisbn"), "Version", m.getString("version"));
			}
			return fail("消息不存在");
		} else if (cmd.equals("updateMsgStatus")) {
			JSONArray ms = seed.getJSONArray("messages");
			for (int i = 0; i < ms.length(); i++) {
				u.readMsgs.add(ms.getJSONObject(i).getString("id"));
			}
			return ok("全部标记为已读");
		} else if (cmd.equals("userBooks")) {
			return userBooks(u);
		} else if (cmd.equals("getCatlogBooksInNumTeach")) {
			return shopList(new ArrayList<JSONObject>(books.values()), u, j, 10);
		} else if (cmd.equals("userTryBooks")) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (String id : u.tries.keySet()) {
				list.add(books.get(id));
			}
			return shopList(list, u, j, 100);
		} else if (cmd.equals("getMyPreferential")) {
			return shopList(preferential(u), u, j, 20);
		} else if (cmd.equals("indexPageImagePlayer")) {
			JSONObject r = obj("result", 1, "imagesInfo", coverImages());
			int pri = preferential(u).size();
			if (pri > 0) {
				r.put("discount", "您有" + pri + "本图书享受专属优惠价");
			}
			return r;
		} else if (cmd.equals("orderGenerate")) {
			return orderGenerate(u, j);
		} else if (cmd.equals("continuePayOrder")) {
			for (JSONObject o : orders) {
				if (o.getString("username").equals(u.p.getString("UserName")) && (o.getString("orderid").equals(s(j, "OrderId"))
						|| o.getString("orderno").equals(s(j, "OrderNo")))) {
					return o.getBoolean("paid") ? fail("订单已支付") : payInfo(o);
				}
			}
			return fail("订单不存在");
		} else if (cmd.equals("userOrder")) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = orders.size() - 1; i >= 0; i--) {
				JSONObject o = orders.get(i);
				if (!o.getString("username").equals(u.p.getString("UserName"))) {
					continue;
				}
				JSONArray items = new JSONArray();
				JSONArray ids = o.getJSONArray("items");
				for (int k = 0; k < ids.length(); k++) {
					JSONObject b = books.get(ids.getString(k));
					items.put(obj("goodsname", b.getString("title"), "serialnum", b.getString("eisbn"), "goodspricecount",
							money(price(b)), "goodsamount", b.getString("price"), "id", b.getString("id"), "logofile",
							COVER + b.getString("id") + ".png"));
				}
				list.add(obj("orderno", o.getString("orderno"), "paymentstatusname", o.getBoolean("paid") ? "已支付" : "未支付",
						"addtime", o.getString("addtime"), "orderid", o.getString("orderid"), "orderamount",
						o.getString("orderamount"), "orderitem", items));
			}
			return obj("result", 1, "data", array(page(list, j, 10)));
		} else if (cmd.equals("delOrder")) {
			int count = 0;
			for (String id : s(j, "OrderIDs").split(",")) {
				for (int i = orders.size() - 1; i >= 0; i--) {
					JSONObject o = orders.get(i);
					if (o.getString("orderid").equals(id.trim()) && o.getString("username").equals(u.p.getString("UserName"))) {
						orders.remove(i);
						count++;
					}
				}
			}
			return count > 0 ? obj("result", 1, "Status", "订单已删除") : obj("result", 0, "Status", "订单不存在");
		} else if (cmd.equals("userFavorList")) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map.Entry<String, String> e : u.favors.entrySet()) {
				JSONObject b = books.get(e.getKey());
				list.add(obj("eisbn", b.getString("eisbn"), "title", b.getString("title"), "id", b.getString("id"),
						"coverpage", COVER + b.getString("id") + ".png", "favordate", e.getValue()));
			}
			return obj("result", 1, "favorInfo", array(page(list, j, 10)));
		} else if (cmd.equals("addGoodsFavor") || cmd.equals("cancleGoodsFavor")) {
			JSONObject b = book(j);
			if (b == null) {
				return fail("图书不存在");
			}
			if (cmd.equals("cancleGoodsFavor")) {
				return u.favors.remove(b.getString("id")) != null ? ok("已取消收藏") : fail("未收藏此书");
			}
			if (u.favors.containsKey(b.getString("id"))) {
				return fail("已收藏过此书");
			}
			u.favors.put(b.getString("id"), now());
			return ok("收藏成功");
		} else if (cmd.equals("addTryRead")) {
			return addTryRead(u, book(j));
		} else if (cmd.equals("appGoodSearch")) {
			String word = s(j, "SearchWord");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject b : books.values()) {
				if (word.isEmpty() || !(b.getString("title") + b.getString("author") + b.getString("bodytext")).contains(word)) {
					continue;
				}
				list.add(obj("eisbn", b.getString("eisbn"), "author", b.getString("author"), "title",
						b.getString("title").replace(word, "<font color=red>" + word + "</font>"), "id", b.getString("id"),
						"logofile", COVER + b.getString("id") + ".png", "discountprice", b.getString("discountprice"),
						"bodytext", b.getString("bodytext")));
			}
			return obj("result", 1, "searchInfo", array(page(list, j, 10)));
		} else if (cmd.equals("bookBasicInfo")) {
			JSONObject b = book(j);
			if (b == null) {
				return fail("图书不存在");
			}
			b.put("hitcount", b.getInt("hitcount") + 1);
			String id = b.getString("id");
			return obj("result", 1, "id", id, "title", b.getString("title"), "eisbn", b.getString("eisbn"), "author",
					b.getString("author"), "bodytext", b.getString("bodytext"), "publishdate", b.getString("publishdate"),
					"hasfavor", u.favors.containsKey(id) ? "1" : "0", "price", b.getString("price"), "discountprice",
					b.getString("discountprice"), "pridiscountprice", b.getString("pridiscountprice"), "iscomment",
					holds(u, id) ? "Y" : "N", "coverpage", COVER + id + ".png", "ownertype", ownertype(u, id),
					"booksize", size(id));
		} else if (cmd.equals("bookCommentList")) {
			JSONObject b = book(j);
			if (b == null) {
				return fail("图书不存在");
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : comments(b.getString("id"))) {
				if (!"Y".equals(s(j, "OnlyMine")) || u != null && c.getString("commentuser").equals(u.p.getString("UserName"))) {
					list.add(c);
				}
			}
			return obj("result", 1, "commentsInfo", array(page(list, j, 20)));
		} else if (cmd.equals("addGoodsComment")) {
			JSONObject b = book(j);
			if (b == null) {
				return fail("图书不存在");
			}
			if (s(j, "Content").isEmpty()) {
				return fail("评论内容不能为空");
			}
			comments(b.getString("id")).add(0, obj("content", s(j, "Content"), "commentuser", u.p.getString("UserName"),
					"commentdate", s(j, "AddTime").isEmpty() ? now() : s(j, "AddTime")));
			return ok("评论成功");
		} else if (cmd.equals("relatedBooks")) {
			JSONObject b = book(j);
			JSONArray data = new JSONArray();
			for (JSONObject o : books.values()) {
				if (b != null && o != b && o.optString("category").equals(b.optString("category"))) {
					data.put(obj("id", o.getString("id"), "eisbn", o.getString("eisbn"), "title", o.getString("title"),
							"logofile", COVER + o.getString("id") + ".png"));
				}
			}
			return data.length() == 0 ? fail("没有相关图书") : obj("result", 1, "data", data);
		} else if (cmd.equals("getCatalog")) {
			JSONObject b = book(j);
			if (b == null) {
				return fail("图书不存在");
			}
			JSONArray data = new JSONArray();
			for (JSONObject item : catalog(b.getString("id"))) {
				data.put(obj("eisbn", b.getString("eisbn"), "bookid", b.getString("id"), "contenttext", item.optString("str"),
						"levels", item.optString("layer")));
			}
			return obj("result", 1, "data", data);
		} else if (cmd.equals("exportNoteList")) {
			JSONArray list = new JSONArray();
			for (JSONObject e : u.exports) {
				list.put(e);
			}
			return obj("result", 1, "List", list);
		} else if (cmd.equals("exportNote")) {
			JSONArray eisbns = (JSONArray) (v(j, "Eisbn") instanceof JSONArray ? v(j, "Eisbn") : new JSONArray());
			if (s(j, "Email").isEmpty() || eisbns.length() == 0) {
				return fail("请填写邮箱并选择图书");
			}
			int count = 0;
			for (JSONObject note : u.notes.values()) {
				for (int i = 0; i < eisbns.length(); i++) {
					if (eisbns.getString(i).equals(note.optString("server_book_eisbn"))) {
						count++;
					}
				}
			}
			u.exports.add(0, obj("membername", u.p.getString("UserName"), "email", s(j, "Email"), "addtime", now(),
					"exportstate", "Y", "eisbn", eisbns, "notecount", count));
			return ok("导出请求已提交，笔记将发送到 " + s(j, "Email"));
		} else if (cmd.equals("myBranchNote")) {
			return myBranchNote(u);
		} else if (cmd.equals("shareNoteToBranch") || cmd.equals("cancelNoteShare")) {
			if (branch(u) == null) {
				return fail("您还没有加入班级");
			}
			u.p.put("ShareStatus", cmd.equals("shareNoteToBranch") ? "Y" : "N");
			return ok(cmd.equals("shareNoteToBranch") ? "已共享笔记到班级" : "已取消共享");
		} else if (cmd.equals("addPayAttentionNote") || cmd.equals("cancelPayAttentionNote")) {
			String name = s(j, "AttentionName");
			if (!users.containsKey(name)) {
				return fail("用户不存在");
			}
			if (cmd.equals("addPayAttentionNote")) {
				return u.follows.add(name) ? ok("关注成功") : fail("已关注");
			}
			return u.follows.remove(name) ? ok("已取消关注") : fail("未关注");
		} else if (cmd.equals("uploadNotes")) {
			Object notes = v(j, "Notes");
			JSONArray arr = notes instanceof JSONArray ? (JSONArray) notes : new JSONArray(String.valueOf(notes));
			for (int i = 0; i < arr.length(); i++) {
				JSONObject note = arr.getJSONObject(i);
				if (note.optString("uuid").isEmpty()) {
					return fail("笔记缺少 uuid");
				}
				note.put("username", u.p.getString("UserName"));
				if ("0".equals(note.optString("status"))) {
					u.notes.remove(note.getString("uuid"));
				} else {
					u.notes.put(note.getString("uuid"), note);
				}
			}
			return obj("result", 1, "message", "同步成功", "count", arr.length());
		} else if (cmd.equals("downloadNotes")) {
			return obj("result", 1, "json", notes(u, s(j, "EISBN")));
		} else if (cmd.equals("notesShareUsers")) {
			JSONArray list = new JSONArray();
			JSONObject c = branch(u);
			for (String name : c == null ? new ArrayList<String>() : members(c)) {
				User m = users.get(name);
				if (m != null && m != u && "Y".equals(m.p.optString("ShareStatus"))) {
					list.put(obj("username", name, "realname", m.p.optString("RealName")));
				}
			}
			return list;
		} else if (cmd.equals("notesShareDetail")) {
			User other = users.get(s(j, "ShareUserName"));
			JSONObject c = branch(u);
			if (other == null || c == null || !members(c).contains(other.p.getString("UserName"))
					|| !"Y".equals(other.p.optString("ShareStatus"))) {
				return fail("该用户没有共享笔记");
			}
			return obj("result", 1, "json", notes(other, s(j, "EISBN")));
		}
		return fail("未知命令 " + cmd);
	}

	// ---------------------------------------------------------------- account

	private static String mac(JSONObject j) {
		Object d = v(j, "deviceinfo");
		JSONObject first = d instanceof JSONArray ? ((JSONArray) d).optJSONObject(0) : null;
		return first == null ? "" : s(first, "Mac");
	}

	/** 把用户资料的这些字段放进答复 r */
	private static JSONObject profile(JSONObject r, User u, String... keys) throws JSONException {
		for (String k : keys) {
			r.put(k, u.p.optString(k));
		}
		return r;
	}

	private static JSONObject device(User u, String mac) {
		for (JSONObject d : u.devices) {
			if (d.optString("mac").equals(mac)) {
				return d;
			}
		}
		return null;
	}

	private Object login(JSONObject j, User u) throws JSONException {
		if (u == null) {
			for (User o : users.values()) {
				if (o.p.optString("Mobile").equals(s(j, "UserName")) && !s(j, "UserName").isEmpty()) {
					u = o;
				}
			}
		}
		if (u == null || !u.p.optString("Password").equals(s(j, "Password"))) {
			return fail("用户名或密码错误");
		}
		String mac = mac(j);
		JSONObject d = device(u, mac);
		if (d == null && !mac.isEmpty()) {
			Object info = v(j, "deviceinfo");
			JSONObject first = ((JSONArray) info).getJSONObject(0);
			d = obj("id", String.valueOf(nextId++), "mac", mac, "deviceinfojson", first.toString(), "username",
					u.p.getString("UserName"), "platform", s(first, "TerminalType"), "addtime", now());
			u.devices.add(d);
		}
		if (d != null) {
			d.put("status", "AVAILABLE");
		}
		JSONObject r = profile(obj("result", 1, "message", "登录成功", "UID", u.uid), u, "UserName", "RealName", "Mobile", "Tel",
				"Email", "Address", "ShareStatus", "Role", "LogoFile", "Password");
		JSONObject c = branch(u);
		r.put("BranchName", c == null ? "" : c.getString("name"));
		return r;
	}

	private Object register(JSONObject j) throws JSONException {
		String name = s(j, "UserName");
		if (name.isEmpty() || s(j, "Password").isEmpty()) {
			return fail("用户名和密码不能为空");
		}
		if (users.containsKey(name)) {
			return fail("用户名已存在");
		}
		addUser(obj("UserName", name, "Password", s(j, "Password"), "Email", s(j, "Email"), "Mobile", s(j, "Mobile"),
				"RealName", "", "Tel", "", "Address", "", "Role", "1", "ShareStatus", "N"));
		return ok("注册成功，请登录");
	}

	private boolean mobileTaken(String mobile) {
		if (users.containsKey(mobile)) {
			return true;
		}
		for (User u : users.values()) {
			if (u.p.optString("Mobile").equals(mobile)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject sms(boolean success, String message) {
		return obj("Success", String.valueOf(success), "Message", message);
	}

	private Object smsSend(JSONObject j) {
		String mobile = s(j, "Mobile");
		if (!mobile.matches("1\\d{10}")) {
			return sms(false, "手机号格式不正确");
		}
		if (mobileTaken(mobile)) {
			return sms(false, "该手机号已注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		System.out.println("[textbook-server] SMS code for " + mobile + ": " + code);
		return sms(true, "验证码已发送");
	}

	private Object mobileRegist(JSONObject j) throws JSONException {
		String mobile = s(j, "Mobile");
		if (mobileTaken(mobile)) {
			return sms(false, "该手机号已注册");
		}
		if (!smsCodes.containsKey(mobile) || !smsCodes.get(mobile).equals(s(j, "SMSCode"))) {
			return sms(false, "验证码错误");
		}
		if (s(j, "Password").isEmpty()) {
			return sms(false, "密码不能为空");
		}
		smsCodes.remove(mobile);
		addUser(obj("UserName", mobile, "Password", s(j, "Password"), "Mobile", mobile, "Email", "", "RealName", "", "Tel", "",
				"Address", "", "Role", "1", "ShareStatus", "N"));
		return sms(true, "注册成功");
	}

	// ---------------------------------------------------------------- books

	private List<JSONObject> comments(String bookId) {
		List<JSONObject> list = comments.get(bookId);
		if (list == null) {
			comments.put(bookId, list = new ArrayList<JSONObject>());
		}
		return list;
	}

	private List<JSONObject> preferential(User u) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject b : books.values()) {
			if (Double.parseDouble(b.optString("pridiscountprice", "0")) > 0 && (u == null || !u.owned.contains(b.optString("id")))) {
				list.add(b);
			}
		}
		return list;
	}

	private JSONArray userBooks(User u) throws JSONException {
		JSONArray arr = new JSONArray();
		Set<String> ids = new LinkedHashSet<String>(u.owned);
		ids.addAll(u.tries.keySet());
		for (String id : ids) {
			JSONObject b = books.get(id);
			JSONObject o = obj("id", id, "name", b.getString("title"), "authorname", b.getString("author"), "logofile",
					COVER + id + ".png", "eisbn", b.getString("eisbn"), "introduction", b.getString("introduction"),
					"ebooksize", size(id), "filetype", u.owned.contains(id) ? 0 : 1, "fileversion", b.getString("fileversion"),
					"currenttime", now());
			if (!u.owned.contains(id)) {
				o.put("effectivetime", u.tries.get(id));
			}
			arr.put(o);
		}
		return arr;
	}

	/** 首页轮播图：每本书的封面 */
	private JSONArray coverImages() throws JSONException {
		JSONArray images = new JSONArray();
		for (JSONObject b : books.values()) {
			images.put(obj("title", b.getString("title"), "path", COVER + b.getString("id") + ".png", "type", "book",
					"point", b.getString("eisbn")));
		}
		return images;
	}

	/** 书城列表格式；没有专属优惠价的书 pridiscountprice 为空（行里据此隐藏“特惠价”） */
	private JSONObject shopList(List<JSONObject> all, User u, JSONObject j, int size) throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject b : page(all, j, size)) {
			String id = b.getString("id");
			data.put(obj("id", id, "eisbn", b.getString("eisbn"), "name", b.getString("title"), "authorname", b.getString("author"),
					"bodytext", b.getString("bodytext"), "hitcount", b.getString("hitcount"), "logofile", COVER + id + ".png",
					"price", b.getString("price"), "discountprice", b.getString("discountprice"), "pridiscountprice",
					Double.parseDouble(b.getString("pridiscountprice")) > 0 ? b.getString("pridiscountprice") : "", "introduction",
					b.getString("introduction"), "ownertype", ownertype(u, id)));
		}
		return obj("result", 1, "data", data);
	}

	private JSONObject addTryRead(User u, JSONObject b) {
		if (b == null) {
			return fail("图书不存在");
		}
		String id = b.optString("id");
		if (u.owned.contains(id)) {
			return fail("您已购买此书，请到书架阅读");
		}
		if (u.tries.containsKey(id)) {
			return fail("您已试读过此书");
		}
		u.tries.put(id, format(new Date(System.currentTimeMillis() + TRY_DAYS * 24L * 3600 * 1000)));
		return ok("已加入试读，" + TRY_DAYS + "天内可在书架阅读");
	}

	/** 生成订单：未购买的书按价格计；总价为 0 时直接成交，其余等待支付 */
	private JSONObject newOrder(User u, JSONArray goods) throws JSONException {
		JSONArray items = new JSONArray();
		double total = 0;
		StringBuilder subject = new StringBuilder();
		for (int i = 0; goods != null && i < goods.length(); i++) {
			JSONObject g = goods.getJSONObject(i);
			JSONObject b = book(g);
			if (b == null || u.owned.contains(b.getString("id"))) {
				continue;
			}
			items.put(b.getString("id"));
			total += price(b);
			subject.append(subject.length() > 0 ? "、" : "").append(b.getString("title"));
		}
		if (items.length() == 0) {
			return null;
		}
		int id = nextId++;
		JSONObject o = obj("orderid", String.valueOf(id), "orderno", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id,
				"username", u.p.getString("UserName"), "addtime", now(), "orderamount", money(total), "total", total,
				"items", items, "subject", subject.toString(), "paid", total == 0);
		orders.add(o);
		if (total == 0) {
			for (int i = 0; i < items.length(); i++) {
				u.owned.add(items.getString(i));
			}
		}
		return o;
	}

	/** 该书在已支付订单中的份数 */
	private int sales(String bookId) throws JSONException {
		int count = 0;
		for (JSONObject o : orders) {
			JSONArray items = o.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				if (o.getBoolean("paid") && items.getString(i).equals(bookId)) {
					count++;
				}
			}
		}
		return count;
	}

	private JSONObject payInfo(JSONObject o) throws JSONException {
		return obj("result", 1, "message", "订单已生成", "partner", "textbook-server-partner", "out_trade_no", o.getString("orderno"),
				"subject", o.getString("subject"), "total_fee", o.getString("orderamount"), "notify_url",
				"http://app-server.example/books/payNotify.zaction", "seller_id", "seller@app-server.example", "privatekey", payKey);
	}

	private Object orderGenerate(User u, JSONObject j) throws JSONException {
		Object goods = v(j, "goodslist");
		JSONObject o = newOrder(u, goods instanceof JSONArray ? (JSONArray) goods : null);
		return o == null ? fail("没有可购买的图书（已购买或不存在）") : payInfo(o);
	}

	// ---------------------------------------------------------------- class notes

	private JSONObject branch(User u) {
		JSONArray cs = seed.optJSONArray("classes");
		for (int i = 0; cs != null && i < cs.length(); i++) {
			if (members(cs.optJSONObject(i)).contains(u.p.optString("UserName"))) {
				return cs.optJSONObject(i);
			}
		}
		return null;
	}

	private static List<String> members(JSONObject c) {
		List<String> list = new ArrayList<String>();
		for (String key : new String[]{"teachers", "students"}) {
			JSONArray a = c.optJSONArray(key);
			for (int i = 0; a != null && i < a.length(); i++) {
				list.add(a.optString(i));
			}
		}
		return list;
	}

	private Object myBranchNote(User u) throws JSONException {
		JSONObject c = branch(u);
		if (c == null) {
			return fail("您还没有加入班级");
		}
		JSONObject r = obj("result", 1, "ShareStatus", u.p.optString("ShareStatus", "N"), "BranchName", c.getString("name"));
		for (String key : new String[]{"teachers", "students"}) {
			JSONArray list = new JSONArray();
			JSONArray a = c.getJSONArray(key);
			for (int i = 0; i < a.length(); i++) {
				User m = users.get(a.getString(i));
				if (m == null || m == u) {
					continue;
				}
				list.put(obj("username", a.getString(i), "isshared", m.p.optString("ShareStatus", "N"), "iscared",
						u.follows.contains(a.getString(i)) ? "Y" : "N"));
			}
			r.put(key.equals("teachers") ? "TeacherList" : "StudentList", list);
		}
		return r;
	}

	private static JSONArray notes(User u, String eisbn) {
		JSONArray arr = new JSONArray();
		for (JSONObject note : u.notes.values()) {
			if (eisbn.isEmpty() || eisbn.equals(note.optString("server_book_eisbn"))) {
				arr.put(note);
			}
		}
		return arr;
	}

	// ---------------------------------------------------------------- com.taldabex shop (plain JSON)

	private JSONObject goods(JSONObject b, User u) throws JSONException {
		String id = b.getString("id");
		return obj("id", id, "eisbn", b.getString("eisbn"), "title", b.getString("title"), "author", b.getString("author"),
				"booksize", size(id), "coverpage", COVER + id + ".png", "bodytext", b.getString("bodytext"), "price",
				b.getString("price"), "discountprice", b.getString("discountprice"), "publishdate", b.getString("publishdate"),
				"hitcount", b.getString("hitcount"), "isowner", u != null && u.owned.contains(id) ? "Y" : "N");
	}

	private static JSONObject shopResult(String result, String message) {
		return obj("result", result, "message", message);
	}

	private Object shop(String cmd, JSONObject j, User u) throws Exception {
		if (cmd.equals("syncCatalogList")) {
			return shopResult("1", "").put("catalogList", seed.getJSONArray("categories"));
		} else if (cmd.equals("catalogGoodsList") || cmd.equals("indexRecommendList")) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONObject cat = null;
			JSONArray cats = seed.getJSONArray("categories");
			for (int i = 0; i < cats.length(); i++) {
				JSONObject c = cats.getJSONObject(i);
				if (c.getString("id").equals(s(j, "CatalogID")) || c.getString("innercode").equals(s(j, "CatalogInnerCode"))) {
					cat = c;
				}
			}
			if (cmd.equals("catalogGoodsList") && cat == null) {
				return shopResult("0", "分类不存在");
			}
			// DataType：special 只列折扣价低于定价的书，click 按浏览数、sale 按已支付订单数从多到少
			String type = s(j, "DataType");
			final Map<JSONObject, Integer> rank = new HashMap<JSONObject, Integer>();
			for (JSONObject b : books.values()) {
				boolean special = Double.parseDouble(b.getString("discountprice")) < Double.parseDouble(b.getString("price"));
				if ((cat == null || cat.getString("id").equals(b.optString("category"))) && (special || !type.equals("special"))) {
					list.add(b);
					rank.put(b, type.equals("click") ? b.getInt("hitcount") : type.equals("sale") ? sales(b.getString("id")) : 0);
				}
			}
			Collections.sort(list, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return rank.get(b) - rank.get(a);
				}
			});
			JSONArray arr = new JSONArray();
			for (JSONObject b : page(list, j, 5)) {
				arr.put(goods(b, u));
			}
			return shopResult("1", "").put("goodsInfoList", arr);
		} else if (cmd.equals("indexPageImagePlayer")) {
			return shopResult("1", "").put("imagesInfo", coverImages());
		} else if (cmd.equals("bookBasicInfo")) {
			JSONObject b = book(j);
			if (b == null) {
				return shopResult("0", "图书不存在");
			}
			b.put("hitcount", b.getInt("hitcount") + 1);
			String id = b.getString("id");
			JSONObject r = goods(b, u);
			r.put("result", "1").put("hasFavor", u != null && u.favors.containsKey(id) ? "1" : "0")
					.put("isTryread", u != null && (u.owned.contains(id) || u.tries.containsKey(id)) ? "N" : "Y")
					.put("isComment", u != null && holds(u, id) ? "Y" : "N").put("isGift", "0").put("giftInfo", "")
					.put("profileImages", new JSONArray().put(obj("path", COVER + id + ".png")));
			return r;
		} else if (cmd.equals("bookCommentList")) {
			JSONObject b = book(j);
			if (b == null) {
				return shopResult("0", "图书不存在");
			}
			return shopResult("1", "").put("commentsInfo", array(page(comments(b.getString("id")), j, 5)));
		} else if (cmd.equals("addGoodsFavor") || cmd.equals("addTryRead") || cmd.equals("addGoodsComment")) {
			JSONObject r = (JSONObject) run(cmd, j);
			String message = r.optString("message");
			return shopResult(r.optString("result"), message).put("imagesInfo", message);
		} else if (cmd.equals("orderGenerate")) {
			JSONObject o = newOrder(u, (JSONArray) (v(j, "GoodLists") instanceof JSONArray ? v(j, "GoodLists") : null));
			if (o == null) {
				return shopResult("0", "没有可购买的图书（已购买或不存在）");
			}
			return shopResult("1", "订单已生成").put("totalMoney", String.valueOf(o.getDouble("total")))
					.put("partner", "textbook-server-partner").put("outTradeNo", o.getString("orderno"))
					.put("subject", o.getString("subject")).put("body", o.getString("subject"))
					.put("notifyUrl", "http://bookstore.example/books/payNotify.zaction")
					.put("sellerId", "seller@bookstore.example").put("itBPay", "10");
		} else if (cmd.equals("queryCardsInfo") || cmd.equals("exchangeCardsGoods")) {
			JSONObject card = null;
			JSONArray cards = seed.getJSONArray("cards");
			for (int i = 0; i < cards.length(); i++) {
				if (cards.getJSONObject(i).getString("CardNo").equals(s(j, "CardNo"))) {
					card = cards.getJSONObject(i);
				}
			}
			if (card == null) {
				return shopResult("0", "卡号不存在");
			}
			String state = usedCards.containsKey(card.getString("CardNo")) ? "已兑换"
					: card.getString("expires").compareTo(now()) < 0 ? "已过期" : "未兑换";
			JSONObject b = books.get(card.getString("book"));
			if (cmd.equals("queryCardsInfo")) {
				return shopResult("1", "").put("isChage", state).put("title", b.getString("title"))
						.put("author", b.getString("author")).put("coverPage", COVER + b.getString("id") + ".png");
			}
			if (!state.equals("未兑换")) {
				return shopResult("0", "此卡" + state);
			}
			usedCards.put(card.getString("CardNo"), u.p.getString("UserName"));
			u.owned.add(b.getString("id"));
			return shopResult("1", "兑换成功，图书已加入书架");
		}
		return shopResult("0", "未知命令 " + cmd);
	}
}
