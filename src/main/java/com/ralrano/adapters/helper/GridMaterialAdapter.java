/*
 * Shows material items as fixed-size grid thumbnails: video, audio and document items get a fixed
 * icon, images are loaded from their url through Universal Image Loader, and any other category
 * hides the view. getView reuses the cell's holder and reapplies size, scale type and image on
 * every call.
 */
package com.ralrano.adapters.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ralrano.phone.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ralrano.core.component.RoundedImageView;

import java.util.List;

import org.json.JSONObject;

public class GridMaterialAdapter extends ArrayAdapter<JSONObject> {

	/**
	 * Built once; caching is off both in memory and on disk, and RGB_565 stores two bytes per
	 * pixel instead of four.
	 */
	private DisplayImageOptions options;
	private LayoutInflater mInflater;
	private int width, height;

	public GridMaterialAdapter(Context context, List<JSONObject> objects) {
		super(context, 0, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// getDimension returns pixels as a float and the cast truncates, e.g. 120.75 becomes 120.
		width = (int) context.getResources().getDimension(R.dimen.airplane_gridview_item_width);
		height = (int) context.getResources().getDimension(R.dimen.airplane_gridview_item_height);

		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.exam_pic).showImageForEmptyUri(R.drawable.exam_pic)
				.showImageOnFail(R.drawable.exam_pic).cacheInMemory(false).cacheOnDisc(false).considerExifParams(false)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		JSONObject object = getItem(position);

		GridHolder holder;

		if (convertView == null) {
			holder = new GridHolder();
			convertView = mInflater.inflate(R.layout.airplane_pics_item, null);
			holder.picImg = (RoundedImageView) convertView.findViewById(R.id.pic_item);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		// Size and scale type are applied on every call, new or recycled, so every cell ends up
		// width by height.
		holder.picImg.setLayoutParams(new AbsListView.LayoutParams(width, height));
		holder.picImg.setScaleType(ImageView.ScaleType.FIT_XY);
		loadImage(object, holder.picImg);

		return convertView;
	}

	private void loadImage(JSONObject object, ImageView iamg) {
		String url = object.optString("url");
		/**
		 * category = 1 视频 ；category = 2 音频； category = 3 图片； category = 4
		 * 文档；
		 */
		int category = object.optInt("category");
		// Cancels any download still bound to this recycled view, so an earlier image cannot
		// replace the icon or image set below.
		ImageLoader.getInstance().cancelDisplayTask(iamg);
		if (1 == category) {
			iamg.setVisibility(View.VISIBLE);
			iamg.setImageResource(R.drawable.exam_video);
		} else if (2 == category) {
			iamg.setVisibility(View.VISIBLE);
			iamg.setImageResource(R.drawable.exam_audio);
		} else if (4 == category) {
			iamg.setVisibility(View.VISIBLE);
			iamg.setImageResource(R.drawable.exam_pdf);
		} else if (3 == category) {
			iamg.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(url, iamg, options);
		} else {
			// A missing category reads as 0 and lands here, hiding the cell's image.
			iamg.setVisibility(View.GONE);
		}
	}

	private class GridHolder {
		RoundedImageView picImg;
	}
}
