/*
 * Stand-in for the maker's common library com.wlx.common (not served): the result of one
 * HttpUtil task, handed to OnResultListener.onResult/onError on the main thread.
 */
package com.wlx.common.http;

public class TaskEntity {

	/** 调用方传入的任务号，用来区分回调属于哪个请求 */
	public int taskId;

	/** 无解析器时是响应体字符串；有解析器时是 parseInBackgroud 的返回值；出错时是异常 */
	public Object outObject;

	/** 调用方随任务附带的对象（AddTaskToQueueHeadWithObject 的 tag） */
	public Object entityObject;

	public static interface OnResultListener {
		void onResult(Object result);

		void onError(Object result);
	}
}
