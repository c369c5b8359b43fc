/*
 * Holds one order's header values and its list of goods. The fields are public, so callers can
 * bypass the accessors. Several accessors differ in capitalisation from their fields, and
 * paymentStatus is reachable through two getter and setter pairs.
 */
package com.taldabex.bean;

import java.util.ArrayList;
import java.util.List;

public class MyOrderItems {

	public String orderId;
	public String paymentStatus;
	public String orderNo;
	public String goodsaMount;
	public String Paymentfee;
	public String Orderamount;
	public String PaymentType;
	public String addTime;
	
	/**
	 * Starts as an empty list, so getGoodsList returns null only after setGoodsList has been given
	 * null.
	 */
	public List<MyOrderGoodItems> goodsList= new ArrayList();

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * getPaymentStatus and getPaymentstatus read the same field, so a write through either pair is
	 * seen through both.
	 */
	public String getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	/**
	 * Accessor names use orderno while the field is orderNo; a mapper that derives property names
	 * from accessors sees orderno.
	 */
	public String getOrderno() {
		return orderNo;
	}

	public void setOrderno(String orderno) {
		this.orderNo = orderno;
	}

	public String getGoodsamount() {
		return goodsaMount;
	}

	public void setGoodsamount(String goodsamount) {
		this.goodsaMount = goodsamount;
	}

	public String getPaymentfee() {
		return Paymentfee;
	}

	public void setPaymentfee(String paymentfee) {
		this.Paymentfee = paymentfee;
	}

	public String getOrderamount() {
		return Orderamount;
	}

	public void setOrderamount(String orderamount) {
		this.Orderamount = orderamount;
	}

	public String getPaymentstatus() {
		return paymentStatus;
	}

	public void setPaymentstatus(String paymentstatus) {
		this.paymentStatus = paymentstatus;
	}

	public String getPaymentType() {
		return PaymentType;
	}

	public void setPaymentType(String paymentType) {
		this.PaymentType = paymentType;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public List<MyOrderGoodItems> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<MyOrderGoodItems> goodsList) {
		this.goodsList = goodsList;
	}
	
	
	
	
}
