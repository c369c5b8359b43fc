/*
 * Shows a list of orders, each row with its number, status, time, amount and a nested list of the
 * order's goods rebuilt on every bind. Each row has a delete control whose tag holds the order id;
 * the delete listener receives that view. It also has a pay control that is hidden when the status
 * equals the paid-status string and otherwise hands the order to the buy listener. Both listeners
 * are set from outside and may be null, in which case taps do nothing.
 */
package com.taldabex.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldabex.bean.MyOrderGoodItems;
import com.taldabex.bean.MyOrderItems;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.R;
import com.elnelio.bookcity.MyOrderActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单：每个订单一行（订单号、时间、状态、金额），行内列出订单中的商品，
 * 带“删除订单”（按钮 tag 为订单 id）和未支付订单的“继续支付”
 */
public class MyOrderFirstAdapter extends BaseAdapter {

	private final Context mContext;
	private final LayoutInflater mInflater;
	/**
	 * Replaced wholesale by setData; a null list counts as empty in getCount.
	 */
	private List<MyOrderItems> mData = new ArrayList<MyOrderItems>();
	private MyOrderActivity.OnDeleteListener onDeleteListener;
	private MyOrderActivity.OnbuyListener onbuyListener;

	public MyOrderFirstAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	public void setData(List<MyOrderItems> data) {
		this.mData = data;
	}

	public void setOndeleteListener(MyOrderActivity.OnDeleteListener listener) {
		this.onDeleteListener = listener;
	}

	public void setOnbuyListener(MyOrderActivity.OnbuyListener listener) {
		this.onbuyListener = listener;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.shop_item_order, parent, false);
		}
		final MyOrderItems order = mData.get(position);
		((TextView) convertView.findViewById(R.id.shop_order_no))
				.setText(mContext.getString(R.string.shop_order_no, order.getOrderno()));
		((TextView) convertView.findViewById(R.id.shop_order_status)).setText(order.getPaymentStatus());
		((TextView) convertView.findViewById(R.id.shop_order_time)).setText(order.getAddTime());
		((TextView) convertView.findViewById(R.id.shop_order_amount))
				.setText(mContext.getString(R.string.shop_order_amount, order.getOrderamount()));

		// 订单中的商品
		LinearLayout goodsLayout = (LinearLayout) convertView.findViewById(R.id.shop_order_goods);
		// A recycled row still holds the previous order's goods views, so without this the goods
		// of several orders would pile up.
		goodsLayout.removeAllViews();
		// Goods views are inflated fresh on each bind, and an order with no goods leaves the
		// container empty.
		for (MyOrderGoodItems goods : order.getGoodsList()) {
			// Passing the container as parent with attach false gives the item the container's
			// layout params, and addView attaches it below.
			View item = mInflater.inflate(R.layout.shop_item_order_goods, goodsLayout, false);
			BookShopUtil.showAsUrlToImageView(goods.logofile, (ImageView) item.findViewById(R.id.shop_order_goods_cover));
			((TextView) item.findViewById(R.id.shop_order_goods_name)).setText(goods.goodsName);
			((TextView) item.findViewById(R.id.shop_order_goods_serial)).setText(goods.serialnum);
			((TextView) item.findViewById(R.id.shop_order_goods_price)).setText(goods.price);
			TextView oldPrice = (TextView) item.findViewById(R.id.shop_order_goods_old_price);
			oldPrice.setText(goods.historyPrice);
			oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// The old price is hidden when it is missing or equal as text to the price: price
			// "9.9" with history "19.9" shows a struck "19.9", while history "9.9" hides it.
			oldPrice.setVisibility(goods.historyPrice == null || goods.historyPrice.equals(goods.price)
					? View.GONE : View.VISIBLE);
			goodsLayout.addView(item);
		}

		View delete = convertView.findViewById(R.id.shop_order_delete);
		// The order id travels in the view tag, so the delete listener reads it from the view it
		// receives rather than from a position.
		delete.setTag(order.getOrderId());
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDeleteListener != null) {
					onDeleteListener.onDelete(v);
				}
			}
		});
		// 已支付的订单不再显示继续支付
		View pay = convertView.findViewById(R.id.shop_order_pay);
		// The status text must match the paid-status string resource exactly for the pay control
		// to hide; any other status shows it.
		pay.setVisibility(mContext.getString(R.string.shop_order_paid).equals(order.getPaymentStatus())
				? View.GONE : View.VISIBLE);
		// order is captured as final, so a tap passes the order that was bound to this row at the
		// time.
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onbuyListener != null) {
					onbuyListener.onbuy(order);
				}
			}
		});
		return convertView;
	}
}
