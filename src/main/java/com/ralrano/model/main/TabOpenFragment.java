/*
 * Builds a three-page course tab: a ViewPager holds three SBCourseFragment pages (course_type 0,
 * -1 and -2), switched by the "new", "like" and "all" labels, and a category panel filters the
 * third page. onActivityCreated runs initComponents to wire views, pages and listeners, then
 * getCategoryListDatas fetches the top-level categories into mList over Volley. Picking a
 * top-level category either applies it to page index 2 at once or, when it has children, fills
 * mChildrenList with a leading copy of the parent followed by its children. The page-change
 * listener and onClick keep the label highlight, panel visibility and arrow indicator in step.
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

/**
 * Clicks on all five header views go through onClick; this instance joins the shared listeners
 * proxy in initComponents and leaves it in onDestroy.
 */
public class TabOpenFragment extends Fragment implements View.OnClickListener{
	public static final String TAG = "TabOpenFragment";
	private ViewPager mViewPager;
	private TextView mTv_news;
	private TextView mTv_like;
	private TextView mTv_category;
	private ImageView mTv_search;
	private ImageView mTv_love;
    private TextView mTv_title;
    private View mCategoryView;
    private ListView mCategoryListView;
    private ListView mCategoryChildrenListView;
    /**
     * Top-level category objects from the server's "results" array. mCategoryAdapter wraps this
     * exact list, so it is cleared and refilled in place rather than replaced.
     */
    private List<JSONObject> mList = new ArrayList<JSONObject>();
    /**
     * Second-level rows for the selected top-level category. When non-empty, index 0 is a copy of
     * the parent's id and name, which the children adapter labels with the "all" string.
     */
    private List<JSONObject> mChildrenList = new ArrayList<JSONObject>();
    private ImageView mCategoryIndicator;
    private CategoryItemAdapter mCategoryAdapter;
    private CategoryItemAdapter mCategoryChildrenAdapter;
    private VolleyRequestHelper mRequestHelper;
	/**
	 * The three pager pages in tab order. Index 2 is the category-filtered page that setCategoryId
	 * targets, and instantiateItem overwrites entries with the instances actually attached.
	 */
	List<SBCourseFragment> views;
    /**
     * Static, so it is shared by every instance of this fragment; onDestroy removes only this one
     * from it.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnCountChangeListener.class);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v4_sb_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initComponents must run first because it creates mRequestHelper and mCategoryAdapter,
		// which the fetch and its response callback use.
		initComponents();
        getCategoryListDatas();
	}

    /**
     * Sends a GET for the category list. On success it replaces mList with each entry of the
     * response's "results" array and refreshes the top-level list. On a 401 or 403 it shows the
     * token-expired alert, and any other failure leaves mList as it was.
     */
    private void getCategoryListDatas() {
        Response.Listener listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                
                // Clearing first means a repeat fetch, such as the retry from onClick, replaces
                // the entries instead of appending to them.
                mList.clear();
                if (null != response) {
                    JSONArray arrays = response.optJSONArray("results");
                    for (int index = 0; index < arrays.length(); index++) {
                        JSONObject exam = arrays.optJSONObject(index);
                        mList.add(exam);
                    }
                    mCategoryAdapter.notifyDataSetChanged();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != error && null != error.networkResponse) {
                    int code = error.networkResponse.statusCode;
                    // Only 401 and 403 count as an expired login. An error without a
                    // networkResponse, such as a Volley timeout, has no status code and is
                    // ignored.
                    if (code == 401 || code == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        // The category endpoint is built from the configured custom host each time the method is
        // called.
        String url = AppConfig.getCustomHost() + "course/starbucks/class/category/";
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    private void initComponents() {
        // This registration is paired with the removal in onDestroy, so the two calls must stay
        // balanced.
        listeners.addListener(this);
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
        mCategoryListView = (ListView)getView().findViewById(R.id.lv_fenlei);
        mCategoryChildrenListView = (ListView)getView().findViewById(R.id.lv_fenlei_children);
        // Both adapters wrap the field lists directly, so a list is updated by changing mList or
        // mChildrenList and then calling notifyDataSetChanged. The boolean chooses top-level or
        // children rendering.
        mCategoryAdapter = new CategoryItemAdapter(getActivity(), false, mList);
        mCategoryChildrenAdapter = new CategoryItemAdapter(getActivity(), true, mChildrenList);
        mCategoryListView.setAdapter(mCategoryAdapter);
        mCategoryChildrenListView.setAdapter(mCategoryChildrenAdapter);
        // The children list stays hidden until a top-level category with children is picked.
        mCategoryChildrenListView.setVisibility(View.GONE);
        // Top-level selection: highlights the tapped row, then either applies a leaf category to
        // page 2 and closes the panel, or builds the children list.
        mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCategoryAdapter.setCurrentPosition(position);
                mCategoryAdapter.notifyDataSetChanged();
                
                // Cleared on every top-level tap, so after a leaf choice the children list is
                // empty and gets hidden below.
                mChildrenList.clear();
                JSONObject current = mCategoryAdapter.getItem(position);
                JSONArray array = current.optJSONArray("children");
                try {
                    // Leaf category, meaning an entry with no "children" key or an empty array:
                    // its name becomes the third label, its id goes to views.get(2), and the panel
                    // closes with the down arrow.
                    if (null == array || array.length() <= 0) {
                        String targetId = current.optString("id");
                        String label = current.optString("name");
                        mTv_category.setText(label);
                        views.get(2).setCategoryId(targetId);
                        mCategoryView.setVisibility(View.GONE);
                        mCategoryIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_down_red);
                    } else {
                        // The parent copy goes first so the children list offers the whole parent
                        // category as row 0. For a parent with two children the list holds three
                        // entries.
                        JSONObject cObj = new JSONObject();
                        cObj.put("id", current.optString("id"));
                        cObj.put("name", current.optString("name"));
                        mChildrenList.add(cObj);
                        for (int index = 0; index < array.length(); index++) {
                            JSONObject child = array.optJSONObject(index);
                            mChildrenList.add(child);
                        }
                    }
                    
                } catch(Exception e) {
                    e.printStackTrace();
                }
                mCategoryChildrenAdapter.notifyDataSetChanged();
                // Visibility follows the list: hidden after a leaf pick, shown once children were
                // added.
                if (mChildrenList.isEmpty()) {
                    mCategoryChildrenListView.setVisibility(View.GONE);
                } else {
                    mCategoryChildrenListView.setVisibility(View.VISIBLE);
                }
               
            }
        });

