/*
 * Adds pull-to-refresh to a scrollable content view, using a header that is inflated as the first
 * child and hidden by a negative top margin equal to its height. The content view must send its
 * touches to onTouch. That method acts only while the content is at its top: it moves the header
 * down by half the finger distance and switches between the pull and release states. Releasing
 * past the header's full height switches to refreshing, pins the header fully open and calls the
 * listener. The caller must then call finishRefreshing to hide it again. Every header move also
 * updates the text and spinner to match the current status.
 */
package com.taldabex.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnelio.R;

/**
 * 下拉刷新：在内容（列表）上方加一个隐藏的头部，列表在顶部时下拉露出头部，
 * 拉过头部高度后松手即开始刷新，刷新完由调用方 finishRefreshing() 收起。
 * 列表要把本控件设为 OnTouchListener。
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	/** 下拉刷新的回调 */
	public interface PullToRefreshListener {
		void onRefresh();
	}

	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_REFRESH_FINISHED = 3;

	private final View header;
	private final TextView description;
	private final View progress;
	private final int headerHeight;
	private final int touchSlop;
	private LinearLayout.LayoutParams headerParams;
	private PullToRefreshListener mListener;
	private int status = STATUS_REFRESH_FINISHED;
	/**
	 * Raw screen Y of the finger where the current drag began; -1 means none is recorded. It is
	 * reset when the content leaves its top and when the finger lifts.
	 */
	private float yDown = -1;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = LayoutInflater.from(context).inflate(R.layout.shop_refresh_header, this, false);
		description = (TextView) header.findViewById(R.id.shop_refresh_text);
		progress = header.findViewById(R.id.shop_refresh_progress);
		headerHeight = getResources().getDimensionPixelSize(R.dimen.shop_refresh_header_height);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerParams = (LinearLayout.LayoutParams) header.getLayoutParams();
		// A margin of minus the full height places the header entirely above the visible area.
		headerParams.topMargin = -headerHeight;
		addView(header, 0, headerParams);
	}

	public void setOnRefreshListener(PullToRefreshListener listener) {
		mListener = listener;
	}

	/** 刷新结束，收起头部 */
	public void finishRefreshing() {
		status = STATUS_REFRESH_FINISHED;
		setHeaderTop(-headerHeight);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!isAtTop(v)) {
			yDown = -1;
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began while the content was scrolled has no start point, so the first
			// move at the top becomes the start.
			if (yDown < 0) {
				yDown = event.getRawY();
			}
			// Example with a header height of 100: a distance of 260 gives a margin of 30, which
			// is past zero, so the state is release; a distance of 180 gives -10, which is still
			// pull.
			int distance = (int) (event.getRawY() - yDown);
			// During a refresh, or for a move shorter than the touch slop, returning false leaves
			// the header in place and lets the list scroll normally.
			if (status == STATUS_REFRESHING || distance < touchSlop) {
				return false;
			}
			// 头部随手指下移（阻尼一半）
			setHeaderTop(distance / 2 - headerHeight);
			status = headerParams.topMargin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			updateHeader();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			yDown = -1;
			// Only a drag that ended past the full height starts a refresh; a shorter pull snaps
			// back, and any other state passes the event on.
			if (status == STATUS_RELEASE_TO_REFRESH) {
				status = STATUS_REFRESHING;
				setHeaderTop(0);
				if (mListener != null) {
					mListener.onRefresh();
				}
				return true;
			} else if (status == STATUS_PULL_TO_REFRESH) {
				finishRefreshing();
				return true;
			}
			break;
		}
		return false;
	}

	/** 内容是否已滚到最顶部 */
	private boolean isAtTop(View v) {
		if (v instanceof AbsListView) {
			AbsListView list = (AbsListView) v;
			View first = list.getChildAt(0);
			// An empty list counts as at the top; otherwise the adapter's first item must be
			// showing and its top must not be above the list's top padding.
			return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
		}
		return v.getScrollY() == 0;
	}

	private void setHeaderTop(int top) {
		headerParams.topMargin = top;
		header.setLayoutParams(headerParams);
		updateHeader();
	}

	private void updateHeader() {
		progress.setVisibility(status == STATUS_REFRESHING ? View.VISIBLE : View.GONE);
		if (status == STATUS_RELEASE_TO_REFRESH) {
			description.setText(R.string.shop_refresh_release);
		} else if (status == STATUS_REFRESHING) {
			description.setText(R.string.shop_refresh_refreshing);
		} else {
			description.setText(R.string.shop_refresh_pull);
		}
	}
}
