/*
 * Shows a block of text with an arrow icon that switches it between a three-line view and an
 * expanded view of up to 100 lines. setText stores the string and, half a second later, shows the
 * icon only if the text wrapped to three or more lines. Clicks on the icon then alternate between
 * expandText and closeText.
 */
package com.elnelio.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnelio.R;

public class ExpandableTextView extends LinearLayout {
	private ImageView imOption;
	private TextView tvContent;

	private View layoutView;
	private Context mContext;
	private String mText;
	/**
	 * False until the first icon click. It decides which of closeText or expandText the next click
	 * runs, and it flips after each call.
	 */
	private boolean isExpand;

	public ExpandableTextView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		mContext = context;

		initView();
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		layoutView = inflate(mContext, R.layout.view_expandable_textview, null);
		tvContent = (TextView) layoutView.findViewById(R.id.tv_content);
		imOption = (ImageView) layoutView.findViewById(R.id.im_option);
		addView(layoutView);

		imOption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isExpand) {
					closeText();
				} else {
					expandText();
				}
				isExpand = !isExpand;
			}
		});
	}

	public void setText(String txt) {
		mText = txt;
		tvContent.setText(mText);

		// The line count is read after a delay because it is only known once the TextView has been
		// laid out. new Handler() binds to the calling thread's Looper, so setText must run on a
		// thread that has one. Text that wraps to 5 lines shows the icon; text that wraps to 2
		// lines hides it.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (tvContent.getLineCount() >= 3) {
					imOption.setVisibility(VISIBLE);
				} else {
					imOption.setVisibility(GONE);
				}
			}
		}, 500);

	}

	public void expandText() {
		// Re-setting the stored text after changing maxLines makes the view lay out again at the
		// new limit.
		tvContent.setMaxLines(100);
		tvContent.setText(mText);
		imOption.setImageResource(R.drawable.arrow_up);
	}

	public void closeText() {
		tvContent.setMaxLines(3);
		tvContent.setText(mText);
		imOption.setImageResource(R.drawable.arrow_down);
	}

}
