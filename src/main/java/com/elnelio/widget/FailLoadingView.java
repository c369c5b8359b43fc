/*
 * Builds a full-size failure screen by inflating loadfailed_layout into this RelativeLayout and
 * looking up its icon, message text and button.
 */
package com.elnelio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.R;

/**
 * 加载失败界面
 */
public class FailLoadingView extends RelativeLayout {
	private Context context;
	private LinearLayout father;
	private ImageView netstate_icon;
	private TextView net_state_text;
	private Button set_net_button;

	public FailLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Inflated with no parent, so the root's XML layout params are dropped and replaced by the
		// fill-parent params passed to addView.
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.loadfailed_layout, null);
		this.addView(view, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		father = view;
		father.setVisibility(View.VISIBLE);
		// These lookups search this view's own tree, which holds the inflated layout only after
		// addView, so their order matters.
		netstate_icon = (ImageView) this.findViewById(R.id.netstate_icon);
		net_state_text = (TextView) this.findViewById(R.id.net_state_text);
		set_net_button = (Button) this.findViewById(R.id.set_net_button);
		setListener(context);
	}

	private void setListener(final Context context) {
		set_net_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}
}
