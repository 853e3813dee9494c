/*
 * Fills a grid of fixed-size rounded image cells from a list of ImageUrl items, one cell per item.
 * getView reuses a cell's holder and resets its size and scale type. loadImage then picks what to
 * draw from the item's category: a fixed icon for video, audio and pdf, the image at the URL for
 * pictures, and nothing for any other value.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ralrano.phone.R;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.OptionEntity.ImageUrl;

import ralrano.core.component.RoundedImageView;

import java.util.List;

public class TestOptionPicsAdapter extends ArrayAdapter<ImageUrl>{
	
	private LayoutInflater mInflater;
    private int width;
    private int height;
	
	public TestOptionPicsAdapter(Context context,
			List<ImageUrl> objects) {
		super(context, 0, objects);
		this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// getDimension returns pixels as a float; the cast drops the fraction, so 120.75 becomes
		// 120.
		width = (int) context.getResources().getDimension(R.dimen.airplane_gridview_item_width);
        height = (int) context.getResources().getDimension(R.dimen.airplane_gridview_item_height);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ImageUrl imageUrl = getItem(position);
		GridHolder holder = null;
		if (convertView == null) {
			holder = new GridHolder();
			convertView = mInflater.inflate(R.layout.airplane_pics_item, null);
			holder.picImg = (RoundedImageView) convertView
					.findViewById(R.id.pic_item);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		// Set on every call so that each cell, new or recycled, gets the size read in the
		// constructor.
		holder.picImg.setLayoutParams(new AbsListView.LayoutParams(width, height));
		holder.picImg.setScaleType(ImageView.ScaleType.FIT_XY);
		loadImage(imageUrl, holder.picImg);
		return convertView;
	}

	// 1: 视频, 2: 音频, 4: pdf, 3: 图片
	private void loadImage(ImageUrl pvgImage, ImageView picImg) {
		String url = pvgImage.getImageUrl();
		int mediaType = pvgImage.getImageCategory();
		if (1 == mediaType) {
			picImg.setVisibility(View.VISIBLE);
			picImg.setImageResource(R.drawable.exam_video);
		} else if (2 == mediaType) {
			picImg.setVisibility(View.VISIBLE);
			picImg.setImageResource(R.drawable.exam_audio);
		} else if (4 == mediaType) {
			picImg.setVisibility(View.VISIBLE);
			picImg.setImageResource(R.drawable.exam_pdf);
		} else if (3 == mediaType) {
			picImg.setVisibility(View.VISIBLE);
			// Only the picture category reads the URL; the icon categories ignore it.
			MPSImageLoader.showHttpImageNotAnim(url, picImg);
		} else{
			// Any category other than 1 to 4 hides the cell image, including on a recycled cell
			// that showed one before.
			picImg.setVisibility(View.GONE);
		}
	}
	
	private class GridHolder {
		RoundedImageView picImg;
	}
}
