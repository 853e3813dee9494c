/*
 * Hosts a four-tab home screen and, on the first launch only, an overlay guide that steps through
 * the tabs with a drawn line animation. onCreate wires the tab bar to four fragments through
 * TabhostFragmentAdapter2, then may jump to a tab named by intent extras. Guide clicks move
 * mCurrentIndex through a small state machine, and each step calls startGuideAnimator. That method
 * waits 300 ms, then starts a GuideAnimThread that grows three line offsets on SuperHomeGuideView
 * and finally posts a message so the main-thread handler swaps the status image. mShouldDraw and
 * mDrawGeneration are shared by all three: a new step bumps the generation so loops and messages
 * from earlier steps stop or are dropped, and hiding the guide clears mShouldDraw.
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
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ralrano.adapters.TabhostFragmentAdapter2;
import com.ralrano.app.BaseActivity;
import com.ralrano.graph.SuperHomeGuideView;
import com.ralrano.graph.SuperHomeGuideView.Direct;
import com.ralrano.model.admin.content.SuperTabContentFragment;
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
import java.util.List;

/**
 * 超级手机主页
 * 
 */
public class MPSSuperPagerWiwj extends BaseActivity implements OnClickListener {

	public static final String TAG = MPSSuperPagerWiwj.class.getSimpleName();
	/**
	 * Static reference to the live instance, set in onCreate and cleared in onDestroy, so it is
	 * null whenever no instance is between those calls.
	 */
	public static Context mContext;
	private TabhostFragmentAdapter2 mTabAdapter;
	/**
	 * Current guide step, -1 meaning the welcome screen. It is static, so onCreate resets it to
	 * keep a new instance from resuming an older guide.
	 */
	private static int mCurrentIndex = -1;
	
	// 需要使用的四个fragment
	private SuperAddFragment mHomeFragment; // 首页
	private SuperTabHistoryFragment mRecordFragment; // 记录
	private SuperTabUserFragment mUserFragment; // 我的
	private SuperTabContentFragment mContentFragment; // 内容
	
	// 下边栏相关变量
	private RadioGroup mTabGroups;
	
	// 返回键是否可用
	private boolean isBackKeyEnable = true;
	
	// 引导相关变量
	private RelativeLayout mGuideRootView;
	private SuperHomeGuideView mGuideAnimView;
	private TextView mGuideIgnoreBtn;
	private TextView mGuideDescription;
	private ImageView mGuideLeftBtn;
	private ImageView mGuideRightBtn;
	private ImageView mGuideCenterCloud;
	private ImageView mGuideLeftCloud;
	private ImageView mGuideRightCloud;
	private TextView mGuideRightFinishBtn;
	private ImageView mGuideStatusImg;
	/**
	 * Cycles 0, 1, 2, 3, 0 on each guide click to pick the next cloud move. Being static and never
	 * reset in onCreate, the cycle carries over between instances.
	 */
	private static int mCloudAnimType;
	private int mScreenWidth;
	/**
	 * True only while a step's drawing may run. The animation thread's loops and the handler both
	 * check it, so clearing it stops drawing and drops the final image change.
	 */
	private volatile boolean mShouldDraw;
	// Counts guide steps; a thread or message from an earlier step is ignored.
	private volatile int mDrawGeneration;
	
	// 四个动画位置的索引变量
	private static final int HOME_ANIM_IDX = 0;
	/**
	 * These indexes serve both as the animator position passed to startGuideAnimator and as the
	 * message code read by the handler.
	 */
	private static final int RECORD_ANIM_IDX = 1;
	private static final int CREATE_ANIM_IDX = 2;
	private static final int USER_ANIM_IDX = 3;
	
	/**
	 * Current length of each drawn line. Each step resets them to 1 before its thread starts, and
	 * the thread raises them one pixel at a time.
	 */
	private int mTopLineOffset = 1;
	private int mCenterLineOffset = 1;
	private int mBottomLineOffset = 1;
	
