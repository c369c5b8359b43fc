/*
 * Plain data holder for one member row: jobType picks the list section and header, while isShare
 * and isCared hold the strings "Y" or "N" compared against the constants here.
 */
package com.elnelio.reader.myclass;

public class MyClassBean {
	public String name;//名称
	public int jobType;//职位类型
	public static final int JOB_TYPE_STUDENT = 2;
	public static final int JOB_TYPE_TEACHER = 1;
	public String isShare;//是否分享到图书网站 分享：Y 未分享：N
	public static final String SHARE_TYPE_NOT_SHARE = "N";
	public static final String SHARE_TYPE_SHARED = "Y";
	public String isCared;//是否被关注 关注：Y 未关注：N
	public static final String CARED = "Y";
	public static final String NOT_CARE = "N";
	public String departmentName;//学院系名称

}
