/*
 * Shows a three-page course browser in a ViewPager with three matching tabs (new, like, all), a
 * search bar that opens a separate search screen, and a category course list that sits outside the
 * pager. Pages 0 and 1 are course lists built with course_type 0 and -1, and page 2 is a category
 * picker. Picking a category passes its id to a fourth course list (course_type -2), which is
 * placed in its own container and shown by making its box visible. Other code can call
 * gotoPopularPage or gotoSuggestPage at any time: before the view exists the request is stored in
 * fields, and initViews applies it.
 */
package com.ralrano.model.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnCountChangeListener;
import com.ralrano.model.openclass.SBCourseFragment;
import com.ralrano.model.openclass.SBSearchMainPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.VolleyRequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RequestFragment extends Fragment implements View.OnClickListener{
    /**
     * Static proxy shared by every instance; each instance adds itself when its view is built and
     * removes itself in onDestroy.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(
            OnCountChangeListener.class);
    public static final String TAG = "RequestFragment";

    private EditText mEdtSearch;
    private LinearLayout mLinSearch;

    private TextView mTvNew;
    private TextView mTvLike;
    private TextView mTvAll;
    private ViewPager mViewPager;
    private FrameLayout mCategoryContainer;
    private LinearLayout mCategoryListBox;
    private TextView mTvCategoryBack;
    /**
     * Pager pages in fixed order: index 0 and 1 are course lists, index 2 is the category picker;
     * the tab indexes in onClick, onPageSelected and the goto methods rely on this order.
     */
    List<Fragment> views;
    /**
     * Category course list (course_type -2); it is not a pager page but lives in
     * category_container and is shown or hidden through mCategoryListBox.
     */
    SBCourseFragment mCategoryCourseListFragment;
    CategoryFragment mCategoryFragment;
    private CategoryFragment.OnItemClickListener mCategoryItemClickListener;
    /**
     * Category id stored by gotoSuggestPage while the view does not exist yet; initViews applies
     * it once and then clears it.
     */
    private String mCurrentCategoryId;

    /**
     * Page opened when the view is built; the default 2 opens the category page, and it is only
     * overwritten while mViewPager is still null.
     */
    private int mCurrentIndex = 2;

    private VolleyRequestHelper mRequestHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_request, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
    }

    /**
     * Runs from onViewCreated, so getView() is already non-null for the lookups below.
     */
    private void initViews() {
        listeners.addListener(this);
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mEdtSearch = (EditText) getView().findViewById(R.id.edt_search);
        mLinSearch = (LinearLayout) getView().findViewById(R.id.lin_search);
        mTvNew = (TextView) getView().findViewById(R.id.tv_new);
        mTvLike = (TextView) getView().findViewById(R.id.tv_like);
        mTvAll = (TextView) getView().findViewById(R.id.tv_all);

        mViewPager = (ViewPager) getView().findViewById(R.id.vp_sb);
        mCategoryListBox = (LinearLayout) getView().findViewById(R.id.category_list_box);
        mTvCategoryBack = (TextView) getView().findViewById(R.id.tv_category_back);
        mCategoryContainer = (FrameLayout) getView().findViewById(R.id.category_container);

        mTvNew.setOnClickListener(this);
        mTvLike.setOnClickListener(this);
        mTvAll.setOnClickListener(this);
        mTvCategoryBack.setOnClickListener(this);

        mLinSearch.setOnClickListener(this);

        views = new ArrayList<Fragment>();

        SBCourseFragment fragment = null;
        Bundle bundle = null;
        fragment = new SBCourseFragment();
        bundle = new Bundle();
        bundle.putInt("course_type", 0);
        fragment.setArguments(bundle);

        SBCourseFragment fragment1 = new SBCourseFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("course_type", -1);
        fragment1.setArguments(bundle1);

        mCategoryFragment = new CategoryFragment();

        mCategoryCourseListFragment = new SBCourseFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("course_type", -2);
        mCategoryCourseListFragment.setArguments(bundle2);

        views.add(fragment);
        views.add(fragment1);
        views.add(mCategoryFragment);

        // Returns the prebuilt fragments from views, so the page count is always the three added
        // above.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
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
                // If the child fragment manager already holds a fragment for this position, for
                // example after recreation, super returns that instance instead of the one in
                // views; such a CategoryFragment would have no click listener, so it gets
                // mCategoryItemClickListener here.
                Object item = super.instantiateItem(container, position);
                if (item != mCategoryFragment && item instanceof CategoryFragment) {
                    ((CategoryFragment) item).setOnItemClickListener(mCategoryItemClickListener);
                }
                return item;
            }
        };
        mViewPager.setAdapter(adapter);
        // Marks the tab for the starting page; 0 and 1 select their tabs and any other value
        // selects the All tab.
        mViewPager.setCurrentItem(mCurrentIndex);
        if(mCurrentIndex == 0){
            mTvNew.setSelected(true);
        }else if(mCurrentIndex == 1){
            mTvLike.setSelected(true);
        }else {
            mTvAll.setSelected(true);
        }
        // Keeps exactly one tab selected for whichever of the three pages is shown.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {

                if (pos == 0) {
                    mTvNew.setSelected(true);
                    mTvLike.setSelected(false);
                    mTvAll.setSelected(false);

                } else if (pos == 1) {
                    mTvNew.setSelected(false);
                    mTvLike.setSelected(true);
                    mTvAll.setSelected(false);

                } else if (pos == 2) {
                    mTvNew.setSelected(false);
                    mTvLike.setSelected(false);
                    mTvAll.setSelected(true);

                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // commitAllowingStateLoss does not throw if the host state was already saved, which
        // commit() would do.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.category_container,mCategoryCourseListFragment);
        fragmentTransaction.commitAllowingStateLoss();

        // Applies a pending category: gotoSuggestPage("7") before the view exists leaves id "7"
        // here, so the list gets "7", the box is shown, and the id is cleared so it is not applied
        // again.
        if(!TextUtils.isEmpty(mCurrentCategoryId)){
            mCategoryCourseListFragment.setCategoryId(mCurrentCategoryId);
            mCategoryListBox.setVisibility(View.VISIBLE);
            mCurrentCategoryId = null;
        }
        
        // optString yields an empty string when the item has no "id", and that value is still
        // passed to the list.
        mCategoryItemClickListener = new CategoryFragment.OnItemClickListener() {
            
            @Override
            public void onItemClick(JSONObject object) {
                String categoryId = object.optString("id");
                mCategoryCourseListFragment.setCategoryId(categoryId);
                mCategoryListBox.setVisibility(View.VISIBLE);
            }
        };
        // Only the instance built above gets the listener here; restored instances get it in
        // instantiateItem.
        mCategoryFragment.setOnItemClickListener(mCategoryItemClickListener);

    }



    @Override
    public void onDestroy() {
        listeners.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Tab clicks only move the pager; the page-change listener then updates which tab is
        // selected.
        switch (v.getId()) {

            case R.id.tv_new:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tv_like:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.tv_all:
                mViewPager.setCurrentItem(2);
                break;
            case R.id.lin_search:// 点击搜索框进入搜索界面
                Intent intent = new Intent(getActivity(), SBSearchMainPager.class);
                // Sends the trimmed search text, which may be empty, as the "keyword" extra.
                intent.putExtra("keyword", mEdtSearch.getText().toString().trim());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s,
                        R.anim.v4_anim_zoomout_95p_3s);
                
                break;
            case R.id.tv_category_back:
                // Only hides the box; the category list keeps its last category id until another
                // one is set.
                mCategoryListBox.setVisibility(View.GONE);

              break;

        }

    }
    
    /**
     * Before the view exists, this stores index 1 for initViews to open; afterwards it switches
     * the page at once.
     */
    public void gotoPopularPage(){
        if(mViewPager == null){
            mCurrentIndex = 1;
        }else {
            mViewPager.setCurrentItem(1);
        }
        
    }
    /**
     * Before the view exists, this stores page 2 and the id for initViews; afterwards it opens the
     * category page, loads the category and shows the list box.
     */
    public void gotoSuggestPage(String categoryId){
        if(mViewPager == null){
            mCurrentIndex = 2;
            mCurrentCategoryId = categoryId;
        }else {
            mViewPager.setCurrentItem(2);
            mCategoryCourseListFragment.setCategoryId(categoryId);
            mCategoryListBox.setVisibility(View.VISIBLE);
        }
        
    }

}
