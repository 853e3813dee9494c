package com.ralrano.model.admin.create;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.ralrano.phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从素材库选择网页: the web-page (light app) materials only, one pick at a time; the search page
 * (SuperCreateHtmlSearchPager) picks through the static mContext and ends the choice. Returns
 * selected_matrials holding the one pick.
 */
public class SuperCreateAddHtmlMatrialPager extends SuperCreateAddMatrialPager {

	public static Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.titlebar_center_title)).setText(ralrano.core.R.string.super_create_select_html_matrial);
	}

	@Override
	protected void registerContext() {
		mContext = this;
	}

	@Override
	protected void initPages() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new SuperCreateMatrialFragment4());
		setupPager(fragments);
	}

	@Override
	protected Class<?> getSearchPagerClass() {
		return SuperCreateHtmlSearchPager.class;
	}

	@Override
	protected void onDestroy() {
		if (mContext == this) {
			mContext = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean canOnlySelectHtml() {
		return true;
	}
}
