/*
 * Shows a list of shop books as RecyclerView rows: title, ISBN, author, current price,
 * struck-through original price, an optional privilege price, a cover image and a buy button. The
 * host passes the list through setData and registers one OnItemClickListener. Both row taps and
 * buy-button taps reach that listener, told apart by the bean's goBuy flag, which is set just
 * before the call: false for the row, true for the button. The list is held by reference, so the
 * host must call a notify method after changing it.
 */
package com.elnelio;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldabex.utils.BookShopUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BookShopAdapter extends RecyclerView.Adapter<BookShopAdapter.ShopViewHolder> {

	private Context mContext;
	private OnItemClickListener<ShopBookBean> mOnItemClickListener;
	/**
	 * Starts empty so getItemCount works before setData. setData swaps the reference without
	 * copying, so later changes the caller makes to its list show up here once the adapter is
	 * notified.
	 */
	private List<ShopBookBean> mdata = new ArrayList<>();
	public BookShopAdapter(Context context) {
		this.mContext = context;

	}
	
	public void setOnItemClickListener(OnItemClickListener<ShopBookBean> listener){
		this.mOnItemClickListener = listener;
	}

	public void setData(List<ShopBookBean> datas){
		this.mdata = datas;
	}

	public int getItemCount() {
		// A null list passed to setData counts as empty.
		return mdata == null ? 0 : mdata.size();
	}

	public void onBindViewHolder(ShopViewHolder holder, final int position) {

		final ShopBookBean itemBean = mdata.get(position);
		holder.tvBookName.setText(itemBean.getTitle());
		holder.tvisbn.setText("ISBN " + itemBean.getEisbn());
		holder.tvEditor.setText("主编 " + itemBean.getAuthorName());
		holder.tvPrice.setText("现价：" + itemBean.getDiscountprice());
		holder.tvHistoryPrice.setText("原价" + itemBean.getPrice());
		// Applied again on every bind because holders are reused between rows.
		holder.tvHistoryPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		// The privilege row shows only when pridiscountprice is non-empty. The GONE branch keeps a
		// reused holder from showing the previous item's privilege price.
		if (TextUtils.isEmpty(itemBean.getPridiscountprice())) {
			holder.tvFavorable.setVisibility(View.GONE);
		}else{
			holder.tvFavorable.setVisibility(View.VISIBLE);
			// Resets the text to the layout's template before BookShopUtil applies this item's
			// privilege price. Each bind therefore starts from the template, not from the last
			// item's formatted text.
			holder.tvFavorable.setText(holder.favorableFormat);
			BookShopUtil.setTextViewFormat(holder.tvFavorable, itemBean.getPridiscountprice());
		}
		// The tag stores the cover URI last requested for this ImageView. The placeholder and the
		// load with the app's display options run only for a non-empty URI that differs from the
		// tag, so rebinding the same book does not flash the placeholder.
		String coverpageUri = (String) holder.imageView.getTag(R.id.coverpage_uri);
		if (!TextUtils.isEmpty(itemBean.getLogofile()) && !itemBean.getLogofile().equals(coverpageUri)) {
			holder.imageView.setImageResource(R.drawable.home_bg_default);
			holder.imageView.setTag(R.id.coverpage_uri, itemBean.getLogofile());
			ImageLoader.getInstance().displayImage(itemBean.getLogofile(), holder.imageView, BaseApplication.getInstance().options);
		}
		ImageLoader.getInstance().displayImage(itemBean.getLogofile(),holder.imageView);
		// Captures this bind's position and bean. goBuy is set to true so the shared listener
		// treats the tap as a purchase.
		holder.goBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					itemBean.setGoBuy(true);
					mOnItemClickListener.onItemClick(position, itemBean, v);
				}
			}
		});
		// Ownertype "0" hides the buy button. The shelf view's showPaySuccess writes "0" after a
		// purchase and then refreshes the row.
		if (itemBean.getOwnertype().equals("0")) {
			holder.goBuy.setVisibility(View.GONE);
		}else{
			holder.goBuy.setVisibility(View.VISIBLE);
		}
	}

	public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View contentView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.bookshelf_shop_list_item, parent, false);
		final ShopViewHolder holder = new ShopViewHolder(contentView);
		// Reads the layout position when the tap happens, not at bind time. NO_POSITION and
		// positions past the list end are ignored, so a tap on a row that is going away does
		// nothing.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = holder.getLayoutPosition();
				if (position != RecyclerView.NO_POSITION && position < mdata.size()) {
					ShopBookBean item = mdata.get(position);
					if (mOnItemClickListener != null) {
						item.setGoBuy(false);
						mOnItemClickListener.onItemClick(position, item, v);
					}
				}
			}
		});
		return holder;
	}

	/**
	 * Holds the row's child views, looked up once when the row is inflated.
	 */
	class ShopViewHolder extends RecyclerView.ViewHolder {
		ImageView imageView;
		TextView tvBookName,tvisbn,tvEditor,tvPrice,tvHistoryPrice,tvFavorable;
		RelativeLayout goBuy;
		String favorableFormat;

		public ShopViewHolder(View contentView) {
			super(contentView);
			imageView = (ImageView) contentView
					.findViewById(R.id.image_book_view);
			tvBookName = (TextView) contentView
					.findViewById(R.id.tv_book_name);
			tvisbn = (TextView) contentView
					.findViewById(R.id.tv_isbn);
			tvEditor = (TextView) contentView
					.findViewById(R.id.tv_editor);
			tvPrice = (TextView) contentView
					.findViewById(R.id.tv_discount_price);
			tvHistoryPrice = (TextView) contentView
					.findViewById(R.id.tv_history_price);
			tvFavorable = (TextView) contentView
					.findViewById(R.id.tv_privilege);
			// Keeps the text the layout gives tv_privilege before any bind changes it;
			// onBindViewHolder reuses it as the template.
			favorableFormat = tvFavorable.getText().toString();
			goBuy = (RelativeLayout) contentView
					.findViewById(R.id.rl_buy);
		}
	}
}