	/**
	 * Target length of each line, set per step as a fraction of the screen width.
	 */
	private int mTopLineLength = 0;
	private int mCenterLineLength = 0;
	private int mBottomLineLength = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_super_pager_wiwj);
        
        mContext = this;
        mScreenWidth = GeneralTools.getScreenWidth(this);
        
        mTabGroups = (RadioGroup) findViewById(R.id.super_tabs);
        
        // 引导相关参数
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
		mShouldDraw = false;
		mCurrentIndex = -1;
		// The flag is cleared as soon as it is read, so the guide shows on the first start only,
		// even if the user leaves before finishing it.
		if (Preferences.getBoolean("is_first_start_super", true)) {
			mGuideRootView.setVisibility(View.VISIBLE);
			Preferences.putBoolean("is_first_start_super", false);
			if (AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
        		mGuideDescription.setText(ralrano.core.R.string.super_guide_welcome_eduqx);
        	}
		} else {
			mGuideRootView.setVisibility(View.GONE);
		}
		
        mGuideRootView.setOnClickListener(this);
        mGuideCenterCloud.setOnClickListener(this);
        mGuideRightFinishBtn.setOnClickListener(this);
        // Both the status image and the animation view become a square of screen width pinned to
        // the bottom, so they overlap exactly. This is why the animator's coordinates are
        // fractions of mScreenWidth.
        LayoutParams params = new LayoutParams(mScreenWidth, mScreenWidth);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mGuideStatusImg.setLayoutParams(params);
        mGuideAnimView.setLayoutParams(params);

        mGuideIgnoreBtn.setOnClickListener(this);
        mGuideLeftBtn.setOnClickListener(this);
        mGuideRightBtn.setOnClickListener(this);
        
        // 添加所要进行的fragment
		mHomeFragment = new SuperAddFragment();
		mRecordFragment = new SuperTabHistoryFragment();
		mUserFragment = new SuperTabUserFragment();
		mContentFragment = new SuperTabContentFragment();
		List<Fragment> fragments = new ArrayList<Fragment>();
		// 需要切换哪些fragment，按照顺序添加到fragments里边就可以了
		fragments.add(mHomeFragment);
		fragments.add(mRecordFragment);
		fragments.add(mUserFragment);
		fragments.add(mContentFragment);
		
		// 给mTabAdapter设置关联参数就可以了，其余操作会自动进行
		mTabAdapter = new TabhostFragmentAdapter2(this, fragments , R.id.super_content_frame, mTabGroups);

		// 从推送素材进入: the content tab is the last of the four (index 3)
		if (getIntent().getBooleanExtra("push_material", false)) {
			switchToFragmentIndex(3);
		}

		// 从mobile_task中
		if (getIntent().getBooleanExtra("from_jpush_mobiletask", false)) {
			// Index 1 is the record fragment. If both extras are set, this call runs second, so
			// the record tab wins.
			switchToFragmentIndex(1);
		}
	}
    
    /**
     * 切换到某个fragment
     */
    public void switchToFragmentIndex(int index) {
    	// Hiding the overlay here means an intent-driven jump also dismisses a first-start guide.
    	mGuideRootView.setVisibility(View.GONE);
		mTabAdapter.setSelectFragmentIndex(index);
    }
    
    public SuperTabUserFragment getUserFragment() {
    	return mUserFragment;
    }
    
    @Override
	public void onBackPressed() {
    	// When disabled, the press is swallowed entirely because super.onBackPressed is never
    	// called.
    	if (isBackKeyEnable) {
    		finish();
        	this.overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
		}
	}
    
    @Override
    protected void onDestroy() {
        mContext = null;
    	super.onDestroy();
    }

	@Override
	public void onClick(View v) {
		// Returns early when GKUtils.isFastDoubleClick() reports true, so a quick second tap does
		// not advance the guide or cloud cycle twice.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		if (v == mGuideIgnoreBtn) {
			mShouldDraw = false;
			mGuideRootView.setVisibility(View.GONE);
		} else if (v == mGuideLeftBtn) {
			startCloudAnimator();
			pressGuideLeftBtn();
		} else if (v == mGuideRightBtn) {
			startCloudAnimator();
			pressGuideRightBtn();
		} else if ((v == mGuideRootView) || (v == mGuideCenterCloud)) {
			startCloudAnimator();
			pressGuideRightBtn();
		} else if (v == mGuideRightFinishBtn) {
			mShouldDraw = false;
			mGuideRootView.setVisibility(View.GONE);
			// Index 2 in the fragment list is the user fragment, so finishing the guide lands
			// there. Skipping with the ignore button leaves the current tab as it is.
			mTabAdapter.setSelectFragmentIndex(2);
		}
	}
	
	/**
	 * 引导页面左键按下之后相关步骤
	 */
	private void pressGuideLeftBtn() {
		// Steps backward through the guide: user goes to record, record goes to create, and create
		// goes back to the welcome screen with the base image and text. A step at HOME_ANIM_IDX
		// also leads to record.
		if (mCurrentIndex == CREATE_ANIM_IDX) {
			mGuideLeftBtn.setVisibility(View.GONE);
			mGuideRightBtn.setVisibility(View.VISIBLE);
			mGuideIgnoreBtn.setVisibility(View.VISIBLE);
			mGuideRightFinishBtn.setVisibility(View.GONE);
			mCurrentIndex = -1;
			mShouldDraw = false;
			mGuideAnimView.reset();
			mGuideStatusImg.setImageResource(R.drawable.ic_v4_super_guide_0);
			if (AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
        		mGuideDescription.setText(ralrano.core.R.string.super_guide_welcome_eduqx);
        	} else {
        		mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_welcome_des));
        	}
		} else if (mCurrentIndex == RECORD_ANIM_IDX) {
			mGuideLeftBtn.setVisibility(View.VISIBLE);
			mGuideRightBtn.setVisibility(View.VISIBLE);
			mGuideIgnoreBtn.setVisibility(View.VISIBLE);
			mGuideRightFinishBtn.setVisibility(View.GONE);
			
			// The step stored is CREATE_ANIM_IDX, but the line is drawn at the HOME_ANIM_IDX
			// position, so the image shown comes from the HOME_ANIM_IDX handler case.
			startGuideAnimator(HOME_ANIM_IDX);
			mCurrentIndex = CREATE_ANIM_IDX;
			mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_create_des));
		} else if (mCurrentIndex == HOME_ANIM_IDX) {
			mGuideLeftBtn.setVisibility(View.VISIBLE);
			mGuideRightBtn.setVisibility(View.VISIBLE);
			mGuideIgnoreBtn.setVisibility(View.VISIBLE);
			mGuideRightFinishBtn.setVisibility(View.GONE);
			
			startGuideAnimator(RECORD_ANIM_IDX);
			mCurrentIndex = RECORD_ANIM_IDX;
			mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_record_des));
		} else if (mCurrentIndex == USER_ANIM_IDX) {
			mGuideLeftBtn.setVisibility(View.VISIBLE);
			mGuideRightBtn.setVisibility(View.VISIBLE);
			mGuideIgnoreBtn.setVisibility(View.VISIBLE);
			mGuideRightFinishBtn.setVisibility(View.GONE);
			
			startGuideAnimator(RECORD_ANIM_IDX);
			mCurrentIndex = RECORD_ANIM_IDX;
			mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_record_des));
		}
	}

	/**
	 * 引导页面右键按下之后相关步骤
	 */
	private void pressGuideRightBtn() {
		// Steps forward: welcome goes to create (drawn at HOME_ANIM_IDX), create goes to record,
		// and record goes to user. On the user step the right and ignore buttons are replaced by
		// the finish button.
		if (mCurrentIndex == -1) {
			mGuideLeftBtn.setVisibility(View.VISIBLE);
			mGuideRightBtn.setVisibility(View.VISIBLE);
			mGuideIgnoreBtn.setVisibility(View.VISIBLE);
			mGuideRightFinishBtn.setVisibility(View.GONE);
			
			startGuideAnimator(HOME_ANIM_IDX);
			mCurrentIndex = CREATE_ANIM_IDX;
			mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_create_des));
		} else if (mCurrentIndex == CREATE_ANIM_IDX) {
			mGuideLeftBtn.setVisibility(View.VISIBLE);
			mGuideRightBtn.setVisibility(View.VISIBLE);
			mGuideIgnoreBtn.setVisibility(View.VISIBLE);
			mGuideRightFinishBtn.setVisibility(View.GONE);
			
			startGuideAnimator(RECORD_ANIM_IDX);
			mCurrentIndex = RECORD_ANIM_IDX;
			mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_record_des));
		} else if (mCurrentIndex == RECORD_ANIM_IDX) {
			mGuideLeftBtn.setVisibility(View.VISIBLE);
			// This is the last step, so only back and finish remain available.
			mGuideRightBtn.setVisibility(View.GONE);
			mGuideIgnoreBtn.setVisibility(View.GONE);
			mGuideRightFinishBtn.setVisibility(View.VISIBLE);
			
			startGuideAnimator(USER_ANIM_IDX);
			mCurrentIndex = USER_ANIM_IDX;
			mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_user_des));
			// Overrides the text set just above with a package-specific string when the app runs
			// as the EDUQX package.
			if (AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
				mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_user_des_eduqx));
        	} else {
        		mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_user_des));
        	}
		} else if (mCurrentIndex == HOME_ANIM_IDX) {
			mGuideLeftBtn.setVisibility(View.VISIBLE);
			mGuideRightBtn.setVisibility(View.GONE);
			mGuideIgnoreBtn.setVisibility(View.GONE);
			mGuideRightFinishBtn.setVisibility(View.VISIBLE);
			
			startGuideAnimator(USER_ANIM_IDX);
			mCurrentIndex = USER_ANIM_IDX;
			mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_user_des));
			if (AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
				mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_user_des_eduqx));
        	} else {
        		mGuideDescription.setText(getString(ralrano.core.R.string.super_guide_user_des));
        	}
		}
	}

	/**
	 * 启动云朵闪动
	 */
	private void startCloudAnimator() {
		// Each branch gives explicit start values, so the clouds snap to them whatever their
		// current translation. Branch 3 returns both clouds to 0, closing the four-step loop.
		if (mCloudAnimType == 0) {
			mCloudAnimType = 1;
			AnimatorSet animSet = new AnimatorSet();
			animSet.playTogether(
					ObjectAnimator.ofFloat(mGuideLeftCloud, "translationX", 0f, -50f), 
					ObjectAnimator.ofFloat(mGuideLeftCloud, "translationY", 0f, 20f), 
					ObjectAnimator.ofFloat(mGuideRightCloud, "translationX", 0f, 50f), 
					ObjectAnimator.ofFloat(mGuideRightCloud, "translationY", 0f, -50f));
			animSet.setDuration(500).start();
		} else if (mCloudAnimType == 1) {
			mCloudAnimType = 2;
			AnimatorSet animSet = new AnimatorSet();
			animSet.playTogether(
					ObjectAnimator.ofFloat(mGuideLeftCloud, "translationX", -50f, -10f), 
					ObjectAnimator.ofFloat(mGuideLeftCloud, "translationY", 20f, -20f), 
					ObjectAnimator.ofFloat(mGuideRightCloud, "translationX", 50f, 50f), 
					ObjectAnimator.ofFloat(mGuideRightCloud, "translationY", -50f, 10f));
			animSet.setDuration(500).start();
		} else if (mCloudAnimType == 2) {
			mCloudAnimType = 3;
			AnimatorSet animSet = new AnimatorSet();
			animSet.playTogether(
					ObjectAnimator.ofFloat(mGuideLeftCloud, "translationX", -10f, -50f), 
					ObjectAnimator.ofFloat(mGuideLeftCloud, "translationY", -20f, 20f), 
					ObjectAnimator.ofFloat(mGuideRightCloud, "translationX", 50f, 50f), 
					ObjectAnimator.ofFloat(mGuideRightCloud, "translationY", 10f, -50f));
			animSet.setDuration(500).start();
		} else if (mCloudAnimType == 3) {
			mCloudAnimType = 0;
			AnimatorSet animSet = new AnimatorSet();
			animSet.playTogether(
					ObjectAnimator.ofFloat(mGuideLeftCloud, "translationX", -50f, 0f), 
					ObjectAnimator.ofFloat(mGuideLeftCloud, "translationY", 20f, 0f), 
					ObjectAnimator.ofFloat(mGuideRightCloud, "translationX", 50f, 0f), 
					ObjectAnimator.ofFloat(mGuideRightCloud, "translationY", -50f, 0f));
			animSet.setDuration(500).start();
		}
	}
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Drops the message if the guide was hidden or if a newer step has started since the
			// thread sent it; arg1 carries the sender's generation.
			if (!mShouldDraw || msg.arg1 != mDrawGeneration) return;
			switch (msg.what) {
			case HOME_ANIM_IDX:
				mGuideStatusImg.setImageResource(R.drawable.ic_v4_super_wiwj_guide_1);
				break;
			case RECORD_ANIM_IDX:
				mGuideStatusImg.setImageResource(R.drawable.ic_v4_super_wiwj_guide_2);
				break;
			case CREATE_ANIM_IDX:
				mGuideStatusImg.setImageResource(R.drawable.ic_v4_super_guide_3);
				break;
			case USER_ANIM_IDX:
				mGuideStatusImg.setImageResource(R.drawable.ic_v4_super_wiwj_guide_4);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 按照对应方向绘制动画, 0首页, 1记录, 2创建, 3我的
	 */
	private void startGuideAnimator(final int index) {
		// Clearing the flag and bumping the generation first makes any running thread leave its
		// loops at the next check, before the view is reset under it.
		mShouldDraw = false;
		final int generation = ++mDrawGeneration;
		mGuideAnimView.reset();
		mGuideStatusImg.setImageResource(R.drawable.ic_v4_super_guide_0);
		// The Handler is created on the calling thread, which is the main thread since this runs
		// from onClick. The 300 ms delay shows the reset base image before drawing starts.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	// A newer click within the 300 ms has replaced this step, so it never starts its
            	// thread.
            	if (generation != mDrawGeneration) return;
            	mShouldDraw = true;
            	// Offsets are reset here, on the main thread, just before the new thread reads
            	// them.
            	mTopLineOffset = mCenterLineOffset = mBottomLineOffset = 1;
        		// Example: on a 1080-pixel-wide screen the top line target is (int)(1080 * 0.44) =
        		// 475 and the bottom target is (int)(1080 * 0.34) = 367. At 2 ms per pixel, the
        		// top line alone takes about 0.95 s.
        		mTopLineLength = (int) (mScreenWidth * 0.44f);
        		mBottomLineLength = (int) (mScreenWidth * 0.34f);
            	if (index == HOME_ANIM_IDX) {
            		mGuideAnimView.setBaseXY(mScreenWidth * 0.34f, 0);
            		mCenterLineLength = (int) (mScreenWidth * 0.19f);
				} else if (index == RECORD_ANIM_IDX) {
					mGuideAnimView.setBaseXY(mScreenWidth * 0.5f, 0);
					mCenterLineLength = (int) (mScreenWidth * 0.11f);
				} else if (index == CREATE_ANIM_IDX) {
					mGuideAnimView.setBaseXY(mScreenWidth * 0.34f, 0);
					mCenterLineLength = (int) (mScreenWidth * 0.14f);
				} else if (index == USER_ANIM_IDX) {
					mGuideAnimView.setBaseXY(mScreenWidth * 0.5f, 0);
					mCenterLineLength = (int) (mScreenWidth * 0.11f);
				}
            	// The thread is built after the generation check, so it captures this step's
            	// generation.
            	new GuideAnimThread(index).start();
            }           
         }, 300);
	}
	
	/**
	 * 绘制动画线程, 进行异步操作
	 */
	class GuideAnimThread extends Thread {
		
		private int index;
		private final int generation;
		
		public GuideAnimThread(int index) {
			this.index = index;
			// Captured once at construction, so a later step's increment makes shouldDraw false
			// for this thread.
			this.generation = mDrawGeneration;
		}

		private boolean shouldDraw() {
			return mShouldDraw && generation == mDrawGeneration;
		}
		
		@Override
		public void run() {
			// Each line grows by one pixel every 2 ms until it reaches its target or drawing is
			// cancelled. The arcs between lines start only if drawing is still wanted.
			while (mTopLineOffset < mTopLineLength && shouldDraw()) {
				mTopLineOffset++;
				mGuideAnimView.setTopLineOffset(mTopLineOffset);
				SystemClock.sleep(2);
			}
			if (shouldDraw()) {
				// Lines at the HOME and RECORD positions turn right at the first arc; CREATE and
				// USER turn left.
				if (index == HOME_ANIM_IDX || index == RECORD_ANIM_IDX) {
					mGuideAnimView.beginDrawFirstArc(Direct.Right);
				} else if (index == CREATE_ANIM_IDX || index == USER_ANIM_IDX) {
					mGuideAnimView.beginDrawFirstArc(Direct.Left);
				}
			}
			while (mCenterLineOffset < mCenterLineLength && shouldDraw()) {
				mCenterLineOffset++;
				mGuideAnimView.setCenterLineOffset(mCenterLineOffset);
				SystemClock.sleep(2);
			}
			if (shouldDraw()) {
				mGuideAnimView.beginDrawSecondArc();
			}
			while (mBottomLineOffset < mBottomLineLength && shouldDraw()) {
				mBottomLineOffset++;
				mGuideAnimView.setBottomLineOffset(mBottomLineOffset);
				SystemClock.sleep(2);
			}
			if (shouldDraw()) {
				// The final status image is set through the handler so the view change runs on the
				// main thread. The message code is the animation index and arg1 the step's generation.
				handler.obtainMessage(index, generation, 0).sendToTarget();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result also goes to UMShareAPI, after the base class has handled it.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	public boolean isBackKeyEnable() {
		return isBackKeyEnable;
	}

	/**
	 * When set to false, back presses do nothing until it is set true again.
	 */
	public void setBackKeyEnable(boolean isBackKeyEnable) {
		this.isBackKeyEnable = isBackKeyEnable;
	}
}
