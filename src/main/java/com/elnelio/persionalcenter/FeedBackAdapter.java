/*
 * Binds a list of feedback entries to ListView rows. Each row shows the author, date and content,
 * followed by a block of reply views built from the entry's replyList. Rows are recycled through a
 * Holder kept as the view's tag. The reply block is rebuilt on every bind, so it never keeps
 * replies from an earlier entry. The caller hands over the list with setData and then calls
 * notifyDataSetChanged.
 */
package com.elnelio.persionalcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnelio.R;

import java.util.ArrayList;
import java.util.List;

public class FeedBackAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Starts empty, so getCount returns 0 until setData is called.
	 */
	private List<FeedBackBean> mData = new ArrayList<FeedBackBean>();

	private LayoutInflater mInflater;

	public FeedBackAdapter(Context context) {
		this.mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(List<FeedBackBean> data) {
		// Keeps the caller's list object rather than a copy, so later changes to that list show
		// after notifyDataSetChanged; a null list would make getCount throw.
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when entries are inserted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;
		FeedBackBean bean = mData.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_feed_back,
					null);
			holder = new Holder();
			holder.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.feedBackDate = (TextView) convertView
					.findViewById(R.id.feed_back_date);
			holder.feedBackContent = (TextView) convertView
					.findViewById(R.id.feed_back_content);
			holder.imBackDivider = (ImageView) convertView
					.findViewById(R.id.im_back_divider);
			holder.llReply = (LinearLayout) convertView
					.findViewById(R.id.ll_reply);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.userName.setText(bean.userName);
		holder.feedBackDate.setText(bean.time);
		holder.feedBackContent.setText(bean.content);
		// The reply block is hidden if the count is zero or the list is missing or empty;
		// removeAllViews drops replies left from a recycled row.
		if (bean.replyCount == 0
				|| bean.replyList == null || bean.replyList.size() == 0) {
			holder.imBackDivider.setVisibility(View.GONE);
			holder.llReply.removeAllViews();
			holder.llReply.setVisibility(View.GONE);
		} else {
			
			int i = 0;
			
			int size = bean.replyList == null ? 0 : bean.replyList.size();

			holder.imBackDivider.setVisibility(View.VISIBLE);
			holder.llReply.setVisibility(View.VISIBLE);
			holder.llReply.removeAllViews();

			// the last reply is shown without a divider
			for (FeedBackBean replyBean : bean.replyList) {
				i++;
				// With three replies, i runs 1, 2, 3, so only the third, where i equals size, is
				// built without its divider.
				if (i == size) {
					holder.llReply.addView(createReplyView(replyBean,false));
				} else {
					holder.llReply.addView(createReplyView(replyBean,true));
				}

			}

		}

		return convertView;
	}

	class Holder {
		TextView userName;
		TextView feedBackDate;
		TextView feedBackContent;
		ImageView imBackDivider;
		LinearLayout llReply;

	}

	/**
	 * Inflates a new reply row on every bind; isDiverShow sets whether that row's divider is
	 * visible.
	 */
	private View createReplyView(FeedBackBean bean,boolean isDiverShow) {

		View view = mInflater.inflate(R.layout.adapter_feed_back_reply_item,
				null);

		TextView replyDate = (TextView) view.findViewById(R.id.reply_date);
		TextView replyContent = (TextView) view
				.findViewById(R.id.reply_content);
		ImageView imBackDivider = (ImageView)view.findViewById(R.id.im_back_divider);
		replyDate.setText(bean.time);
		replyContent.setText(bean.content);
		if (isDiverShow) {
			imBackDivider.setVisibility(View.VISIBLE);
		} else {
			imBackDivider.setVisibility(View.GONE);
		}

		return view;
	}
}
