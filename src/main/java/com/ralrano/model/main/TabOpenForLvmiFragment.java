/*
 * Shows a three-page tab screen: a category browser and two course lists, told apart by a
 * "course_type" argument of 0 and -1, switched by swiping the ViewPager or by tapping three header
 * tabs whose selected state follows the page. Picking a category passes its "id" to a separate
 * course list fragment held in category_container and reveals the box around it; the back label
 * hides that box again. The search and favourites icons each start their own activity. The
 * fragment adds itself to a static listener proxy during setup and removes itself in onDestroy.
 * Setup reads views through getView(), so it runs from onActivityCreated.
 */
package com.ralrano.model.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnCountChangeListener;
import com.ralrano.model.live.CategoryFragment;
import com.ralrano.model.openclass.SBCollectionPager;
import com.ralrano.model.openclass.SBCourseFragment;
import com.ralrano.model.openclass.SBSearchMainPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabOpenForLvmiFragment extends Fragment implements
		View.OnClickListener {
	public static final String TAG = "TabOpenForLvmiFragment";

	private TextView mTvCategoryBack;
	private ImageView mTv_love;
	private TextView mTv_news;
	private TextView mTv_like;
	private TextView mTv_category;
	private ImageView mTv_search;
	private TextView mTv_title;
	private ViewPager mViewPager;
	private FrameLayout mCategoryContainer;
	private ImageView mCategoryIndicator;
	private LinearLayout mCategoryListBox;

	private VolleyRequestHelper mRequestHelper;

	/**
	 * Filled from the "results" array of the category response; it is cleared first, so each
	 * successful response replaces the previous contents.
	 */
	private List<JSONObject> mList = new ArrayList<JSONObject>();

	/**
	 * Starts as a new fragment with course_type -2, but initComponents swaps in the one already
	 * inside category_container if the fragment manager holds one.
	 */
	SBCourseFragment mCategoryCourseListFragment;
	private List<JSONObject> mChildrenList = new ArrayList<JSONObject>();

	/**
	 * Page order is fixed: index 0 is the category browser, 1 the course_type 0 list and 2 the
	 * course_type -1 list; onClick and onPageSelected both depend on these indices.
	 */
	List<Fragment> views;

	CategoryFragment mCategoryFragment;

	private CategoryFragment.OnItemClickListener mCategoryItemClickListener;

	/**
	 * Static, so every instance shares one proxy; each instance registers in initComponents and
	 * unregisters in onDestroy.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(
			OnCountChangeListener.class);;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_open_course_for_lvmi, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initComponents calls getView(), which only returns the layout once onCreateView has run.
		initComponents();
	}

	private void getCategoryListDatas() {

		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				mList.clear();
				if (json != null) {
					JSONArray jsonArray = json.optJSONArray("results");
					for (int i = 0; i < jsonArray.length(); i++) {
						mList.add(jsonArray.optJSONObject(i));
					}

				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// With no HTTP response, such as a timeout or no connection, there is no status
				// code to read, so the error is dropped. A 401 or 403 shows the token-expired
				// alert; any other code is ignored.
				if (error == null || error != null
						&& error.networkResponse == null)
					return;
				int code = error.networkResponse.statusCode;
				if (code == 401 || code == 403) {
					LogicUtils.getInstance().showAlertAfterTokenExpired(
							getActivity());
				}

			}
		};

		String path = AppConfig.getCustomHost()
				+ "course/starbucks/class/category/";

		mRequestHelper.getJSONObject4Get(path, AppConfig.HTTP_TIMEOUT, true,
				responseListener, errorListener);

	}

	private void initComponents() {
		// Paired with removeListener in onDestroy.
		listeners.addListener(this);

		mViewPager = (ViewPager) getView().findViewById(R.id.vp_sb);

		mTv_search = (ImageView) getView().findViewById(R.id.tv_search);
		mTv_love = (ImageView) getView().findViewById(R.id.tv_love);
		mTv_news = (TextView) getView().findViewById(R.id.tv_new);
		mTv_like = (TextView) getView().findViewById(R.id.tv_like);
		mTv_category = (TextView) getView().findViewById(R.id.tv_all);
		mTv_title = (TextView) getView().findViewById(R.id.titlebar_right_btn);
		mCategoryIndicator = (ImageView) getView().findViewById(R.id.category_type_indicator);
		mCategoryListBox = (LinearLayout) getView().findViewById(R.id.category_list_box);
		mTvCategoryBack = (TextView) getView().findViewById(R.id.tv_category_back);
		mCategoryContainer = (FrameLayout) getView().findViewById(R.id.category_container);

		// 初始化请求辅助类
		mRequestHelper = AppConfig.getRequestHelper(TAG);

		// The page-change listener is added after setCurrentItem(0), so the highlight for the
		// first page must be set here by hand.
		mTv_category.setSelected(true);
		mTv_search.setOnClickListener(this);
		mTv_love.setOnClickListener(this);
		mTv_news.setOnClickListener(this);
		mTv_like.setOnClickListener(this);
		mTv_category.setOnClickListener(this);
		mTvCategoryBack.setOnClickListener(this);

		views = new ArrayList<Fragment>();
		// course_type 0 backs the "new" tab at index 1, -1 backs the "like" tab at index 2, and -2
		// is used only by the category course list outside the pager.
		SBCourseFragment mCourseFragment = new SBCourseFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("course_type", 0);
		mCourseFragment.setArguments(bundle);

		SBCourseFragment sbCFragment = new SBCourseFragment();
		bundle = new Bundle();
		bundle.putInt("course_type", -1);
		sbCFragment.setArguments(bundle);

		mCategoryFragment = new CategoryFragment();

		mCategoryCourseListFragment = new SBCourseFragment();
		bundle = new Bundle();
		bundle.putInt("course_type", -2);
		mCategoryCourseListFragment.setArguments(bundle);

		views.add(mCategoryFragment);
		views.add(mCourseFragment);
		views.add(sbCFragment);

		FragmentPagerAdapter adapter = new FragmentPagerAdapter(getActivity()
				.getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public Fragment getItem(int position) {
				return views.get(position);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Object item = super.instantiateItem(container, position);
				// FragmentPagerAdapter can hand back a fragment it finds already in the manager,
				// so page 0 may be a CategoryFragment other than mCategoryFragment. That fragment
				// is given the listener field's value at the moment the page is built.
				if (position == 0 && item != mCategoryFragment
						&& item instanceof CategoryFragment) {
					((CategoryFragment) item).setOnItemClickListener(mCategoryItemClickListener);
				}
				return item;
			}
		};

		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0); // 默认显示的第一个页面
		mViewPager
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					public void onPageScrollStateChanged(int state) {
					}

					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					// Exactly one tab is highlighted, matching the page index; any position other
					// than 0–2 leaves the highlight unchanged.
					public void onPageSelected(int position) {
						if (position == 0) { // 第一个页面
							mTv_category.setSelected(true);
							mTv_news.setSelected(false);
							mTv_like.setSelected(false);
						} else if (position == 1) { // 第二个页面
							mTv_category.setSelected(false);
							mTv_news.setSelected(true);
							mTv_like.setSelected(false);
						} else if (position == 2) { // 第三个页面
							mTv_category.setSelected(false);
							mTv_news.setSelected(false);
							mTv_like.setSelected(true);
						}
					}
				});

		// If an SBCourseFragment already sits in the container, it is reused so that setCategoryId
		// reaches the visible list and no second fragment is added.
		Fragment existing = getFragmentManager().findFragmentById(R.id.category_container);
		if (existing instanceof SBCourseFragment) {
			mCategoryCourseListFragment = (SBCourseFragment) existing;
		} else {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.add(R.id.category_container, mCategoryCourseListFragment);
			// Commits even after state has been saved; if the add is lost, the lookup above adds a
			// fresh fragment on the next setup.
			transaction.commitAllowingStateLoss();
		}
		// Built after the adapter is set. mCategoryFragment receives it directly below, and a
		// recreated page 0 receives it through instantiateItem.
		mCategoryItemClickListener = new CategoryFragment.OnItemClickListener() {
					@Override
					public void onItemClick(JSONObject object) {
						// optString yields an empty string when the item has no "id", and that
						// value is passed on unchanged.
						String categoryId = object.optString("id");
						mCategoryCourseListFragment.setCategoryId(categoryId);
						mCategoryListBox.setVisibility(View.VISIBLE);
					}
				};
		mCategoryFragment.setOnItemClickListener(mCategoryItemClickListener);

	}

	@Override
	public void onDestroy() {
		// Removed before super.onDestroy so the static proxy stops holding this instance.
		listeners.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Tab-to-page mapping mirrors the order of the views list: new → 1, like → 2, category →
		// 0.
		if (view == mTv_news) {
			mViewPager.setCurrentItem(1);
		} else if (view == mTv_like) {
			mViewPager.setCurrentItem(2);
		} else if (view == mTv_category) {
			mViewPager.setCurrentItem(0);
		} else if (view == mTv_search) { // 开课搜索
			Intent it = new Intent(getActivity(), SBSearchMainPager.class);
			startActivity(it);
			// Replaces the default activity transition with a slide-in from the right while the
			// current screen zooms out.
			getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s,
					R.anim.v4_anim_zoomout_95p_3s);
		} else if (view == mTv_love) { // 收藏夹
			Intent it = new Intent(getActivity(), SBCollectionPager.class);
			startActivity(it);
			getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s,
					R.anim.v4_anim_zoomout_95p_3s);
		}else if(view == mTvCategoryBack){
			// Only hides the box; the category course list stays in its container with the last
			// category id it was given.
			mCategoryListBox.setVisibility(View.GONE);
		}
	}

}
