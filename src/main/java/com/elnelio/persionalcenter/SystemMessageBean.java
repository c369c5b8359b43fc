/*
 * Holds one system message with all fields as strings. The constants are the status codes and
 * business types that the list adapter compares against.
 */
package com.elnelio.persionalcenter;

public class SystemMessageBean {

	public static final String STATUS_NOT_READ = "1";
	public static final String STATUS_READED = "5";
	
	/**
	 * These are the businessType values the adapter colours separately; any other value gets the
	 * default colour.
	 */
	public static  final String AUTHORIZE_BUSINESS ="AuthorizeBusiness";
	public static  final String BRANCHAPPLY_BUSINESS ="BranchApplyBusiness";
	public static  final String BRANCHINVITE_BUSINESS ="BranchInviteBusiness";
	public static  final String BOOKMESSAGE_BUSINESS ="BookMessageBusiness";
	public static  final String CREATEORDER_BUSINESS ="CreateOrderBusiness";
	public static  final String EXCHANGECARD_BUSINESS ="ExchangeCardBusiness";
	public static  final String ORDERMAIL_BUSINESS="OrderMailBusiness";
	public static  final String REMINDUSER_BUSINESS ="RemindUserBusiness";
	

	
	public String id;
	public String title;
	public String type;
	public String businessType;		//信息类别
	public String businessTypeName;
	public String status;			//1 未读      5 已读
	public String statusName;
	/**
	 * Shown as-is in the date column, with no parsing or formatting.
	 */
	public String addtime;

}
