/*
 * Waiting dialog that can only be built through createDialog, which removes the title bar, sets
 * the progress layout and stops outside touches from closing it. setMessage finds the text view in
 * that layout, so it relies on the content view that createDialog sets before returning.
 */
package com.taldabex.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.elnelio.R;

/**
 * 书城的等待框：转圈加一行提示文字
 */
public class CustomProgressDialog extends Dialog {

	/**
	 * Kept private so that callers cannot skip the window setup done in createDialog.
	 */
	private CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.shop_dialog_progress);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public void setMessage(String message) {
		((TextView) findViewById(R.id.shop_progress_message)).setText(message);
	}
}
