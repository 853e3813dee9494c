/*
 * Shows a swipeable preview of a mobile task made of photos and videos, and can publish the local
 * version. The preview is built either from media picked on the device or from a JSON
 * configuration passed in, and on creation it may also report a progress ratio to the server.
 * Pages are fragments held in mFragments: a cover page first, then one image or video page per
 * item, all served by the inner pager adapter. Publishing is a chain of asynchronous callbacks
 * that share state through the fields: fetch an upload token, upload each file in turn while
 * swapping its local path for its URL inside the JSON, write that JSON to a .conf file, upload it
 * with a fresh token, then post a material record and finally the task work. Each step starts the
 * next only from its success callback.
 */
package com.ralrano.model.mobiletask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.listeners.OnCourseDetailRefreshListener;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.listeners.OnSubmitCustomRatioCallback;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.model.home.MPSHomeSearchPager;
import com.ralrano.model.main.MPSClassCourseFragment;
import com.ralrano.model.openclass.SBCourseCatalogFragment;
import com.ralrano.model.task.MPSTaskFragment;
import com.ralrano.model.task.MPSTaskFragmentForHomeinns;
import com.ralrano.model.task.MPSTaskFragmentForLvmi;
import com.ralrano.model.task.TaskSearchPager;
import com.ralrano.modules.SDCardChildBean;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.services.NetStateService;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.QiNiuUploadHelper;
import com.ralrano.utils.ThumbnailTools;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSProgressDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.imgresizer.ImageResizer;
import ralrano.core.utils.EncryptUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity hosting the preview. It handles its own arrow, back and publish views through onClick,
 * and has public methods that hide or show the title and bottom bars.
 */
public class MobileTaskNewPreviewPager extends AppCompatActivity implements View.OnClickListener {

	private final static String TAG = MobileTaskNewPreviewPager.class.getSimpleName();
	
	private int mTitleResId;
	private String mTitle;
	private ImageView mBack;
	private RelativeLayout mTitleLayout;
	/**
	 * Sent as mtask in the final task-work post, and joined to the account name as a
	 * plan-preferences key after a successful publish.
	 */
	private String mTaskId;
	private String mUsertask;
	/**
	 * Read from the usertaskId extra and sent as usertask in step 2; it is separate from
	 * mUserTaskId, which comes from the usertask_id extra.
	 */
	private String mUsertaskId;
	private ViewPager mViewPager;
	private boolean mIsSuperCreate;
	/**
	 * When non-empty, a successful ratio report notifies the single-task listeners, and a
	 * successful step 2 refreshes the home search listener.
	 */
	private String mRatioTaskId;
	private int mCurrentRatio;
	/**
	 * Ratio actually reported; derived from total_page, or copied from mCurrentRatio when updates
	 * are not allowed.
	 */
	private int mSubmitRatio;
	/**
	 * Chooses onSingleTaskConfigChanged, which carries the new ratio, over onSingleTaskChanged,
	 * which carries only the task id.
	 */
	private boolean mIsFireTask;

	private ImageView mPrePager;
	private ImageView mNextPager;
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;
	private TextView mUpdatetv;
	private int mTotalPage;

