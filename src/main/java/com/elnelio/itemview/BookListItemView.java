/*
 * Shows one book as a list entry: a single cell bound through BaseItemViewManager, plus title,
 * author, size and description text. initView builds the cell inside the item layout once. Each
 * applyData builds a new manager on that layout and fills the text fields from the same bean.
 */
package com.elnelio.itemview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnelio.BookBean;
import com.elnelio.R;
import com.elnelio.widget.ExpandableTextView;

public class BookListItemView extends BaseItemView {

	private Holder holder;
	private View contentView;

	public BookListItemView(Context context) {
		super(context);
	}


	/**
	 * Passed to the manager in applyData, so these must be set before it is called.
	 */
	boolean isEditStates = false;
	boolean isLocal = true;
	private BookBean itemBean;
	private BaseItemViewManager manager;

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public void setFlag(boolean flag) {
		isEditStates = flag;
	}

	@Override
	protected void initView() {
		contentView = mInflater.inflate(R.layout.book_list_itemview, null);
		addView(contentView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		holder = new Holder();
		holder.childLayout = (LinearLayout) contentView.findViewById(R.id.ll_book_item_layout);
		holder.tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
		holder.tvAuthor = (TextView) contentView.findViewById(R.id.tv_author);
		holder.tvDesc = (ExpandableTextView) contentView.findViewById(R.id.tv_desc);
		holder.tvSize = (TextView) contentView.findViewById(R.id.tv_booksize);

		// The layout is cleared first so it holds exactly one cell. The manager, given childLayout
		// as its root, then finds that cell's ids.
		holder.childLayout.removeAllViews();
		View view = mInflater.inflate(R.layout.main_base_item_view, holder.childLayout, false);
		holder.childLayout.addView(view);

	}

	@Override
	public void applyData(Object entity) {
		// A null entity leaves the cell and the texts exactly as the previous bind set them.
		if (entity != null) {

			itemBean = (BookBean) entity;
			manager = new BaseItemViewManager(mContext, holder.childLayout);
			manager.setLocal(isLocal);
			manager.setFlag(isEditStates);
			manager.applyData(itemBean);

			holder.tvTitle.setText(itemBean.bookName);
			holder.tvAuthor.setText((mContext.getString(R.string.author))+":"+itemBean.author);
			// A null or empty bookSize hides the size line. Otherwise a bookSize of "12" shows the
			// size label followed by ":12M".
			if (itemBean.bookSize == null || itemBean.bookSize.isEmpty()) {
				holder.tvSize.setVisibility(View.GONE);
			} else {
				holder.tvSize.setVisibility(View.VISIBLE);
				holder.tvSize.setText((mContext.getString(R.string.size))+":"+itemBean.bookSize+"M");
			}


			// The description is shown as its label, a colon and the text, whatever the length.
			holder.tvDesc.setText((mContext.getString(R.string.desc))+":"+itemBean.Description);
		}
	}

	class Holder {

		LinearLayout childLayout;
		TextView tvTitle;
		TextView tvAuthor;
		ExpandableTextView tvDesc;
		TextView tvSize;

	}
}
