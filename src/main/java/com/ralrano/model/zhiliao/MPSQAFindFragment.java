/*
 * Builds a question-and-answer browsing screen: a four-slot tab strip above a ViewPager of item
 * pages, plus an expandable grid that lists every subject tab. onCreate inflates the layout once,
 * wires the views in initData, then getTabDatas requests the subject list. Its success or error
 * callback fills mUsedJosnList and calls setTabData, which may swap in a locally cached tab set
 * and then creates one page per visible tab. Picking a grid item or the first-slot control runs
 * switchTabData, which refills slots 1 to 3 and gives the existing pages new URLs instead of
 * creating new ones. Tab labels and page swipes stay in step through switchTabs.
 */
package com.ralrano.model.zhiliao;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.QATabFragmentAdapter;
import com.ralrano.adapters.QATabListAdapter;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPSQAFindFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = MPSQAFindFragment.class.getSimpleName();
    private GridView mGridView;
    /**
     * Page fragments, one for each entry of mUsedJosnList and in the same order; index 0 is the
     * latest-questions page, whose URL is set only once, in setTabData.
     */
    private List<Fragment> mTabs = new ArrayList<Fragment>();
    /**
     * The four slot labels in page order, so index i here matches index i in mTabs and ViewPager
     * position i.
     */
    private List<TextView> mTabTvs = new ArrayList<TextView>();
    private TextView mOtherTV;
    private QATabListAdapter mTabAdapter;
    private LinearLayout mGridViewContain;
    private ImageView mImageArrow;
    private ViewPager mViewPager;
    /**
     * Every tab returned by the server, followed by an appended other tab with id -2; the grid
     * adapter and switchTabData both index into this list.
     */
    private List<JSONObject> mTabsJosnList = new ArrayList<JSONObject>();
    /**
     * The tabs actually shown: the latest pseudo-tab with id -1 in slot 0, then up to three
     * entries taken from mTabsJosnList.
     */
    private List<JSONObject> mUsedJosnList = new ArrayList<JSONObject>();
    private LinearLayout mTabContain;
    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;
    private LinearLayout ll_last_tab;
    /**
     * Parsed from the qa_tab_data preference in initData; stays null when nothing is stored or the
     * stored text is not a JSON array.
     */
    private JSONArray mTempArray; //缓存tab数据
    private LinearLayout mRootLayout;
    private boolean mIsAdmin; //是否为管理员账号
    /**
     * True while the grid of all tabs is expanded in place of the four-slot strip; onClick and
     * switchTabData change it together with the arrow icon.
     */
    private boolean mIsArrow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mIsAdmin = bundle.getBoolean("is_admin", false);
        }
        // The root view is inflated here rather than in onCreateView, so the wired views and
        // loaded pages survive when the fragment's view is recreated.
        mRootLayout = (LinearLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.qa_find_fragment, null);
        initData();
        getTabDatas();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The same root view is returned every time, so it must first be removed from any earlier
        // parent; a view can have only one parent, and adding it a second time would throw.
        ViewGroup parent = (ViewGroup) mRootLayout.getParent();
        if (parent != null) {
            parent.removeView(mRootLayout);
        }

        return mRootLayout;
    }

    protected void initData() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the wait dialog also cancels the pending tab request through the shared
        // request helper.
        mDialog = new MPSWaitDialog(getActivity(),
                ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {

                    @Override
                    public void onCancel() {
                        mRequestHelper.cancelRequest();
                    }
                });

        // 读取本地存储的标签数据
        String tabData = Preferences.getString("qa_tab_data", "");
        try {
            // An empty preference leaves mTempArray null, and setTabData then skips the cache
            // comparison; malformed text is only logged.
            if (!TextUtils.isEmpty(tabData)) {
                mTempArray = new JSONArray(tabData);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        mTabTvs.add((TextView) mRootLayout.findViewById(R.id.qa_find_tab1_tv));
        mTabTvs.add((TextView) mRootLayout.findViewById(R.id.qa_find_tab2_tv));
        mTabTvs.add((TextView) mRootLayout.findViewById(R.id.qa_find_tab3_tv));
        mTabTvs.add((TextView) mRootLayout.findViewById(R.id.qa_find_tab4_tv));
        for (int i = 0; i < mTabTvs.size(); i++) {
            mTabTvs.get(i).setOnClickListener(this);
        }
        // 设置默认选择第一个标签
        mTabTvs.get(0).setTextColor(AppColorConfig.TEXT_COLOR);

        // 全部访答
        ll_last_tab = (LinearLayout) mRootLayout.findViewById(R.id.tab_last_ll);
        ll_last_tab.setOnClickListener(this);

        // 展开箭头
        mImageArrow = (ImageView) mRootLayout.findViewById(R.id.qa_find_arrow_img);
        mImageArrow.setOnClickListener(this);
        mGridViewContain = (LinearLayout) mRootLayout.findViewById(R.id.gridView_contain);
        mTabContain = (LinearLayout) mRootLayout.findViewById(R.id.qa_find_tab_ll);
        mOtherTV = (TextView) mRootLayout.findViewById(R.id.qa_mine_chose_tv);

        mGridView = (GridView) mRootLayout.findViewById(R.id.gridView);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Grid positions index mTabsJosnList directly, because the adapter was built from
                // that list.
                switchTabData(position, false);
            }
        });

        mViewPager = (ViewPager) mRootLayout.findViewById(R.id.qa_find_viewpager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the label highlight in step whether the page changes by swipe or by
                // setCurrentItem.
                switchTabs(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 切换当前标签数据 :是否是刷新固定的app标签数据
     */
    private void switchTabData(int position, boolean isReFlshApp) {
        // Collapses the grid back to the strip, then fills slots 1 to 3 with the picked tab and
        // the two that follow it in mTabsJosnList, wrapping past the end once. With five tabs and
        // position 4, the slots become entries 4, 0 and 1, because 5 - 5 = 0 and 6 - 5 = 1. Any
        // exception inside is swallowed.
        mTabContain.setVisibility(View.VISIBLE);
        mOtherTV.setVisibility(View.GONE);
        mGridViewContain.setVisibility(View.GONE);
        mImageArrow.setImageResource(R.drawable.ic_v4_arrow_down_red);
        mIsArrow = false;
        try {
            // Slot 0 is rebuilt as the same latest pseudo-tab so the saved list keeps the latest
            // tab first, which setTabData relies on when it skips index 0 of the cache.
            mUsedJosnList.clear();
            JSONObject appObject = new JSONObject();
            appObject.put("id", "-1");
            appObject.put("name", getString(ralrano.core.R.string.qa_tab_last));
            mUsedJosnList.add(appObject);
            mUsedJosnList.add(mTabsJosnList.get(position));
            int nextThree = position + 1;
            int nextFour = position + 2;
            if (nextThree < mTabsJosnList.size()) {
                mUsedJosnList.add(mTabsJosnList.get(nextThree));
            } else {
                mUsedJosnList.add(mTabsJosnList.get(nextThree - mTabsJosnList.size()));
            }
            if (nextFour < mTabsJosnList.size()) {
                mUsedJosnList.add(mTabsJosnList.get(nextFour));
            } else {
                mUsedJosnList.add(mTabsJosnList.get(nextFour - mTabsJosnList.size()));
            }

            // Starts at 1 because slot 0's label and page never change here; each mTabs entry is
            // cast to MPSQAItemFragment, the type setTabData creates.
            for (int i = 1; i < mUsedJosnList.size(); i++) {
                mTabTvs.get(i).setText(mUsedJosnList.get(i).optString("name"));
                int id = mUsedJosnList.get(i).optInt("id");
                String url = AppConfig.getHostV2() + "social/plane/";
                if (id == -1) {
                    url += "?latest=1&order=-last_update_time";
                } else if (id == -2) {
                    url += "?other=1&order=-last_update_time";
                } else {
                    url += "?subject_id=" + id + "&order=-last_update_time";
                }
                MPSQAItemFragment fragment = (MPSQAItemFragment) mTabs.get(i);
                fragment.refreshData(url);
            }
            // On the reset path, reached from the first-slot control with position 0, the pager
            // shows the latest page and non-admins get their cache cleared, so the next start uses
            // the default first three tabs. A grid pick instead shows the chosen tab on page 1 and
            // stores the four-slot list.
            if (isReFlshApp) {
                mViewPager.setCurrentItem(0);
                if (!mIsAdmin) {
                    Preferences.putString("qa_tab_data", "");
                }

            } else {
                mViewPager.setCurrentItem(1);
                if (!mIsAdmin) { // 不为管理员账号时，保存标签数据到本地
                    Preferences.putString("qa_tab_data", mUsedJosnList.toString());
                }
            }
        } catch (Exception e) {
        }
    }

    private void getTabDatas() {
        // The latest pseudo-tab is added before the request, so it holds slot 0 whatever the
        // outcome; both callbacks dismiss the wait dialog.
        mDialog.show();
        //先添加上全部的ID
        JSONObject appObject;
        try {
            appObject = new JSONObject();
            appObject.put("id", "-1");
            appObject.put("name", getString(ralrano.core.R.string.qa_tab_last));
            mUsedJosnList.add(appObject);
        } catch (Exception e) {
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                try {
                    if (response != null) {
                        // A missing or empty results array still produces a tab list that holds
                        // only the other tab.
                        JSONArray tmpArray = response.optJSONArray("results");
                        if (tmpArray != null && tmpArray.length() > 0) {
                            for (int i = 0; i < tmpArray.length(); i++) {
                                mTabsJosnList.add(tmpArray.getJSONObject(i));
                            }
                        }
                        //添加其他的标签
                        JSONObject otherObject = new JSONObject();
                        otherObject.put("id", "-2");
                        otherObject.put("name", getString(ralrano.core.R.string.qa_tab_other));
                        mTabsJosnList.add(otherObject);

                        // With more than three tabs, the first three fill slots 1 to 3 and the
                        // arrow opens the grid of all tabs; otherwise every tab fits in the strip
                        // and the arrow is hidden. For example, two subjects plus the other tab
                        // make three, so all three are shown with no grid.
                        if (mTabsJosnList.size() > 3) { //标签大于3个设置可选状态，否则默认
                            // Above twenty tabs the grid container gets a fixed height of 250 dp,
                            // converted to pixels for this device by GeneralTools.dip2px.
                            if (mTabsJosnList.size() > 20) { //标签超过20个设置GridView的高度为固定高度
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mGridViewContain.getLayoutParams();
                                layoutParams.height = GeneralTools.dip2px(getActivity(), 250); //设置固定高度
                                mGridViewContain.setLayoutParams(layoutParams);
                            }
                            mUsedJosnList.add(mTabsJosnList.get(0));
                            mUsedJosnList.add(mTabsJosnList.get(1));
                            mUsedJosnList.add(mTabsJosnList.get(2));
                            mTabAdapter = new QATabListAdapter(getActivity(),
                                    mTabsJosnList);
                            mGridView.setAdapter(mTabAdapter);
                            mImageArrow.setVisibility(View.VISIBLE);
                        } else {
                            for (int i = 0; i < mTabsJosnList.size(); i++) {
                                mUsedJosnList.add(mTabsJosnList.get(i));
                            }
                            mImageArrow.setVisibility(View.GONE);
                        }

                    } else {
                        //使用默认标签数据
                        mImageArrow.setVisibility(View.GONE);
                        //仅仅添加其他的标签也可以访答
                        JSONObject otherObject = new JSONObject();
                        otherObject.put("id", "-2");
                        otherObject.put("name", getString(ralrano.core.R.string.qa_tab_other));
                        mUsedJosnList.add(otherObject);
                    }
                } catch (Exception e) {
                    try {
                        mImageArrow.setVisibility(View.GONE);
                        //仅仅添加其他的标签也可以访答
                        JSONObject otherObject = new JSONObject();
                        otherObject.put("id", "-2");
                        otherObject.put("name", getString(ralrano.core.R.string.qa_tab_other));
                        mUsedJosnList.add(otherObject);
                    } catch (Exception e2) {
                    }

                } finally {
                    setTabData();
                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                mDialog.dismiss();
                // A 401 or 403 only shows the re-login alert and returns, so in that case no pages
                // or pager adapter are created; any other failure falls back to the latest and
                // other tabs.
                if (volleyError != null && volleyError.networkResponse != null) {
                    int code = volleyError.networkResponse.statusCode;
                    if (code == 401 || code == 403) {
                        // 如果token过期，则提示重新登录。
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        return;
                    }
                }
                try {
                    mImageArrow.setVisibility(View.GONE);
                    //仅仅添加其他的标签也可以访答
                    JSONObject otherObject = new JSONObject();
                    otherObject.put("id", "-2");
                    otherObject.put("name", getString(ralrano.core.R.string.qa_tab_other));
                    mUsedJosnList.add(otherObject);
                    setTabData();
                } catch (Exception e) {
                }
            }
        };
        String url = AppConfig.getHostV2() + "social/plane/subject/";
        mRequestHelper.getJSONObject4Get(url, 3 * 1000 * 60, true, listener, error);
    }

    /**
     * 设置tab选择列表数据
     */
    private void setTabData() {
        // For non-admin accounts, the cached list replaces the default one only when every cached
        // id after slot 0 still appears in the fresh server list; a single missing id keeps the
        // defaults. For example, cached ids -1, 7, 9, -2 are kept if the server returns 7 and 9,
        // since the success path appends -2 to that list.
        try {
            if (!mIsAdmin) { //不是管理员则判断精选标签是否有修改，管理员就不要缓存了
                if (mTempArray != null && mTempArray.length() > 0) { //比较缓存的标签和获取的最新标签是否发生了改变
                    boolean isAllFinded = true;
                    for (int i = 1; i < mTempArray.length(); i++) { //不包含全部标签需要i从1开始
                        int id = mTempArray.getJSONObject(i).optInt("id");
                        boolean isFinded = false;
                        for (int j = 0; j < mTabsJosnList.size(); j++) {
                            if (id == mTabsJosnList.get(j).optInt("id")) {
                                isFinded = true;
                                break;
                            }
                        }
                        if (!isFinded) {
                            isAllFinded = false;
                            break;
                        }
                    }
                    if (isAllFinded) {
                        //缓存的标签都还存在时，使用缓存的精选标签
                        mUsedJosnList.clear();
                        for (int z = 0; z < mTempArray.length(); z++) {
                            mUsedJosnList.add(mTempArray.getJSONObject(z));
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        // 添加各标签的页面
        String url = AppConfig.getHostV2() + "social/plane/";
        // Each shown tab gets a new page whose URL filters by its id: -1 selects the latest list,
        // -2 the other list, and any other id is passed as subject_id. For id 7 the URL ends in
        // social/plane/?subject_id=7&order=-last_update_time.
        for (int i = 0; i < mUsedJosnList.size(); i++) {
            JSONObject tab = mUsedJosnList.get(i);
            mTabTvs.get(i).setText(tab.optString("name"));
            int id = tab.optInt("id");
            String tabUrl;
            if (id == -1) {
                tabUrl = url + "?latest=1&order=-last_update_time";
            } else if (id == -2) {
                tabUrl = url + "?other=1&order=-last_update_time";
            } else {
                tabUrl = url + "?subject_id=" + id + "&order=-last_update_time";
            }
            MPSQAItemFragment fragment = new MPSQAItemFragment();
            Bundle bundle = new Bundle();
            bundle.putString("qa_url", tabUrl);
            bundle.putBoolean("is_find_data", true);
            bundle.putBoolean("is_admin_data", mIsAdmin);
            fragment.setArguments(bundle);
            mTabs.add(fragment);
        }

        // Sets the offscreen limit to the page count, so no page is torn down while it is off
        // screen.
        mViewPager.setOffscreenPageLimit(mTabs.size());
        QATabFragmentAdapter adapter = new QATabFragmentAdapter(getFragmentManager(), mTabs);
        mViewPager.setAdapter(adapter);
    }

    /**
     * 切换标签
     */
    private void switchTabs(int pos) {
        // Gives slot pos the red underline and the theme text color, and resets every other slot
        // to a transparent background and gray text.
        for (int i = 0; i < mTabTvs.size(); i++) {
            if (i == pos) {
                mTabTvs.get(pos).setBackgroundResource(R.drawable.ic_v4_text_red_line);
                mTabTvs.get(pos).setTextColor(AppColorConfig.TEXT_COLOR);
            } else {
                mTabTvs.get(i).setBackgroundColor(android.graphics.Color.TRANSPARENT);
                mTabTvs.get(i).setTextColor(Color.parseColor("#525252"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The arrow switches between the four-slot strip and the full grid with its label,
        // flipping mIsArrow and the arrow icon each time.
        if (v == mImageArrow) {
            if (!mIsArrow) {
                //展开标签
                mTabContain.setVisibility(View.GONE);
                mOtherTV.setVisibility(View.VISIBLE);
                mGridViewContain.setVisibility(View.VISIBLE);
                mImageArrow.setImageResource(R.drawable.ic_v4_arrow_up_red);
                mIsArrow = true;
            } else {
                mTabContain.setVisibility(View.VISIBLE);
                mOtherTV.setVisibility(View.GONE);
                mGridViewContain.setVisibility(View.GONE);
                mImageArrow.setImageResource(R.drawable.ic_v4_arrow_down_red);
                mIsArrow = false;
            }
        } else if (v == ll_last_tab) {
            // The first-slot control returns to the start of the tab list and the latest page,
            // through the reset path of switchTabData.
            switchTabData(0, true);
        } else {
            // A tap on a slot label highlights that slot and moves the pager to the same index;
            // onPageSelected then applies the same highlight again.
            for (int i = 0; i < mTabTvs.size(); i++) {
                if (v == mTabTvs.get(i)) {
                    switchTabs(i);
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }

    }

}
