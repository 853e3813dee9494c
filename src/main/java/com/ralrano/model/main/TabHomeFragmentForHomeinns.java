/*
 * Builds a home screen of stacked sections: headline news in an auto-scrolling pager, a
 * popular-course grid, a live banner, hot classes, ongoing tasks and recommended courses.
 * onViewCreated binds the views and adapters, then calls one init or fetch method per section.
 * Each of these fires a Volley GET through the shared mRequestHelper. Each response listener fills
 * its adapter, and most of them show or hide the section's box. Pull-to-refresh sends all six
 * requests again. Headline results are cached per user in ACache, shown at start and written back
 * in onDestroy. Tapping a live item requests the user's role, then opens the watch screen or logs
 * into VhallSDK to start a broadcast.
 */
package com.ralrano.model.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.ralrano.cache.ACache;
import com.ralrano.model.live.LiveDetailEntity;
import com.ralrano.model.live.LiveEntity;
import com.ralrano.model.live.LiveHomeEntity;
import com.ralrano.model.live.LiveListPager;
import com.ralrano.model.live.VhallTokenEntity;
import com.ralrano.model.main.adapter.GridItemDecoration;
import com.ralrano.model.main.adapter.HomeClassAdapter;
import com.ralrano.model.main.adapter.HomeCourseAdapter;
import com.ralrano.model.main.adapter.HomeNewPushAdapter;
import com.ralrano.model.main.adapter.HomeSuggestAdapter;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.model.news.MPSNewsDetailPager;
import com.ralrano.model.news.NewsHeaderAdapter;
import com.ralrano.modules.NewsEntity;
import com.ralrano.modules.SBCollectEntity;
import com.ralrano.modules.SuggestCourseEntity;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.JSONDataConverter;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.LiveBannerHolderView;
import com.google.gson.Gson;
import com.vhall.business.VhallSDK;
import com.vhall.business.data.UserInfo;
import com.vhall.business.data.WebinarInfo;
import com.vhall.business.data.source.UserInfoDataSource;
import com.vhall.business.data.source.WebinarInfoDataSource;
import com.vhall.uilibs.Param;
import com.vhall.uilibs.broadcast.BroadcastActivity;
import com.vhall.uilibs.util.VhallUtil;
import com.vhall.uilibs.watch.WatchActivity;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshScrollView;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.viewpager.AutoScrollViewPager;
import ralrano.core.component.viewpager.NewsLinePageIndicator;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页
 *
 */
public class TabHomeFragmentForHomeinns extends Fragment implements View.OnClickListener {
    /**
     * Also used as the tag when obtaining mRequestHelper from AppConfig.
     */
    public static final String TAG = TabHomeFragmentForHomeinns.class.getSimpleName();
    /**
     * Prefix of the headline cache key; initNewsHeader appends the stored ue_id, so each user
     * reads and writes a separate cache entry.
     */
    private static final String CACHE_HEAD_KEY = "gk_news_head_cache_";
    private String mHeadCacheKey;
    /**
     * Request code passed to startActivityForResult when a headline's detail screen is opened.
     */
    public static final int NEWS_DETAIL_BACK = 0;

    private ACache mCache = null;
    private VolleyRequestHelper mRequestHelper;
    /**
     * Shared wait dialog for the course, live-list and live-detail requests; cancelling it cancels
     * the helper's pending requests.
     */
    private MPSWaitDialog mDialog;

    private PullToRefreshScrollView mRefreshScrollView;

    private View mNewsHeaderBox;
    private LinearLayout mEmptyHead;
    private TextView mHeaderTitle;
    private TextView mHeaderLabel;
    private TextView mHeaderBroswerCount, mHeaderPraiseCount, mHeaderCommentCount, mHeaderShareCount;
    private ImageView mHeaderShareIcon, mHeaderCommentIcon, mHeaderPraiseIcon;

    private AutoScrollViewPager mAutoScrollPager;
    private NewsLinePageIndicator mPagerIndicator;

    /**
     * Backing list for NewsHeaderAdapter and the source for the stats row; it is cleared and
     * refilled in place by dealWithHeadResponse and buildNewsEntityDatas, and pager positions
     * index into it.
     */
    private List<NewsEntity> mHeaderDatas = new ArrayList<>();
    private NewsHeaderAdapter mHeaderAdapter;
    /**
     * The last headline response passed to dealWithHeadResponse; onDestroy writes it to the cache
     * under mHeadCacheKey.
     */
    private JSONObject mHeadCacheObj;

    private LinearLayout mLiveBox, mCourseBox;
    private TextView mViewMoreLive, mViewMoreCourse, mCourseRefreshBtn;
    private ConvenientBanner mLiveConvenientBanner;
    /**
     * Same list instance handed to the banner in initLiveView; geLiveData clears and refills it,
     * then tells the banner to redraw.
     */
    private List<LiveEntity.DetailBean.ResultsBean> mLiveResults;

    //热门课程
    private RecyclerView mCourseRecyclerView;
    private HomeCourseAdapter mHomeCourseAdapter;
    /**
     * mCourseUrl is the first-page URL set once in initCourse; mNextCourseUrl holds the "next"
     * link from the latest course response and drives the refresh button.
     */
    private String mCourseUrl, mNextCourseUrl;

    //热门班级
    private LinearLayout mClassBox;
    private RecyclerView mClassRecyclerView;
    private HomeClassAdapter mHomeClassAdapter;

    //新推送
    private LinearLayout mNewPushBox;
    private TextView mViewMoreNewPush;
    private RecyclerView mNewPushRecyclerView;
    private String mNewPushUrl;
    private HomeNewPushAdapter mHomeNewPushAdapter;

