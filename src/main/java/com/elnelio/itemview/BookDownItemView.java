/*
 * Lays out one shelf row of up to pageSize book cells and binds each cell to a BookBean through
 * its own BaseItemViewManager. initView inflates the cells once and sizes them from the screen
 * width. Each applyData fills the cells in list order and hides the rest, so the cell views are
 * reused while a new manager is built on every bind.
 */
package com.elnelio.itemview;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.elnelio.BookBean;
import com.elnelio.R;
import com.wlx.common.util.Utility;

import java.util.ArrayList;

public class BookDownItemView  extends BaseItemView {
	
	/**
	 * Sets both how many cells a row holds and the divisor for each cell's width in
	 * setLayoutScale.
	 */
	public final static int pageSize = 3;
	private Holder holder;
	private View contentView;
	private ArrayList<View> childHolderList;
	
	//每个item屏幕预留空间
	public static int dValue = 100;  
	
	public BookDownItemView(Context context){
		super(context);
	}
	
	/**
	 * Passed to each new manager, so it must be set before applyData to reach the cells.
	 */
	boolean isEditStates = false;
	boolean isLocal = true;
	private ArrayList<BookBean> itemBeanList;
	/**
	 * Holds only the manager of the last cell filled.
	 */
	private BaseItemViewManager manager;
	public void setLocal(boolean isLocal){
		this.isLocal = isLocal;
	}
	
	public void setFlag(boolean flag) {
		isEditStates = flag;
	}
	
	@Override
	protected void initView() {
		contentView = mInflater.inflate(R.layout.bookdown_itemview, null);
		addView(contentView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		
		holder = new Holder();
		holder.childLayout = (LinearLayout)contentView.findViewById(R.id.child_layout);
		
		//初始化子view
		holder.childLayout.removeAllViews();
		childHolderList = new ArrayList<View>();
		
		// Cells start INVISIBLE rather than GONE, so a row with fewer books keeps its empty slots
		// and the weighted widths stay equal.
		for(int i = 0;i <  pageSize;i++){
			View view = null;
			view = mInflater.inflate(R.layout.main_base_item_view, holder.childLayout, false);
			holder.childLayout.addView(view);
			childHolderList.add(view);
			view.setVisibility(View.INVISIBLE);
			setLayoutScale(view);
		}
	}

	@Override
	public void applyData(Object entity) {
		// A null entity hides every cell and binds nothing.
		if(entity == null){
			for (View childHolder : childHolderList) {
				childHolder.setVisibility(View.INVISIBLE);
			}
			return;
		}
		
		// entity must be an ArrayList of BookBean, and the cast is unchecked. For example, a list
		// of 2 binds cells 0 and 1 and hides cell 2.
		itemBeanList = (ArrayList<BookBean>)entity;
		int index = 0;
		for (View childHolder : childHolderList) {
			
			if(itemBeanList == null || itemBeanList.size() <= index){
				childHolder.setVisibility(View.INVISIBLE);
			}else{
				BookBean itemBean = itemBeanList.get(index);
				manager = new BaseItemViewManager(mContext,childHolder);
				manager.setLocal(isLocal);
				manager.setFlag(isEditStates);
				manager.applyData(itemBean);
				childHolder.setVisibility(View.VISIBLE);
			}
			index++;
		}
	}

	private class Holder{
		
		LinearLayout childLayout;

	}
	
	/**
	 * 设置图片大小
	 * @param imgView
	 */
	private void setLayoutScale(View imgView) {
		
		// The params are LinearLayout.LayoutParams because each cell was inflated against
		// childLayout. mContext must be an Activity. If w is 1080 and dip2pix gives 300, each
		// width is (1080 - 300) / 3 = 260 and its height is 230 * 260 / 163 = 366.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imgView.getLayoutParams();
		int w = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
		int dValueTmp = Utility.dip2pix(mContext, dValue);
		
		int width = (w - dValueTmp)/BookDownItemView.pageSize;
		Log.d("", "width  " + width + "  " + imgView.getWidth());
		lp.height = (230 * width) / 163;
		lp.width = width;
		lp.weight = 1.0f;
		imgView.setLayoutParams(lp);
	}
}
