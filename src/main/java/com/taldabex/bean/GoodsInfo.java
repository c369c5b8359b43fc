/*
 * Describes one sellable book for JSON mapping with fastjson. Each private string field is reached
 * through a getter and setter pair whose JSONField name is the lower-case key, so camelCase
 * properties such as bookSize and discountPrice map to booksize and discountprice. Prices, counts
 * and ownership stay strings, so any arithmetic or comparison must parse them first.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class GoodsInfo {

	/**
	 * All fields start null, and a key missing from the parsed JSON leaves its field null.
	 */
	private String id;
	private String eisbn;
	private String title;
	private String author;
	private String bookSize;
	private String coverPage;
	private String bodyText;
	private String price;
	private String discountPrice;
	private String publishDate;
	private String hitCount;
	private String isOwner;
	/**
	 * @return the id
	 */
	@JSONField(name="id")
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	
	@JSONField(name="id")
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the eisbn
	 */
	@JSONField(name="eisbn")
	public String getEisbn() {
		return eisbn;
	}
	/**
	 * @param eisbn the eisbn to set
	 */
	@JSONField(name="eisbn")
	public void setEisbn(String eisbn) {
		this.eisbn = eisbn;
	}
	/**
	 * @return the title
	 */
	@JSONField(name="title")
	public String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	@JSONField(name="title")
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return the author
	 */
	@JSONField(name="author")
	public String getAuthor() {
		return author;
	}
	/**
	 * @param author the author to set
	 */
	@JSONField(name="author")
	public void setAuthor(String author) {
		this.author = author;
	}
	/**
	 * @return the bookSize
	 */
	@JSONField(name="booksize")
	public String getBookSize() {
		// The key is booksize in lower case, unlike the property name; the setter uses the same
		// key, so output and parsing agree.
		return bookSize;
	}
	/**
	 * @param bookSize the bookSize to set
	 */
	@JSONField(name="booksize")
	public void setBookSize(String bookSize) {
		this.bookSize = bookSize;
	}
	/**
	 * @return the coverPage
	 */
	@JSONField(name="coverpage")
	public String getCoverPage() {
		return coverPage;
	}
	/**
	 * @param coverPage the coverPage to set
	 */
	@JSONField(name="coverpage")
	public void setCoverPage(String coverPage) {
		this.coverPage = coverPage;
	}
	/**
	 * @return the bodyText
	 */
	@JSONField(name="bodytext")
	public String getBodyText() {
		return bodyText;
	}
	/**
	 * @param bodyText the bodyText to set
	 */
	@JSONField(name="bodytext")
	public void setBodyText(String bodyText) {
		this.bodyText = bodyText;
	}
	/**
	 * @return the price
	 */
	@JSONField(name="price")
	public String getPrice() {
		// Returned as received: a price is not normalised or converted to a number here.
		return price;
	}
	/**
	 * @param price the price to set
	 */
	@JSONField(name="price")
	public void setPrice(String price) {
		this.price = price;
	}
	/**
	 * @return the discountPrice
	 */
	@JSONField(name="discountprice")
	public String getDiscountPrice() {
		// discountprice is a separate key from price, and nothing in this class relates the two
		// values.
		return discountPrice;
	}
	/**
	 * @param discountPrice the discountPrice to set
	 */
	@JSONField(name="discountprice")
	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}
	/**
	 * @return the publishDate
	 */
	@JSONField(name="publishdate")
	public String getPublishDate() {
		return publishDate;
	}
	/**
	 * @param publishDate the publishDate to set
	 */
	@JSONField(name="publishdate")
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	/**
	 * @return the hitCount
	 */
	@JSONField(name="hitcount")
	public String getHitCount() {
		return hitCount;
	}
	/**
	 * @param hitCount the hitCount to set
	 */
	@JSONField(name="hitcount")
	public void setHitCount(String hitCount) {
		this.hitCount = hitCount;
	}
	/**
	 * @return the isOwner
	 */
	@JSONField(name="isowner")
	public String getIsOwner() {
		// Ownership is kept as a string, so callers must compare the exact text sent by the server
		// rather than test a boolean.
		return isOwner;
	}
	/**
	 * @param isOwner the isOwner to set
	 */
	@JSONField(name="isowner")
	public void setIsOwner(String isOwner) {
		this.isOwner = isOwner;
	}
	
	
	
}
