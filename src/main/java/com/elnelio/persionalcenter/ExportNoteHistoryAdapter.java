/*
 * Shows export-history rows with the target email, the time added and a status text. The fragment
 * passes in its history list by reference and calls notifyDataSetChanged after refilling it. Row
 * views are recycled, with their text views cached in a Holder kept as the view's tag.
 */
package com.elnelio.persionalcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnelio.R;

import java.util.List;

public class ExportNoteHistoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Null until setData is called; getCount and getItem treat that as an empty list.
	 */
	private List<ExportNoteHistoryBean> mData;
	
	
	public ExportNoteHistoryAdapter(Context context) {
		this.mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public void setData(List<ExportNoteHistoryBean> data){
		this.mData=data;
	}
	@Override
	public int getCount() {
		return mData==null? 0:mData.size();
	}

	@Override
	public Object getItem(int position) {
		return (mData==null||mData.size()==0)? null:mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Shared across getView calls; it only holds the holder of the row being bound at that moment.
	 */
	private Holder holder = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ExportNoteHistoryBean item=mData.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_export_note_list, null);
			holder = new Holder();
			holder.exportEmail=(TextView)convertView.findViewById(R.id.export_email);
			holder.exportDate=(TextView)convertView.findViewById(R.id.export_date);
			holder.exportState=(TextView)convertView.findViewById(R.id.export_state);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.exportEmail.setText(item.email);
		holder.exportDate.setText(item.addtime);
		// Only the exact value "Y" shows the exported text; any other value, null included, shows
		// the not-exported text, since equals is called on the literal.
		if("Y".equals(item.exportState)){
			holder.exportState.setText("已导出");
		}else{
			holder.exportState.setText("未导出");
		}
		
		return convertView;
	}
	private class Holder{
		TextView exportEmail;
		TextView exportDate;
		TextView exportState;
	}
}
