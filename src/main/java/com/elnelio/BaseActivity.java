/*
 * Base activity that routes every setContentView overload through findView, setListener and
 * initData, in that order, so subclasses have their views looked up before listeners are attached
 * and data is loaded. It also keeps one lazily created progress dialog that is reused across show
 * and dismiss calls.
 */
package com.elnelio;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

/**
 * 所有界面的基类：子类在 onCreate 里调用 setContentView 后，依次执行 findView()、setListener()、initData()
 */
public abstract class BaseActivity extends FragmentActivity {

	private ProgressDialog progressDialog;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initViews();
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		initViews();
	}

	private void initViews() {
		findView();
		setListener();
		initData();
	}

	/** 查找控件 */
	protected abstract void findView();

	/** 设置监听 */
	protected abstract void setListener();

	/** 初始化数据 */
	protected abstract void initData();

	public void showProgressDialog(String title) {
		// Created once and reused; later calls only replace the message and show it if it is not
		// already on screen.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(title);
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
