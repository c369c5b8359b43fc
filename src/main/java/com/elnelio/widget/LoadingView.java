/*
 * Fills this RelativeLayout with the inflated loading_view layout and keeps references to its
 * progress bar and app-name label.
 */
package com.elnelio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.R;

/**
 * 加载界面 全屏显示
 */
public class LoadingView extends RelativeLayout
{
	private Context context;
	private RelativeLayout father;
	private ProgressBar progressBar;
	private TextView textName;

	public LoadingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		RelativeLayout view = (RelativeLayout)LayoutInflater.from(context)
				.inflate(R.layout.loading_view, null);
		// The root was inflated with no parent, so match-parent params are given here to make it
		// cover the whole view.
		this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		father = view;
		progressBar = (ProgressBar) findViewById(R.id.fullLoadingPageProBar);
		textName = (TextView) findViewById(R.id.fullLoading_appname);
	}
}
