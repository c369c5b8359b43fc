/*
 * Builds a custom-layout dialog with an optional title, message and up to two buttons, configured
 * by chained calls. builder() must run first: it inflates the layout, hides every part and creates
 * the Dialog. Each setter then reveals only the part it fills. The button setters attach a click
 * handler that calls the given listener and then dismisses, and they recompute the divider so it
 * shows only when both buttons are visible. show() and hide() act on the Dialog made by the last
 * builder() call.
 */
package com.elnelio;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 仿 iOS 样式的提示对话框：标题、内容、取消/确定按钮，支持链式调用
 */
public class AlertDialog {

	private Context context;
	private Dialog dialog;
	private TextView txtTitle;
	private TextView txtMsg;
	private Button btnNeg;
	private Button btnPos;
	private View line;

	public AlertDialog(Context context) {
		this.context = context;
	}

	/** 创建（或重新创建）对话框 */
	public AlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);
		txtTitle = (TextView) view.findViewById(R.id.alert_title);
		txtMsg = (TextView) view.findViewById(R.id.alert_msg);
		btnNeg = (Button) view.findViewById(R.id.alert_btn_neg);
		btnPos = (Button) view.findViewById(R.id.alert_btn_pos);
		line = view.findViewById(R.id.alert_line);
		// Everything starts hidden so an unused title, message, button or divider takes no space,
		// and calling builder() again resets a reused instance.
		txtTitle.setVisibility(View.GONE);
		txtMsg.setVisibility(View.GONE);
		btnNeg.setVisibility(View.GONE);
		btnPos.setVisibility(View.GONE);
		line.setVisibility(View.GONE);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// A transparent window background leaves only the inflated layout's own drawing visible,
		// without the default dialog window background.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		return this;
	}

	public AlertDialog setTitle(String title) {
		txtTitle.setText(title);
		// An empty or null title keeps the title hidden, while setMsg always makes the message
		// view visible, even for an empty message.
		txtTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txtMsg.setText(msg);
		txtMsg.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setPositiveButton(String text, OnClickListener listener) {
		return setButton(btnPos, text, listener);
	}

	public AlertDialog setNegativeButton(String text, OnClickListener listener) {
		return setButton(btnNeg, text, listener);
	}

	/** 按钮点击后先回调再关闭对话框 */
	private AlertDialog setButton(Button btn, String text, final OnClickListener listener) {
		btn.setText(text);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so it still sees the dialog showing.
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		updateLine();
		return this;
	}

	/** 两个按钮都显示时才显示中间的分隔线 */
	private void updateLine() {
		// Example: with only a positive button set, the negative one is still GONE from builder(),
		// so the divider stays hidden; adding the negative button later turns it on.
		line.setVisibility(btnNeg.getVisibility() == View.VISIBLE && btnPos.getVisibility() == View.VISIBLE
				? View.VISIBLE : View.GONE);
	}

	public void show() {
		dialog.show();
	}

	public void hide() {
		dialog.dismiss();
	}
}
