/*
 * Stand-in for the load-more fork of ultra-pull-to-refresh (in.srain.cube.views.ptr; the served
 * 1.0.11 has no load-more): decides whether the content may be pulled down, and starts the refresh.
 */
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {

	boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

	void onRefreshBegin(PtrFrameLayout frame);
}
