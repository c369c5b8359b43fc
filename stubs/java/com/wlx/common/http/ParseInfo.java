/*
 * Stand-in for the maker's common library com.wlx.common (not served): a parser HttpUtil runs
 * on its worker thread over the response body (a String); its return value becomes
 * TaskEntity.outObject.
 */
package com.wlx.common.http;

public interface ParseInfo {

	Object parseInBackgroud(Object raw);
}
