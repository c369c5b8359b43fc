/*
 * Order creation response built on the common result fields. Every payment field, totalMoney
 * included, is held as the string received, so the free-order case depends on the exact text the
 * server sends. The other fields are only stored, with no checks or conversion in this class.
 */
package com.taldabex.bean;

/**
 * 应答：生成订单，totalMoney 为 "0.0" 时为免费订单；其余为支付宝订单信息
 */
public class OrderGenerateResult extends BookShopBaseResult {
	private String partner;
	private String outTradeNo;
	private String subject;
	private String body;
	private String totalMoney;
	private String notifyUrl;
	private String sellerId;
	private String itBPay;

	public String getPartner() { return partner; }
	public void setPartner(String partner) { this.partner = partner; }

	public String getOutTradeNo() { return outTradeNo; }
	public void setOutTradeNo(String outTradeNo) { this.outTradeNo = outTradeNo; }

	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }

	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }

	public String getTotalMoney() { return totalMoney; }
	public void setTotalMoney(String totalMoney) { this.totalMoney = totalMoney; }

	public String getNotifyUrl() { return notifyUrl; }
	public void setNotifyUrl(String notifyUrl) { this.notifyUrl = notifyUrl; }

	public String getSellerId() { return sellerId; }
	public void setSellerId(String sellerId) { this.sellerId = sellerId; }

	public String getItBPay() { return itBPay; }
	public void setItBPay(String itBPay) { this.itBPay = itBPay; }
}