        // Second-level selection, including row 0 (the parent copy), applies that entry's id and
        // name to page 2 and closes the panel. No highlight state is kept for children.
        mCategoryChildrenListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                JSONObject current = mCategoryChildrenAdapter.getItem(position);
                try {
                    String targetId = current.optString("id");
                    String label = current.optString("name");
                    mTv_category.setText(label);
                    views.get(2).setCategoryId(targetId);
                    mCategoryView.setVisibility(View.GONE);
                    mCategoryIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_down_red);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
		
		// Page 0 is the starting page, so its label begins in the highlight color; onPageSelected
		// handles all later changes.
		mTv_news.setTextColor(AppColorConfig.TEXT_COLOR);
		mTv_search.setOnClickListener(this);
		mTv_love.setOnClickListener(this);
		mTv_news.setOnClickListener(this);
		mTv_like.setOnClickListener(this);
		mTv_category.setOnClickListener(this);
        // The title text is chosen by build package; any other package keeps the layout's own
        // text.
        if (AppConfig.PORTQHD_PACKAGE.equals(AppConfig.getPackage())) {
            mTv_title.setText(R.string.tab_book);
        } else if (AppConfig.MANULA_PACKAGE.equals(AppConfig.getPackage())) {
            mTv_title.setText(R.string.tab_open_munula);
        } else if (AppConfig.DANGJIAN_PACKAGE.equals(AppConfig.getPackage())) {
            mTv_title.setText("\u515a\u5efa\u8d44\u8baf");
        } else if (AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())) {
            mTv_title.setText("\u70b9\u64ad");
        }
		
		// The three pages differ only in the course_type argument: 0, -1 and -2 for pager
		// positions 0, 1 and 2.
		views = new ArrayList<SBCourseFragment>();
		SBCourseFragment sb_hot = new SBCourseFragment();
        Bundle hotBundle = new Bundle();
        hotBundle.putInt("course_type", 0);
        sb_hot.setArguments(hotBundle);
		SBCourseFragment sb_hot2 = new SBCourseFragment();
        Bundle hotBundle2 = new Bundle();
        hotBundle2.putInt("course_type", -1);
        sb_hot2.setArguments(hotBundle2);
		SBCourseFragment sb_hot3 = new SBCourseFragment();
        Bundle hotBundle3 = new Bundle();
        hotBundle3.putInt("course_type", -2);
        sb_hot3.setArguments(hotBundle3);
        
		views.add(sb_hot);
		views.add(sb_hot2);
		views.add(sb_hot3);
		// Built on the activity's fragment manager, so the pager pages are held there and not in
		// this fragment's child manager.
		FragmentPagerAdapter adapter = new FragmentPagerAdapter(
				getActivity().getSupportFragmentManager()) {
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
				// FragmentPagerAdapter reuses a fragment already held by the manager for this
				// position, for example after re-creation, and it may not be the instance built
				// above.
				SBCourseFragment fragment = (SBCourseFragment) super.instantiateItem(container, position);
				// Storing the attached instance back keeps views.get(2).setCategoryId reaching the
				// page actually on screen.
				views.set(position, fragment);
				return fragment;
			}
		};

		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);
		// Each page highlights its own label and turns the other two gray. Moving to page 0 or 1
		// resets the third label to the "all" text and closes the panel; arriving at page 2 opens
		// the panel with the up arrow.
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0) {
                    mTv_news.setBackgroundResource(R.drawable.ic_v4_text_red_line);
					mTv_news.setTextColor(AppColorConfig.TEXT_COLOR);
					mTv_like.setBackgroundColor(Color.TRANSPARENT);
					mTv_like.setTextColor(Color.parseColor("#525252"));
					mTv_category.setBackgroundColor(Color.TRANSPARENT);
					mTv_category.setTextColor(Color.parseColor("#525252"));
                    mTv_category.setText(R.string.tab_open_course_lable_all);
                    mCategoryView.setVisibility(View.GONE);
                    mCategoryIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_down_red);
				} else if (arg0 == 1) {
                    mTv_like.setBackgroundResource(R.drawable.ic_v4_text_red_line);
					mTv_like.setTextColor(AppColorConfig.TEXT_COLOR);
					mTv_news.setBackgroundColor(Color.TRANSPARENT);
					mTv_news.setTextColor(Color.parseColor("#525252"));
					mTv_category.setBackgroundColor(Color.TRANSPARENT);
					mTv_category.setTextColor(Color.parseColor("#525252"));
                    mTv_category.setText(R.string.tab_open_course_lable_all);
                    mCategoryView.setVisibility(View.GONE);
                    mCategoryIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_down_red);
				} else if (arg0 == 2) {
                    mTv_category.setBackgroundResource(R.drawable.ic_v4_text_red_line);
					mTv_category.setTextColor(AppColorConfig.TEXT_COLOR);
					mTv_like.setBackgroundColor(Color.TRANSPARENT);
					mTv_like.setTextColor(Color.parseColor("#525252"));
					mTv_news.setBackgroundColor(Color.TRANSPARENT);
					mTv_news.setTextColor(Color.parseColor("#525252"));
                    mCategoryView.setVisibility(View.VISIBLE);
                    mCategoryIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_up_red);
				}
			}
		});
		
	}
	
	@Override
	public void onDestroy() {
		// Removes only this instance from the static proxy, before the superclass teardown.
		listeners.removeListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// The first two labels only switch pages. The third label toggles the panel when page 2 is
		// already showing; otherwise it moves to page 2, and onPageSelected opens the panel.
		if (v == mTv_news) {
			mViewPager.setCurrentItem(0);
		} else if (v == mTv_like) {
			mViewPager.setCurrentItem(1);
		} else if (v == mTv_category) {
            // Retries the category fetch whenever nothing has loaded yet, for example after an
            // earlier failure.
            if (null == mList || mList.isEmpty()) {
                getCategoryListDatas();
            }

            if (mViewPager.getCurrentItem() == 2) {
                if (mCategoryView.getVisibility() == View.GONE) {
                    mCategoryView.setVisibility(View.VISIBLE);
                    mCategoryIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_up_red);
                } else {
                    mCategoryView.setVisibility(View.GONE);
                    mCategoryIndicator.setImageResource(R.drawable.ic_v4_arrow_fill_down_red);
                }
            } else {
                mViewPager.setCurrentItem(2);
            }
		} else if (v == mTv_search) {
			// Search and favourites open their own activities with the same enter/exit animation
			// pair.
			startActivity(new Intent(getActivity(), SBSearchMainPager.class));
			getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		} else if (v == mTv_love) {
			startActivity(new Intent(getActivity(), SBCollectionPager.class));
			getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		}
	}

    /**
     * Renders category rows in one of two modes. Top-level mode highlights mCurrentPosition and
     * shows the detail arrow only for entries with a non-empty children array. Children mode draws
     * every row plain and labels row 0 with the "all" string.
     */
    private static class CategoryItemAdapter extends ArrayAdapter<JSONObject> {
        private Context mContext;
        /**
         * -1 matches no row, so no top-level row is highlighted until the first tap.
         */
        private int mCurrentPosition = -1;
        private boolean isChildren;

        public CategoryItemAdapter(Context context, boolean children, List<JSONObject> list) {
            super(context, 0, list);
            mContext = context;
            isChildren = children;
        }

        public void setCurrentPosition(int position) {
            mCurrentPosition = position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // View recycling: a new row stores a ViewHolder in its tag, and a recycled row reads
            // it back. The top-level branch resets background, text color, arrow image and arrow
            // visibility on each bind, so a reused row does not keep another row's look.
            if (null == convertView) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(mContext);
                view = inflater.inflate(R.layout.v5_open_class_category_list_item, parent, false);
                holder.container = view.findViewById(R.id.category_container);
                holder.title = (TextView) view.findViewById(R.id.category_title);
                holder.detail = (ImageView) view.findViewById(R.id.category_detail);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            JSONObject current = getItem(position);
            holder.title.setText(current.optString("name"));
            if (isChildren) {
                if (position == 0) {
                    // Replaces the parent copy's name, which the top-level click handler put at
                    // index 0.
                    holder.title.setText(ralrano.core.R.string.task_all);
                }
                holder.container.setBackgroundColor(Color.WHITE);
                holder.title.setTextColor(Color.parseColor("#525252"));
            } else {
                if (mCurrentPosition == position) {
                    holder.container.setBackgroundColor(Color.WHITE);
                    holder.title.setTextColor(AppColorConfig.TEXT_COLOR);
                    holder.detail.setImageResource(R.drawable.ic_v4_arrow_right_red);
                } else {
                    holder.title.setTextColor(Color.parseColor("#525252"));
                    holder.detail.setImageResource(R.drawable.ic_v4_arrow_right_gray);
                    holder.container.setBackgroundColor(Color.parseColor("#F2F2F2"));
                }
                JSONArray childrenArray = current.optJSONArray("children");
                if (null != childrenArray && childrenArray.length() > 0) {
                    holder.detail.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the arrow's space in the row, so rows with
                    // and without children line up.
                    holder.detail.setVisibility(View.INVISIBLE);
                }
            }
            return view;
        }

        private static class ViewHolder {
            View container;
            TextView title;
            ImageView detail;
        }

    }


}
