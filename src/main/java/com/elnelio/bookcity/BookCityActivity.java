package com.elnelio.bookcity;

import android.app.Activity;

/**
 * 书城
 */
public class BookCityActivity extends Activity {

	/** 书城任务号（与 BasicConfig.TASK_ID1~3 不同） */
	public static int task_id1 = 101;
}
