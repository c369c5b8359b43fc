/*
 * Popup menu that shows itself under the given view as soon as it is built. It hands the chosen
 * action to the activity through startActivityForResult, so results reach that activity and never
 * this class. Every button closes the popup. The static helpers work without the popup: one fixes
 * where a capture is written, and the others shrink an image file to an exact size and encode a
 * bitmap as a one-line Base64 string.
 */
package com.elnelio.persionalcenter;

import java.io.ByteArrayOutputStream;
import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.elnelio.R;
import com.elnelio.widget.CircleImageView;

/**
 * 更换头像的弹出菜单：从相册选取（requestCode 0）或拍照（requestCode 1，照片存到 getCameraPath(Activity)）
 */
public class TakePicturePop extends PopupWindow implements View.OnClickListener {

	private Activity mActivity;
	private String cameraPath;

	public TakePicturePop(Activity activity, CircleImageView parent) {
		super(activity);
		mActivity = activity;
		cameraPath = getCameraPath(activity);

		View view = View.inflate(activity, R.layout.pop_take_picture, null);
		view.findViewById(R.id.take_picture_gallery).setOnClickListener(this);
		view.findViewById(R.id.take_picture_camera).setOnClickListener(this);
		view.findViewById(R.id.take_picture_cancel).setOnClickListener(this);
		setContentView(view);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// The transparent background drawable, together with focusable and outside-touchable, lets
		// a tap outside the popup or the back key dismiss it.
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		setOutsideTouchable(true);
		showAsDropDown(parent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.take_picture_gallery) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			mActivity.startActivityForResult(intent, 0);
		} else if (id == R.id.take_picture_camera) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Because the old file is removed first, anything at cameraPath after the capture
			// returns came from this capture.
			new File(cameraPath).delete();// 不留上一张照片
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
			mActivity.startActivityForResult(intent, 1);
		}
		// Runs for all three buttons; cancel has no other effect.
		dismiss();
	}

	/** 拍照时照片保存的路径：固定一个文件，相机返回前界面重建了也能找到 */
	public static String getCameraPath(Activity activity) {
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		return new File(dir, "head.jpg").getAbsolutePath();
	}

	/**
	 * 按给定宽高取图片的缩略图
	 */
	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		int beWidth = options.outWidth / width;
		int beHeight = options.outHeight / height;
		// Taking the smaller ratio keeps both decoded sides at least as large as the target.
		// Example: a 4000x3000 file with a 200x200 target gives ratios 20 and 15, so it decodes at
		// 1/15, about 266x200. A file smaller than the target gives 0, which is clamped to 1.
		int be = Math.min(beWidth, beHeight);
		options.inSampleSize = be < 1 ? 1 : be;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		// Center-crops and scales to exactly width x height; the recycle flag frees the
		// intermediate decoded bitmap.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * 图片转为 Base64 字符串（PNG）
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect; NO_WRAP keeps line breaks out of
		// the result.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
