/*
 * Handles the reply to the carousel image request. After a success result with a non-empty
 * imagesInfo, it parses that string into a JSON array. It then gives the gallery an adapter and a
 * click listener that both use that same array, so a gallery position picks the same image object
 * in each. Any other reply, or a network failure, which is only logged, leaves the gallery's
 * previous adapter in place.
 */
package com.taldabex.server.callback;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taldabex.activity.BookShopDetailActivity;
import com.taldabex.bean.BookShopBaseResult;
import com.taldabex.custom.view.GuideGallery;
import com.taldabex.utils.BookShopConstants;
import com.taldabex.utils.BookShopUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 首页轮播图应答：把 imagesInfo 中的图片 {title, path, type, point} 放进轮播图，
 * type 为 "book" 的图片点击后打开 point（EISBN）对应的图书详情
 */
public class BookShopIndexCallBack extends RequestCallBack<String> {

	private final GuideGallery imagesGa;
	private final Context context;

	public BookShopIndexCallBack(GuideGallery imagesGa, Context context) {
		this.imagesGa = imagesGa;
		this.context = context;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		Log.d("indexPageImagePlayer_result", responseInfo.result);
		BookShopBaseResult result = JSON.toJavaObject(JSON.parseObject(responseInfo.result),
				BookShopBaseResult.class);
		if (!BookShopConstants.RESULT_SUCCESS_ONE.equals(result.getResult())
				|| BookShopUtil.isEmpty(result.getImagesInfo())) {
			return;
		}
		final JSONArray images = JSON.parseArray(result.getImagesInfo());
		imagesGa.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public Object getItem(int position) {
				return images.getJSONObject(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled view can be cast because this adapter only ever creates ImageViews.
				// Layout params and scale type are set on every call, so each image is stretched
				// to fill its gallery cell.
				ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
				imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Each entry's path is handed to showAsUrlToImageView to load into the view.
				BookShopUtil.showAsUrlToImageView(images.getJSONObject(position).getString("path"), imageView);
				return imageView;
			}
		});
		imagesGa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject image = images.getJSONObject(position);
				// Only entries whose type is book react to a tap, opening the detail screen with
				// point passed as the EISBN; other types ignore taps.
				if ("book".equals(image.getString("type"))) {
					Intent intent = new Intent(context, BookShopDetailActivity.class);
					intent.putExtra("eisbn", image.getString("point"));
					context.startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		Log.d("error", msg);
	}
}
