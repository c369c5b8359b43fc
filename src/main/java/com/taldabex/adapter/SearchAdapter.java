/*
 * Binds ShopBookBean items to book rows. Each row shows the cover, loaded with Universal Image
 * Loader using the app-wide options, the title and an optional author line. It also shows one info
 * line, which holds the collection time when present and otherwise the current price. Tapping a
 * row opens BookInfoActivity with the book's EISBN and bookId extras. The context and list are
 * protected so that the collection and try-read subclasses reuse them.
 */
package com.taldabex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldabex.activity.BookInfoActivity;
import com.elnelio.BaseApplication;
import com.elnelio.R;
import com.elnelio.ShopBookBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城图书（ShopBookBean）列表：搜索结果，也是我的收藏、我的试读列表的基类。
 * 点击一行打开图书详情
 */
public class SearchAdapter extends BaseAdapter {

	protected Context mContext;
	/**
	 * Replaced by setData; a null list counts as empty in getCount.
	 */
	protected List<ShopBookBean> mdata = new ArrayList<ShopBookBean>();

	public SearchAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(List<ShopBookBean> data) {
		this.mdata = data;
	}

	@Override
	public int getCount() {
		return mdata == null ? 0 : mdata.size();
	}

	@Override
	public Object getItem(int position) {
		return mdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_item_book, parent, false);
		}
		final ShopBookBean bean = mdata.get(position);
		ImageView cover = (ImageView) convertView.findViewById(R.id.shop_book_cover);
		ImageLoader.getInstance().displayImage(bean.getLogofile(), cover, BaseApplication.getInstance().options);
		((TextView) convertView.findViewById(R.id.shop_book_title)).setText(bean.getTitle());
		// setLine hides the author line entirely when the book has no author name.
		setLine((TextView) convertView.findViewById(R.id.shop_book_author), R.string.shop_author, bean.getAuthorName());
		TextView info = (TextView) convertView.findViewById(R.id.shop_book_info);
		// 收藏列表显示收藏时间，其余显示现价
		if (!TextUtils.isEmpty(bean.getCollectionAddTime())) {
			setLine(info, R.string.shop_favor_time, bean.getCollectionAddTime());
		} else {
			// A discount price "12.5" shows as "￥12.5", and an empty one gives blank text while
			// the line stays visible.
			info.setText(TextUtils.isEmpty(bean.getDiscountprice()) ? "" : "￥" + bean.getDiscountprice());
		}
		// The listener is reset on every bind, so the captured bean matches the recycled row's
		// current book.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BookInfoActivity.class);
				intent.putExtra("EISBN", bean.getEisbn());
				intent.putExtra("bookId", bean.getBookId());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Sets both visibility and text on every call, so a recycled row never keeps a stale line. An
	 * empty or null value hides the view and clears it; otherwise the value is formatted into the
	 * given string resource.
	 */
	private void setLine(TextView textView, int formatId, String value) {
		textView.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
		textView.setText(TextUtils.isEmpty(value) ? "" : mContext.getString(formatId, value));
	}
}
