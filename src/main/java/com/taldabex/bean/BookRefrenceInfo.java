/*
 * Holds one book's catalog and purchase details as public string fields, along with a JSONArray
 * and a nested list of entries of the same type. Instances sort by payTime through compareTo.
 * formateBook passes seven display fields through BookShopUtil.filterString before they are used.
 */
package com.taldabex.bean;

import com.taldabex.utils.BookShopUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BookRefrenceInfo implements Comparable<BookRefrenceInfo>{

	public JSONArray data;
	public String id;
	public String bodyText;/*图书描述*/
	public String coverPage; //封面
	public String name;//名字
	public String  commentRank;//评论数量
	public String  author;//作者
	public String  bookSize;//文章字数
	public String  readCount;//阅读次数
	public String  publishing;//出版社
	public String  noteCount;//小结数
	public String  bookCount;//章节数
	public String publishDate;/*发布日期*/
	public String  price;//图书原价
	public String  discountPrice;//图书折扣价
	public String  hasPreviewBook;
	public String  isPreviewOwner;//是否购买了bookpreview
	public String  isOwner;//是否购买了book
	public String canComment;/*标识是否能评论*/
	/**
	 * Entries of the same type, so a book can carry a tree of further entries; the field starts
	 * null until a caller assigns a list.
	 */
	public  List<BookRefrenceInfo>  linkList;/*各个目录和章节信息*/
	public int fileType;
	public int status;
	public int isOnSale;
	public String isbn;
	public String payTime;
	public ArrayList<String> tablesContents = new ArrayList();
	public String goodId = "";
	public String rank;
	public String isFavor;
	
	public JSONArray getData() {
		return data;
	}
	public void setData(JSONArray data) {
		this.data = data;
	}
	@Override
	public int compareTo(BookRefrenceInfo otherbook) {
		// Plain String comparison, so the order is lexicographic on whatever text payTime holds; a
		// null payTime on either side throws NullPointerException, so every instance in a sorted
		// collection needs one set.
		return this.payTime.compareTo(otherbook.payTime);
	}
	
	@Override
	public String toString() {
		return "书名"+this.name+"书籍ID"+this.id+"作者"+this.author+"封面地址"+this.coverPage;
	}
	public void formateBook(){
		// Only these seven fields are filtered; every other field keeps exactly what was assigned.
		id = BookShopUtil.filterString(id);
		name = BookShopUtil.filterString(name);
		author = BookShopUtil.filterString(author);
		bookSize = BookShopUtil.filterString(bookSize);
		price = BookShopUtil.filterString(price);
		discountPrice = BookShopUtil.filterString(discountPrice);
		bodyText = BookShopUtil.filterString(bodyText);
		
	}
}
