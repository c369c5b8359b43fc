/*
 * Shows the recharge center's title bar, makes its right-hand text view visible and closes on the
 * back button. It loads nothing, and its result and error callbacks do nothing, so myTryReadList
 * is never looked up.
 */
package com.elnelio.bookcity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.BaseActivity;
import com.elnelio.R;
import com.wlx.common.http.TaskEntity;

public class MyRechargeCenterActivity extends BaseActivity implements TaskEntity.OnResultListener {
	
	private TextView tvTitle;
	private TextView tvRecord;
	private RelativeLayout goBack;
	private ListView myTryReadList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_center);
	}

	@Override
	protected void findView() {
		tvTitle = (TextView) findViewById(R.id.title_text);
		goBack = (RelativeLayout) findViewById(R.id.rl_goback);

		tvTitle.setText(R.string.recharge_center);
		tvRecord = (TextView) findViewById(R.id.tv_right);
		// tv_right is made visible here, but this class attaches no click handler to it.
		tvRecord.setVisibility(View.VISIBLE);
		
	}

	@Override
	protected void setListener() {
		goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void initData() {
	}

	@Override
	public void onResult(Object result) {
	}

	@Override
	public void onError(Object result) {
	}

}
