/*
 * Queued log row: its owner, the type that picks the endpoint, and the JSON body without device
 * info.
 */
package com.elnelio.reader.log;

/**
 * 本地保存的待发送日志 (t_log)
 */
public class LogBean {
	public String userName;
	/** 日志类型，见 DataSendUtil.TYPE_* */
	public int type;
	/** 日志内容（json） */
	public String json;
}