	private MPSProgressDialog mProgressDialog;
	/**
	 * JSON text built by buildLocalJson. During upload each local path inside it is replaced by
	 * its uploaded URL, and the final text is what gets written to the .conf file. Empty means
	 * there is nothing to publish.
	 */
	private String mShouldUploadJson;
	/**
	 * URL of the first file uploaded, sent as big_cover in step 2.
	 */
	private String mBigCover;
	/**
	 * Files to upload, in order; createConfJson walks this list by index, one file per call.
	 */
	private List<Material> mShouldUploadMediaList;
	private int mReUploadCount = 0;
	/**
	 * Local .conf file written after all media are uploaded; its length is sent as the material
	 * size in step 1.
	 */
	private String mConfFileLocalPath;
	/**
	 * URL returned for the uploaded .conf file, sent as the material url in step 1.
	 */
	private String mConfFileNetPath;
	/**
	 * Media picked on the device; a non-empty list switches the screen into local mode.
	 */
	private List<SDCardChildBean> mUploadList;
	/**
	 * Pages in display order, cover first when there is one; both the adapter and the page
	 * listener read this list directly.
	 */
	private ArrayList<Fragment> mFragments=new ArrayList<Fragment>();
	private TextView mPagerNum;
	private TextView mTitleTv;
	/**
	 * JSON with an optional cover object and a result array; in local mode it is replaced by the
	 * JSON built from the picked media.
	 */
	private String mNetConfString;
	/**
	 * When false, no ratio is sent and mSubmitRatio simply mirrors the current ratio.
	 */
	private boolean mUpdateRatioAble;
	private RelativeLayout mBottomLayout;
	/**
	 * True when network JSON has no cover, which fixes the title to one text on every page.
	 */
	private boolean mIsOldData=false;
	/**
	 * Read from the usertask_id extra; used in the ratio PUT URL, as the key for pending ratios,
	 * and passed to the single-task listeners.
	 */
	private String mUserTaskId;
	private boolean mIslocalData=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plantask_new_preview_pager);
		
		// initViews must run first because initDatas writes into the title, counter and arrow
		// views that it looks up.
		initViews();
		initDatas();
	}

	private void initViews() {
		// The helper is tagged with this class's name; cancelling the wait dialog calls
		// cancelRequest on it to drop the in-flight request.
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mDialog = new MPSWaitDialog(this, R.string.aq_wait_msg, false, new MPSWaitDialog.OnDialogCancelListener() {
			
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		mProgressDialog = new MPSProgressDialog(this, true,new MPSProgressDialog.OnDialogCancelListener() {
			
			@Override
			public void onCancel() {
			}
		});
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_ay);
		mBottomLayout = (RelativeLayout) findViewById(R.id.pre_bottom_layout);
		mPagerNum = (TextView) findViewById(R.id.pager_num);
		mPrePager = (ImageView) findViewById(R.id.img_pre);
		mNextPager = (ImageView) findViewById(R.id.img_next);
		mNextPager.setOnClickListener(this);
		mPrePager.setOnClickListener(this);
		// The pager opens on page 0, so there is no previous page to go to yet.
		mPrePager.setEnabled(false);
		mUpdatetv = (TextView) findViewById(R.id.update_page);
		mUpdatetv.setTextColor(AppColorConfig.MOBILE_TEXT_BG);
		mPagerNum.setTextColor(AppColorConfig.MOBILE_TEXT_BG);
		mTitleTv = (TextView) findViewById(R.id.plan_title);
		mBack = (ImageView) findViewById(R.id.plan_back);
		mBack.setOnClickListener(this);
		mUpdatetv.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.fragment_vp);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				mPrePager.setEnabled(position==0?false:true);
				mNextPager.setEnabled(position==mFragments.size()-1?false:true);
				mPagerNum.setText((position+1)+"/"+mFragments.size());

				if(mIslocalData){
					if(position==0){
						mTitleTv.setText("随手拍首页预览");
					}else{
						mTitleTv.setText("随手拍内容预览");
					}

				}else{
					if(mIsOldData){
						mTitleTv.setText("查看随手拍");
					}else{
						if(position==0){
							mTitleTv.setText("");
						}else{
							mTitleTv.setText(mTitle);
						}
					}

				}

			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	private void initDatas() {
		// Intent extras decide both the ratio report and which kind of preview is built.
		mTitleResId = getIntent().getIntExtra("title_res_id", 0);
        mTitle = getIntent().getStringExtra("title");
        mTaskId = getIntent().getStringExtra("taskId");
        mUsertask = getIntent().getStringExtra("usertask");
        mUsertaskId = getIntent().getStringExtra("usertaskId");
        mIsSuperCreate = getIntent().getBooleanExtra("super_create", false);
        mRatioTaskId = getIntent().getStringExtra("ratio_task_id");
        mIsFireTask = getIntent().getBooleanExtra("is_fire_task", false);
        mUploadList = getIntent().getParcelableArrayListExtra(
        		"selected_media");
        mNetConfString = getIntent().getStringExtra("net_conf");
        mUpdateRatioAble=getIntent().getBooleanExtra("update_ratio_able", false);
        mUserTaskId = getIntent().getStringExtra("usertask_id");
        
        mCurrentRatio = getIntent().getIntExtra("current_ratio", 0);
        mTotalPage = getIntent().getIntExtra("total_page", 0);
        // Each page is worth 100/total_page percent, cut down to an int: total_page 3 gives 33.33,
        // so mSubmitRatio becomes 33.
        float percentPerPage = 100/(mTotalPage*1.0f);
        try{
        	mSubmitRatio =(int)percentPerPage;
        }catch(Exception e){
        	e.printStackTrace();
        }
        // When updates are allowed and open classes exist, the ratio never goes below the current
        // one: total_page 4 gives 25, and with current_ratio 40 it is raised to 40 before sending.
        // Without open classes, a per-page ratio below the current one is not sent at all.
        if(mUpdateRatioAble){
        	if(AppConfig.isHasOpenClass()){
            	if(mSubmitRatio<mCurrentRatio){
            		mSubmitRatio=mCurrentRatio;
            	}
            	int courseId = getIntent().getIntExtra("courseId",0);
            	int sectionId = getIntent().getIntExtra("sectionId", 0);
            	int sectionOrder = getIntent().getIntExtra("sectionOrder", 0);
            	boolean justStarbucksCourseDetail = getIntent().getBooleanExtra("just_startbucks_course_detail", false);
            	// With the course-detail flag, the ratio goes through LogicUtils.submitCustomRatio
            	// together with the course, section and section order ids. On success the
            	// registered course catalog listener, if any, refreshes; a failure is ignored.
            	if(justStarbucksCourseDetail){
        			LogicUtils mLogicUtils = LogicUtils.getInstance();
            		Map<String, Object> params=new HashMap<String, Object>();
            		  params.put("course",courseId);
                      params.put("section_id",sectionId);
                      params.put("section_order",sectionOrder);
                      params.put("ratio",mSubmitRatio);
                      mLogicUtils.submitCustomRatio(params, new OnSubmitCustomRatioCallback() {
						
						@Override
						public void onSubmitSuccess() {
							OnCourseDetailRefreshListener listener = (OnCourseDetailRefreshListener) SBCourseCatalogFragment.listeners.getListener();
							if (listener != null) {
								listener.onCourseDetailRefresh();
							}
						}
						
						@Override
						public void onSubmitFailed() {
	
						}
					});
                      
            	}else{
            		// mSubmitRatio was already raised to at least mCurrentRatio above, so in this
            		// branch submitRatio always runs.
            		if(mSubmitRatio>=mCurrentRatio){
                		submitRatio();
                	}
            	}	
        	}else{
        		if(mSubmitRatio>=mCurrentRatio){
            		submitRatio();
            	}
        	}
        	
        }else{
        	// Nothing is sent; mSubmitRatio only mirrors the current ratio.
        	mSubmitRatio=mCurrentRatio;
        }
        // Local mode: a cover page carrying only the title comes first, then one page per picked
        // item in list order. Type 0 becomes an image page and any other type becomes a video
        // page.
        if(mUploadList!=null&&mUploadList.size()>0){
        	mIslocalData=true;
        	mTitleTv.setText("随手拍首页预览");
        	MobileTaskPreviewFirstFragment firstFragment=new MobileTaskPreviewFirstFragment();
			Bundle firstBundle=new Bundle();
			firstBundle.putString("mobile_title", mTitle);
			firstFragment.setArguments(firstBundle);
			mFragments.add(firstFragment);
        	for(int i=0;i<mUploadList.size();i++){
        		SDCardChildBean sdCardChildBean = mUploadList.get(i);
        		if(sdCardChildBean.getType()==0){
        			MobileTaskPreviewImageFragment imageFragment=new MobileTaskPreviewImageFragment();
        			Bundle imageBundle=new Bundle();
        			imageBundle.putParcelable("data_bean", sdCardChildBean);
        			imageFragment.setArguments(imageBundle);
        			mFragments.add(imageFragment);
        		}else{
        			MobileTaskPreviewVideoFragment videoFragment = new MobileTaskPreviewVideoFragment();
        			Bundle videoBundle=new Bundle();
        			videoBundle.putParcelable("data_bean", sdCardChildBean);
        			videoFragment.setArguments(videoBundle);
        			mFragments.add(videoFragment);
        		}
        	}
        	if(mUploadList!=null&&mUploadList.size()>0){
        		// buildLocalJson also fills mShouldUploadMediaList and mShouldUploadJson, which
        		// the publish button depends on. It runs after the pages are built, and it points
        		// each image bean's real path at a resized copy.
        		mNetConfString = buildLocalJson();
        	}
        }else{
        	
        	// Network mode offers no publishing, so the upload button is hidden.
        	mUpdatetv.setVisibility(View.GONE);
        	
        	try{
        		JSONObject confJson = new JSONObject(mNetConfString);
        		JSONObject cover = confJson.optJSONObject("cover");
        		// A cover object produces a cover page from its JSON and title. Without one the
        		// data is treated as old, and only content pages are shown.
        		if(cover!=null){
        			mTitle=cover.optString("title");
        			MobileTaskPreviewFirstFragment firstFragment=new MobileTaskPreviewFirstFragment();
        			Bundle firstBundle=new Bundle();
        			firstBundle.putString("mobile_title", mTitle);
        			firstBundle.putString("mobile_cover", cover.toString());
        			firstFragment.setArguments(firstBundle);
        			mFragments.add(firstFragment);
        			mTitleTv.setText("");
        		}else{
        			mIsOldData=true;
        			mTitleTv.setText("查看随手拍");
        		}
    			JSONArray array = confJson.optJSONArray("result");
    			if(array!=null&&array.length()>0){
    				for(int i=0;i<array.length();i++){
    					JSONObject jsonObject = array.optJSONObject(i);
    					// Each result item becomes a page flagged isFromNet. Type 0 maps text,
    					// audio, url and second onto an image bean. Any other type is a video
    					// whose file URL is read from the audio key, which matches how
    					// buildLocalJson stores a video path under audio.
    					if(jsonObject.optInt("type")==0){
    						SDCardChildBean sdCardChildBean = new SDCardChildBean();
    						sdCardChildBean.setType(jsonObject.optInt("type"));
    						sdCardChildBean.setDescription(jsonObject.optString("text"));
    						sdCardChildBean.setAudioPath(jsonObject.optString("audio"));
    						sdCardChildBean.setRealPath(jsonObject.optString("url"));
    						sdCardChildBean.setAudoLenth(jsonObject.optInt("second"));
    						MobileTaskPreviewImageFragment imageFragment=new MobileTaskPreviewImageFragment();
    	        			Bundle imageBundle=new Bundle();
    	        			imageBundle.putParcelable("data_bean", sdCardChildBean);
    	        			imageBundle.putBoolean("isFromNet", true);
    	        			imageFragment.setArguments(imageBundle);
    	        			mFragments.add(imageFragment);
    					}else{
    						SDCardChildBean sdCardChildBean = new SDCardChildBean();
    						sdCardChildBean.setType(jsonObject.optInt("type"));
    						sdCardChildBean.setDescription(jsonObject.optString("text"));
    						sdCardChildBean.setRealPath(jsonObject.optString("audio"));
    						sdCardChildBean.setVideoLenth(jsonObject.optInt("second"));
    						MobileTaskPreviewVideoFragment videoFragment = new MobileTaskPreviewVideoFragment();
    	        			Bundle videoBundle=new Bundle();
    	        			videoBundle.putParcelable("data_bean", sdCardChildBean);
    	        			videoBundle.putBoolean("isFromNet", true);
    	        			videoFragment.setArguments(videoBundle);
    	        			mFragments.add(videoFragment);
    					}
    				}
    	        }
        	}catch(Exception e){
        		// A missing or malformed net_conf, or a bad item, stops parsing here; pages added
        		// before the failure are kept.
        		e.printStackTrace();
        	}
        }
        if(mIsOldData){
			mTitleTv.setText("查看随手拍");
			// With only one page there is nothing to move to, so the next arrow is disabled up
			// front.
			if(mFragments.size()==1){
				mNextPager.setEnabled(false);
			}
        }

        mPagerNum.setText("1/"+mFragments.size());
        // The adapter reads mFragments itself, so the list must be complete before setAdapter is
        // called.
        MobilePagerAdapter adapter=new MobilePagerAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(adapter);
	}
	
	/**
	 * Reports mSubmitRatio by one of two routes: the custom course ratio call, or a PUT on the
	 * user task.
	 */
	private void submitRatio() {
		boolean justStarbucksCourseDetail = getIntent().getBooleanExtra("just_startbucks_course_detail", false);
		Map<String, String> params = new HashMap<String, String>();
        params.put("ratio", String.valueOf(mSubmitRatio));
        // The custom route sends the ratio as the string built above, together with the course,
        // section and section order ids, and refreshes the course catalog on success.
        if(justStarbucksCourseDetail &&  mUpdateRatioAble){
			int courseId = getIntent().getIntExtra("courseId",0);
        	int sectionId = getIntent().getIntExtra("sectionId", 0);
        	int sectionOrder =  getIntent().getIntExtra("sectionOrder", 0);
    		
        	LogicUtils mLogicUtils = LogicUtils.getInstance();
        	Map<String, Object> customRatioParams=new HashMap<String, Object>();
        	customRatioParams.put("ratio",params.get("ratio"));
        	 customRatioParams.put("course",courseId);
             customRatioParams.put("section_id",sectionId);
             customRatioParams.put("section_order",sectionOrder);
             
             mLogicUtils.submitCustomRatio(customRatioParams, new OnSubmitCustomRatioCallback() {
					
					@Override
					public void onSubmitSuccess() {
						OnCourseDetailRefreshListener listener = (OnCourseDetailRefreshListener) SBCourseCatalogFragment.listeners.getListener();
						if (listener != null) {
							listener.onCourseDetailRefresh();
						}
					}
					
					@Override
					public void onSubmitFailed() {

					}
				});
        }else{
        	Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {

    			@Override
    			public void onResponse(JSONObject response) {
    				// On success the home search list refreshes. When a ratio task id is set, each
    				// registered single-task listener then gets either the new ratio config, for a
    				// fire task, or the changed task id.
    				if (response != null) {
    					
    					OnTaskRefreshListener listener = (OnTaskRefreshListener) MPSHomeSearchPager.listeners.getListener();
    					if (listener != null) {
    						listener.onTaskRefresh();
    					}
    					
    					if (!GeneralTools.isEmpty(mRatioTaskId)) {
    						
    						OnSingleTaskChangedListener listenertemp = (OnSingleTaskChangedListener) MPSTaskFragment.listeners.getListener();
    						if (listenertemp != null) {
    							if (mIsFireTask) {
    								
    								// This listener and the ones below receive the usertask_id extra.
    								listenertemp.onSingleTaskConfigChanged(false, true, mSubmitRatio, mUserTaskId);
    							} else {
    								listenertemp.onSingleTaskChanged(mRatioTaskId);
    							}
    						}
    						
    						OnSingleTaskChangedListener listenerForHomeinns = (OnSingleTaskChangedListener) MPSTaskFragmentForHomeinns.listeners.getListener();
    						if (listenerForHomeinns != null) {
    							if (mIsFireTask) {
    								listenerForHomeinns.onSingleTaskConfigChanged(false, true, mSubmitRatio, mUserTaskId);
    							} else {
    								listenerForHomeinns.onSingleTaskChanged(mRatioTaskId);
    							}
    						}
    						
    						OnSingleTaskChangedListener listenerForLvMi = (OnSingleTaskChangedListener) MPSTaskFragmentForLvmi.listeners.getListener();
    						if (listenerForLvMi != null) {
    							if (mIsFireTask) {
    								listenerForLvMi.onSingleTaskConfigChanged(false, true, mSubmitRatio, mUserTaskId);
    							} else {
    								listenerForLvMi.onSingleTaskChanged(mRatioTaskId);
    							}
    						}
    						
    						OnSingleTaskChangedListener listenerForClassCourse = (OnSingleTaskChangedListener) MPSClassCourseFragment.listeners.getListener();
    						if (listenerForClassCourse != null) {
    							if (mIsFireTask) {
    								listenerForClassCourse.onSingleTaskConfigChanged(false, true, mSubmitRatio, mUserTaskId);
    							} else {
    								listenerForClassCourse.onSingleTaskChanged(mRatioTaskId);
    							}
    						}
    						OnSingleTaskChangedListener listenerForSearch = (OnSingleTaskChangedListener) TaskSearchPager.listeners.getListener();
    						if (listenerForSearch != null) {
    							if (mIsFireTask) {
    								listenerForSearch.onSingleTaskConfigChanged(false, true, mSubmitRatio, mUserTaskId);
    							} else {
    								listenerForSearch.onSingleTaskChanged(mRatioTaskId);
    							}
    						}
    					}
    					// Success clears any pending ratio for this user task. The error listener
    					// below instead hands mSubmitRatio to NetStateService as pending, under
    					// the same id.
    					NetStateService.removePendingRatio(mUserTaskId);
    				}
    			}
    		};
    		
    		Response.ErrorListener mErrorListener = new Response.ErrorListener() {

    			@Override
    			public void onErrorResponse(VolleyError error) {
    				NetStateService.putPendingRatio(mUserTaskId, mSubmitRatio);
    			}
    		};

    		// PUT to notification/user-task/ followed by the usertask_id extra, with the ratio as
    		// its only parameter.
    		mRequestHelper.getJSONObject4Put(AppConfig.getHost() + "notification/" +
                    "user-task/" + mUserTaskId + "/", params,
                    AppConfig.HTTP_TIMEOUT, true, mListener,
                    mErrorListener);
        }
		
	}
	/**
	 * getItem and getCount read the activity's mFragments, not the list given to the constructor.
	 */
	class MobilePagerAdapter extends FragmentPagerAdapter{

		public MobilePagerAdapter(FragmentManager fm, List<Fragment> data) {
			super(fm);
		}
		@Override
		public Fragment getItem(int index) {
			if (mFragments == null) return null;
			return mFragments.get(index);
		}

		@Override
		public int getCount() {
			return mFragments == null? 0: mFragments.size();
		}
	
	}
	@Override
	public void onClick(View v) {
		// The arrows move one page at a time; onPageSelected disables each arrow at its end of the
		// list.
		if(v==mPrePager){
			mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1);
		}else if(v==mNextPager){
    		mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
		}else if(v==mBack){
			finish();
		}else if(v==mUpdatetv){
			// A rapid second tap is ignored, so only one confirm dialog opens.
			if (GKUtils.isFastDoubleClick()) {
                return;
            }
			MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
			builder.setTitle(R.string.dialog_general_title);
			builder.setMessage(R.string.plantask_edit_upload_tip);
			builder.setOnPositiveClickListener("立即发布", new MPSAlertInterface.PositiveClickListener() {
                
                @Override
                public void onPositiveClick(Dialog dialog) {
                    dialog.dismiss();
                    // Only buildLocalJson sets mShouldUploadJson, so an empty value means no local
                    // preview was built.
                    if(GeneralTools.isEmpty(mShouldUploadJson)) {
                        GeneralTools.showToast(MobileTaskNewPreviewPager.this,
                                R.string.plantask_upload_after_preview);
                        return;
                    }
                    // With JSON but no media files, nothing is uploaded and the dialog simply
                    // closes.
                    if(mShouldUploadMediaList != null && mShouldUploadMediaList.size() > 0) {
                        //链式回调处理
                        getUploadImagesToken();
                    }
                }
            });
			builder.setOnNegativeClickListener(R.string.dialog_btn_cancel, null);
			builder.create().show();
		}
	}
	
	private void getUploadImagesToken(){
    	mReUploadCount = 0;
    	
    	// For a package equal to AppConfig.CMATC_PACKAGE no token is fetched, and the chain starts
    	// at index 0 with a null token. Otherwise a token is first fetched from util/uptoken/, and
    	// the chain starts only if the reply has a detail object.
    	if (AppConfig.CMATC_PACKAGE.equals(AppConfig.getPackage())) {
    		mProgressDialog.show();
            // The progress range is 100 per file, so 3 files give 0 to 300, which onProgress fills
            // file by file.
            mProgressDialog.setMax(mShouldUploadMediaList.size() * 100);
            createConfJson(null, 0);
        } else {
        	mDialog.show();
        	Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {
        		
        		@Override
        		public void onResponse(JSONObject root) {
        			mDialog.dismiss();
        			if(root != null && root.optJSONObject("detail") != null) {
        				String token = root.optJSONObject("detail").optString("token");
        				mProgressDialog.show();
        				mProgressDialog.setMax(mShouldUploadMediaList.size() * 100);
        				//根据获取到的token，开始遍历上传文件
        				createConfJson(token, 0);
                    } else {
                        GeneralTools.showToast(MobileTaskNewPreviewPager.this, R.string.super_get_upload_failed);
                    }
        		}
        	};
        	
        	Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        		
        		@Override
        		public void onErrorResponse(VolleyError error) {
        			mDialog.dismiss();
        			GeneralTools.showToast(MobileTaskNewPreviewPager.this, R.string.super_get_upload_failed);
        		}
        	};
        	
        	mRequestHelper.getJSONObject4Get(AppConfig.getHost() + "util/uptoken/", AppConfig.HTTP_TIMEOUT, true, mListener, mErrorListener);
        }
    }
	
	 /**
	  * Builds the JSON shared by the preview and the upload: a result array with one item per
	  * picked media in list order, and a cover with author icon, name, title, company and date. It
	  * rebuilds mShouldUploadMediaList, tagging each file with its page index, and stores the text
	  * in mShouldUploadJson. A JSONException keeps whatever was added before it.
	  */
	 private String buildLocalJson() {
	    	
	    	mShouldUploadMediaList = new ArrayList<Material>();
	    	
	    	JSONObject root = new JSONObject();
	        try {
	        	
	        	JSONArray result = new JSONArray();
	        	for(int i = 0; i < mUploadList.size(); i++) {
	        		SDCardChildBean bean = mUploadList.get(i);
	        		int type = bean.getType();
	        		String path = bean.getRealPath();
	        		String audio = bean.getAudioPath();
	        		String thumbnail = bean.getThumbPath();
	        		
	        		JSONObject item = new JSONObject();
	        		item.put("text", bean.getDescription() == null? "" : bean.getDescription());
	        		item.put("type", type);
	        		
	        		if(type == 0) {
	        			
	        			// Images are resized to fit 640 by 960, turned upright by their stored
	        			// rotation angle and saved. The bean's real path then points at that copy,
	        			// which is the file uploaded and listed under url.
	        			File file=new File(path);
	        			Bitmap bitmap=ImageResizer.resize(file, 640, 960);
	        			int angle=ThumbnailTools.getInstance().getImageRoateDegree(path);
	        			if(angle!=0){
	        				bitmap=ThumbnailTools.getInstance().rotateImage(angle, bitmap);
	        			}
	        			thumbnail=ThumbnailTools.getInstance().saveBitmap(bitmap, path);
	        			bean.setRealPath(thumbnail);
	        			
	        			if(!GeneralTools.isEmpty(thumbnail)) {
	        				// An image adds its resized copy first and then its audio, if any,
	        				// both tagged with the same page index.
	        				mShouldUploadMediaList.add(new Material(thumbnail, i));
	        			}
	        			
	        			//当文件路径不为空
	        			if(!GeneralTools.isEmpty(audio)) {
	        				mShouldUploadMediaList.add(new Material(audio, i));
	        			}
	        			item.put("audio", GeneralTools.isEmpty(audio)? "" : audio);
	        			item.put("url", GeneralTools.isEmpty(thumbnail)? "" : thumbnail);
	        			
	        			// second holds the audio length for an image and the video length for a
	        			// video.
	        			item.put("second", bean.getAudoLenth());
	        			
	        		} else if(type == 1) {
	        			
	        			// A video adds its thumbnail first and then the video file, whose path is
	        			// stored under the audio key.
	        			if(!GeneralTools.isEmpty(thumbnail)) {
	    					mShouldUploadMediaList.add(new Material(thumbnail, i));
	    					
	    				}
	        			Log.v("tbp", "video realPath:"+path);
	        			if(!GeneralTools.isEmpty(path)) {
	        				mShouldUploadMediaList.add(new Material(path, i));
	        			}
	        			item.put("audio", GeneralTools.isEmpty(path)? "" : path);
	        			item.put("url", GeneralTools.isEmpty(thumbnail)? "" : thumbnail);
	        			
	        			item.put("second", bean.getVideoLenth());
	        		}
	        		result.put(item);
	        	}
				
				JSONObject cover = new JSONObject();
				cover.put("authorIcon", Preferences.getString("icon", ""));
				cover.put("authorName", Preferences.getString("real_name", ""));
				cover.put("title", mTitle);
				cover.put("company", Preferences.getString("company_name", ""));
				Calendar calendar = Calendar.getInstance();
				cover.put("year", calendar.get(Calendar.YEAR));
				// Calendar months start at 0, hence the +1: month 2 from Calendar is written as 3,
				// and no zero padding is added.
				cover.put("timeString", calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
				
				root.put("cover", cover);
	        	root.put("result", result);
			} catch (JSONException e) {
				e.printStackTrace();
	        }
	    	GeneralTools.dazhi("localJson-----" + root.toString());
	    	mShouldUploadJson = root.toString();
			return root.toString();
	    }

	 /**
	  * Uploads the file at index and, from its completion callback, calls itself with index+1, so
	  * files go one at a time in list order. After the last file it writes the rewritten JSON to a
	  * local .conf file and continues with createConfFileAndSubmit.
	  */
	 private void createConfJson(final String token, final int index){
	    	
	    	String path = mShouldUploadMediaList.get(index).getPath();
	        // The key is the MD5 of the app token plus the index and the time, keeping the original
	        // extension, so each upload has its own key.
	        String keyName = EncryptUtil.getMD5String(AppConfig.getToken() + index + System.currentTimeMillis()) + path.substring(path.lastIndexOf("."));
	        //上传当前文件
	        QiNiuUploadHelper.getInstance().upload(path, keyName, token, new QiNiuUploadHelper.UploadCallback() {
	        	
	        	@Override
	        	public void onStart() {
	        		
	        	}
	        	
	        	@Override
	        	public void onProgress(int progress) {
	        		
	        		// With 3 files, index 1 at 50 gives 150 of 300, shown as 50%. The bracket
	        		// shows the file's page number over the number of picked items, so an image
	        		// with audio shows the same page number twice.
	        		int realProgress = index * 100 + progress;
	        		mProgressDialog.setProgress(realProgress);
	        		int totalProgress = Math.round(realProgress * 1.0f * 100 / (mShouldUploadMediaList.size() * 100));
	        		mProgressDialog.setProgressTip(totalProgress + "% [" + (mShouldUploadMediaList.get(index).getIndex()+1)+ "/"+ mUploadList.size() + "]");
	        	}
	        	
	        	@Override
	        	public void onError() {
	        		
	        		// mReUploadCount is reset only when a batch starts, so the whole chain gets at
	        		// most two retries in total, not two per file.
	        		if(mReUploadCount < 2) {
	    				mReUploadCount++;
	    				createConfJson(token, index);
	    			} else {
	    				GeneralTools.showToast(MobileTaskNewPreviewPager.this, R.string.super_pic_upload_error);
	    				mProgressDialog.dismiss();
					}
	        	}
	        	
	        	@Override
	        	public void onCompletion(String url) {
	        		if(index == 0) {
	        			// That is the first item's thumbnail when it has one.
	        			mBigCover = url;
	        		}
	        		if(url.toLowerCase().endsWith("mp4")){
	        			// Uploaded videos are also registered as materials; the chain does not
	        			// wait for that reply.
	        			submitToMaterailLib(url);
	        		}
	        		// org.json escapes forward slashes when it writes text, so a path like
	        		// /sdcard/a.jpg appears as \/sdcard\/a.jpg in the JSON. The path is escaped
	        		// the same way before being swapped for its URL.
	        		mShouldUploadJson = mShouldUploadJson.replace(mShouldUploadMediaList.get(index).getPath().replace("/", "\\/"), url);
					
	        		if(index < mShouldUploadMediaList.size()-1) {
	        			
	        			createConfJson(token, index+1);
	        			
	        		} else {
	    				try {
	    					// The file sits in 00gikoo on external storage and is named from the
	    					// MD5 of the saved token, so the same login writes to the same file,
	    					// and FileWriter overwrites it each time.
	    					File filepath = new File(Environment.getExternalStorageDirectory() + "/00gikoo/");
	    					if(!filepath.exists()) {
	    						filepath.mkdirs();
	    					}
	    					String fileName = EncryptUtil.getMD5String(Preferences.getString("token", "")) + ".conf";
	    					mConfFileLocalPath = filepath.getAbsolutePath() + "/" + fileName;
	    					
	    					BufferedWriter writer = new BufferedWriter(new FileWriter(new File(mConfFileLocalPath)));
	    					try {
	    						writer.write(mShouldUploadJson);
	    					} finally {
	    						writer.close();
	    					}
	    					mProgressDialog.dismiss();
	    					createConfFileAndSubmit();
	    					
	    				} catch (Exception e) {
	    					e.printStackTrace();
	    					mProgressDialog.dismiss();
	    					GeneralTools.showToast(MobileTaskNewPreviewPager.this, R.string.plantask_material_upload_failed);
	    				}
					}
	        	}

				@Override
				public void onCancelled() {
					// A cancelled upload only closes the progress dialog, and the chain stops
					// there.
					mProgressDialog.dismiss();
				}
	        });
	    }
	 /**
	  * Posts a material record for an uploaded video URL with fixed type, category, title and
	  * size. Replies are only logged and do not affect publishing, and an empty URL sends nothing.
	  */
	 private void submitToMaterailLib(String path) {
			if(GeneralTools.isEmpty(path)) return;
			
			Map<String, Object> confParams = new HashMap<String, Object>();
			confParams.put("type", 2);
			confParams.put("product_line", 0);
			confParams.put("category", 1);
			confParams.put("title", "mobile task matrial");
			confParams.put("description", "mobile task matrial");
			confParams.put("size", 1000);
			confParams.put("url", path);
			
			Response.Listener<JSONObject> mMaterialListener = new Response.Listener<JSONObject>() {
	    		
	    		@Override
	    		public void onResponse(JSONObject root) {
	    			Log.v("tbp", "submit matrial success!!!");
    			}
	    	
	    	};
	    	
	    	Response.ErrorListener mMaterialErrorListener = new Response.ErrorListener() {
	    		
	    		@Override
	    		public void onErrorResponse(VolleyError error) {
	    			Log.v("tbp", "submit matrial failed!!!");
	            }
	        };
			String host = AppConfig.getHost() + "material/";
			mRequestHelper.getJSONObject4PostWithJsonParam(host, confParams,  AppConfig.HTTP_TIMEOUT, true, mMaterialListener,
                    mMaterialErrorListener);

		}
	    
	    /**
	     * Fetches a fresh upload token and uploads the local .conf file. On error or cancel the
	     * user may retry, which reruns this method from the token fetch. On completion the URL is
	     * stored: for super create it goes back to the caller as refUrl with RESULT_OK; otherwise
	     * the plan task steps begin with the wait dialog still showing.
	     */
	    private void createConfFileAndSubmit(){
			
	    	mDialog.show();
	    	//请求获取token
	    	Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {
	    		
	    		@Override
	    		public void onResponse(JSONObject root) {
	    			
	    			if(root != null && root.optJSONObject("detail") != null) {
	    				
	    				String token = root.optJSONObject("detail").optString("token");
	    				// The key is the MD5 of the app token and the time, plus ".conf", so each
	    				// run has its own key.
	    				String keyName = EncryptUtil.getMD5String(AppConfig.getToken() + System.currentTimeMillis()) + mConfFileLocalPath.substring(mConfFileLocalPath.lastIndexOf("."));
	    				
	    				QiNiuUploadHelper.getInstance().upload(mConfFileLocalPath, keyName, token, new QiNiuUploadHelper.UploadCallback() {
	    					
	    					@Override
	    					public void onStart() {
	    						
	    					}
	    					
	    					@Override
	    					public void onProgress(int progress) {
	    						
	    					}
	    					
	    					@Override
	    					public void onError() {
	    						mDialog.dismiss();
	    						MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(MobileTaskNewPreviewPager.this);
								builder.setTitle(R.string.dialog_general_title);
								builder.setMessage(R.string.plantask_material_upload_failed);
								builder.setOnPositiveClickListener(R.string.plantask_upload_again, new MPSAlertInterface.PositiveClickListener() {
									
									@Override
									public void onPositiveClick(Dialog dialog) {
										dialog.dismiss();
										createConfFileAndSubmit();
									}
								});
								builder.setOnNegativeClickListener(R.string.dialog_btn_cancel, null);
								builder.create().show();
	    					}
	    					
	    					@Override
	    					public void onCompletion(String url) {
	    						mConfFileNetPath = url;
	    						if(mIsSuperCreate) {
	    							mDialog.dismiss();
	    							Intent i = new Intent();
	    					    	i.putExtra("refUrl", url);
	    					    	setResult(Activity.RESULT_OK, i);
	    					    	finish();
	    						} else {
	    							submitPlanTaskStep1();
								}
	    					}

							@Override
							public void onCancelled() {
								mDialog.dismiss();
								MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(MobileTaskNewPreviewPager.this);
								builder.setTitle(R.string.dialog_general_title);
								builder.setMessage(R.string.plantask_material_upload_failed);
								builder.setOnPositiveClickListener(R.string.plantask_upload_again, new MPSAlertInterface.PositiveClickListener() {
									
									@Override
									public void onPositiveClick(Dialog dialog) {
										dialog.dismiss();
										createConfFileAndSubmit();
									}
								});
								builder.setOnNegativeClickListener(R.string.dialog_btn_cancel, null);
								builder.create().show();
								
							}
	    				});
	    			} else {
	    				mDialog.dismiss();
	    				GeneralTools.showToast(MobileTaskNewPreviewPager.this, R.string.super_get_upload_failed);
					}
	    		}
	    	};
	    	
	    	Response.ErrorListener mErrorListener = new Response.ErrorListener() {
	    		
	    		@Override
	    		public void onErrorResponse(VolleyError error) {
	    			mDialog.dismiss();
	    			GeneralTools.showToast(MobileTaskNewPreviewPager.this, R.string.super_get_upload_failed);
	    		}
	    	};
	    	
	    	mRequestHelper.getJSONObject4Get(AppConfig.getHost() + "util/uptoken/", AppConfig.HTTP_TIMEOUT, true, mListener, mErrorListener);
		}
	    
	    private void submitPlanTaskStep1() {
			
	    	Map<String, String> params = new HashMap<String, String>();
	    	params.put("owner", Preferences.getString("u_id", ""));
	    	params.put("type", "500");
	    	params.put("title", mTitle);
	    	params.put("size", "" + new File(mConfFileLocalPath).length());
	    	params.put("url", mConfFileNetPath);
	    	params.put("product_line", "2");
	    	params.put("category", "100");
	    	params.put("status", "0");
	    	
	    	Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {
				
				@Override
				public void onResponse(JSONObject result) {
					Log.v("sstemp", "step1 :"+result);
					// A null reply offers a retry of this step.
					if(result != null) {
						String resourceId = result.optString("id");
						submitPlanTaskStep2(resourceId);
					} else {
						MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(MobileTaskNewPreviewPager.this);
        				builder.setTitle(R.string.dialog_general_title);
        				builder.setMessage(R.string.plantask_material_upload_failed);
        				builder.setOnPositiveClickListener(R.string.plantask_upload_again, new MPSAlertInterface.PositiveClickListener() {
        					
        					@Override
        					public void onPositiveClick(Dialog dialog) {
        						dialog.dismiss();
        						submitPlanTaskStep1();
        					}
        				});
        				builder.setOnNegativeClickListener(R.string.dialog_btn_cancel, null);
        				builder.create().show();
					}
				}
			};
			
			Response.ErrorListener mErrorListener = new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					mDialog.dismiss();
					if(error!=null && error.networkResponse != null){
						Log.v("sstemp", "step1 error:"+error.networkResponse.statusCode+" ,msg:"+new String(error.networkResponse.data));
					}
					
					// A 401 or 403 shows the expired-login alert, and an error without a network
					// response offers a retry. Any other HTTP error only closes the wait dialog.
					if (error != null && error.networkResponse != null) {
	                    int status = error.networkResponse.statusCode;
	                    if (status == 401 || status == 403) {
	                        LogicUtils.getInstance().showAlertAfterTokenExpired(MobileTaskNewPreviewPager.this);
	                    }
	                } else {
	                	MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(MobileTaskNewPreviewPager.this);
	    				builder.setTitle(R.string.dialog_general_title);
	    				builder.setMessage(R.string.plantask_material_upload_failed);
	    				builder.setOnPositiveClickListener(R.string.plantask_upload_again, new MPSAlertInterface.PositiveClickListener() {
	    					
	    					@Override
	    					public void onPositiveClick(Dialog dialog) {
	    						dialog.dismiss();
	    						submitPlanTaskStep1();
	    					}
	    				});
	    				builder.setOnNegativeClickListener(R.string.dialog_btn_cancel, null);
	    				builder.create().show();
	                }
				}
			};
			String host = AppConfig.getHost() + "material/";
	        mRequestHelper.getJSONObject4PostWithJsonParam(host, params,  AppConfig.HTTP_TIMEOUT, true, mListener,
	                mErrorListener);
		}
	    
	    /**
	     * Links the material id and big cover to the task, task type and user task ids by posting
	     * to mobile/mobiletaskwork/.
	     */
	    private void submitPlanTaskStep2(String resourceId) {
			
	    	Map<String, String> params = new HashMap<String, String>();
	    	params.put("mtask", mTaskId);
	    	params.put("task", mUsertask);
	    	params.put("usertask", mUsertaskId);
	    	params.put("user", Preferences.getString("u_id", ""));
	    	params.put("work_resources", resourceId);
	    	params.put("big_cover", mBigCover);
			
	    	Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {
				
				@Override
				public void onResponse(JSONObject result) {
					mDialog.dismiss();
					Log.v("sstemp", "step 2:"+result);
					try{
						SharedPreferences sp = Preferences.getPlanPreferences();
						String account = Preferences.getString("account_name", "");
						// Marks this task as done for the current account in the plan preferences,
						// before the success dialog is shown.
						sp.edit().putBoolean(account + mTaskId, true).commit();
						
						if (!GeneralTools.isEmpty(mRatioTaskId)) {
							OnTaskRefreshListener listener = (OnTaskRefreshListener) MPSHomeSearchPager.listeners.getListener();
	    					if (listener != null) {
	    						listener.onTaskRefresh();
	    					}
						}
						
						MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(MobileTaskNewPreviewPager.this);
						builder.setTitle(R.string.dialog_general_title);
						builder.setMessage(R.string.plantask_material_upload_success);
						builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
							
							@Override
							public void onPositiveClick(Dialog dialog) {
								dialog.dismiss();
					    		// Confirming clears the saved media preferences, deletes
					    		// gikoo_temp on external storage and returns RESULT_OK to the
					    		// caller.
					    		getSharedPreferences("MediaSave.pref", Activity.MODE_PRIVATE).edit().clear().commit();
					    		Intent i = new Intent();
					    		setResult(Activity.RESULT_OK, i);
					    		GeneralTools.deleteDirectory(Environment.getExternalStorageDirectory().getAbsolutePath() + "/gikoo_temp/");
					    		finish();
							}
						});
						builder.create().show();
					}catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			};
			
			Response.ErrorListener mErrorListener = new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					mDialog.dismiss();
					if (error != null && error.networkResponse != null) {
	                    int status = error.networkResponse.statusCode;
	                    if (status == 401 || status == 403) {
	                        LogicUtils.getInstance().showAlertAfterTokenExpired(MobileTaskNewPreviewPager.this);
	                    }
	                } else {
	                	MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(MobileTaskNewPreviewPager.this);
	    				builder.setTitle(R.string.dialog_general_title);
	    				builder.setMessage(R.string.plantask_material_upload_failed);
	    				builder.setOnPositiveClickListener(R.string.plantask_upload_again, new MPSAlertInterface.PositiveClickListener() {
	    					
	    					@Override
	    					public void onPositiveClick(Dialog dialog) {
	    						dialog.dismiss();
	    						// Retry restarts at step 1, so a new material record is posted
	    						// before step 2 runs again.
	    						submitPlanTaskStep1();
	    					}
	    				});
	    				builder.setOnNegativeClickListener(R.string.dialog_btn_cancel, null);
	    				builder.create().show();
	                }
				}
			};
			String host = AppConfig.getHost() + "mobile/mobiletaskwork/";
	        mRequestHelper.getJSONObject4PostWithJsonParam(host, params, AppConfig.HTTP_TIMEOUT, true, mListener,
	                mErrorListener);
		}
		
	    /**
	     * One file to upload: its local path, and the index of the page in mUploadList it belongs
	     * to, which the progress tip shows.
	     */
	    class Material {
	    	
	    	private String path;
	    	private int index;
	    	
	    	public Material(String path, int index) {
				this.path = path;
				this.index = index;
			}
	    	
	    	public String getPath() {
				return path;
			}
	    	
	    	public int getIndex() {
				return index;
			}
	    }

	/**
	 * Hides both bars so a page can use the whole screen; setPrviatScream shows them again.
	 */
	public void setFullScream(){
		mBottomLayout.setVisibility(View.GONE);
		mTitleLayout.setVisibility(View.GONE);
	}
	
	public void setPrviatScream(){
		mBottomLayout.setVisibility(View.VISIBLE);
		mTitleLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
	    // When the video player takes the back press itself, the activity stays open.
	    if (JZVideoPlayer.backPress()) {
	      return;
	    }
	    finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Releases all video players when the screen leaves the foreground.
		JZVideoPlayer.releaseAllVideos();
	}
}
