/*
 * Shows one personal-center page full-screen in persional_center_frame, picked once in onCreate
 * from the int extra "flag". backToHomePage only closes the activity, while backToShelf also
 * broadcasts ACITON_BACKTOSHELF first. Picture results from the avatar flow are passed to the
 * user-info fragment rather than uploaded here.
 */
package com.elnelio.persionalcenter;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.elnelio.BaseActivity;
import com.elnelio.R;

public class PersionCenterFragmentActivity extends BaseActivity implements BackToHomePageInteface{
	
	/**
	 * Is -1 when the extra is absent, which matches no case, so the frame stays empty.
	 */
	private int flag=0;//区分是哪一个标志位的。
/**
 * Assigned only in the USER_BASE_INFO case; onActivityResult passes picture results to it.
 */
private  UserBaseInfoFragment baseInfoFragment;//基本信息Fragment
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.persional_center_frame);
		flag=getIntent().getIntExtra("flag", -1);
		gotoClickFragment(flag);
	}

	@Override
	protected void findView() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {

	}

	
	private void gotoClickFragment(int id) {
		// Each case commits a fresh fragment with replace and adds nothing to the back stack.
		switch (id) {
		case PersionCenterUtil.ABOUT_US:
			AboutUsFragment aboutUsFragment=new AboutUsFragment();
			getSupportFragmentManager().beginTransaction()
            .replace(R.id.persional_center_frame, aboutUsFragment)
            .commit();
			break;
			
		case PersionCenterUtil.USER_BASE_INFO:
			baseInfoFragment=new UserBaseInfoFragment();
			getSupportFragmentManager().beginTransaction()
            .replace(R.id.persional_center_frame, baseInfoFragment)
            .commit();
			break;
		case PersionCenterUtil.FEED_BACK:
			FeedBackFragment backFragment=new FeedBackFragment();
			getSupportFragmentManager().beginTransaction()
            .replace(R.id.persional_center_frame, backFragment)
            .commit();
			break;
		case PersionCenterUtil.SYSTEM_MESSAGE:
			SystemMessageFragment systemNoticeFragment=new SystemMessageFragment();
			getSupportFragmentManager().beginTransaction()
            .replace(R.id.persional_center_frame, systemNoticeFragment)
            .commit();
			break;
		case PersionCenterUtil.CHANGE_PASSWORD:
			ChangePasswordFragment changePasswordFragment=new ChangePasswordFragment();
			getSupportFragmentManager().beginTransaction()
            .replace(R.id.persional_center_frame, changePasswordFragment)
            .commit();
			break;
		case PersionCenterUtil.DEVICE_MANAGER:
			DeviceManagerFragment deviceManagerFragment=new DeviceManagerFragment();
			getSupportFragmentManager().beginTransaction()
            .replace(R.id.persional_center_frame, deviceManagerFragment)
            .commit();
			break;
		case PersionCenterUtil.EXPORT_NOTE:
			ExportNoteFragment exportNoteFragment=new ExportNoteFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.persional_center_frame, exportNoteFragment)
					.commit();
			break;
		}
		
     }

	@Override
	public void backToHomePage() {
          finish();
		
	}

	/**
	 * 通过广播回到书架
	 */
	@Override
	public void backToShelf() {
		// The broadcast goes out before finish so other screens can react and return to the shelf.
		Intent intent = new Intent();
		intent.setAction(PersionCenterPhoneActivity.ACITON_BACKTOSHELF);
		sendBroadcast(intent);
		finish();

	}

    @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	// Request 0 resolves the gallery Uri through the DATA column and passes a 200x200 thumbnail to
	// the fragment; request 1 only tells the fragment that a camera shot was taken.
	if (requestCode == 0
			&& resultCode== RESULT_OK && null != data) {//相册返回来的数据
		Cursor c = this.getContentResolver().query(
				data.getData(), null, null, null, null);
		if (c == null) {// 相册没给出这张图片
			return;
		}
		try {
			if (c.moveToNext() && c.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {// 有这一行，也有文件路径
				Bitmap bm=TakePicturePop.getImageThumbnail(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)), 200, 200);
				if (bm != null) {// 解不出的图片不换头像
					baseInfoFragment.refreshHeaderPiction(bm);//相册返回来的图片
				}
			}
		} finally {
			c.close();
		}
	} else if (requestCode == 1
			&& resultCode == RESULT_OK) {//相机返回的数据
		baseInfoFragment.refreshHeaderCamer();//相机返回来的图片
		
	}
		
	}
}
