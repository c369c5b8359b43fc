/*
 * Pops up a small account menu below an anchor view as soon as it is constructed. The constructor
 * inflates the layout, shows the user name or a login entry, and wires three entries to this click
 * handler before calling showAsDropDown. onClick then opens login, opens the card-exchange popup,
 * or starts the favourites screen, and dismisses the menu. Card exchange and favourites both
 * require a non-empty user name from BookShopUtil.
 */
package com.taldabex.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldabex.activity.BookShopMyFavorActivity;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.R;

public class PersionalMenu extends PopupWindow implements View.OnClickListener {

	private Context context ;
	private View parent;
	
	private TextView  shopLogin;
	private ShopChangeCardPop shopChangeCardPop;

	/**
	 * Constructing the menu shows it at once; parent is kept so the card-exchange popup can be
	 * placed on the same view.
	 */
	public PersionalMenu(Context context,View parent){
		super(context);
		this.context= context;
		this.parent= parent;
		
		View view = View.inflate(context, R.layout.shop_persional_menu, null);
		Animation anim = AnimationUtils.loadAnimation(this.context, R.anim.fade_ins);
		view.startAnimation(anim);
		
		
		 shopLogin = (TextView)view.findViewById(R.id.shopLogin);
		
		// With no stored user name the login entry is made visible; otherwise it shows the name
		// but still sends clicks to the login screen.
		if (BookShopUtil.isEmpty(BookShopUtil.getUserName())) {
			shopLogin.setVisibility(View.VISIBLE);
		} else {
			shopLogin.setText(BookShopUtil.getUserName());
		}
		shopLogin.setOnClickListener(this);
		
		TextView shopChangeCard = (TextView)view.findViewById(R.id.shopChangeCard);
		shopChangeCard.setOnClickListener(this);
		
		TextView myFavorList = (TextView)view.findViewById(R.id.myFavorList);
		myFavorList.setOnClickListener(this);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);

		// 设置弹出窗体的背景
		this.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹出窗体可点击
		this.setFocusable(true);
	
		// 设置点击窗体外边窗体消失
		this.setOutsideTouchable(true);
		
		// 设置弹出窗体显示的视图
		this.setContentView(view);
		
		// 设置窗体的位置
		int xpos = (int)context.getResources().getDimension(R.dimen.shop_persional_padding_lr)*2;
		// The negative x offset shifts the menu left by twice the shop_persional_padding_lr
		// dimension; a 10px dimension gives xpos 20 and an offset of -20.
		this.showAsDropDown(parent,0-xpos,0);
		
		// 刷新状态窗体
		this.update();
	
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		
			case R.id.shopLogin:
				BookShopUtil.startLoginLayout(context);
				this.dismiss();
				break;
			
			case R.id.shopChangeCard:
				
				if (BookShopUtil.isEmpty(BookShopUtil.getUserName())) {
					BookShopUtil.messageDialog(context, "请先登录，再进行该操作", false);
					this.dismiss();
					return;
				}
				
				// Prevents a second exchange popup while one is showing; in that case this menu
				// stays open.
				if (null != shopChangeCardPop && shopChangeCardPop.isShowing()) {
					return;
				}
				
				// The new popup shows itself in its constructor, so only the reference is kept
				// here for the isShowing check.
				shopChangeCardPop = new ShopChangeCardPop(context, parent);
				this.dismiss();
				break;
			
			case R.id.myFavorList:
				
				if (BookShopUtil.isEmpty(BookShopUtil.getUserName())) {
					BookShopUtil.messageDialog(context, "请先登录，再进行该操作", false);
					this.dismiss();
					return;
				}
				
				Intent intent = new Intent(context, BookShopMyFavorActivity.class);
				context.startActivity(intent);
				this.dismiss();
				break;
		}
	}

}
