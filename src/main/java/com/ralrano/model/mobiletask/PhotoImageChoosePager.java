/*
 * Lets the user page through images passed in by intent, starting at the tapped one, and mark up
 * to nine of them as chosen. onCreate reads the full list, the chosen list and the start index,
 * then attaches the adapter and a page listener. Each page change updates mPosition, which
 * setPositionUI and the choose button read to act on the image on screen. Toggling changes the
 * bean's chose flag and adds it to or removes it from mSelectList. The done button returns both
 * lists with RESULT_OK; back closes without a result.
 */
package com.ralrano.model.mobiletask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrano.app.BaseActivity;
import com.ralrano.modules.SDCardChildBean;
import com.ralrano.phone.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class PhotoImageChoosePager extends BaseActivity implements
		View.OnClickListener {

	private ViewPager mViewPager;// 图片展示viewpager的实例
	private TextView tv_save;// 任务完成
	private ImageView img_back;// 返回按钮
	private ImageView img_choose;// 选择按钮
	private ArrayList<SDCardChildBean> mSelectList = new ArrayList<SDCardChildBean>();// 已选中图片集合
	private ArrayList<SDCardChildBean> mImageList = new ArrayList<SDCardChildBean>();// 所有图片集合
	/**
	 * Index into mImageList of the page on screen: first taken from the intent, then kept in step
	 * by onPageSelected.
	 */
	private int mPosition = 0;// 选择图片的position

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_choose_pager);

		// The caller must supply both lists, because a missing extra yields null and setPositionUI
		// and the adapter read them without a check.
		mImageList = getIntent().getParcelableArrayListExtra("image_all");
		mSelectList = getIntent().getParcelableArrayListExtra("image_choose");
		// The key is spelled "click_positon" here, so callers must use that exact spelling.
		mPosition = getIntent().getIntExtra("click_positon", 0);
		mViewPager = (ViewPager) findViewById(R.id.vp_photos);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeping mPosition in step here makes the choose button toggle the image being
				// shown, not the one first tapped.
				mPosition = position;
				setPositionUI();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		tv_save = (TextView) findViewById(R.id.tv_save);
		img_back = (ImageView) findViewById(R.id.iv_back);
		img_choose = (ImageView) findViewById(R.id.imageView_choose);
		tv_save.setOnClickListener(this);
		img_back.setOnClickListener(this);
		img_choose.setOnClickListener(this);
		ViewPageAdapter adapter = new ViewPageAdapter(this);
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(mPosition);
		// Called directly so the counter and icon match the start page without waiting for a
		// page-change callback.
		setPositionUI();
	}

	/**
	 * 设置当前选择视图
	 */
	private void setPositionUI() {
		// For example, with three chosen beans the label reads "完成(3/9)"; a chose value of 1 means
		// chosen and any other value shows the unselected icon.
		tv_save.setText("完成" + "(" + mSelectList.size() + "/9)");
		if (mImageList.get(mPosition).getChose() == 1) {
			img_choose.setImageResource(R.drawable.ic_v5_icon_selected);
		} else {
			img_choose.setImageResource(R.drawable.ic_v5_icon_toselect);
		}
	}

	public class ViewPageAdapter extends PagerAdapter {

		private Context context;
		private SparseArray<PhotoView> cacheView;
		private ViewGroup containerTemp;

		public ViewPageAdapter(Context context) {
			this.context = context;
			// The initial capacity matches the image count, one slot per possible page.
			cacheView = new SparseArray<PhotoView>(mImageList.size());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (containerTemp == null) {
				containerTemp = container;
			}
			// Views are cached per position while attached. destroyItem detaches and evicts them, so
			// returning to a page builds a new PhotoView and loads it again.
			PhotoView imageView = cacheView.get(position);
			if (imageView == null) {
				imageView = new PhotoView(context);
				imageView.setTag(position);
				// Picasso loads the file and scales it to fit within 768 by 1280 while keeping its
				// aspect ratio.
				Picasso.with(context)
						.load(new File(mImageList.get(position).getRealPath()))
						.resize(768, 1280).centerInside().into(imageView);
				cacheView.put(position, imageView);
			}
			// Each call attaches the view, and destroyItem detaches it, so a page is never added
			// twice.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public int getCount() {
			return mImageList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			cacheView.remove(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The PhotoView is its own page key, so a page matches only the exact view returned by
			// instantiateItem.
			return view == object;
		}

	}

	@Override
	public void onClick(View v) {
		if (v == tv_save) {// 保存图片
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("image_all", mImageList);
			intent.putParcelableArrayListExtra("image_choose", mSelectList);
			setResult(RESULT_OK, intent);
			finish();
		} else if (v == img_choose) {// 图片选择
			// The bean at mPosition is the image currently on screen.
			SDCardChildBean item = mImageList.get(mPosition);
			if (item.getChose() == 1) {// 如果已经选中，那点击事件后为未选中状态
				img_choose.setImageResource(R.drawable.ic_v5_icon_toselect);
				item.setChose(0);
				// The two lists arrive as separate copies and the bean has no equals(), so the
				// selected entry is found by path.
				for (int i = 0; i < mSelectList.size(); i++) {
					if (mSelectList.get(i).getRealPath().equals(item.getRealPath())) {
						mSelectList.remove(i);
						break;
					}
				}
			} else {// 如果未选中，那点击事件后为选中状态
				// When nine are already chosen, this branch shows a toast and returns, leaving the
				// flag, icon and counter unchanged.
				if (mSelectList.size() == 9) {// 最大图片选择数量为9
					Toast.makeText(PhotoImageChoosePager.this,
							ralrano.core.R.string.super_create_mobiletask_limit,
							Toast.LENGTH_SHORT).show();
					return;
				}
				img_choose.setImageResource(R.drawable.ic_v5_icon_selected);
				item.setChose(1);
				// The same bean object now sits in both lists, so its flag reads the same through
				// either list when they are returned.
				mSelectList.add(item);
			}
			// The counter is refreshed after either toggle; the capped case has already returned.
			tv_save.setText("完成" + "(" + mSelectList.size() + "/9)");

		} else if (v == img_back) {
			// No result is set, so the caller gets RESULT_CANCELED and keeps its own lists.
			finish();
		}
	}

}
