/*
 * Binds a list of BookBean rows, showing cover, title, author and a checkbox icon taken from each
 * bean's isCheck flag. The owning screen flips isCheck and calls notifyDataSetChanged; the adapter
 * only draws the current flags. setData keeps the caller's list reference, so later changes to
 * that list appear on the next refresh. Row views are recycled, and their looked-up child views
 * are cached in a Holder stored as the view's tag.
 */
package com.elnelio.persionalcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnelio.BookBean;
import com.elnelio.R;
import com.elnelio.unity.Utils;
import com.wlx.common.imagecache.ImageFetcher;
import com.wlx.common.imagecache.ImageWorker;
import com.wlx.common.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ExportNoteBookListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Starts as an empty list so getCount is 0 before setData; setData swaps in the caller's list
	 * object itself.
	 */
	private List<BookBean> mData=new ArrayList<BookBean>();
	
	
	public ExportNoteBookListAdapter(Context mContext) {
		this.mContext = mContext;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Passing null is allowed: getCount and getItem then report no rows.
	 */
	public void setData(List<BookBean> data){
		mData=data;
	}
	@Override
	public int getCount() {
		return mData==null? 0:mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty or null list, so callers must check before casting.
		return (mData==null||mData.size()==0)? null:mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * One field shared by all getView calls; it only holds the holder of the row being bound at
	 * that moment.
	 */
	private Holder holder = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BookBean item=mData.get(position);
		if (convertView == null) {
			if(Utils.isPad())
				convertView = mInflater.inflate(R.layout.adapter_export_note_book_list, null);
			else
				convertView = mInflater.inflate(R.layout.adapter_export_note_book_list, null);
			holder = new Holder();
			holder.imBook=(ImageView)convertView.findViewById(R.id.im_book);
			holder.tvTitle=(TextView)convertView.findViewById(R.id.tv_title);
			holder.tvAuthor=(TextView)convertView.findViewById(R.id.tv_author);
			holder.imCheck=(ImageView)convertView.findViewById(R.id.im_check);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// 加载图片
		final ImageView imBook = holder.imBook;// 这一行的图片，holder 字段会换成后面的行
		// The cover loads through the shared ImageFetcher, and the callback scales the bitmap to
		// the image view's measured size before it is shown.
		ImageFetcher.getInstance(mContext).loadImage(item.cover, holder.imBook,
				new ImageWorker.SimpleProcessCallback(){

					@Override
					public Bitmap resizerBitmap(Bitmap data) {
						// Before layout the view measures 0, and then the bitmap is returned
						// unscaled rather than zoomed to a zero size.
						if(imBook.getWidth()>0 && imBook.getHeight()>0){
							return ImageUtil.imageZoom(data, imBook.getWidth(),imBook.getHeight());
						}
						return data;
					}
			
		});
		holder.tvTitle.setText(item.bookName);
		holder.tvAuthor.setText(item.author);
		// Both branches set an icon because a recycled view still shows the previous row's
		// checkbox state.
		if(item.isCheck){
			holder.imCheck.setImageResource(R.drawable.v_checkbox_selected);
		}else{
			holder.imCheck.setImageResource(R.drawable.v_checkbox);
		}
		return convertView;
	}
	class Holder{
		ImageView imBook;
		TextView tvTitle;
		TextView tvAuthor;
		ImageView imCheck;
	}
}