    //推荐课程
    private LinearLayout mSuggestCourseBox;
    private TextView mViewMoreSuggestCourse;
    private RecyclerView mSuggestCourseRecyclerView;
    private String mSuggestUrl;
    private HomeSuggestAdapter mHomeSuggestAdapter;
    /**
     * Last parsed recommendation response; both recommendation click handlers do nothing while it
     * is null, that is, until the first successful response.
     */
    private SuggestCourseEntity mSuggestCourseEntity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tab_home_homeinns, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCache = ACache.get(getActivity());
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the dialog cancels the helper's in-flight requests, so a dismissed spinner
        // leaves no callback pending from that helper.
        mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });

        mRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.refresh_scrollView);
        mNewsHeaderBox = view.findViewById(R.id.news_header_box);

        mLiveBox = (LinearLayout) view.findViewById(R.id.live_box);
        mViewMoreLive = (TextView) view.findViewById(R.id.view_more_live);
        mViewMoreLive.setOnClickListener(this);
        mLiveConvenientBanner = (ConvenientBanner) view.findViewById(R.id.live_convenient_banner);

        mCourseBox = (LinearLayout) view.findViewById(R.id.course_box);
        mViewMoreCourse = (TextView) view.findViewById(R.id.view_more_course);
        mViewMoreCourse.setOnClickListener(this);
        mCourseRecyclerView = (RecyclerView) view.findViewById(R.id.course_recycler_view);
        mCourseRefreshBtn = (TextView) view.findViewById(R.id.course_refresh_btn);
        mCourseRefreshBtn.setOnClickListener(this);

        mClassBox = (LinearLayout) view.findViewById(R.id.class_box);
        mClassRecyclerView = (RecyclerView) view.findViewById(R.id.class_recycler_view);

        mNewPushBox = (LinearLayout) view.findViewById(R.id.new_push_box);
        mViewMoreNewPush = (TextView) view.findViewById(R.id.view_more_new_push);
        mNewPushRecyclerView = (RecyclerView) view.findViewById(R.id.new_push_recycler_view);

        mSuggestCourseBox = (LinearLayout) view.findViewById(R.id.suggest_course_box);
        mViewMoreSuggestCourse = (TextView) view.findViewById(R.id.view_more_suggest_course);
        mSuggestCourseRecyclerView = (RecyclerView) view.findViewById(R.id.suggest_course_recycler_view);

        mHomeCourseAdapter = new HomeCourseAdapter(getActivity());
        // Two-column grid with vertical scrolling turned off, so the list lays out at full height
        // and scrolls with the outer pull-to-refresh ScrollView instead of scrolling on its own.
        GridLayoutManager courseLayoutManager = new GridLayoutManager(getActivity(), 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        // Adds transparent 10 dp gaps between grid cells in both directions, converted to pixels
        // for the current screen density.
        mCourseRecyclerView.addItemDecoration(new GridItemDecoration.Builder(getActivity())
                .color(com.vhall.uilibs.R.color.transparent)
                .horSize(VhallUtil.dp2px(getActivity(), 10.0f))
                .verSize(VhallUtil.dp2px(getActivity(), 10.0f))
                .build());
        mCourseRecyclerView.setLayoutManager(courseLayoutManager);
        mCourseRecyclerView.setAdapter(mHomeCourseAdapter);

        // Horizontal strip of hot classes; vertical scrolling is disabled so that vertical drags
        // reach the outer ScrollView.
        LinearLayoutManager classLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mClassRecyclerView.setLayoutManager(classLayoutManager);
        mHomeClassAdapter = new HomeClassAdapter(getActivity());
        mClassRecyclerView.setAdapter(mHomeClassAdapter);

        mHomeNewPushAdapter = new HomeNewPushAdapter(getActivity());
        // Vertical list that is not scrollable by itself, so all task rows are laid out inside the
        // outer ScrollView.
        mNewPushRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mNewPushRecyclerView.setAdapter(mHomeNewPushAdapter);
        // A task row opens the study screen with the row's "id", or -1 when the key is missing;
        // nothing happens unless the host activity is MPSMainPager.
        mHomeNewPushAdapter.setOnItemClickListener(new HomeNewPushAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(JSONObject taskHistoryJson) {
                if (getActivity() instanceof MPSMainPager) {
                    ((MPSMainPager) getActivity()).gotoMoreStudy(taskHistoryJson.optInt("id", -1));
                }
            }
        });
        // "View more" calls the same navigation with -1, which is also the fallback value for a
        // row without an id.
        mViewMoreNewPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof MPSMainPager) {
                    ((MPSMainPager) getActivity()).gotoMoreStudy(-1);
                }
            }
        });

        // Recommendation grid uses the same two-column, non-scrolling layout and 10 dp spacing as
        // the course grid.
        mSuggestCourseRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mSuggestCourseRecyclerView.addItemDecoration(new GridItemDecoration.Builder(getActivity())
                .color(com.vhall.uilibs.R.color.transparent)
                .horSize(VhallUtil.dp2px(getActivity(), 10.0f))
                .verSize(VhallUtil.dp2px(getActivity(), 10.0f))
                .build());
        mHomeSuggestAdapter = new HomeSuggestAdapter(getActivity());
        mSuggestCourseRecyclerView.setAdapter(mHomeSuggestAdapter);
        // Passes the tapped task's data id and its jump target to the host; ignored until a
        // recommendation response has been parsed.
        mHomeSuggestAdapter.setOnSuggestItemClickListener(new HomeSuggestAdapter.OnSuggestItemClickListener() {
            @Override
            public void onSuggestItemClick(SuggestCourseEntity.UsertasksBean usertasksBean) {
                if (mSuggestCourseEntity != null) {
                    ((MPSMainPager) getActivity()).gotoMoreSuggestCourse(usertasksBean.getData().getId(), usertasksBean.getJumpTo());
                }
            }
        });
        // "View more" passes -1 as the id together with the jump target from the whole response.
        mViewMoreSuggestCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSuggestCourseEntity != null) {
                    ((MPSMainPager) getActivity()).gotoMoreSuggestCourse(-1, mSuggestCourseEntity.getJumpTo());
                }
            }
        });
        // Each init call starts its own asynchronous request, so sections fill in the order their
        // responses arrive rather than this call order.
        initNewsHeader();
        initCourse();
        initLiveView();
        getClassData();
        initNewPush();
        initSuggestCourse();

        // Refresh re-sends every section's request. Courses restart from mCourseUrl, the first
        // page, rather than the next page. Only the course listeners call onRefreshComplete, so
        // the pull indicator closes when the course request finishes.
        mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getHeaderDatas(false);
                getCourseData(mCourseUrl);
                getNewPushData();
                geLiveData();
                getClassData();
                getSuggestCourse(mSuggestUrl);
            }
        });

    }

    /**
     * Binds the headline views, wires the pager, indicator and page listener, shows any cached
     * headlines at once, then requests fresh ones.
     */
    private void initNewsHeader() {
        mEmptyHead = (LinearLayout) mNewsHeaderBox.findViewById(R.id.emptyLayout);
        mHeaderTitle = (TextView) mNewsHeaderBox.findViewById(R.id.header_title);
        mHeaderLabel = (TextView) mNewsHeaderBox.findViewById(R.id.header_label);
        mHeaderLabel.setOnClickListener(this);
        mHeaderBroswerCount = (TextView) mNewsHeaderBox.findViewById(R.id.header_broswer_count);
        mHeaderPraiseIcon = (ImageView) mNewsHeaderBox.findViewById(R.id.header_praise_icon);
        mHeaderPraiseCount = (TextView) mNewsHeaderBox.findViewById(R.id.header_praise_count);
        mHeaderCommentIcon = (ImageView) mNewsHeaderBox.findViewById(R.id.header_comment_icon);
        mHeaderCommentCount = (TextView) mNewsHeaderBox.findViewById(R.id.header_comment_count);
        mHeaderShareIcon = (ImageView) mNewsHeaderBox.findViewById(R.id.header_share_icon);
        mHeaderShareCount = (TextView) mNewsHeaderBox.findViewById(R.id.header_share_count);
        mAutoScrollPager = (AutoScrollViewPager) mNewsHeaderBox.findViewById(R.id.header_view_pager);
        mAutoScrollPager.setSlideBorderMode(2);
        // Auto-scroll interval in milliseconds, so the pager advances every 5 seconds.
        mAutoScrollPager.setInterval(5000);

        mPagerIndicator = (NewsLinePageIndicator) mNewsHeaderBox.findViewById(R.id.header_indicator);
        // The indicator's selected segment uses the app's configured text color.
        mPagerIndicator.setSelectedColor(AppColorConfig.TEXT_COLOR);
        mHeaderAdapter = new NewsHeaderAdapter(getActivity(), mHeaderDatas, new NewsHeaderAdapter.OnHeadItemClickListener() {
            @Override
            public void onHeadItemClick(NewsEntity newsEntity) {
                // isFastDoubleClick filters a second tap that comes right after the first, so one
                // tap opens a single detail screen.
                if (GKUtils.isFastDoubleClick()) {
                    return;
                }
                openNewsDetailPager(newsEntity);
            }
        });
        mAutoScrollPager.setAdapter(mHeaderAdapter);
        mPagerIndicator.setViewPager(mAutoScrollPager);

        // On every page change, the title, counts and the visibility of the comment, praise and
        // share widgets are rebuilt from the entity at that position.
        mPagerIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Pager callbacks can arrive after the fragment is detached; returning early
                // avoids touching views that no longer belong to a live activity.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                // Any exception, such as a position past the end of a list that was just cleared,
                // is printed and that update is skipped.
                try {
                    // Comment and praise widgets appear together only when the item allows
                    // comments; share widgets follow the share flag separately.
                    if (mHeaderDatas.get(position).isComment()) {
                        mHeaderCommentIcon.setVisibility(View.VISIBLE);
                        mHeaderCommentCount.setVisibility(View.VISIBLE);
                        mHeaderPraiseIcon.setVisibility(View.VISIBLE);
                        mHeaderPraiseCount.setVisibility(View.VISIBLE);
                    } else {
                        mHeaderCommentIcon.setVisibility(View.GONE);
                        mHeaderCommentCount.setVisibility(View.GONE);
                        mHeaderPraiseIcon.setVisibility(View.GONE);
                        mHeaderPraiseCount.setVisibility(View.GONE);
                    }
                    if (mHeaderDatas.get(position).isShareAble()) {
                        mHeaderShareIcon.setVisibility(View.VISIBLE);
                        mHeaderShareCount.setVisibility(View.VISIBLE);
                    } else {
                        mHeaderShareIcon.setVisibility(View.GONE);
                        mHeaderShareCount.setVisibility(View.GONE);
                    }
                    mHeaderTitle.setText(mHeaderDatas.get(position).getName());
                    mHeaderLabel.setText("查看更多");
                    mHeaderBroswerCount.setText(mHeaderDatas.get(position).getBrowseCount() + "");
                    mHeaderPraiseCount.setText(mHeaderDatas.get(position).getPraiseCount() + "");
                    mHeaderCommentCount.setText(mHeaderDatas.get(position).getCommentCount() + "");
                    mHeaderShareCount.setText(mHeaderDatas.get(position).getShareCount() + "");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // With no stored ue_id, the key falls back to the bare prefix.
        mHeadCacheKey = CACHE_HEAD_KEY + Preferences.getString("ue_id", "");
        JSONObject cache = mCache.getAsJSONObject(mHeadCacheKey);
        // The cached response is applied only when its results array has at least one item, so
        // cached headlines appear before the network answers.
        if (cache != null) {
            JSONArray headerArray = cache.optJSONArray("results");
            if (headerArray != null && headerArray.length() > 0) {
                dealWithHeadResponse(cache);
            }
        }

        // A fresh request is sent whether or not a cache entry was found.
        getHeaderDatas(false);
    }

    private void initNewPush() {
        // Stores the ongoing-task URL once; getNewPushData reuses it on every refresh.
        mNewPushUrl = AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/?count=6&status_type=1" +
                "&count=4&cat_id=";
        getNewPushData();
    }

    /**
     * Fetches the user's ongoing tasks and shows the section only when the converted response
     * contains at least one result.
     */
    private void getNewPushData() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response != null) {
                        Log.e("测试一下", response.toString());
                    }
                    // Stops before any view work once the fragment is detached; the raw response
                    // is still logged above.
                    if (!isAdded()) {
                        return;
                    }
                    // The response is reshaped by JSONDataConverter; its "results" entries are
                    // copied one by one into a plain list for the adapter.
                    JSONObject hashRecordJson = JSONDataConverter.convertTaskAndHistoryJson(response);
                    if (hashRecordJson != null) {
                        List<JSONObject> enrichRankJSONObjects = new ArrayList<>();
                        JSONArray enrichRankJSONArray = hashRecordJson.optJSONArray("results");
                        if (enrichRankJSONArray != null && enrichRankJSONArray.length() > 0) {
                            for (int i = 0; i < enrichRankJSONArray.length(); i++) {
                                enrichRankJSONObjects.add(enrichRankJSONArray.optJSONObject(i));
                            }
                            // The box is made visible just before the adapter receives the new
                            // rows; any empty or null result below hides it.
                            mNewPushBox.setVisibility(View.VISIBLE);
                            mHomeNewPushAdapter.setJSONObjects(enrichRankJSONObjects);
                            mHomeNewPushAdapter.notifyDataSetChanged();
                        } else {
                            mNewPushBox.setVisibility(View.GONE);
                        }
                    } else {
                        mNewPushBox.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // A failed request hides the whole section; this listener does not check for 401 or 403.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (!isAdded()) {
                        return;
                    }
                    mNewPushBox.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        String url = mNewPushUrl;
        GeneralTools.dazhi("任务列表---" + url);
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * First request is for page 1 with a count of 4; later pages come from the server's "next"
     * link.
     */
    private void initCourse() {
        mCourseUrl = AppConfig.getCustomHost() + "course/starbucks/class/?page=1&count=4&order=-click_num";
        getCourseData(mCourseUrl);
    }

    /**
     * Loads one page of courses into the grid. The dialog is shown before the request, and both
     * listeners dismiss it and end the pull-to-refresh.
     */
    private void getCourseData(String url) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                mRefreshScrollView.onRefreshComplete();
                if (response != null) {
                    GeneralTools.dazhi("course-----" + response.toString());
                    // Gson-style conversion of the whole response into SBCollectEntity; results
                    // replace the adapter's list, they are not appended.
                    SBCollectEntity collectList =
                            GeneralTools.convertJsonToObject(response.toString(), SBCollectEntity.class);
                    // Saved for the refresh button. For example: page 1 returns a next URL for
                    // page 2, a tap loads page 2, and when a last page returns an empty next, the
                    // following tap reloads page 1.
                    mNextCourseUrl = collectList.getNext();
                    mHomeCourseAdapter.setCourseList(collectList.getResults());
                    mHomeCourseAdapter.notifyDataSetChanged();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                mRefreshScrollView.onRefreshComplete();
                // A 401 or 403 status shows the token-expired alert; other failures only close the
                // dialog and the refresh indicator.
                if (error != null) {
                    if (error.networkResponse != null) {
                        int code = error.networkResponse.statusCode;
                        if (code == 401 || code == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        }
                    }
                }
            }
        };

        mDialog.show();
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT,
                true, listener, errorListener);
    }

    /**
     * Stores the recommendation URL, which pull-to-refresh reuses, and requests it.
     */
    private void initSuggestCourse() {
        mSuggestUrl = AppConfig.getHost() + "notification/learner/usertask/course-recommend/";
        getSuggestCourse(mSuggestUrl);
    }

    /**
     * Fetches recommended courses. The parsed entity is kept for the click handlers, and the
     * section is shown only when it has at least one user task.
     */
    private void getSuggestCourse(String url) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    GeneralTools.dazhi("course-----" + response);
                    mSuggestCourseEntity =
                            GeneralTools.convertJsonToObject(response.toString(), SuggestCourseEntity.class);
                    // A null or empty task list hides the box; the entity is still stored, so
                    // "view more" remains active.
                    if (mSuggestCourseEntity.getUsertasks() != null && !mSuggestCourseEntity.getUsertasks().isEmpty()) {
                        mSuggestCourseBox.setVisibility(View.VISIBLE);
                        mHomeSuggestAdapter.setCourseList(mSuggestCourseEntity.getUsertasks());
                        mHomeSuggestAdapter.notifyDataSetChanged();
                    } else {
                        mSuggestCourseBox.setVisibility(View.GONE);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only 401 and 403 produce a visible reaction, the token-expired alert; the
                // section keeps its current state.
                if (error != null) {
                    if (error.networkResponse != null) {
                        int code = error.networkResponse.statusCode;
                        if (code == 401 || code == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        }
                    }
                }
            }
        };

        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT,
                true, listener, errorListener);
    }

    /**
     * Creates the backing list, attaches it to the banner with an item layout and click handler,
     * and then loads the first data.
     */
    private void initLiveView() {
        mLiveResults = new ArrayList<>();
        mLiveConvenientBanner.setPages(new CBViewHolderCreator() {
            @Override
            public Holder createHolder(View itemView) {
                // Each banner page is a LiveBannerHolderView whose click goes to checkLiveDetail
                // with that page's item.
                return new LiveBannerHolderView(itemView).setOnLiveItemClickListener(new LiveBannerHolderView.OnLiveItemClickListener() {
                    @Override
                    public void onLiveItemClick(LiveEntity.DetailBean.ResultsBean resultsBean) {
                        checkLiveDetail(resultsBean);
                    }
                });
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_live_list;
            }
        }, mLiveResults).setPageIndicator(new int[]{R.drawable.indicator, R.drawable.indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

        geLiveData();
    }

    /**
     * Fetches the latest live items and replaces the banner's content only on a success code of 0
     * with a non-empty detail list; otherwise the previous items stay.
     */
    private void geLiveData() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                GeneralTools.dazhi("直播列表数据 -----》" + response);
                // Dismisses the shared wait dialog, which may have been shown by a course request.
                mDialog.dismiss();
                // Parsed with a new Gson instance straight from the response text into
                // LiveHomeEntity.
                LiveHomeEntity liveEntity = new Gson().fromJson(response.toString(), LiveHomeEntity.class);
                if (liveEntity.getCode() == 0) {
                    if (liveEntity.getDetail().size() > 0) {
                        // The list is cleared and refilled in place because the banner holds this
                        // same instance.
                        mLiveResults.clear();
                        mLiveResults.addAll(liveEntity.getDetail());
                        mLiveConvenientBanner.notifyDataSetChanged();
                    }
                }
            }
        };


        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if (error != null) {
                    if (error.networkResponse != null) {
                        int code = error.networkResponse.statusCode;
                        if (code == 401 || code == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        }
                    }
                }
            }
        };

        // The live list is filtered by the app's configured domain, passed as a query parameter.
        String url = AppConfig.getLiveHost() + "live/app/latest/?domain=" + AppConfig.getDomain();
        GeneralTools.dazhi("获取直播列表数据url -----》" + url);

        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT,
                true, listener, errorListener);
    }

    /**
     * Fetches hot classes as raw text, because the endpoint answers with a top-level JSON array
     * rather than an object.
     */
    private void getClassData() {
        String url = AppConfig.getCustomHost() + "course/hot-classes/";
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    GeneralTools.dazhi("course-----" + response);
                    try {
                        // A response that is not a valid array throws JSONException, which is
                        // printed and leaves the box as it was.
                        JSONArray jsonArray = new JSONArray(response);
                        // An empty array hides the section; otherwise the adapter receives the
                        // whole array.
                        if (jsonArray.length() > 0) {
                            mClassBox.setVisibility(View.VISIBLE);
                            mHomeClassAdapter.setJSONArray(jsonArray);
                            mHomeClassAdapter.notifyDataSetChanged();
                        } else {
                            mClassBox.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    if (error.networkResponse != null) {
                        int code = error.networkResponse.statusCode;
                        if (code == 401 || code == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        }
                    }
                }
            }
        };

        // Uses the string variant of the helper so that the body can be parsed as a JSONArray
        // here.
        mRequestHelper.getStringObject4Get(url, AppConfig.HTTP_TIMEOUT,
                true, listener, errorListener);
    }


    @Override
    public void onClick(View view) {
        // Dispatches taps from the four views this fragment registered itself on; the other
        // clickable views have their own listeners.
        switch (view.getId()) {
            case R.id.course_refresh_btn:
                // With no saved next link, which happens before any course response or after the
                // last page, the first page is loaded again.
                if (TextUtils.isEmpty(mNextCourseUrl)) {
                    getCourseData(mCourseUrl);
                } else {
                    getCourseData(mNextCourseUrl);
                }
                break;

            case R.id.header_label:
                // The header label opens the full news list with a custom enter and exit animation
                // pair.
                Intent mIntent = new Intent(getActivity(), MPSNewsPager.class);
                getActivity().startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
                break;

            case R.id.view_more_course://进入更多课程
                // Navigation to more courses or more live happens only when the host is
                // MPSMainPager; any other host ignores the tap.
                if (getActivity() instanceof MPSMainPager) {
                    ((MPSMainPager) getActivity()).gotoMoreCourse();
                }
                break;

            case R.id.view_more_live://进入更多直播
                if (getActivity() instanceof MPSMainPager) {
                    ((MPSMainPager) getActivity()).gotoMoreLive();
                }
                break;

        }
    }

    /**
     * Opens the detail screen for one headline, passing its id and comment count, and expects a
     * result under NEWS_DETAIL_BACK.
     */
    private void openNewsDetailPager(NewsEntity newsEntity) {
        Intent tIntent = new Intent(getActivity(), MPSNewsDetailPager.class);
        //跳转 传递参数
        Bundle mBundle = new Bundle();
        mBundle.putInt("news_id", newsEntity.getId());
        mBundle.putInt("news_comment_count", newsEntity.getCommentCount());
        tIntent.putExtras(mBundle);
        startActivityForResult(tIntent, NEWS_DETAIL_BACK);
    }

    /**
     * Converts each JSON entry into a NewsEntity; entities are kept only when type is 2, which
     * appends them to mHeaderDatas. A null array adds nothing.
     */
    private void buildNewsEntityDatas(int type, JSONArray mArr) {
        if (mArr == null) {
            return;
        }
        for (int i = 0; i < mArr.length(); i++) {
            // Missing numeric keys read as 0 and missing booleans as false, through the opt
            // defaults, so partial entries still build.
            JSONObject obj = mArr.optJSONObject(i);
            NewsEntity ne = new NewsEntity();
            ne.setId(obj.optInt("id"));
            ne.setShareAble(obj.optBoolean("share_able"));
            ne.setCategory(obj.optInt("category"));
            ne.setCategoryName(obj.optString("category_name"));
            ne.setNewsAbstract(obj.optString("abstract"));
            ne.setName(obj.optString("name"));
            ne.setBigCover(obj.optString("big_cover"));
            ne.setCreateTime(obj.optString("create_time"));
            ne.setReleaseTime(obj.optString("release_time"));
            ne.setLastUpdateTime(obj.optString("last_update_time"));
            ne.setComment(obj.optBoolean("is_comment", false));
            ne.setCommentCount(obj.optInt("comment_num", 0));
            ne.setBrowseCount(obj.optInt("click_times", 0));
            ne.setPraiseCount(obj.optInt("praise_num", 0));
            ne.setShareCount(obj.optInt("share_num", 0));
            ne.setShareAble(obj.optInt("share_able") == 1 ? true : false);

            if (type == 2) {
                //头部数据
                mHeaderDatas.add(ne);
            }
        }
    }

    /**
     * Applies a headline response: it records the response for caching, rebuilds mHeaderDatas, and
     * fills the stats row for the current page. Exceptions are printed and swallowed.
     */
    private void dealWithHeadResponse(JSONObject mObj) {
        try {
            mHeadCacheObj = mObj;
            // Cleared before rebuilding, so the list holds only this response's items and never
            // the previous ones.
            mHeaderDatas.clear();
            buildNewsEntityDatas(2, mObj.optJSONArray("results"));
            // An empty result leaves the current view alone; callers handle the empty state
            // themselves.
            if (mHeaderDatas.size() > 0) {
                mEmptyHead.setVisibility(View.GONE);
                // The indicator segment width is the screen width minus 36 dp, divided by the item
                // count. For example, a 1080 px screen at 3x density gives 1080 - 108 = 972, and
                // 972 / 5 items = 194 px each, using integer division.
                int width = GeneralTools.getScreenWidth(getActivity()) - (int) GKUtils.convertDpToPixel(getActivity(), 36);
                mPagerIndicator.setLineWidth((float) (width / mHeaderDatas.size()));
                // Clamps the pager's current index to the new list. For example, if the pager was
                // on index 4 and only 3 items arrive, the row shows index 2.
                int mCurrentItem = Math.min(mAutoScrollPager.getCurrentItem(), mHeaderDatas.size() - 1);
                if (mHeaderDatas.get(mCurrentItem).isComment()) {
                    mHeaderCommentIcon.setVisibility(View.VISIBLE);
                    mHeaderCommentCount.setVisibility(View.VISIBLE);
                    mHeaderPraiseIcon.setVisibility(View.VISIBLE);
                    mHeaderPraiseCount.setVisibility(View.VISIBLE);
                } else {
                    mHeaderCommentIcon.setVisibility(View.GONE);
                    mHeaderCommentCount.setVisibility(View.GONE);
                    mHeaderPraiseIcon.setVisibility(View.GONE);
                    mHeaderPraiseCount.setVisibility(View.GONE);
                }
                if (mHeaderDatas.get(mCurrentItem).isShareAble()) {
                    mHeaderShareIcon.setVisibility(View.VISIBLE);
                    mHeaderShareCount.setVisibility(View.VISIBLE);
                } else {
                    mHeaderShareIcon.setVisibility(View.GONE);
                    mHeaderShareCount.setVisibility(View.GONE);
                }
                mHeaderTitle.setText(mHeaderDatas.get(mCurrentItem).getName());
                mHeaderLabel.setText("查看更多");
                mHeaderBroswerCount.setText(mHeaderDatas.get(mCurrentItem).getBrowseCount() + "");
                mHeaderPraiseCount.setText(mHeaderDatas.get(mCurrentItem).getPraiseCount() + "");
                mHeaderCommentCount.setText(mHeaderDatas.get(mCurrentItem).getCommentCount() + "");
                mHeaderShareCount.setText(mHeaderDatas.get(mCurrentItem).getShareCount() + "");
                // Auto-scroll starts only once real items exist; the adapter is then told the
                // shared list has changed.
                mAutoScrollPager.startAutoScroll();
                mHeaderAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 头部
     */
    private void getHeaderDatas(final boolean isLoadingMore) {

        // Handles the headline response. A non-empty "results" array shows the pager and applies
        // the data; an empty or missing array clears the list and shows the empty layout.
        Response.Listener<JSONObject> mHeaderListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject mObj) {
                // Guards against callbacks that arrive after the fragment has left its activity.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                if (mObj != null) {
                    GeneralTools.dazhi("头条数据--->" + mObj.toString());
                    JSONArray mArr = mObj.optJSONArray("results");
                    if (mArr != null && mArr.length() > 0) {
                        mAutoScrollPager.setVisibility(View.VISIBLE);
                        dealWithHeadResponse(mObj);
                    } else {
                        // The adapter is notified right after clearing so that the pager drops
                        // pages for entries that no longer exist.
                        mHeaderDatas.clear();
                        mHeaderAdapter.notifyDataSetChanged();
                        buildNewsEntityDatas(2, mArr);
                        mEmptyHead.setVisibility(View.VISIBLE);
                        mAutoScrollPager.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mAutoScrollPager.setVisibility(View.INVISIBLE);
                    mEmptyHead.setVisibility(View.VISIBLE);
                }

            }
        };

        Response.ErrorListener mHeaderError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the pager is hidden and the empty layout is shown, even if cached
                // headlines were displayed before.
                mAutoScrollPager.setVisibility(View.INVISIBLE);
                mEmptyHead.setVisibility(View.VISIBLE);
                if (volleyError != null) {
                    if (volleyError.networkResponse != null) {
                        int code = volleyError.networkResponse.statusCode;
                        if (code == 401 || code == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        }
                    }
                }
            }
        };

        // Asks for at most five headliner news items.
        String headUrl = AppConfig.getHost() + "news/mobile/?is_headliner=1&count=5";

        mRequestHelper.getJSONObject4Get(headUrl, AppConfig.HTTP_TIMEOUT,
                true, mHeaderListener, mHeaderError);
    }

    /**
     * 查看直播详情
     *
     * @param resultsBean
     */
    private void checkLiveDetail(LiveEntity.DetailBean.ResultsBean resultsBean) {
        // Requests the user's role for one live event, then routes to watching or broadcasting.
        // The wait dialog stays up until this request answers.
        mDialog.show();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                GeneralTools.dazhi("获取直播详情数据 -----》" + response);
                mDialog.dismiss();
                LiveDetailEntity liveDetailEntity = new Gson().fromJson(response.toString(), LiveDetailEntity.class);
                // Code 0 means success; any other code silently closes the dialog without further
                // action.
                if (liveDetailEntity.getCode() == 0) {

                    // Role 0 means the user is outside the allowed audience group, so a toast
                    // explains this and nothing opens.
                    if (liveDetailEntity.getDetail().getRole() == 0) {
                        Toast.makeText(TabHomeFragmentForHomeinns.this.getActivity(), "不在指定观众分组，无法进入。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A Vhall login is needed when the live type is 1 or the role is not 40; only
                    // the combination of another live type with role 40 goes straight to watching.
                    if (resultsBean.getLiveType() == 1 || liveDetailEntity.getDetail().getRole() != 40) {
                        vhallLogin(new LiveListPager.VHallLoginCallback() {
                            @Override
                            public void onVHallLogined() {

                                // Role 10 requests an access token and then starts broadcasting;
                                // every other role watches.
                                if (liveDetailEntity.getDetail().getRole() == 10) {
                                    getVHallToken(resultsBean.getWebinarId());
                                } else {
                                    // Status 1 or 2 opens the stream as live; any other status,
                                    // for example 3, opens it as a replay.
                                    watchLive(resultsBean.getWebinarId() + "", "", 6, !(liveDetailEntity.getDetail().getStatus() == 1 || liveDetailEntity.getDetail().getStatus() == 2));
                                }
                            }

                            @Override
                            public void onVHallLoginFailed() {
                                Toast.makeText(getActivity(), "加载失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else {
                        watchLive(resultsBean.getWebinarId() + "", "", 6, !(liveDetailEntity.getDetail().getStatus() == 1 || liveDetailEntity.getDetail().getStatus() == 2));
                    }
                }
            }
        };


        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                // Only an attached fragment shows the failure toast and the token-expired alert
                // for 401 or 403.
                if (isAdded()) {
                    Toast.makeText(getActivity(), "加载失败，请重试", Toast.LENGTH_SHORT).show();
                    if (error != null && error.networkResponse != null) {
                        int code = error.networkResponse.statusCode;
                        if (code == 401 || code == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        }
                    }
                }
            }
        };

        String liveUrl = AppConfig.getLiveHost() + "live/get_role_key/";
        // The user id goes in the query string, while the event id and app key are sent as a JSON
        // body.
        String url = liveUrl + "?user_id=" + Preferences.getString("u_id", "");
        GeneralTools.dazhi("获取直播详情数据url -----》" + url);

        HashMap<String, Object> mParams = new HashMap<>();
        mParams.put("webinar_id", resultsBean.getWebinarId());
        mParams.put("appkey", AppConfig.getVhallAppKey());

        mRequestHelper.getJSONObject4PostWithJsonParam(url, mParams, AppConfig.HTTP_TIMEOUT,
                true, listener, errorListener);
    }

    /**
     * 观看直播
     *
     * @param watchId
     * @param key
     * @param bufferSecond
     * @param isReplay
     */
    private void watchLive(String watchId, String key, int bufferSecond, boolean isReplay) {
        // Starts the SDK's watch screen with a Param. The same id fills both watchId and
        // webinar_id, and type is 2 for replay or 1 for live.
        try {
            Intent intent = new Intent(getActivity(), WatchActivity.class);
            Param param = new Param();
            param.watchId = watchId;
            param.webinar_id = watchId;
            param.key = key;
            // Callers in this class pass 6 seconds of buffering and an empty key.
            param.bufferSecond = bufferSecond; 	//缓冲秒数

            intent.putExtra("param", param);
            intent.putExtra("type", isReplay ? 2 : 1);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始直播
     *
     * @param broId
     * @param broToken
     * @param pixel_type
     * @param videoBitrate
     * @param videoFrameRate
     * @param screenOri
     */
    public void startBroadCast(final String broId, String broToken, int pixel_type, int videoBitrate, int videoFrameRate, int screenOri) {
        // Fills a Param with the broadcast id, token and video settings, then asks VhallSDK to
        // initialise the broadcast. The activity opens only after the webinar info loads.
        try {
            Intent intent = new Intent(getActivity(), BroadcastActivity.class);
            final Param param = new Param();
            param.broId = broId;
            param.broToken = broToken;
            param.pixel_type = pixel_type;
            param.videoBitrate = videoBitrate;
            param.videoFrameRate = videoFrameRate;
            param.screenOri = screenOri;
            // The Intent is not started here; onWebinarInfoLoaded adds the room and token fields
            // from WebinarInfo first, because the broadcast screen needs them.
            VhallSDK.initBroadcast(param.broId, param.broToken, param.broName,
                    new WebinarInfoDataSource.LoadWebinarInfoCallback() {
                        @Override
                        public void onWebinarInfoLoaded(String webinarId, WebinarInfo webinarInfo) {
                            param.vssToken = webinarInfo.vss_token;
                            param.vssRoomId = webinarInfo.vss_room_id;
                            param.join_id = webinarInfo.join_id;
                            param.webinar_id = webinarInfo.webinar_id;
                            intent.putExtra("param", param);
                            intent.putExtra("webinarInfo", webinarInfo);
                            startActivity(intent);
                        }

                        @Override
                        public void onError(int errorCode, final String errorMsg) {
                            GeneralTools.dazhi("initBroadcast -----》" + " errorCode " + errorCode + " errorMsg " + errorMsg);
                            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取VHall Token（签名请求）
     *
     * @param webinarId
     */
    private void getVHallToken(final String webinarId) {
        // Builds a signed token URL. The current time in milliseconds is used both as the
        // signed_at parameter and inside the signature, so the two always match.
        long ts = System.currentTimeMillis();
        String url = "https://e.vhall.com/api/vhallapi/v2/verify/access-token?app_key=" + AppConfig.getVhallAppKey();
        url = url + "&auth_type=2";
        url = url + "&signed_at=" + ts;
        // The signature input is the secret key, then the names and values of app_key, auth_type
        // and signed_at in that order, then the secret key again; it is hashed with md5Decode32.
        String md5Data = AppConfig.getVhallSecretKey() + "app_key" + AppConfig.getVhallAppKey() + "auth_type" + 2 + "signed_at" + ts + AppConfig.getVhallSecretKey();
        url = url + "&sign=" + md5Decode32(md5Data);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GeneralTools.dazhi("获取VHall Token -----》" + response);
                // The access token from the parsed response starts a broadcast for the same
                // webinar with fixed video settings, passed through unchanged into Param.
                VhallTokenEntity vhallTokenEntity = new Gson().fromJson(response.toString(), VhallTokenEntity.class);
                startBroadCast("" + webinarId, vhallTokenEntity.getData().getAccessToken(),
                        1, 800000, 15, 9);

            }
        };


        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure only shows a retry toast, and only while the fragment is attached.
                if (isAdded()) {
                    Toast.makeText(getActivity(), "加载失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        };
        GeneralTools.dazhi("获取VHall Token url -----》" + url);
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT,
                false, listener, errorListener);

    }

    /**
     * 对字符串MD5加密
     *
     * @param value
     * @return
     */
    private String md5Decode32(String value) {
        // Returns the MD5 digest of the UTF-8 bytes as 32 lowercase hex characters; the two
        // checked exceptions are rethrown unchecked.
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        }
        byte[] bytes;
        try {
            bytes = md5.digest(value.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }
        // Capacity is twice the byte count because each byte becomes two hex digits.
        StringBuilder ret = new StringBuilder(bytes.length << 1);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns signed bytes into 0 to 255; for example, the byte -1 becomes
            // 255, written as "ff".
            int v = bytes[i] & 0xff;
            // Values below 16 give a single hex digit, so a leading zero is added; for example, 10
            // is written as "0a" rather than "a".
            if (v < 16) {
                ret.append("0");
            }
            ret.append(Integer.toHexString(v));
        }
        return ret.toString();
    }

    /**
     * Vhall直播登陆
     */
    private void vhallLogin(final LiveListPager.VHallLoginCallback vHallLoginCallback) {
        // A stored flag skips the SDK login, so after one successful login in this install the
        // callback runs at once.
        if (Preferences.getBoolean("vhall_logined", false)) {
            vHallLoginCallback.onVHallLogined();

        } else {
            // Logs in with the stored u_id. onSuccess saves the flag before calling back, while a
            // failure leaves the flag unset so the next tap tries again.
            VhallSDK.login(Preferences.getString("u_id", ""), "123456", new UserInfoDataSource.UserInfoCallback() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    GeneralTools.dazhi("VHall登陆后-----》" + userInfo.account + " " + userInfo.avatar + " " + userInfo.nick_name + " " + userInfo.user_id);
                    Preferences.putBoolean("vhall_logined", true);
                    vHallLoginCallback.onVHallLogined();
                }

                @Override
                public void onError(int errorCode, final String message) {
                    GeneralTools.dazhi("Vhall登陆失败-----》" + errorCode + " " + message);
                    vHallLoginCallback.onVHallLoginFailed();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog may still be showing if a request was pending when the fragment was
        // destroyed.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        try {
            // Saves the last applied headline response under the per-user key, so the next
            // initNewsHeader can show it before the network answers; a failed write is only
            // printed.
            if (mHeadCacheObj != null) {
                mCache.put(mHeadCacheKey, mHeadCacheObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
