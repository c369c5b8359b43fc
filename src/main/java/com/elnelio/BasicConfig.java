/*
 * Holds the app's global constants: server base addresses, build switches, request URLs, payment
 * result codes, layout modes, task ids and client identification parameters. Most request URLs are
 * built by appending a command or method query to SERVER. Many choose between a zaction command
 * form and a clientServer method form through IS_FINAL_HOST. IS_FINAL_HOST is computed with
 * equals, so those choices are fixed when the class initialises. URLs made only from SERVER and a
 * literal are compile-time constants, so callers may hold copied values and need recompiling when
 * SERVER changes.
 */
package com.elnelio;

/**
 * Only static members; nothing here depends on instance state.
 */
public class BasicConfig {
	/** 服务器路径 */
	public static final String SERVER = "http://app-server.example/";
	/** 正式 */
	public static final String FINAL_HOST = "http://app-server.example/";
	public static final String FINAL_TEST_HOST = "http://test-server.example/";
	public static final String FORMAL_HOST = "http://formal-server.example/";
	/**
	 * 是否处于正式环境(正式版一定要设为true)
	 */
	public static final boolean IS_FINAL_HOST = FINAL_HOST.equals("http://app-server.example/") ||
			FINAL_HOST.equals("http://test-server.example/");

	/**是否处于开发测试阶段(正式版一定要设为false)**/
	public static final boolean IS_DEBUG = false;
	
	/** true 使用数据加密(正式版一定要设为true)；false 不使用数据加密 (正式版一定要设为true) **/
	public static final boolean IS_ENCRYPTION = true;//使用加密
	
	/** true 打开日志(正式版一定要设为false)，false 关闭日志(正式版一定要设为false)**/
	public static final boolean IS_LOG_ON = false;

	/**是否制作书籍模式*/
	public static final boolean IS_MAKE_BOOK_MODEL = false;
	/**
	 * A complete literal rather than built from SERVER, so changing SERVER does not move it; the
	 * trailing & lets callers append key=value pairs directly.
	 */
	public static final String REGIST_URL = "http://app-server.example/clientServer.htm?method=registUser&";

	/**
	 * FINAL_HOST equals the first literal IS_FINAL_HOST compares against, so IS_FINAL_HOST
	 * evaluates true and this and every similar ternary below resolve to their zaction command
	 * branch.
	 */
	public static final String LOGINUSER_URL = IS_FINAL_HOST ? (SERVER+"books/textbooks_mobile.zaction?command=login" ) :
				SERVER+"clientServer.htm?method=loginUser&";

	public static final String CHAGEPASSWORD_URL = IS_FINAL_HOST ? (SERVER+"books/textbooks_mobile.zaction?command=changePassword"): 
				SERVER+"clientServer.htm?method=changePassword&";

	/**
	 * The banner, ranking, book type, type-id, ranking-book, condition, featured and new-book URLs
	 * always use the method form whatever IS_FINAL_HOST is, and end with & for appended
	 * parameters.
	 */
	public static final String GETBANNER_URL = SERVER+"clientServer.htm?method=getBanner&";

	public static final String GETPAIHANG_URL = SERVER+"clientServer.htm?method=getPaiHang&";

	public static final String GETBOOKTYPE_URL = SERVER+"clientServer.htm?method=getBookTypes&";

	public static final String GETBOOKSTYPEID_URL = SERVER+"clientServer.htm?method=getBooksByTypeId&";

	/**
	 * Points at its own host and ignores SERVER; its separators after AccureType= are written
	 * percent-encoded as %26 instead of &, and the query text is meant to be appended after
	 * querys=.
	 */
	public static final String SEACHER_URL = "http://search-server.example/medical/medbooks/resource/search.zhtml?AccureType=%26SearchType=1%26SType=WestMedBook%26querys=";

	public static final String GETPAIHANGBOOKS_URL = SERVER+"clientServer.htm?method=getPaiHangBooks&";

	public static final String GETBOOKSBUCONDITION_URL = SERVER+"clientServer.htm?method=getBooksByCondition&";

	public static final String GETJINGPIN_URL = SERVER+"clientServer.htm?method=getJinPin&";

	public static final String GETXINSHU_URL = SERVER+"clientServer.htm?method=getXinShu&";

	/**
	 * Unlike the URLs above, neither branch ends in & or ?, so appended parameters need their own
	 * leading separator.
	 */
	public static final String SIMULTUSERRBOOKS_URL = (BasicConfig.IS_FINAL_HOST? (SERVER+"books/textbooks_mobile.zaction?command=userBooks") : 
				SERVER+"clientServer.htm?method=userBooks");
	
