/*
 * Stand-in for the load-more fork of ultra-pull-to-refresh (in.srain.cube.views.ptr; the served
 * 1.0.11 has no load-more): a PtrHandler that allows pulling down when the content is scrolled to
 * its top.
 */
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler implements PtrHandler {

	/** 内容还能向上滚动（没到顶） */
	public static boolean canChildScrollUp(View view) {
		return view.canScrollVertically(-1);
	}

	public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content,
			View header) {
		return !canChildScrollUp(content);
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return checkContentCanBePulledDown(frame, content, header);
	}
}
