package com.elnelio.listheaders;

/**
 * 带分组头的列表适配器：getHeaderView 返回分组头，getHeaderId 相同的相邻条目共用一个头。
 * 接口成员来自 StickyListHeaders 库。
 */
public interface StickyListHeadersAdapter extends se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
}