	/**
	 * Its method-form fallback is the same unbindDevice call as UNBIND_EQUIPMENT's, while the
	 * zaction forms differ: unbindDevice here, unbindEquipment there.
	 */
	public static final String UNBINDDEVICES_URL = IS_FINAL_HOST ? (SERVER+"books/textbooks_mobile.zaction?command=unbindDevice"): 
				SERVER+"clientServer.htm?method=unbindDevice";

	/**
	 * Upload and download of notes form a pair; both branches change together with IS_FINAL_HOST.
	 */
	public static final String SYNC_NOTE_URL = IS_FINAL_HOST ? (SERVER+"books/textbooks_mobile.zaction?command=uploadNotes") : 
				SERVER+"clientServer.htm?method=uploadNotes";

	public static final String DOWNLOAD_NOTE_URL = IS_FINAL_HOST ? (SERVER+"books/textbooks_mobile.zaction?command=downloadNotes") : 
				SERVER+"clientServer.htm?method=downloadNotes";

	/**
	 * The zaction branch ends in ? so parameters are appended straight after it; the fallback
	 * branch has no separator.
	 */
	public static final String BOOKDOWN_URL = IS_FINAL_HOST ? (SERVER+"books/textbooks_BookDownload2.zaction?") : 
				SERVER+"clientServer.htm?method=downloadBook";

	/**
	 * The fallback is the same downloadBook method as BOOKDOWN_URL, so book and video downloads
	 * reach different endpoints only when IS_FINAL_HOST is true.
	 */
	public static final String VIDEO_URL = IS_FINAL_HOST ? (SERVER+"books/textbooks_VideoDownload2.zaction?") : 
				SERVER+"clientServer.htm?method=downloadBook";

	/** 检查版本更新 */
	public static final String UPGRADE_URL = IS_FINAL_HOST ? (SERVER+"books/textbooks_mobile.zaction?command=appVersion") : 
				SERVER+"clientServer.htm?method=appVersion";

	/** 查看有哪些人分享笔记 */
	public static final String SHARE_USER_LIST = IS_FINAL_HOST ? (SERVER+"books/textbooks_mobile.zaction?command=notesShareUsers") : 
				SERVER+"clientServer.htm?method=notesShareUsers";

	/** 查看分享的概要内容 */
	public static final String SHARE_DETAIL_LIST = IS_FINAL_HOST ? (SERVER+"books/textbooks_mobile.zaction?command=notesShareDetail") : 
				SERVER+"clientServer.htm?method=notesShareDetail";

	/** 上传书签的记录 */
	public static final String SEND_BOOKMARK_LOG = IS_FINAL_HOST ? (SERVER+"books/textbooks_mobile.zaction?command=uploadBookMark") : 
				SERVER+"clientServer.htm?method=uploadBookMark";
	/** 上传浏览的图书记录 */
	public static final String SEND_READER_LOG = IS_FINAL_HOST ? (SERVER+"books/textbooks_mobile.zaction?command=uploadBrosweInfo") : 
				SERVER+"clientServer.htm?method=uploadBrosweInfo";
	/** 上传图书搜索记录 */
	public static final String SEND_SEARCH_LOG = IS_FINAL_HOST ? (SERVER+"books/textbooks_mobile.zaction?command=uploadBookSearchInfo") : 
				SERVER+"clientServer.htm?method=uploadBookSearchInfo";
	/** 上传答题记录 */
	public static final String SEND_QUESTION_LOG = IS_FINAL_HOST ? (SERVER+"books/textbooks_mobile.zaction?command=uploadAnswerInfo") : 
				SERVER+"clientServer.htm?method=uploadAnswerInfo";
	/** 上传图片点击记录 */
	public static final String SEND_PIC_CLICK_LOG = IS_FINAL_HOST ? (SERVER+"books/textbooks_mobile.zaction?command=uploadClickPicInfo") : 
				SERVER+"clientServer.htm?method=uploadClickPicInfo";
	/** 上传视频点击记录 */
	public static final String SEND_VIDEO_CLICK_LOG = IS_FINAL_HOST ? (SERVER+"books/textbooks_mobile.zaction?command=uploadClickVideoInfo") : 
		SERVER+"clientServer.htm?method=uploadClickVideoInfo";
	/** 上传客户端使用记录 */
	public static final String SEND_CLIENT_LOG = IS_FINAL_HOST ? (SERVER+"books/textbooks_mobile.zaction?command=uploadClientUseInfo") : 
				SERVER+"clientServer.htm?method=uploadClientUseInfo";
	/** 普通注册 */
	public static final String REGISTER_NOMAL = SERVER+"books/textbooks_mobile.zaction?command=register";
	/** 手机注册 */
	public static final String REGISTER_PHONE = SERVER+"books/textbooks_mobile.zaction?command=mobileRegist";
	
