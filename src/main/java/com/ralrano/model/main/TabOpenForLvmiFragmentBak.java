/*
 * Hosts a three-page ViewPager of SBCourseFragment lists under a row of tab labels, plus a
 * two-level category picker filled from a server request. onActivityCreated first runs
 * initComponents, which finds the views, builds both list adapters, creates the pages and wires
 * every listener, and only then calls getCategoryListDatas. The response fills mList, which backs
 * the parent list. Tapping a parent either fills mChildrenList or applies that category at once.
 * Picking a final category sets the label, hands its id to one page fragment through setCategoryId
 * and hides the picker. Tab clicks and page changes keep the label styles, the picker and its
 * arrow in step.
 */
package com.ralrano.model.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnCountChangeListener;
import com.ralrano.model.openclass.SBCollectionPager;
import com.ralrano.model.openclass.SBCourseFragment;
import com.ralrano.model.openclass.SBSearchMainPager;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabOpenForLvmiFragmentBak extends Fragment implements View.OnClickListener {
	public static final String TAG = "TabOpenForLvmiFragmentBak";

	/**
	 * Static, so it is shared by every instance; each fragment adds itself in initComponents and
	 * removes itself in onDestroy.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(
			OnCountChangeListener.class);
	private ViewPager mViewPager;
	private TextView mTv_news, mTv_like, mTv_category;
	private ImageView mTv_search, mTv_love;
	private TextView mTv_title;
	private View mCategoryView;
	private ImageView mCategoryIndicator;
	private VolleyRequestHelper mRequestHelper;
	/**
	 * Filled in initComponents and updated by instantiateItem, so index 0 holds the course_type -2
	 * page, 1 the type 0 page and 2 the type -1 page.
	 */
	List<SBCourseFragment> views;
	private ListView mCategoryListView;
	private ListView mCategoryChildrenListView;
	private CategoryItemAdapter mCategoryAdapter;
	private CategoryItemAdapter mCategoryChildrenAdapter;
	/**
	 * Backing list of mCategoryAdapter, passed by reference; change it in place and then call
	 * notifyDataSetChanged rather than replacing it.
	 */
	private List<JSONObject> mList = new ArrayList<JSONObject>();
	/**
	 * Backing list of mCategoryChildrenAdapter; when it is not empty, entry 0 is a made-up copy of
	 * the chosen parent.
	 */
	private List<JSONObject> mChildrenList = new ArrayList<JSONObject>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v4_sb_for_lvmi_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initComponents();

		getCategoryListDatas();
	}

	private void getCategoryListDatas(){
		// Runs on success: clears mList first, so a second fetch replaces the categories rather
		// than appending to them, then copies each entry of the "results" array.
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObj) {
				mList.clear();
				if (jsonObj != null) {
					JSONArray results = jsonObj.optJSONArray("results");
					for (int i = 0; i < results.length(); i++) {
						mList.add(results.optJSONObject(i));
					}
					mCategoryAdapter.notifyDataSetChanged();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError err) {
				// Only HTTP 401 or 403 leads to the expired-token alert; every other failure,
				// including one with no network response, is ignored, and the list stays as it
				// was.
				if (err != null && err.networkResponse != null) {
					int statusCode = err.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
					}
				}
			}
		};

		String url = AppConfig.getCustomHost() + "course/starbucks/class/category/";
		mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener,
				errorListener);
	}

	private void initComponents() {

		listeners.addListener(this);

		// getView() returns the layout only after onCreateView, which is why this runs from
		// onActivityCreated.
		mViewPager = (ViewPager) getView().findViewById(R.id.vp_sb);
		mTv_search = (ImageView) getView().findViewById(R.id.tv_search);
		mTv_love = (ImageView) getView().findViewById(R.id.tv_love);
		mTv_news = (TextView) getView().findViewById(R.id.tv_new);
		mTv_like = (TextView) getView().findViewById(R.id.tv_like);
		mTv_category = (TextView) getView().findViewById(R.id.tv_all);
		mTv_title = (TextView) getView().findViewById(R.id.titlebar_right_btn);
		mCategoryIndicator = (ImageView) getView().findViewById(R.id.category_type_indicator);
		mRequestHelper = AppConfig.getRequestHelper(TAG);

		mCategoryView = getView().findViewById(R.id.rl_fenlei_layout);
		mCategoryView.setOnClickListener(this);

		mCategoryListView = (ListView) getView().findViewById(R.id.lv_fenlei);
		mCategoryChildrenListView = (ListView) getView().findViewById(R.id.lv_fenlei_children);
		mCategoryAdapter = new CategoryItemAdapter(getActivity(), false, mList);
		mCategoryChildrenAdapter = new CategoryItemAdapter(getActivity(), true, mChildrenList);
		mCategoryListView.setAdapter(mCategoryAdapter);
		mCategoryChildrenListView.setAdapter(mCategoryChildrenAdapter);
		// The child column stays hidden until a parent that has children is tapped.
		mCategoryChildrenListView.setVisibility(View.GONE);

		mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the tapped row so getView highlights it; notifying redraws the old and
				// new highlight.
				mCategoryAdapter.setCurrentPosition(position);
				mCategoryAdapter.notifyDataSetChanged();

				// Cleared on every tap so the previous parent's children never stay visible.
				mChildrenList.clear();
				JSONObject item = mCategoryAdapter.getItem(position);
				JSONArray children = item.optJSONArray("children");

				try{
					if (children != null && children.length() > 0) {
						// the first child entry stands for the whole parent category
						JSONObject child = new JSONObject();
						// Copies the parent's id and name so that row 0, shown as the "all" text
						// by the adapter, selects the parent itself; a parent with 3 children
						// yields 4 rows.
						child.put("id", item.optString("id"));
						child.put("name",item.optString("name"));
						mChildrenList.add(child);


						for (int i = 0; i < children.length(); i++) {
							mChildrenList.add(children.optJSONObject(i));
						}
					} else {
						// A parent without children is a final choice: apply it and close the
						// picker straight away.
						String categoryId = item.optString("id");
						String categoryName = item.optString("name");

						mTv_category.setText(categoryName);
						if(AppConfig.LMDX_PACKAGE.equals(AppConfig.getPackage())){
							// With the LMDX package the id goes to the page at index 0; with any
							// other package it goes to index 2.
							views.get(0).setCategoryId(categoryId);
						}else{
							views.get(2).setCategoryId(categoryId);
						}
						mCategoryView.setVisibility(View.GONE);
						mCategoryIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_down_red);
					}
				} catch(Exception e){
					e.printStackTrace();
				}


				// Runs after either branch; the child column is shown only when the list just
				// built has entries.
				mCategoryChildrenAdapter.notifyDataSetChanged();

				if (mChildrenList.isEmpty()) {
					mCategoryChildrenListView.setVisibility(View.GONE);
				} else {
					mCategoryChildrenListView.setVisibility(View.VISIBLE);
				}
			}
		});

		mCategoryChildrenListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the made-up parent entry, so choosing it applies the parent's own id.
				JSONObject item = mCategoryChildrenAdapter.getItem(position);
				try {
					String categoryId = item.optString("id");
					String categoryName = item.optString("name");

					mTv_category.setText(categoryName);
					if(AppConfig.LMDX_PACKAGE.equals(AppConfig.getPackage())){
						views.get(0).setCategoryId(categoryId);
					}else{
						views.get(2).setCategoryId(categoryId);
					}
					mCategoryView.setVisibility(View.GONE);
					mCategoryIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_down_red);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});



		mTv_category.setTextColor(AppColorConfig.TEXT_COLOR);
		mTv_search.setOnClickListener(this);
		mTv_love.setOnClickListener(this);
		mTv_news.setOnClickListener(this);
		mTv_like.setOnClickListener(this);
		mTv_category.setOnClickListener(this);

		// Only these three packages get a title here; any other keeps the text from the layout.
		if (AppConfig.PORTQHD_PACKAGE.equals(AppConfig.getPackage())) {
			mTv_title.setText(R.string.tab_book);
		} else if (AppConfig.MANULA_PACKAGE.equals(AppConfig.getPackage())) {
			mTv_title.setText(R.string.tab_open_munula);
		} else if(AppConfig.DANGJIAN_PACKAGE.equals(AppConfig.getPackage())) {
			mTv_title.setText("党建资讯");
		}

		// Page order is set by the add calls below, not by creation order: the type -2 fragment
		// becomes page 0.
		views = new ArrayList<SBCourseFragment>();
		SBCourseFragment fragment = new SBCourseFragment();
		Bundle args1 = new Bundle();
		args1.putInt("course_type", 0);
		fragment.setArguments(args1);

		SBCourseFragment fragment2 = new SBCourseFragment();
		Bundle args2 = new Bundle();
		args2.putInt("course_type", -1);
		fragment2.setArguments(args2);

		SBCourseFragment fragment3 = new SBCourseFragment();
		Bundle args3 = new Bundle();
		args3.putInt("course_type", -2);
		fragment3.setArguments(args3);

		views.add(fragment3);
		views.add(fragment);
		views.add(fragment2);

		FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getActivity().getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				return views.get(arg0);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The fragment manager may hand back a fragment it restored, not the one getItem
				// made; putting it back into views makes setCategoryId reach the page that is
				// actually on screen.
				SBCourseFragment shown = (SBCourseFragment) super.instantiateItem(container, position);
				views.set(position, shown);
				return shown;
			}
		};
		mViewPager.setAdapter(fragmentPagerAdapter);
		// Page 0 is already current, so this does not fire onPageSelected; the picker stays in its
		// layout state until the user acts.
		mViewPager.setCurrentItem(0);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0) {
					mTv_category.setBackgroundResource(R.drawable.ic_v4_text_red_line);
					mTv_category.setTextColor(AppColorConfig.TEXT_COLOR);

					mTv_like.setBackgroundColor(Color.TRANSPARENT);
					mTv_like.setTextColor(Color.parseColor("#525252"));

					mTv_news.setBackgroundColor(Color.TRANSPARENT);
					mTv_news.setTextColor(Color.parseColor("#525252"));
					mCategoryView.setVisibility(View.VISIBLE);
					mCategoryIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_up_red);
				} else if (arg0 == 1) {
					mTv_news.setBackgroundResource(R.drawable.ic_v4_text_red_line);
					mTv_news.setTextColor(AppColorConfig.TEXT_COLOR);

					mTv_like.setBackgroundColor(Color.TRANSPARENT);
					mTv_like.setTextColor(Color.parseColor("#525252"));

					mTv_category.setBackgroundColor(Color.TRANSPARENT);
					mTv_category.setTextColor(Color.parseColor("#525252"));
					mTv_category.setText(R.string.tab_open_course_lable_all_for_lvmi);
					mCategoryView.setVisibility(View.GONE);
					mCategoryIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_down_red);
				} else if (arg0 == 2) {
					mTv_like.setBackgroundResource(R.drawable.ic_v4_text_red_line);
					mTv_like.setTextColor(AppColorConfig.TEXT_COLOR);

					mTv_news.setBackgroundColor(Color.TRANSPARENT);
					mTv_news.setTextColor(Color.parseColor("#525252"));

					mTv_category.setBackgroundColor(Color.TRANSPARENT);
					mTv_category.setTextColor(Color.parseColor("#525252"));
					mTv_category.setText(R.string.tab_open_course_lable_all_for_lvmi);
					mCategoryView.setVisibility(View.GONE);
					mCategoryIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_down_red);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Pairs with addListener in initComponents, so the static proxy holds no reference to this
		// fragment after it is destroyed.
		listeners.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == mTv_news) {
			mViewPager.setCurrentItem(1);

		} else if (v == mTv_like) {
			mViewPager.setCurrentItem(2);

		} else if (v == mTv_category) {
			// Requests the categories again when none are loaded yet, for example after the first
			// request failed.
			if (mList == null || mList.isEmpty()) {
				getCategoryListDatas();
			}

			// On page 0 the label toggles the picker and flips the arrow; from another page it
			// only switches to page 0, and onPageSelected then opens the picker.
			if (mViewPager.getCurrentItem() == 0) {
				if (mCategoryView.getVisibility() == View.GONE) {
					mCategoryView.setVisibility(View.VISIBLE);
					mCategoryIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_up_red);
				} else {
					mCategoryView.setVisibility(View.GONE);
					mCategoryIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_down_red);
				}
			} else {
				mViewPager.setCurrentItem(0);
			}
		} else if (v == mTv_search) {
			startActivity(new Intent(getActivity(), SBSearchMainPager.class));
			getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		} else if (v == mTv_love) {
			startActivity(new Intent(getActivity(), SBCollectionPager.class));
			getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		} else if (v == mCategoryView) {
			mCategoryView.setVisibility(View.GONE);
			mCategoryIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_down_red);
		}
	}

	/**
	 * Serves both columns; isChildren chooses the plain child style or the parent style with
	 * highlight and arrow.
	 */
	private static class CategoryItemAdapter extends ArrayAdapter<JSONObject> {
		private Context mContext;
		/**
		 * -1 means no parent has been tapped yet, so no row matches and none is highlighted.
		 */
		private int mCurrentPosition = -1;
		private boolean isChildren;

		public CategoryItemAdapter(Context context, boolean child, List<JSONObject> list) {
			// Resource id 0 is passed because getView inflates its own row layout and never uses
			// the default one.
			super(context, 0, list);
			mContext = context;
			isChildren = child;
		}

		public void setCurrentPosition(int pos) {
			mCurrentPosition = pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;

			// Inflates a row and caches its views in a ViewHolder only when there is no recycled
			// view; a recycled view reuses the holder stored in its tag.
			if (convertView == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.v5_open_class_category_list_item,
						parent, false);
				holder = new ViewHolder();
				holder.container = view.findViewById(R.id.category_container);
				holder.title = (TextView) view.findViewById(R.id.category_title);
				holder.detail = (ImageView) view.findViewById(R.id.category_detail);
				view.setTag(holder);

			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			JSONObject item = getItem(position);
			// Every row starts with its name; child row 0 then replaces it with the shared "all"
			// text.
			holder.title.setText(item.optString("name"));
			if (isChildren) {
				if (position == 0) {
					holder.title.setText(ralrano.core.R.string.task_all);
				}

				// Child rows are styled the same on every bind, so a recycled view carries no
				// state over.
				holder.container.setBackgroundColor(Color.WHITE);
				holder.title.setTextColor(Color.parseColor("#525252"));

			} else {
				// Every attribute is set in both branches, because recycled views would otherwise
				// keep a highlight from an earlier position.
				if (mCurrentPosition == position) {
					holder.container.setBackgroundColor(Color.WHITE);
					holder.title.setTextColor(AppColorConfig.TEXT_COLOR);
					holder.detail.setImageResource(R.drawable.ic_v4_arrow_right_red);
				} else {
					holder.title.setTextColor(Color.parseColor("#525252"));
					holder.detail.setImageResource(R.drawable.ic_v4_arrow_right_gray);
					holder.container.setBackgroundColor(Color.parseColor("#F2F2F2"));
				}
				// The arrow shows only for parents with a non-empty children array; INVISIBLE
				// rather than GONE keeps its space so titles stay aligned.
				JSONArray children = item.optJSONArray("children");
				if (children != null && children.length()>0) {
					holder.detail.setVisibility(View.VISIBLE);
				} else {
					holder.detail.setVisibility(View.INVISIBLE);
				}
			}
			return view;
		}

		/**
		 * Holds one row's views so a recycled row needs no findViewById calls.
		 */
		private static class ViewHolder {
			View container;
			TextView title;
			ImageView detail;
		}
	}
}
