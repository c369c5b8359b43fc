/*
 * Stand-in for the load-more fork of ultra-pull-to-refresh (in.srain.cube.views.ptr; the served
 * 1.0.11 has no load-more): a handler that also loads more when the content, scrolled to its end,
 * is pulled up.
 */
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler2 extends PtrDefaultHandler {

	/** 内容已滚到底（不能再向下滚动） */
	public static boolean checkContentCanBePulledUp(PtrFrameLayout frame, View content,
			View footer) {
		return !content.canScrollVertically(1);
	}

	public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
		return checkContentCanBePulledUp(frame, content, footer);
	}

	public abstract void onLoadMoreBegin(PtrFrameLayout frame);
}
