/*
 * Plain holder for one catalog entry: four public string fields and no behaviour.
 */
package com.taldabex.bean;

public class BookCatlogBean {
	public  String  bookid;
	public  String  contenttext;
	public  String  eisbn;
	public  String  levels;

}
