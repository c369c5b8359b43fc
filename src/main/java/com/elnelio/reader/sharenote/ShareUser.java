/*
 * Holds a userName and realName for note sharing.
 */
package com.elnelio.reader.sharenote;

/**
 * 共享笔记的用户
 */
public class ShareUser {
	public String userName;
	public String realName;
}
