/*
 * Shows one course's details: a cover image, a two-page pager with a catalog page and a summary
 * page, a favorite toggle that posts to the server, and a share card filled with the user's
 * avatar, name, progress, points and login count. The course arrives as a JSON string in the
 * intent extra "data" and is parsed in onCreate before initViews runs, so the cover, the share
 * card and the collection request can all read mJsonObj. The pager fragments reach the same JSON
 * and the favorite state through the CourseDetailBundle callbacks. EventBus is registered on
 * create and unregistered on destroy; a LearnCompleteEvent opens a dialog that can render the
 * share card to a bitmap and share it to WeChat Moments.
 */
package com.ralrano.model.openclass;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.PlanTaskManagerPagerAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSShareImage1BDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the CourseDetailBundle for the catalog fragment, handing it the parsed course JSON
 * through getData and taking the favorite state back through setCollection.
 */
public class SBCourseDetailPager extends BaseActivity implements View.OnClickListener,
        SBCourseCatalogFragment.CourseDetailBundle {

    public static final String TAG = SBCourseDetailPager.class.getSimpleName();
    private ImageView mTitleLeftBtn; //标题栏左侧按钮
    private ImageView mTitleRightBtn; //标题栏右侧按钮
    private ImageView mCourseThumb; //课程封面图
    private ImageView mGrapLine; //课程图和内容之间的灰色线
    private TextView mCourseCatalog; //课程目录
    private TextView mCourseSummary; //课程简介
    private ViewPager mCoursePagers; //课程ViewPager
    private ImageView mTempImageView;
    private MPSWaitDialog mDialog; //请求等待对话框
    private VolleyRequestHelper mRequestHelper; //http请求工具类
    private RelativeLayout mShareWrapper;
    private TextView mCourseName;
    private RoundedImageView mIconHeadIcon;
    private TextView mIconTv;
    private TextView mNickname;
    private TextView mLearnCount;
    private TextView mLearnProcess;
    private TextView mLearnPoint;
    private ImageView mQrCodeImg;
    /**
     * Holds only 0 for the catalog page or 1 for the summary page; it is kept in step by
     * onPageSelected and read by onClick to skip taps on the tab already shown.
     */
    private int mCurrentPagerIndex = 0; //设置当前ViewPager位置，默认为0
    /**
     * Stays null when the extra is missing, empty or not valid JSON, so every reader checks for
     * null first.
     */
    private JSONObject mJsonObj = null; //课程数据
    /**
     * Starts false and changes only through setCollection, so the first tap on the favorite button
     * sends a collect request until a fragment or a successful response reports otherwise.
     */
    private boolean mIsCollect; //课程是否被收藏，true为已收藏；false为未收藏
    /**
     * Reused for each of the three refresh listeners in turn after a collection change; it ends up
     * holding the last one fetched.
     */
    OnTaskRefreshListener listener;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.v4_sb_course_detail_pager);
        // Must stay paired with the unregister in onDestroy, or a finished activity would keep
        // receiving LearnCompleteEvent.
        EventBus.getDefault().register(this);
        //获取其它界面通过Intent传入的课程参数
        String data = getIntent().getStringExtra("data");
        // An empty extra leaves mJsonObj null and the page shows no cover, name or progress.
        if (!GeneralTools.isEmpty(data)) {
            Log.e("测试","课程数据 "+data);
            try {
                // A malformed string throws JSONException, which is only printed, leaving mJsonObj
                // null.
                mJsonObj = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //init
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns the display width in pixels, or -1 when no WindowManager is available; from API 17
     * getRealSize includes the system bar area, while older versions fall back to getSize.
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (null == wm) {
            return -1;
        }
        Point outSize = new Point();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            wm.getDefaultDisplay().getRealSize(outSize);
        }else{
            wm.getDefaultDisplay().getSize(outSize);
        }
        return outSize.x;
    }

    protected void initViews() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the wait dialog cancels this activity's requests made through mRequestHelper,
        // which was created with TAG.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });

        mTitleLeftBtn = (ImageView) findViewById(R.id.titlebar_left_btn);
        mTitleRightBtn = (ImageView) findViewById(R.id.titlebar_right_btn);
        mCourseThumb = (ImageView) findViewById(R.id.course_detail_thumb);
        mGrapLine = (ImageView) findViewById(R.id.course_detail_grap_line);
        mCourseCatalog = (TextView) findViewById(R.id.course_detail_catalog);
        mCourseSummary = (TextView) findViewById(R.id.course_detail_summary);
        mCoursePagers = (ViewPager) findViewById(R.id.course_detail_viewpager);

        // Highlights the catalog header at start to match the initial page index 0.
        mCourseCatalog.setTextColor(AppColorConfig.TEXT_COLOR);

        mTitleLeftBtn.setOnClickListener(this);
        mTitleRightBtn.setOnClickListener(this);
        mCourseCatalog.setOnClickListener(this);
        mCourseSummary.setOnClickListener(this);

        //init viewpager
        List<Fragment> fragments = new ArrayList<>();
        Fragment coursecatalog = new SBCourseCatalogFragment();
        Fragment coursesummary = new SBCourseSummaryFragment();
        fragments.add(coursecatalog);
        fragments.add(coursesummary);
        // Page order matters: index 0 is the catalog and index 1 the summary, which
        // onPageSelected, onClick and the "continue" dialog handler all assume.
        PlanTaskManagerPagerAdapter adapter = new PlanTaskManagerPagerAdapter(getSupportFragmentManager(), fragments);
        mCoursePagers.setAdapter(adapter);
        mCoursePagers.setCurrentItem(mCurrentPagerIndex);
        mCoursePagers.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int index) {
                // Any index other than 0 or 1 changes nothing, which is fine while the adapter
                // holds two fragments.
                if (index == 0) {
                    mCurrentPagerIndex = 0;
                    mCourseCatalog.setTextColor(AppColorConfig.TEXT_COLOR);
                    mCourseSummary.setTextColor(Color.parseColor("#313131"));
                    mGrapLine.setImageResource(R.drawable.ic_v4_sb_gray_line_left);
                } else if (index == 1) {
                    mCurrentPagerIndex = 1;
                    mCourseCatalog.setTextColor(Color.parseColor("#313131"));
                    mCourseSummary.setTextColor(AppColorConfig.TEXT_COLOR);
                    mGrapLine.setImageResource(R.drawable.ic_v4_sb_gray_line_right);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        //load course thumb
        if (mJsonObj != null) {
            // optString gives an empty string when "big_cover" is absent, which is passed to the
            // image loader as is.
            MPSImageLoader.showHttpImage(mJsonObj.optString("big_cover"), mCourseThumb, true);
        }

        mTempImageView = (ImageView) findViewById(R.id.temp_img);
        mShareWrapper = (RelativeLayout) findViewById(R.id.share_wrapper);
        // The cast assumes the share card's parent is a FrameLayout; another parent type would
        // throw ClassCastException here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mShareWrapper.getLayoutParams();
        params.width = getScreenWidth();
        // Height keeps a 750:1334 ratio to the width with integer division, e.g. a width of 1080
        // gives 1080 * 1334 / 750 = 1920.
        params.height = getScreenWidth() * 1334 / 750;
        mShareWrapper.setLayoutParams(params);

        mCourseName = (TextView) findViewById(R.id.course_name);
        mIconHeadIcon = (RoundedImageView) findViewById(R.id.icon_headIcon);
        mIconTv = (TextView) findViewById(R.id.icon_tv);
        mNickname = (TextView) findViewById(R.id.nickname);
        mLearnCount = (TextView) findViewById(R.id.learn_count);
        mLearnProcess = (TextView) findViewById(R.id.learn_process);
        mLearnPoint = (TextView) findViewById(R.id.learn_point);
        mQrCodeImg = (ImageView) findViewById(R.id.qr_code);
        // Uses the stored "icon" preference; an empty value falls back to the text avatar in
        // setUserHeader.
        setUserHeader(Preferences.getString("icon",""));
        mNickname.setText(AppConfig.getShowName());
        if (mJsonObj != null){
            mCourseName.setText(mJsonObj.optString("name"));
            JSONObject section_info = mJsonObj.optJSONObject("section_info");
            if (section_info != null){
                // optInt yields 0 when "all_ratio" is missing, so the card shows 0 rather than
                // staying blank.
                mLearnProcess.setText(String.format(Locale.CHINA, "%d", section_info.optInt("all_ratio")));
            }
        }
        // Both requests are asynchronous and fill mLearnPoint and mLearnCount only when responses
        // arrive, so the share card may still show its layout defaults for a while.
        getUserScoreInfo();
        getLoginCount();
    }

    /**
     * Lets other code refresh the progress number on the share card after the initial value from
     * section_info.
     */
    public void setLearnProcess(int num){
        mLearnProcess.setText(String.format(Locale.CHINA, "%d", num));
    }

    public void setUserHeader(String url){
        // A non-empty URL shows the round image and hides the text avatar; otherwise the text
        // avatar is built from the display name.
        if (!GeneralTools.isEmpty(url)){
            mIconHeadIcon.setVisibility(View.VISIBLE);
            mIconTv.setVisibility(View.GONE);
            MPSImageLoader.showHttpImage(url,mIconHeadIcon,R.drawable.user_default_icon
                    ,R.drawable.user_default_icon,R.drawable.user_default_icon);
        } else {
            mIconHeadIcon.setVisibility(View.GONE);
            mIconTv.setVisibility(View.VISIBLE);
            GeneralTools.showDefaultHeader(mIconTv,AppConfig.getShowName(),true);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view identity; the right title button sends the opposite of the current
        // mIsCollect, so the server decides whether the toggle takes effect.
        if (view == mTitleLeftBtn) {
            this.onBackPressed();
        } else if (view == mTitleRightBtn) {
            //收藏或取消收藏
            addOrCancelCollection(!mIsCollect);
        } else if (view == mCourseCatalog) {
            // Tapping the tab already shown does nothing; otherwise setCurrentItem fires
            // onPageSelected, which updates colors, the divider image and mCurrentPagerIndex.
            if (mCurrentPagerIndex == 0)
                return;
            mCoursePagers.setCurrentItem(0);
        } else if (view == mCourseSummary) {
            if (mCurrentPagerIndex == 1)
                return;
            mCoursePagers.setCurrentItem(1);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by the back key or the left title button always reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        finish();
        // Set right after finish so the close animation replaces the default exit transition.
        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,R.anim.v4_anim_right_out_3s);
    }

    @Override
    public JSONObject getData() {
        return mJsonObj;
    }

    @Override
    public void setCollection(boolean isCollect) {
        // Keeps mIsCollect and the title button icon in step; called by the fragment when data
        // loads and after a successful collection request.
        if (isCollect) {
            mIsCollect = true;
            mTitleRightBtn.setImageResource(R.drawable.ic_v5_task_clloc);
        } else {
            mIsCollect = false;
            mTitleRightBtn.setImageResource(R.drawable.ic_v5_task_clloc_no);
        }
    }

    /**
     * 获取用户积分统计
     */
    public void getUserScoreInfo() {

        // Reads "score" as a double and truncates it, e.g. 12.9 shows as "12"; a missing key
        // throws JSONException, which is caught and leaves the text unchanged.
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    try {
                        double score = jsonObject.getDouble("score");
                        mLearnPoint.setText("" + ((int) score));
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError != null && volleyError.networkResponse != null) {
                    int statusCode = volleyError.networkResponse.statusCode;
                    // Only 401 and 403 trigger the token expired alert; other failures and
                    // timeouts are silent.
                    if (statusCode == 401 || statusCode == 403 ) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(SBCourseDetailPager.this);
                    }
                }
            }
        };
        mRequestHelper.getJSONObject4Get(AppConfig.getHost() + "statistic/points/", AppConfig.HTTP_TIMEOUT,
                true, successListener, errListener);
    }

    /**
     * 获取用户登录次数
     */
    public void getLoginCount() {
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    try {
                        Log.e("测试","登录次数 "+jsonObject.toString());
                        // optInt returns 0 when "detail" is missing or not a number, so the count
                        // shows "0".
                        mLearnCount.setText("" + jsonObject.optInt("detail"));
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError != null && volleyError.networkResponse != null) {
                    int statusCode = volleyError.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403 ) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(SBCourseDetailPager.this);
                    }
                }
            }
        };
        // Sends the stored ue_id, or an empty value when none is saved.
        mRequestHelper.getJSONObject4Get(AppConfig.getHost() + "user/login_count/?ue_id=" +
                Preferences.getString("ue_id", ""), AppConfig.HTTP_TIMEOUT, true, successListener, errListener);
    }

    /**
     * view 转 bitmap
     * @param view
     * @return bitmap
     */
    private Bitmap view2Bitmap(View view) {
        if (view == null) {
            return null;
        }
        // The bitmap takes the view's current laid-out size; the background, or plain white when
        // there is none, is drawn first so that transparent areas of the card are not transparent
        // in the shared image.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null) {
            bgDrawable.draw(canvas);
        }   else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Shares the rendered bitmap to WeChat Moments; every callback of the share listener is empty,
     * so success, failure and cancel are not reported to the user.
     */
    private void doShareMoment(final Bitmap bitmap) {
        UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {

            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {

            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {

            }

            @Override
            public void onStart(SHARE_MEDIA platform) {

            }
        };
        UMImage image = new UMImage(this, bitmap);
        new ShareAction(SBCourseDetailPager.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(image)
                .setCallback(umShareListener)
                .share();
    }

    private void showShareDialog(final Bitmap bitmap) {


        MPSShareImage1BDialog.Builder builder = new MPSShareImage1BDialog.Builder(this);
        builder.setBitmap(bitmap);
        // Dismisses the preview first and then shares the same bitmap it displayed.
        builder.setOnPositiveClickListener("分享到朋友圈", new MPSAlertInterface.PositiveClickListener() {

            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                doShareMoment(bitmap);
            }

        });

        builder.create().show();
    }

    /**
     * Runs on the main thread so the dialog and view rendering happen on the UI thread whatever
     * thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LearnCompleteEvent learnCompleteEvent) {
        Log.e("测试","接收到事件");
        // The completion dialog appears only when the app package equals LMDX_PACKAGE; any other
        // package ignores the event.
        if (!AppConfig.LMDX_PACKAGE.equals(AppConfig.getPackage())) {
            return;
        }
        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
        builder.setTitle("恭喜您完成学习");
        builder.setOnPositiveClickListener("晒一晒", new MPSAlertInterface.PositiveClickListener() {

            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                // The card is rendered at click time, so it includes any point and login count
                // values that have arrived by then.
                final Bitmap bitmap = view2Bitmap(mShareWrapper);
                showShareDialog(bitmap);
            }

        });

        builder.setOnNegativeClickListener("继续学习", new MPSAlertInterface.NegativeClickListener() {
            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
                SBCourseCatalogFragment fragment = (SBCourseCatalogFragment) ((FragmentPagerAdapter)mCoursePagers.getAdapter()).getItem(0);
            }
        });

        builder.create().show();

    }

    /**
     * 添加或取消收藏
     *
     * @param isCollect 是否是收藏
     */
    private void addOrCancelCollection(final boolean isCollect) {
        // Shown before the request is sent; both the success and the error listener dismiss it.
        mDialog.show();
        //获得课程id
        int courseId = 0;
        if (mJsonObj != null) {
            // Without course JSON the request is sent with course id 0.
            courseId = mJsonObj.optInt("id");
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("course", courseId);
        // Sends 1 to collect and 0 to cancel.
        map.put("is_collect", isCollect ? 1 : 0);
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                mDialog.dismiss();
                if (jsonObject != null) {
                    int code = jsonObject.optInt("code");
                    // Only code 0 applies the new state; any other code leaves the icon and
                    // mIsCollect unchanged with no message.
                    if (code == 0) {
                        setCollection(isCollect);
                        if (isCollect) {
                            Toast.makeText(SBCourseDetailPager.this, R.string.tab_open_course_detail_collect_ok,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(SBCourseDetailPager.this, R.string.tab_open_course_detail_collect_cancel,
                                    Toast.LENGTH_LONG).show();
                        }
                        // Asks the course list, search and category screens to refresh through
                        // their registered listeners; each may be null when that screen has not
                        // registered one.
                        listener = (OnTaskRefreshListener) SBCourseFragment.listeners.getListener();
                        if (listener!=null) listener.onTaskRefresh();
                        listener = (OnTaskRefreshListener) SBSearchMainPager.listeners.getListener();
                        if (listener!=null) listener.onTaskRefresh();
                        listener = (OnTaskRefreshListener) SBCategoryPager.listeners.getListener();
                        if (listener!=null) listener.onTaskRefresh();

                    }
                }
            }
        };
        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mDialog.dismiss();
                if (volleyError != null && volleyError.networkResponse != null) {
                    int statusCode = volleyError.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(SBCourseDetailPager.this);
                    }
                }
            }
        };
        // Uses the custom host, not the getHost address used by the score and login count
        // requests.
        String host = AppConfig.getCustomHost();
        String url = host + "course/starbucks/class/record/";
        mRequestHelper.getJSONObject4PostWithJsonParam(url, map, AppConfig.HTTP_TIMEOUT, true, successListener, errListener);
    }

}