	/**
	 * Standalone literal on a separate host, unaffected by SERVER or IS_FINAL_HOST.
	 */
	public static final String FORGET_PASSWORD_URL = "http://login-server.example/tofindbyemailpage";
	/** 解绑设备 */
	public static final String UNBIND_EQUIPMENT = IS_FINAL_HOST ? (SERVER+"books/textbooks_mobile.zaction?command=unbindEquipment") : 
		SERVER+"clientServer.htm?method=unbindDevice"
		;
	/** 笔记分页 */
	public static final String PAGES_OF_NOTES = SERVER+"books/textbooks_mobile.zaction?command=pagesOfNotes";
	
	/** 我的枝笔记 */
	public static final String MY_BRANCH_NOTE = SERVER+"books/textbooks_mobile.zaction?command=myBranchNote";
	
	/** 推荐笔记到枝 */
	public static final String SHARE_NOTE_TO_BRANCH = SERVER+"books/textbooks_mobile.zaction?command=shareNoteToBranch";
	
	/** 取消笔记分享 */
	public static final String CANCEL_NOTE_SHARE = SERVER+"books/textbooks_mobile.zaction?command=cancelNoteShare";
	
	/** 生成订单 */
	public static final String CREATE_ORDER_ITEM = SERVER+"books/textbooks_mobile.zaction?command=orderGenerate";
	
	/** 删除订单 */
	public static final String DELETE_ORDER_ITEM = SERVER+"books/textbooks_mobile.zaction?command=delOrder";
	
	/** 我的单品订单 */
	public static final String GET_ORDER_INFO = SERVER+"books/textbooks_mobile.zaction?command=userOrder";
	/** 我的心愿单 */
	public static final String GET_COLLECTION_LIST = SERVER+"books/textbooks_mobile.zaction?command=userFavorList";
	/** 我的试读 */
	public static final String GET_TRY_READ_LIST = SERVER+"books/textbooks_mobile.zaction?command=userTryBooks";
	/** 我的优惠券 */
	public static final String GET_MYPREFERENTIAL_LIST = SERVER+"books/textbooks_mobile.zaction?command=getMyPreferential";
	/** 搜索获取list */
	public static final String GET_SEARCH_RESULT = SERVER+"books/textbooks_mobile.zaction?command=appGoodSearch";
	/** 继续支付 */
	public static final String CONTINUE_ORDER_BUY = SERVER+"books/textbooks_mobile.zaction?command=continuePayOrder";
	/** 支付成功的返回码 */
	public static final String PAY_SUCCESS_CODE = "9000";
	/** 支付回调成功 */
	public static final int RQF_PAY_SUCCESS = 1;
	/** 支付回调失败 */
	public static final int RQF_PAY_FAILURE = 2;
	/** 支付回调出错 */
	public static final int RQF_PAY_ERR = 3;
	/** 测试 */
	public static final String TEST_HOST = "http://203.0.113.10:8080/book/";
	/**图书详情信息*/
	public static final String BOOK_DETIAL_INFO = SERVER+"books/textbooks_mobile.zaction?command=bookBasicInfo";
	/** 获取目录 */
	public static final String GET_BOOK_CATLOG = SERVER+"books/textbooks_mobile.zaction?command=getCatalog"; 
	
	/**
	 * Holds the same string as BOOK_DETIAL_INFO, so both names reach the same bookBasicInfo
	 * command.
	 */
	public static final String BOOK_BASIC_INFO= SERVER+"books/textbooks_mobile.zaction?command=bookBasicInfo"; 
	/**
	 * Has no method-form alternative; like every SERVER-only URL from here on it uses the zaction
	 * form regardless of IS_FINAL_HOST.
	 */
	public static final String ADD_TRY_BOOK= SERVER+"books/textbooks_mobile.zaction?command=addTryRead"; 
	/**图书相关信息*/
	public static final String BOOK_RELATED_INFO = SERVER+"books/textbooks_mobile.zaction?command=relatedBooks";
	/**图书评价信息*/
	public static final String BOOK_COMMENT_INFO = SERVER+"books/textbooks_mobile.zaction?command=bookCommentList";
	/**添加图书评论信息*/
	public static final String BOOK_ADD_COMMENT = SERVER+"books/textbooks_mobile.zaction?command=addGoodsComment";
	/**关注笔记*/
	public static final String ADD_PAY_ATTENTION_NOTE = SERVER+"books/textbooks_mobile.zaction?command=addPayAttentionNote";
	/**取消关注笔记*/
	public static final String CANCEL_PAY_ATTENTION_NOTE = SERVER+"books/textbooks_mobile.zaction?command=cancelPayAttentionNote";
	
