/*
 * Feeds a list view with book rows. setData keeps a shallow copy of the list plus the edit and
 * local flags, and getView pushes both flags and the row's itemBeanList into a reused
 * BookDownItemView. The count never drops below minLine, so the list always shows at least three
 * rows.
 */
package com.elnelio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnelio.itemview.BookDownItemView;

import java.util.ArrayList;

public class BookAdapter extends BaseAdapter {
	private ArrayList<BookAdpterBean>  mData;
	private int minLine = 3 ;
	private boolean isEditStates = false;
	private boolean isLocal = true;
	private Context mContext;
	
	
	public BookAdapter(Context context) {
		mContext = context;		
	}
	
	public void setData( ArrayList<BookAdpterBean> list ,boolean isEditStates , boolean isLocal ){
		// The clone means later adds or removes on the caller's list do not change the rows the
		// adapter reports.
		mData = (ArrayList<BookAdpterBean>) list.clone();
		this.isEditStates = isEditStates;
		this.isLocal = isLocal;
	}

	@Override
	public int getCount() {
		// With minLine 3, a list of 1 or a null list reports 3 rows and a list of 5 reports 5.
		return  ( mData != null && mData.size() > minLine  )? mData.size() : minLine ;
	}

	@Override
	public Object getItem(int position) {
		// Padding positions past the data, and every position before setData, yield null.
		return (mData != null && mData.size() > position) ? mData.get(position).itemBeanList : null;
	}

	@Override
	public long getItemId(int position) {		
		return position ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if ( convertView == null ){
			convertView = new BookDownItemView( mContext );
		}
		(( BookDownItemView )convertView).setLocal( isLocal );
		(( BookDownItemView )convertView).setFlag( isEditStates );
		(( BookDownItemView )convertView).applyData( getItem( position ) );
		return convertView;
	}
	
}
