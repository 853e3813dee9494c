/*
 * Runs a picker in which the tab pages add and remove materials in one shared list through the
 * listener callbacks below. addMatrial drops an entry whose type and id are already in the list,
 * and each change refreshes the bottom bar's count and enables confirm only while the list is
 * non-empty. The search page is started for a result and fills the same list; when it comes back
 * with RESULT_OK and at least one pick, the picker returns too. Subclasses can replace the
 * registration, the pages, the search page and the single-choice switch.
 */
package com.ralrano.model.admin.create;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.app.BaseActivity;
import com.ralrano.modules.SuperMatrialEntity;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程章节 - 从素材库选择: tabs of the material library (PDF, video, micro lessons, web pages) whose
 * rows are picked into one shared list, at most 8 chapters counting those the course already has
 * (current_chapter_count). The search page adds to the same list through the static mContext.
 * Confirm returns the picks as selected_matrials.
 */
public class SuperCreateAddMatrialPager extends BaseActivity implements View.OnClickListener,
		SuperCreateMatrialFragment1.OnSelectedMatrialListener {

	/**
	 * Set in registerContext and cleared in onDestroy only while it still points at this instance,
	 * so a later picker's registration survives an earlier one closing.
	 */
	public static Context mContext;

	/**
	 * Marks the search page's result in onActivityResult.
	 */
	private static final int SEARCH_REQUEST_CODE = 1;

	private ImageView mTitleLeftBtn;
	private TextView mTitleRightBtn;
	private TextView mMatrialCount;
	private Button mConfirmBtn;
	private ViewPager mViewPager;
	private TextView[] mTabs;

	private List<Fragment> mFragments = new ArrayList<Fragment>();
	/**
	 * Picks in the order they were made, unique by type plus id. Confirm sends them as the
	 * parcelable list.
	 */
	private ArrayList<SuperMatrialEntity> mMatrials = new ArrayList<SuperMatrialEntity>();
	/**
	 * Defaults to 0 when the extra is missing. The pages read it through currentChapterCount.
	 */
	private int mCurrentChapterCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_super_matrial_library_pager);
		// Registers before the pages are built.
		registerContext();
		mCurrentChapterCount = getIntent().getIntExtra("current_chapter_count", 0);

		mTitleLeftBtn = (ImageView) findViewById(R.id.titlebar_left_btn);
		mTitleRightBtn = (TextView) findViewById(R.id.titlebar_right_btn);
		mMatrialCount = (TextView) findViewById(R.id.matrial_count_text);
		mConfirmBtn = (Button) findViewById(R.id.add_matrial_confirm_btn);
		mTitleLeftBtn.setOnClickListener(this);
		mTitleRightBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);

		initPages();
		// Starts with the count at 0 and confirm disabled.
		changeBottomBarStatus();
	}

	/** Lets the search page reach this picker. */
	protected void registerContext() {
		mContext = this;
	}

	/** The library tabs; the HTML-only picker overrides this with its single page. */
	protected void initPages() {
		mFragments.add(new SuperCreateMatrialFragment1());
		mFragments.add(new SuperCreateMatrialFragment2());
		mFragments.add(new SuperCreateMatrialFragment3());
		mFragments.add(new SuperCreateMatrialFragment4());
		setupPager(mFragments);
	}

	protected void setupPager(final List<Fragment> fragments) {
		mViewPager = (ViewPager) findViewById(R.id.matrial_viewpager);
		// The four labels are looked up whatever the page count, and selectTab always walks all
		// four.
		mTabs = new TextView[] {(TextView) findViewById(R.id.matrial_tab_pdf),
				(TextView) findViewById(R.id.matrial_tab_video),
				(TextView) findViewById(R.id.matrial_tab_product),
				(TextView) findViewById(R.id.matrial_tab_html)};
		// A single page needs no tab row.
		findViewById(R.id.matrial_tabs_layout).setVisibility(fragments.size() > 1 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < mTabs.length; i++) {
			// A per-iteration copy that the listener can capture.
			final int index = i;
			mTabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
		}
		// A limit equal to the page count keeps every page attached off screen, so switching tabs
		// keeps each page's state.
		mViewPager.setOffscreenPageLimit(fragments.size());
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		});
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// onPageSelected fires only on later changes, so the first tab is highlighted here.
		selectTab(0);
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == position);
			// The first colour marks the selected tab and the second the others.
			mTabs[i].setTextColor(i == position ? Color.parseColor("#F56F0E") : Color.parseColor("#313131"));
		}
	}

	protected void changeBottomBarStatus() {
		mMatrialCount.setText(String.format(getString(ralrano.core.R.string.super_material_selected_size), mMatrials.size()));
		mConfirmBtn.setEnabled(mMatrials.size() > 0);
	}

	@Override
	public void onClick(View v) {
		// Drops a second tap that comes too quickly, so confirm or search cannot fire twice.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		if (v == mTitleLeftBtn) {
			finish();
			overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
		} else if (v == mTitleRightBtn) {
			// Goes through getSearchPagerClass so a subclass can open its own search page.
			startActivityForResult(new Intent(this, getSearchPagerClass()), SEARCH_REQUEST_CODE);
			overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		} else if (v == mConfirmBtn) {
			returnSelection();
		}
	}

	protected Class<?> getSearchPagerClass() {
		return SuperCreateAddMatrialSearchPager.class;
	}

	protected void returnSelection() {
		Intent data = new Intent();
		data.putParcelableArrayListExtra("selected_matrials", mMatrials);
		setResult(RESULT_OK, data);
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The search page's confirm ends the picking; its picks are already in mMatrials.
		if (requestCode == SEARCH_REQUEST_CODE) {
			// The search page edited mMatrials directly, so the bar is refreshed whatever its
			// result.
			changeBottomBarStatus();
			// Otherwise the user stays here with the updated count.
			if (resultCode == RESULT_OK && mMatrials.size() > 0) {
				returnSelection();
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}

	@Override
	protected void onDestroy() {
		// Clears the static only if no newer picker has replaced it.
		if (mContext == this) {
			mContext = null;
		}
		super.onDestroy();
	}

	@Override
	public void addMatrial(SuperMatrialEntity json) {
		if (json == null) {
			return;
		}
		// In single-choice mode a new pick replaces the old one. The list is emptied before the
		// duplicate check, so picking the same item again still leaves exactly that item.
		if (canOnlySelectHtml()) {
			mMatrials.clear();
		}
		// Example: with (type 2, id "a") in the list, adding (2, "a") returns here with the list
		// unchanged, while (3, "a") is added.
		for (SuperMatrialEntity m : mMatrials) {
			if (m.getMatrialType() == json.getMatrialType() && m.getMatrialId().equals(json.getMatrialId())) {
				return;
			}
		}
		mMatrials.add(json);
		changeBottomBarStatus();
	}

	@Override
	public void removeMatrial(int type, String id) {
		// Removes only the first match. With no match the list is unchanged but the bar is still
		// refreshed.
		for (int i = 0; i < mMatrials.size(); i++) {
			SuperMatrialEntity m = mMatrials.get(i);
			if (m.getMatrialType() == type && m.getMatrialId().equals(id)) {
				mMatrials.remove(i);
				// Stops at once, since the removal shifts the later indices.
				break;
			}
		}
		changeBottomBarStatus();
	}

	@Override
	public int hasSelectedCount() {
		return mMatrials.size();
	}

	@Override
	public int currentChapterCount() {
		return mCurrentChapterCount;
	}

	@Override
	public List<SuperMatrialEntity> getMatrials() {
		// Returns the field itself, so callers see and share later changes.
		return mMatrials;
	}

	@Override
	public boolean canOnlySelectHtml() {
		// The base picker allows several picks of any type.
		return false;
	}
}
