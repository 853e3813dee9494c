/*
 * Hosts the admin area as an activity with four tab fragments and a first-run guide overlay drawn
 * above them. onCreate wires the views and shows the overlay only when the is_first_start_super
 * preference is unset or true. It also builds a TabhostFragmentAdapter that swaps fragments from
 * the radio tabs or from switchToFragmentIndex. Guide clicks move mCurrentIndex forward or back
 * through four steps; each step calls startGuideAnimator, which after 300 ms starts a
 * GuideAnimThread that grows three line offsets on SuperHomeGuideView, then posts a message so the
 * main-thread handler swaps the status picture. A generation counter plus mShouldDraw let a newer
 * step, the ignore button or the finish button silence threads and messages left from earlier
 * steps.
 */
package com.ralrano.model.admin.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrano.adapters.TabhostFragmentAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.graph.SuperHomeGuideView;
import com.ralrano.model.admin.content.SuperTabContentFragment;
import com.ralrano.model.admin.create.SuperTabCreateFragment;
import com.ralrano.model.admin.history.SuperTabHistoryFragment;
import com.ralrano.model.admin.member.SuperTabUserFragment;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.Preferences;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

public class MPSSuperPager extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "MPSSuperPager";
    /**
     * Set to the live activity in onCreate and cleared in onDestroy, so any reader of this static
     * field must expect null.
     */
    public static Context mContext;

    // 布局相关
    private RadioGroup mTabGroups;
    private RelativeLayout mGuideRootView;
    private SuperHomeGuideView mGuideAnimView;
    private ImageView mGuideStatusImg;
    private TextView mGuideIgnoreBtn;
    private TextView mGuideDescription;
    private ImageView mGuideLeftBtn;
    private ImageView mGuideRightBtn;
    private ImageView mGuideCenterCloud;
    private ImageView mGuideLeftCloud;
    private ImageView mGuideRightCloud;
    private TextView mGuideRightFinishBtn;

    // 屏幕宽度
    private int mScreenWidth;
    // 当前指导的是哪个标签
    private final static int HOME_ANIM_IDX = 0;
    private final static int RECORD_ANIM_IDX = 1;
    private final static int CREATE_ANIM_IDX = 2;
    private final static int USER_ANIM_IDX = 3;
    /**
     * -1 means the welcome page; otherwise it holds the *_ANIM_IDX of the step on screen. It is
     * static, so onCreate resets it.
     */
    private static int mCurrentIndex = -1;
    /**
     * Cycles 0, 1, 2, 3, 0 on each guide tap. It is static and onCreate does not reset it, so its
     * value carries over to a later instance of this activity.
     */
    private static int mCloudAnimType = 0;
    // Fragment Pager适配器
    private TabhostFragmentAdapter mTabAdapter;
    // 目前有四个Fragment对象
    private SuperTabHistoryFragment mRecordFragment;
    private SuperTabCreateFragment mCreateFragment;
    private SuperTabUserFragment mUserFragment;
    private SuperTabContentFragment mContentFragment;
    /**
     * When false, onBackPressed swallows the back key; toggled from outside through
     * setBackKeyEnable.
     */
    private boolean isBackKeyEnable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_super_pager);
        mContext = MPSSuperPager.this;
        mScreenWidth = GeneralTools.getScreenWidth(this);

        mTabGroups = (RadioGroup) findViewById(R.id.super_tabs);
        mGuideRootView = (RelativeLayout) findViewById(R.id.super_guide_layout);
        mGuideAnimView = (SuperHomeGuideView) findViewById(R.id.guide_anim_view);
        mGuideStatusImg = (ImageView) findViewById(R.id.super_guide_status_img);
        mGuideIgnoreBtn = (TextView) findViewById(R.id.super_guide_ignore_btn);
        mGuideDescription = (TextView) findViewById(R.id.super_guide_description);
        mGuideCenterCloud = (ImageView) findViewById(R.id.super_guide_center_cloud);
        mGuideLeftCloud = (ImageView) findViewById(R.id.super_guide_left_cloud);
        mGuideRightCloud = (ImageView) findViewById(R.id.super_guide_right_cloud);
        mGuideLeftBtn = (ImageView) findViewById(R.id.super_guide_left_btn);
        mGuideRightBtn = (ImageView) findViewById(R.id.super_guide_right_btn);
        mGuideRightFinishBtn = (TextView) findViewById(R.id.super_guide_right_finish_btn);
        // Both guide state fields start clean, since the static index may hold a step from an
        // earlier instance.
        mShouldDraw = false;
        mCurrentIndex = -1;

        // The default of true makes the first launch show the guide; the flag is cleared at once,
        // so the overlay is not shown again even if the user leaves mid-guide.
        if (Preferences.getBoolean("is_first_start_super", true)) {
            mGuideRootView.setVisibility(View.VISIBLE);
            Preferences.putBoolean("is_first_start_super", false);
            // The welcome text depends on the build's package: one string for each of the two
            // package constants, a generic one otherwise. pressGuideLeftBtn repeats this choice
            // when stepping back to the welcome page.
            if (AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
                mGuideDescription.setText(ralrano.core.R.string.super_guide_welcome_eduqx);
            } else if (AppConfig.DAYU_PACKAGE.equals(AppConfig.getPackage())) {
                mGuideDescription.setText(ralrano.core.R.string.super_guide_welcome_dayu);
            } else {
                mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_welcome_des));
            }
        } else {
            mGuideRootView.setVisibility(View.GONE);
        }
        // Taps on the overlay background and on the center cloud are treated like the right button
        // in onClick.
        mGuideRootView.setOnClickListener(this);
        mGuideCenterCloud.setOnClickListener(this);
        mGuideRightFinishBtn.setOnClickListener(this);

        // 让图片背景高宽相同
        int backgroundWidthHeight = mScreenWidth;
        // Width and height both equal the screen width, e.g. 1080 px gives a 1080×1080 box pinned
        // to the bottom; one params object is given to both the picture and the drawing view, so
        // both get the same square.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(backgroundWidthHeight, backgroundWidthHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mGuideStatusImg.setLayoutParams(params);
        mGuideAnimView.setLayoutParams(params);
        mGuideIgnoreBtn.setOnClickListener(this);
        mGuideLeftBtn.setOnClickListener(this);
        mGuideRightBtn.setOnClickListener(this);

        // 实例化Fragment对象
        mRecordFragment = new SuperTabHistoryFragment();
        mCreateFragment = new SuperTabCreateFragment();
        mUserFragment = new SuperTabUserFragment();
        mContentFragment = new SuperTabContentFragment();

        // 将Fragment对象添加到list
        ArrayList<Fragment> list = new ArrayList<Fragment>();
        // List order sets the adapter indexes: 0 create, 1 history, 2 user, 3 content. These
        // differ from the guide *_ANIM_IDX values.
        list.add(mCreateFragment);
        list.add(mRecordFragment);
        list.add(mUserFragment);
        list.add(mContentFragment);
        mTabAdapter = new TabhostFragmentAdapter(this, list, R.id.super_content_frame, mTabGroups);

        // 处理push启动
        if (getIntent().getBooleanExtra("push_material", false)) {
            // Index 3 is the content fragment in the list above.
            switchToFragmentIndex(3);
        }

        // JPush
        if (getIntent().getBooleanExtra("from_jpush_mobiletask", false)) {
            // Index 0 is the create fragment; if both extras are set, this later call wins.
            switchToFragmentIndex(0);
        }
    }

    // 切换到某个界面
    public void switchToFragmentIndex(int index) {
        // Hides the guide overlay whenever a tab is chosen by code.
        mGuideRootView.setVisibility(View.GONE);
        mTabAdapter.setSelectFragmentIndex(index);
    }

    // 将结果转交给UMeng分享
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to UMShareAPI so share flows it started receive their outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    // 管理后台Activity按下 返回键 的响应，退出当前Activity
    @Override
    public void onBackPressed() {
        // With the key disabled nothing happens at all; super.onBackPressed is never called in
        // either case.
        if (isBackKeyEnable) {
            finish();
            // Called right after finish so these animations replace the default exit transition.
            overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the static reference so it no longer points at a destroyed activity.
        mContext = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Returns early when GKUtils.isFastDoubleClick reports true, dropping that tap entirely.
        if (GKUtils.isFastDoubleClick()) return;
        if (view == mGuideIgnoreBtn) {
            // 忽略按钮
            mShouldDraw = false;
            mGuideRootView.setVisibility(View.GONE);
        } else if (view == mGuideLeftBtn) {
            // 左边的按钮
            startCloudAnimator();
            pressGuideLeftBtn();
        } else if (view == mGuideRightBtn
                || view == mGuideRootView
                || view == mGuideCenterCloud) {
            // 右边的按钮
            startCloudAnimator();
            pressGuideRightBtn();
        } else if (view == mGuideRightFinishBtn) {
            // 最后一页的完成按钮
            mShouldDraw = false;
            mGuideRootView.setVisibility(View.GONE);
            // After the last guide step the user lands on adapter index 3, the content fragment.
            mTabAdapter.setSelectFragmentIndex(3);
        }
    }

    // 引导中，点击左按钮对应的操作
    private void pressGuideLeftBtn() {
        if (mCurrentIndex == CREATE_ANIM_IDX) {
            // 当前是新建页面，回到开始画面
            mGuideLeftBtn.setVisibility(View.GONE);
            mGuideRightBtn.setVisibility(View.VISIBLE);
            mGuideIgnoreBtn.setVisibility(View.VISIBLE);
            mGuideRightFinishBtn.setVisibility(View.GONE);
            // Back to the welcome page; mShouldDraw is cleared instead of bumping mDrawGeneration,
            // which still stops the thread and the handler.
            mCurrentIndex = -1;
            mShouldDraw = false;
            // Wipes drawn lines and restores the first picture so the welcome page shows no
            // leftover step.
            mGuideAnimView.reset();
            mGuideStatusImg.setImageResource(R.drawable.ic_v4_super_guide_0);
            if (AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
                mGuideDescription.setText(ralrano.core.R.string.super_guide_welcome_eduqx);
            } else if (AppConfig.DAYU_PACKAGE.equals(AppConfig.getPackage())) {
                mGuideDescription.setText(ralrano.core.R.string.super_guide_welcome_dayu);
            } else {
                mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_welcome_des));
            }
        } else if (mCurrentIndex == RECORD_ANIM_IDX) {
            // 新建动画
            mGuideLeftBtn.setVisibility(View.VISIBLE);
            mGuideRightBtn.setVisibility(View.VISIBLE);
            mGuideIgnoreBtn.setVisibility(View.VISIBLE);
            mGuideRightFinishBtn.setVisibility(View.GONE);
            startGuideAnimator(CREATE_ANIM_IDX);
            mCurrentIndex = CREATE_ANIM_IDX;
            mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_create_des));
        } else if (mCurrentIndex == HOME_ANIM_IDX) {
            // 任务记录动画
            mGuideLeftBtn.setVisibility(View.VISIBLE);
            mGuideRightBtn.setVisibility(View.VISIBLE);
            mGuideIgnoreBtn.setVisibility(View.VISIBLE);
            mGuideRightFinishBtn.setVisibility(View.GONE);
            startGuideAnimator(RECORD_ANIM_IDX);
            mCurrentIndex = RECORD_ANIM_IDX;
            mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_record_des));
        } else if (mCurrentIndex == USER_ANIM_IDX) {
            // Home动画
            mGuideLeftBtn.setVisibility(View.VISIBLE);
            mGuideRightBtn.setVisibility(View.VISIBLE);
            mGuideIgnoreBtn.setVisibility(View.VISIBLE);
            mGuideRightFinishBtn.setVisibility(View.GONE);
            startGuideAnimator(HOME_ANIM_IDX);
            mCurrentIndex = HOME_ANIM_IDX;
            mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_home_des));
        }
    }

    // 引导中，点击右按钮对应的动画效果
    private void pressGuideRightBtn() {
        if (mCurrentIndex == -1) {
            // 初始启动界面，画创建按钮动画
            mGuideLeftBtn.setVisibility(View.VISIBLE);
            mGuideRightBtn.setVisibility(View.VISIBLE);
            mGuideIgnoreBtn.setVisibility(View.VISIBLE);
            mGuideRightFinishBtn.setVisibility(View.GONE);
            startGuideAnimator(CREATE_ANIM_IDX);
            mCurrentIndex = CREATE_ANIM_IDX;
            mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_create_des));
        } else if (mCurrentIndex == CREATE_ANIM_IDX) {
            // 创建画完了 画任务记录动画
            mGuideLeftBtn.setVisibility(View.VISIBLE);
            mGuideRightBtn.setVisibility(View.VISIBLE);
            mGuideIgnoreBtn.setVisibility(View.VISIBLE);
            mGuideRightFinishBtn.setVisibility(View.GONE);
            startGuideAnimator(RECORD_ANIM_IDX);
            mCurrentIndex = RECORD_ANIM_IDX;
            mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_record_des));
        } else if (mCurrentIndex == RECORD_ANIM_IDX) {
            mGuideLeftBtn.setVisibility(View.VISIBLE);
            mGuideRightBtn.setVisibility(View.VISIBLE);
            mGuideIgnoreBtn.setVisibility(View.VISIBLE);
            mGuideRightFinishBtn.setVisibility(View.GONE);
            startGuideAnimator(HOME_ANIM_IDX);
            mCurrentIndex = HOME_ANIM_IDX;
            mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_home_des));
        } else if (mCurrentIndex == HOME_ANIM_IDX) {
            // The last step swaps the right and ignore buttons for the finish button, which leaves
            // the guide.
            mGuideLeftBtn.setVisibility(View.VISIBLE);
            mGuideRightBtn.setVisibility(View.GONE);
            mGuideIgnoreBtn.setVisibility(View.GONE);
            mGuideRightFinishBtn.setVisibility(View.VISIBLE);
            startGuideAnimator(USER_ANIM_IDX);
            mCurrentIndex = USER_ANIM_IDX;
            mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_user_des));
            // The final text depends on the build's package, as with the welcome text in onCreate.
            if (AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
                mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_user_des_eduqx));
            } else if (AppConfig.getPackage().equals(AppConfig.DAYU_PACKAGE)) {
                mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_user_des_dayu));
            } else {
                mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_user_des));
            }
        }
    }

    // 四种云朵的位置不同
    private void startCloudAnimator() {
        // Trace: state 0 moves the left cloud from (0,0) to (-50,20) and the right cloud from
        // (0,0) to (50,-50); state 1 takes them to (-10,-20) and (50,10); state 2 back to (-50,20)
        // and (50,-50); state 3 returns both to (0,0).
        if (mCloudAnimType == 0) {
            mCloudAnimType = 1;
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator leftCloudMoveX = ObjectAnimator.ofFloat(mGuideLeftCloud, "translationX", 0, -50);
            ObjectAnimator leftCloudMoveY = ObjectAnimator.ofFloat(mGuideLeftCloud, "translationY", 0, 20);
            ObjectAnimator rightCloudMoveX = ObjectAnimator.ofFloat(mGuideRightCloud, "translationX", 0, 50);
            ObjectAnimator rightCloudMoveY = ObjectAnimator.ofFloat(mGuideRightCloud, "translationY", 0, -50);
            animatorSet.playTogether(leftCloudMoveX, leftCloudMoveY, rightCloudMoveX, rightCloudMoveY);
            animatorSet.setDuration(500).start();
        } else if (mCloudAnimType == 1) {
            mCloudAnimType = 2;
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator leftCloudMoveX = ObjectAnimator.ofFloat(mGuideLeftCloud, "translationX", -50, -10);
            ObjectAnimator leftCloudMoveY = ObjectAnimator.ofFloat(mGuideLeftCloud, "translationY", 20, -20);
            ObjectAnimator rightCloudMoveX = ObjectAnimator.ofFloat(mGuideRightCloud, "translationX", 50, 50);
            ObjectAnimator rightCloudMoveY = ObjectAnimator.ofFloat(mGuideRightCloud, "translationY", -50, 10);
            animatorSet.playTogether(leftCloudMoveX, leftCloudMoveY, rightCloudMoveX, rightCloudMoveY);
            animatorSet.setDuration(500).start();
        } else if (mCloudAnimType == 2) {
            mCloudAnimType = 3;
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator leftCloudMoveX = ObjectAnimator.ofFloat(mGuideLeftCloud, "translationX", -10, -50);
            ObjectAnimator leftCloudMoveY = ObjectAnimator.ofFloat(mGuideLeftCloud, "translationY", -20, 20);
            ObjectAnimator rightCloudMoveX = ObjectAnimator.ofFloat(mGuideRightCloud, "translationX", 50, 50);
            ObjectAnimator rightCloudMoveY = ObjectAnimator.ofFloat(mGuideRightCloud, "translationY", 10, -50);
            animatorSet.playTogether(leftCloudMoveX, leftCloudMoveY, rightCloudMoveX, rightCloudMoveY);
            animatorSet.setDuration(500).start();
        } else if (mCloudAnimType == 3) {
            // 回到0
            mCloudAnimType = 0;
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator leftCloudMoveX = ObjectAnimator.ofFloat(mGuideLeftCloud, "translationX", -50, 0);
            ObjectAnimator leftCloudMoveY = ObjectAnimator.ofFloat(mGuideLeftCloud, "translationY", 20, 0);
            ObjectAnimator rightCloudMoveX = ObjectAnimator.ofFloat(mGuideRightCloud, "translationX", 50, 0);
            ObjectAnimator rightCloudMoveY = ObjectAnimator.ofFloat(mGuideRightCloud, "translationY", -50, 0);
            animatorSet.playTogether(leftCloudMoveX, leftCloudMoveY, rightCloudMoveX, rightCloudMoveY);
            animatorSet.setDuration(500).start();
        }
    }

    // 新手指导功能相关参数
    private int mTopLineOffset = 1;
    private int mCenterLineOffset = 1;
    private int mBottomLineOffset = 1;
    private int mTopLineLength = 0;
    private int mCenterLineLength = 0;
    private int mBottomLineLength = 0;
    // 是否继续画图的标志
    private volatile boolean mShouldDraw;
    // Counts guide steps; a thread or message from an earlier step is ignored.
    private volatile int mDrawGeneration;

    // 开始绘制第idx个指导动画
    private void startGuideAnimator(final int idx) {
        mShouldDraw = false;
        // Example: generation is 4 while step A runs; a tap makes it 5, so thread A and any
        // message carrying arg1 4 are ignored from then on.
        final int generation = ++mDrawGeneration;
        mGuideAnimView.reset();
        mGuideStatusImg.setImageResource(R.drawable.ic_v4_super_guide_0);
        // This Handler binds to the looper of the calling thread, which is the main thread here
        // because callers are click handlers.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (generation != mDrawGeneration) return;
                // 准备开始画动画
                mShouldDraw = true;
                mTopLineOffset = mCenterLineOffset = mBottomLineOffset = 1;
                // Lengths are pixel fractions of the screen width; with 1080 px, top is 475 (475.2
                // truncated), bottom 367, and the center line is 237 for HOME, 194 for RECORD and
                // USER, 151 for CREATE.
                mTopLineLength = (int) (mScreenWidth * 0.44f);
                mBottomLineLength = (int) (mScreenWidth * 0.34f);
                if (idx == HOME_ANIM_IDX) {
                    // 动画启动点
                    mGuideAnimView.setBaseXY(mScreenWidth * 0.34f,0);
                    // 确定中间线长度
                    mCenterLineLength = (int) (mScreenWidth * (0.22f));
                } else if (idx == RECORD_ANIM_IDX) {
                    // 动画启动点
                    mGuideAnimView.setBaseXY(mScreenWidth * 0.5f,0);
                    // 确定中间线长度
                    mCenterLineLength = (int) (mScreenWidth * (0.18f));
                } else if (idx == CREATE_ANIM_IDX) {
                    // 动画启动点
                    mGuideAnimView.setBaseXY(mScreenWidth * 0.34f,0);
                    // 确定中间线长度
                    mCenterLineLength = (int) (mScreenWidth * (0.14f));
                } else if (idx == USER_ANIM_IDX) {
                    // 动画启动点
                    mGuideAnimView.setBaseXY(mScreenWidth * 0.5f,0);
                    // 确定中间线长度
                    mCenterLineLength = (int) (mScreenWidth * (0.18f));
                }
                // A fresh thread per step; the offsets were just reset to 1 so drawing begins from
                // the start.
                new GuideAnimThread(idx).start();
            }
        }, 300);
    }

    // 包含所有绘图逻辑的一个新线程
    class GuideAnimThread extends Thread {
        private int index;
        private final int generation;
        public GuideAnimThread(int idx) {
            this.index = idx;
            // Captured when the thread is built on the main thread right after the runnable's
            // generation check, so it starts equal to mDrawGeneration.
            this.generation = mDrawGeneration;
        }

        /**
         * False once drawing is stopped or a newer step has begun; every loop and phase checks it
         * so a stale thread quits early.
         */
        private boolean shouldDraw() {
            return mShouldDraw && generation == mDrawGeneration;
        }
        @Override
        public void run() {
            // One pixel per loop with a 2 ms sleep; with a 1080 px screen the top line takes 474
            // steps, at least about 948 ms.
            while (mTopLineOffset < mTopLineLength && shouldDraw()) {
                // 向右画图
                mTopLineOffset++;
                mGuideAnimView.setTopLineOffset(mTopLineOffset);
                SystemClock.sleep(2);
            }
            // 上面的线画完后，画出第一个半圆
            if (shouldDraw()) {
                // HOME and RECORD turn the first arc to the right, CREATE and USER to the left.
                if (index == HOME_ANIM_IDX || index == RECORD_ANIM_IDX) {
                    mGuideAnimView.beginDrawFirstArc(SuperHomeGuideView.Direct.Right);
                } else if (index == CREATE_ANIM_IDX || index == USER_ANIM_IDX) {
                    mGuideAnimView.beginDrawFirstArc(SuperHomeGuideView.Direct.Left);
                }
            }
            // 第一半圆画完后，开始画中间竖线
            while (mCenterLineOffset < mCenterLineLength && shouldDraw()) {
                mCenterLineOffset++;
                mGuideAnimView.setCenterLineOffset(mCenterLineOffset);
                SystemClock.sleep(2);
            }
            // 中间竖线画完后，开始画第二个半圆
            if (shouldDraw()) {
                mGuideAnimView.beginDrawSecondArc();
            }
            // 第二个半圆画完后，开始画底下的线
            while (mBottomLineOffset < mBottomLineLength && shouldDraw()) {
                mBottomLineOffset++;
                mGuideAnimView.setBottomLineOffset(mBottomLineOffset);
                SystemClock.sleep(2);
            }
            // Only the current generation sends, so an interrupted step never changes the picture.
            if (shouldDraw()) {
                // The final picture change is posted to the main-thread handler. The message's
                // what field is the step index and arg1 is the step's generation.
                handler.obtainMessage(index, generation, 0).sendToTarget();
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 引导图片出现
            if (!mShouldDraw || msg.arg1 != mDrawGeneration) return;
            // Maps the step index to its picture: HOME to guide 1, RECORD to guide 2, CREATE to
            // guide 3, USER to guide 4.
            switch (msg.what) {
                case HOME_ANIM_IDX:
                    mGuideStatusImg.setImageResource(R.drawable.ic_v4_super_guide_1);
                    break;
                case RECORD_ANIM_IDX:
                    mGuideStatusImg.setImageResource(R.drawable.ic_v4_super_guide_2);
                    break;
                case CREATE_ANIM_IDX:
                    mGuideStatusImg.setImageResource(R.drawable.ic_v4_super_guide_3);
                    break;
                case USER_ANIM_IDX:
                    mGuideStatusImg.setImageResource(R.drawable.ic_v4_super_guide_4);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returns the instance made in onCreate; null if called before onCreate.
     */
    public SuperTabUserFragment getUserFragment() {
        return mUserFragment;
    }

    public boolean isBackKeyEnable() {
        return isBackKeyEnable;
    }

    /**
     * Passing false makes onBackPressed ignore the back key until it is set back to true.
     */
    public void setBackKeyEnable(boolean backKeyEnable) {
        isBackKeyEnable = backKeyEnable;
    }
}
