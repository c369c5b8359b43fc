/*
 * Backs a list of system messages. Each row shows the date, a coloured type label, the title and
 * an unread marker. Rows are recycled through a Holder stored in the view tag, so lookups by id
 * happen only when a row is first inflated.
 */
package com.elnelio.persionalcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnelio.R;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageAdapter extends BaseAdapter {

	/**
	 * setData keeps the caller's list by reference and does not refresh the view, so the caller
	 * must call notifyDataSetChanged after replacing it.
	 */
	private List<SystemMessageBean> mData = new ArrayList<SystemMessageBean>();
	private Context mContext;
	private LayoutInflater mInflater;

	@SuppressWarnings("deprecation")
	public SystemMessageAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(List<SystemMessageBean> mData) {
		this.mData = mData;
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
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SystemMessageBean item = mData.get(position);
		Holder holder;
		// A new row is inflated only when there is no recycled view to reuse; otherwise its Holder
		// is read back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_system_message,
					null);
			holder = new Holder();
			holder.imSystemNotRead = (ImageView) convertView
					.findViewById(R.id.im_system_not_read);
			holder.tvMessageType = (TextView) convertView
					.findViewById(R.id.tv_message_type);
			holder.messageTitle = (TextView) convertView
					.findViewById(R.id.message_title);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Comparing from the constant side means a null businessType falls through to the last,
		// default colour instead of throwing.
		if (SystemMessageBean.AUTHORIZE_BUSINESS
				.equals(item.businessType)) {
			// Every branch sets a colour, so a recycled row never keeps the colour of its previous
			// message.
			holder.tvMessageType.setBackgroundColor(mContext.getResources()
					.getColor(R.color.v_green));
		} else if (SystemMessageBean.BRANCHAPPLY_BUSINESS
				.equals(item.businessType)) {
			holder.tvMessageType.setBackgroundColor(mContext.getResources()
					.getColor(R.color.text_cccccc));
		} else if (SystemMessageBean.BRANCHINVITE_BUSINESS
				.equals(item.businessType)) {
			holder.tvMessageType.setBackgroundColor(mContext.getResources()
					.getColor(R.color.catalog_expand));
		} else if (SystemMessageBean.BOOKMESSAGE_BUSINESS
				.equals(item.businessType)) {
			holder.tvMessageType.setBackgroundColor(mContext.getResources().getColor(R.color.color_ffb400));
		} else if (SystemMessageBean.CREATEORDER_BUSINESS
				.equals(item.businessType)) {
			holder.tvMessageType.setBackgroundColor(mContext.getResources().getColor(R.color.color_d1a1a1));
		} else if (SystemMessageBean.ORDERMAIL_BUSINESS
				.equals(item.businessType)) {
			holder.tvMessageType.setBackgroundColor(mContext.getResources().getColor(R.color.color_a89567));
		} else if (SystemMessageBean.REMINDUSER_BUSINESS
				.equals(item.businessType)) {
			holder.tvMessageType.setBackgroundColor(mContext.getResources().getColor(R.color.v_red));
		} else if (SystemMessageBean.EXCHANGECARD_BUSINESS
				.equals(item.businessType)) {
			holder.tvMessageType.setBackgroundColor(mContext.getResources().getColor(R.color.color_20546c));
		}else {
			holder.tvMessageType.setBackgroundColor(mContext.getResources().getColor(R.color.color_9d904a));
		}
		holder.tvDate.setText(item.addtime);
		holder.tvMessageType.setText(item.businessTypeName);
		holder.messageTitle.setText(item.title);
		// Only a status of "1" shows the unread marker; "5", any other value and null all hide it,
		// so a recycled row never keeps a stale marker.
		if (SystemMessageBean.STATUS_READED
				.equals(item.status)) {
			holder.imSystemNotRead.setVisibility(ImageView.GONE);
		} else if (SystemMessageBean.STATUS_NOT_READ
				.equals(item.status)) {
			holder.imSystemNotRead.setVisibility(ImageView.VISIBLE);
		} else {
			holder.imSystemNotRead.setVisibility(ImageView.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the four child views of one row.
	 */
	class Holder {
		ImageView imSystemNotRead;
		TextView tvMessageType;
		TextView messageTitle;
		TextView tvDate;
	}

}