	/**添加收藏*/
	public static final String ADD_GOODS_FAVOR = SERVER+"books/textbooks_mobile.zaction?command=addGoodsFavor";
	/**取消收藏*/
	public static final String REMOVE_GOODS_FAVOR = SERVER+"books/textbooks_mobile.zaction?command=cancleGoodsFavor";
	
	/**免费登录接口*/
	public static final String APP_FREE_LOGIN = SERVER+"books/textbooks_mobile.zaction?command=appFreeLogin";
	
	/**检查设备状态接口*/
	public static final String CHECK_EQUIPMENT_STATUS = SERVER+"books/textbooks_mobile.zaction?command=checkEquipmentStatus";
	
	/**获取设备列表接口*/
	public static final String GET_EQUIPMENTLIST = SERVER+"books/textbooks_mobile.zaction?command=getEquipmentList";
	
	/**获取短信验证接口*/
	public static final String GET_MESSAGE = SERVER+"books/textbooks_mobile.zaction?command=sMSSend";
	/**修改个人信息*/
	public static final String EDIT_MEMBERINFO = SERVER+"books/textbooks_mobile.zaction?command=editMemberInfo";
	/**修改头像*/
	public static final String EDIT_MEMBERLOGO = SERVER+"books/textbooks_mobile.zaction?command=editMemberLogo";
	/**加载个人信息*/
	public static final String LOAD_MEMBERINFO = SERVER+"books/textbooks_mobile.zaction?command=loadMemberInfo";
	/**获取系统消息*/
	public static final String SYSTEMMESSAGE_COUNT = SERVER+"books/textbooks_mobile.zaction?command=systemMessageCount";
	/**获取系统消息列表*/
	public static final String SYSTEM_MESSAGE_LIST = SERVER+"books/textbooks_mobile.zaction?command=systemMessageList";
	/**获取系统消息详情*/
	public static final String SYSTEMMESSAGE_DETAIL = SERVER+"books/textbooks_mobile.zaction?command=systemMessageDetail";
	/**设置全部系统消息已读*/
	public static final String SYSTEM_MESSAGE_ALL_READED = SERVER+"books/textbooks_mobile.zaction?command=updateMsgStatus";
	/**获取咨询列表*/
	public static final String CONSULT_LIST = SERVER+"books/textbooks_mobile.zaction?command=consultList";
	/**添加我的留言*/
	public static final String ADD_CONSULT = SERVER + "books/textbooks_mobile.zaction?command=addConsult";
	
	/**左右翻页笔记*/
	public static final String EXPORT_NOTE = SERVER + "books/textbooks_mobile.zaction?command=exportNote";
	/**目录下笔记列表*/
	public static final String EXPORT_NOTE_LIST = SERVER + "books/textbooks_mobile.zaction?command=exportNoteList";
	
	/**
	 * 显示布局方式是grid
	 */
	public static final int SHOW_LAYOUT_GRID = 1;
	/**
	 * 显示布局方式是list
	 */
	public static final int SHOW_LAYOUT_LIST = 2;
	/**
	 * 显示布局方式是grid，没有数据时
	 */
	public static final int SHOW_LAYOUT_GRID_EMPTY = 3;
	/** 下载的文件的后缀 */
	public static final String DOWNLOAD_FILE_SUFFIX = (IS_DEBUG)? ".lea":".zip";

	/**任务1*/
	public static int TASK_ID1 = 1;
	/**任务2*/
	public static int TASK_ID2 = 2;
	/**任务3*/
	public static int TASK_ID3 = 3;
	/**
	 * clientVersion传服务的参数
	 */
	public static String SITE_ID = "33";
	/**
	 * These identifiers, like SITE_ID and the TASK_ID values, are static but not final, so they
	 * can be reassigned at runtime and every reader sees the current value. DOWNLOAD_FILE_SUFFIX,
	 * by contrast, is fixed as ".zip" because IS_DEBUG is false.
	 */
	public static String APPID_PAD = "YOUR_APPID_PAD";
	public static String APPID_PHONE = "YOUR_APPID_PHONE";
	public static String APP_TYPE = "YOUR_APP_TYPE";
}
