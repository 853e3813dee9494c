/*
 * Builds a multi-question exam with one SuperCreateExamEditFragment per question, all stacked in
 * one container frame and shown one at a time. The starting state comes either from intent extras
 * when opened from a review screen, or from a JSON draft kept in SharedPreferences. In both cases
 * each cached question becomes its fragment's argument bundle. mFragments and mCurrentStepIndex
 * are the shared state that switching, adding and deleting keep in step with the title and the
 * show/hide state of each fragment. Leaving through the give-up dialog writes every non-blank
 * question back to the same preference key. The right title button checks for repeated option
 * texts before it starts the push screen for a result.
 */
package com.ralrano.model.admin.create;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.OnCreateSurveyAndExamListener;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides receiving the listener callback, this activity calls onNextAndPushButtonStatusChanged
 * itself after it adds or deletes a question.
 */
public class SuperCreateExamPager extends BaseActivity implements View.OnClickListener,OnCreateSurveyAndExamListener {
    public static final String TAG = "SuperCreateExamPager";

    /**
     * The draft is read in onCreate and written by saveExamData under this file and key, shaped as
     * {"detail":{"push_info":{...},"questions":[{"type","title","candidate":[{"text","is_correct"}]}]}}.
     */
    public static final String CACHE_PREF = "exam_cache_data";
    public static final String CAHCE_KEY = "cache_data";

	/**
	 * Set to this activity in initViews and cleared again in onDestroy.
	 */
	public static Context mContext;
	private TextView mTitleLeftBtn;
 	private TextView mTitleCenterBtn;
 	private TextView mTitleRightBtn;
 	
 	private GridView mSurveyGridView;
 	private LinearLayout mBottomBar;
 	private TextView mDeleteBtn;
 	private TextView mAddMoreBtn;

 	private LinearLayout mQuestionTypeView;
 	private LinearLayout mSingleBtn;
 	private LinearLayout mMultiBtn;
  	
 	/**
 	 * The list order is the question order, and index i is shown to the user as number i+1.
 	 */
 	private List<Fragment> mFragments = new ArrayList<Fragment>();
 	/**
 	 * Captured in onPause so that onResume can hide the fragment that was visible before the
 	 * pause.
 	 */
 	private Fragment mCurrentFragment = null;
 	private int mCurrentStepIndex;
 	/**
 	 * This request code is passed to startActivityForResult for the push screen and matched again
 	 * in onActivityResult.
 	 */
 	private final static int PUSH_SUCCESS = 0;
     private boolean mFromRecordReviewPager;
     private int mFirstShowIndex;
     private JSONObject mCacheJsonObj;
     /**
      * Push settings held as JSON text. They come from the draft or from the push screen's result,
      * and they are written back into the draft as a nested object.
      */
     private String mPushJsonCache;
     
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_super_create_exam_pager);
        Intent intent = getIntent();
        mFromRecordReviewPager = intent.getBooleanExtra("from_review_pager", false);
        // In review mode the question to open first and the whole root JSON come from extras. If
        // parsing fails, mCacheJsonObj stays null and a single blank question is created below.
        if (mFromRecordReviewPager) {
            try {
                mFirstShowIndex = getIntent().getIntExtra("review_ques_index", 0);
                mCacheJsonObj = new JSONObject(getIntent().getStringExtra("review_root_data"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            SharedPreferences preferences = getSharedPreferences(CACHE_PREF,
                    MODE_PRIVATE);
            // A missing key gives null, and isEmpty then skips parsing, so no draft means a fresh
            // exam.
            String cacheJson= preferences.getString(CAHCE_KEY, null); 
            try {
                if(!GeneralTools.isEmpty(cacheJson)) {
                    mCacheJsonObj = new JSONObject(cacheJson);
                    // A draft from preferences always reopens at the first question.
                    mFirstShowIndex = 0;
                    JSONObject detail = mCacheJsonObj.optJSONObject("detail");
                    // push_info is saved as an object. optString returns its JSON text, and
                    // saveExamData parses that text again.
                    mPushJsonCache = detail.optString("push_info");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Views must be bound first, because both branches below write to mTitleCenterBtn and
        // mDeleteBtn.
        initViews();
        if (mCacheJsonObj == null) {
            // A fresh exam starts with one blank question. The type panel is shown so the user
            // first picks single or multiple choice, and delete stays disabled so at least one
            // question remains.
            SuperCreateExamEditFragment createExamEditFragment = new SuperCreateExamEditFragment();
            mFragments.add(createExamEditFragment);
            mCurrentStepIndex = 0;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.create_content_frame, mFragments.get(0));
            ft.commit();
            showQuestionTypeView();
            mDeleteBtn.setEnabled(false);
        }else {
            JSONObject detailObject = mCacheJsonObj.optJSONObject("detail");
            if (detailObject == null) {
                // Returning early leaves mFragments empty. onResume then sees the empty list and
                // creates the blank first question.
                return ;
            }
            JSONArray questionJsonArray = detailObject.optJSONArray("questions");
            if (questionJsonArray == null|| questionJsonArray.length() == 0) {
                return ;
            }
            // mFirstShowIndex is not checked here. If it is past the end, no fragment is shown,
            // and onResume resets the index to 0.
            mCurrentStepIndex = mFirstShowIndex;
            mTitleCenterBtn.setText(getString(ralrano.core.R.string.survey_chapter_text,mCurrentStepIndex+1));
            for (int i = 0; i < questionJsonArray.length(); i++) {
                SuperCreateExamEditFragment fragment = new SuperCreateExamEditFragment();
                // A questions entry that is not an object gives null, so that fragment gets no
                // arguments and starts blank.
                JSONObject jsonObject = getCacheJsonData(i);
                if(jsonObject != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("cache_json_data", jsonObject.toString());
                    fragment.setArguments(bundle);
                }
                mFragments.add(fragment);
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Every fragment is added in one transaction and only the current one is shown.
            // onResume and onPause are called directly on the fragments to mark which one is
            // active.
            for (int i = 0; i < mFragments.size(); i++) {
                Fragment fragment = mFragments.get(i);
                ft.add(R.id.create_content_frame, fragment);
                if (i == mCurrentStepIndex) {
                    fragment.onResume();
                    ft.show(fragment);
                }else {
                    fragment.onPause();
                    ft.hide(fragment);
                }
            }
            // This commits even if the activity state has already been saved.
            ft.commitAllowingStateLoss();
            // Delete is enabled only when more than one question exists.
            mDeleteBtn.setEnabled(mFragments.size() > 1 ? true :false);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        mCurrentFragment = mFragments.get(mCurrentStepIndex);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Clamps an index that is out of range to the first question. For example, with 3
        // fragments and index 5, 3-1<5, so the index becomes 0.
        if (mFragments.size() - 1 < mCurrentStepIndex) {
            mCurrentStepIndex = 0;
        }
        mTitleCenterBtn.setText(getString(ralrano.core.R.string.survey_chapter_text, mCurrentStepIndex+1));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // When the remembered fragment is still the current one, the show in the loop below, in
        // the same transaction, leaves it visible.
        if (mCurrentFragment!= null) {
            mCurrentFragment.onPause(); // 第一步：暂停上次的fragment
            ft.hide(mCurrentFragment);
        }
        if(mFragments.size() > 0) {
            for (int i = 0; i < mFragments.size(); i++) {
                Fragment fragment = mFragments.get(i);
                if (i == mCurrentStepIndex) {
                    fragment.onResume(); //第二步：激活目标fragment
                    ft.show(fragment);
                }
            }
        }else {
            SuperCreateExamEditFragment createExamEditFragment = new SuperCreateExamEditFragment();
            mFragments.add(createExamEditFragment);
            mCurrentStepIndex = 0;
            ft.add(R.id.create_content_frame, mFragments.get(0));
            showQuestionTypeView();
            mDeleteBtn.setEnabled(false);
            onNextAndPushButtonStatusChanged(false);
        }
        ft.commit();
    }
    
 	private void initViews() {
		mContext = this;
		mTitleLeftBtn = (TextView)findViewById(R.id.titlebar_left_btn);
	 	mTitleCenterBtn = (TextView)findViewById(R.id.titlebar_center_btn);
	 	mTitleRightBtn = (TextView)findViewById(R.id.titlebar_right_btn);
	 	mSurveyGridView = (GridView)findViewById(R.id.survey_chapter_grid);
	 	mBottomBar= (LinearLayout) findViewById(R.id.bottom_bar);
	 	mDeleteBtn = (TextView)findViewById(R.id.survey_delete_btn);
	 	mAddMoreBtn = (TextView)findViewById(R.id.survey_add_btn);
	 	
	 	mQuestionTypeView = (LinearLayout)findViewById(R.id.survey_chapter_type_view);
	 	mSingleBtn = (LinearLayout)findViewById(R.id.survey_type_single_btn);
	 	mMultiBtn = (LinearLayout)findViewById(R.id.survey_type_multi_btn);
	 	// Placeholder number. onCreate and onResume set the real question number afterwards.
	 	mTitleCenterBtn.setText(getString(ralrano.core.R.string.survey_chapter_text, 1));
	 	
	 	mTitleLeftBtn.setOnClickListener(this);
	 	mTitleCenterBtn.setOnClickListener(this);
	 	mTitleRightBtn.setOnClickListener(this);
	 	
	 	mDeleteBtn.setOnClickListener(this);
	 	mAddMoreBtn.setOnClickListener(this);
	 	mSingleBtn.setOnClickListener(this);
	 	mMultiBtn.setOnClickListener(this);
	 	mSurveyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Tapping a grid cell always closes the panel. Switching is allowed only when the
                // current fragment reports itself complete. If the index is outside the list, the
                // check counts as passed.
                hiddleGridPanelView();
                boolean isNextBTNEnable = (mFragments != null && mFragments.size()>mCurrentStepIndex) ? ((SuperCreateExamEditFragment)mFragments.get(mCurrentStepIndex)).isNextAndPushButtonEnable():true;
                if (!isNextBTNEnable) {
                    MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(SuperCreateExamPager.this);
                    builder.setTitle(ralrano.core.R.string.dialog_general_title);
                    builder.setMessage(ralrano.core.R.string.push_edit_unfinish);
                    builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
                            null);
                    builder.create().show();
                }else {
                    switchToFragment(position);
                }
            }
	 	});
 	}
    
    /**
     * Returns the chapterIndex-th object of detail.questions in the cached root. It returns null
     * when detail or questions is missing or empty, or when the index is out of range, because
     * optJSONObject gives null there. A null mCacheJsonObj throws inside the try block, which is
     * caught, and null is returned.
     */
    public JSONObject getCacheJsonData(int chapterIndex) {
        JSONObject detailJsonObject;
        try {
            detailJsonObject = mCacheJsonObj.optJSONObject("detail");
            if (detailJsonObject == null) {
                return null;
            }
            JSONArray jsonArray = detailJsonObject.optJSONArray("questions");
            if (jsonArray == null || jsonArray.length() == 0) {
                return null;
            }
            return jsonArray.optJSONObject(chapterIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
 	/**
 	 * Returns the live list, so callers see and share every later add and remove.
 	 */
 	public List<Fragment> getFragments() {
        return mFragments;
    }
	
	 /**
	  * The confirm action is on the negative button. It saves the draft before finishing, so
	  * giving up still keeps the work for the next launch.
	  */
	 public  void showGiveupCreateDialog() {
	        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
	        builder.setTitle(ralrano.core.R.string.survey_drop_title);
	        builder.setMessage(ralrano.core.R.string.push_cache_tip);
	        builder.setOnPositiveClickListener(ralrano.core.R.string.survey_drop_cancel, null);
	        builder.setOnNegativeClickListener(ralrano.core.R.string.survey_drop_confirm,
	                new MPSAlertInterface.NegativeClickListener() {

	                    @Override
	                    public void onNegativeClick(Dialog dialog) {
	                        dialog.dismiss();
	                        saveExamData();
	                        finish();
	                        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	                    }
	                });
	        builder.create().show();
	    }
	    
	    /**
	     * Serialises every question fragment into the draft format and commits it to preferences.
	     * Each entry is cast to SuperCreateExamEditFragment, which holds because only that type is
	     * ever added to mFragments.
	     */
	    private void saveExamData() {
	        JSONObject rootJsonObject = new JSONObject();
	        List<Fragment> fragmentList;
	        try {
	            JSONObject detailObject = new JSONObject();
	            // If mPushJsonCache is not valid JSON, this throws and skips the rest of the try
	            // block, and the root written below is then an empty object.
	            if(!GeneralTools.isEmpty(mPushJsonCache)) {
	                JSONObject pushJson= new JSONObject(mPushJsonCache);
	                detailObject.put("push_info", pushJson);
	            }
	            JSONArray quesArray = new JSONArray();
	            fragmentList = getFragments();
	            for (int i = 0; i < fragmentList.size(); i++) {
	                SuperCreateExamEditFragment tempFragment = (SuperCreateExamEditFragment)fragmentList.get(i);
	                LinearLayout correntOptionContainer = tempFragment.getCorrentOptionContainer();
	                LinearLayout otherOptionContainer = tempFragment.getOtherOptionContainer();
	                int quesType = tempFragment.getQuestionType();
	                String quesContent = tempFragment.getQuestionContent();
	                int corOptionNum = correntOptionContainer.getChildCount();
	                int othOptionNum = otherOptionContainer.getChildCount();
	                // A question is kept if it has a title or any option, and fully blank ones are
	                // dropped. For example, with 3 fragments where the second is blank, only 2
	                // questions are saved, and the next launch opens with 2.
	                if (!GeneralTools.isEmpty(quesContent) 
                        || corOptionNum != 0
                        || othOptionNum != 0) {
	                    JSONObject quesJsonObject = new JSONObject();
	                    quesJsonObject.put("type", quesType);
	                    quesJsonObject.put("title", quesContent);
	                    JSONArray optionsArray = new JSONArray();
	                    // Correct options are written first, then the others, each with an
	                    // is_correct flag. On reload the fragment receives them in that order.
	                    for (int j = 0; j < corOptionNum; j++) {
	                        View optionLayout = correntOptionContainer.getChildAt(j);
	                        EditText contentText = (EditText) optionLayout.findViewById(R.id.option_edit);
	                        JSONObject item = new JSONObject();
	                        item.put("text", contentText.getText().toString().trim());
	                        item.put("is_correct", true);
	                        optionsArray.put(item);
	                    }
	                    
	                    for (int j = 0; j < othOptionNum; j++) {
	                        View optionLayout;
	                        optionLayout = otherOptionContainer.getChildAt(j);
	                        EditText contentText =  (EditText) optionLayout.findViewById(R.id.option_edit);
	                        JSONObject item = new JSONObject();
	                        item.put("text", contentText.getText().toString().trim());
	                        item.put("is_correct", false);
	                        optionsArray.put(item);
	                    }
	                    quesJsonObject.put("candidate", optionsArray);
	                    quesArray.put(quesJsonObject);
	                }
	               
	            }
	            detailObject.put("questions", quesArray);
	            rootJsonObject.put("detail", detailObject);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        SharedPreferences preferences = getSharedPreferences(CACHE_PREF,
	                MODE_PRIVATE);
	        // commit() writes synchronously, so the draft is stored before the caller finishes the
	        // activity.
	        preferences.edit().putString(CAHCE_KEY, rootJsonObject.toString()).commit();
	    }
	    
	    /**
	     * Order matters here. getFragmentTransaction must run while mCurrentStepIndex still holds
	     * the old index so the animation direction is right, and showFragment then updates the
	     * index. A target that is not yet added is added in this transaction, which is committed
	     * after showFragment's transactions.
	     */
	    public void switchToFragment(int position) {
	        mTitleCenterBtn.setText(getString(ralrano.core.R.string.survey_chapter_text,
	                position + 1));
	        Fragment targetFragment = mFragments.get(position);
	        FragmentTransaction ft = getFragmentTransaction(position);
	        
	        Fragment currentStepFragment = mFragments.get(mCurrentStepIndex); 
	        currentStepFragment.onPause(); // 第一步：暂停上次的fragment
	        
	        if (targetFragment.isAdded()) {
	            targetFragment.onResume(); // 第二步：激活目标fragment
	        } else {
	            ft.add(R.id.create_content_frame, targetFragment);
	        }

	        showFragment(position); // 第三步：显示需要出现的fragment
	        ft.commit();
	    }

	    /**
	     * Commits one transaction per fragment, each with the same direction animations: show for
	     * the target and hide for the rest. The new index is stored only after the loop.
	     */
	    private void showFragment(int position) {
	        for (int i = 0; i < mFragments.size(); i++) {
	            Fragment fragment = mFragments.get(i);
	            FragmentTransaction ft = getFragmentTransaction(position);
	            if (position == i) {
	                ft.show(fragment);
	            } else {
	                ft.hide(fragment);
	            }
	            ft.commit();
	        }
	        mCurrentStepIndex = position;
	    }
	    
	    /**
	     * Moving to a higher index slides in from the bottom. A lower or equal index slides in
	     * from the top. For example, from question 1 to 3 (index 0 to 2), 2>0 gives bottom-in and
	     * top-out.
	     */
	    private FragmentTransaction getFragmentTransaction(int position) {
	        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

	        if (position > mCurrentStepIndex) {
	            fragmentTransaction.setCustomAnimations(R.anim.v4_anim_bottom_in_3s,R.anim.v4_anim_top_out_3s);
	        } else {
	            fragmentTransaction.setCustomAnimations(R.anim.v4_anim_top_in_3s,R.anim.v4_anim_bottom_out_3s);
	        }
	        return fragmentTransaction;
	    }
	    
	 	@Override
	    public void onBackPressed() {
	        showGiveupCreateDialog();	        
	    }
	 	
	 	@Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // Drops the static reference that initViews set.
	        mContext = null;
	    }
	 	
	 	@Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // RESULT_OK from the push screen closes this screen too. RESULT_PUSH keeps the
	        // returned push settings text for the next push and for the saved draft. That branch
	        // expects data to be non-null.
	        if(requestCode == PUSH_SUCCESS) {
	            if(resultCode == RESULT_OK) {
	                finish();
	                overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	            }else if(resultCode ==SuperCreateExamPushPager.RESULT_PUSH) {
	                mPushJsonCache = data.getStringExtra("push_cache");
	            }
	        }
	    }

	    @Override
	    public void onClick(View v) {
	        // Rapid repeated taps are ignored for all buttons handled here.
	        if (GKUtils.isFastDoubleClick()) {
	            return;
	        }
	        if (v == mTitleLeftBtn) {
	            showGiveupCreateDialog();
	        }else if (v == mTitleCenterBtn) {
	            // The title toggles the question grid. The grid's visibility is the only state
	            // used to choose open or close.
	            if (mSurveyGridView.getVisibility() == View.GONE) {
	                showGridPanelView();
	            }else {
	                hiddleGridPanelView();
	            }
	        }else if (v == mTitleRightBtn) {
	            // Repeated option texts block pushing. The tip lists each duplicate as "[ x ]、"
	            // and removes the final 、, so {"A","B"} gives "[ A ]、[ B ]" in HashSet order. The
	            // question number is shown as pos+1.
	            final SameOptionBean bean = checkExistSameOption();
	            if (bean != null) {
	                StringBuilder sb = new StringBuilder();
	                for (String tem : bean.contents) {
	                    sb.append("[ "+tem+" ]、");
	                }
	                if (sb.length()>0) {
	                    sb.deleteCharAt(sb.length()-1);
	                }
	                String tip = getString(ralrano.core.R.string.push_unfinish_item_tip,bean.pos+1,sb.toString());
	                MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
	                builder.setTitle(ralrano.core.R.string.title);
	                builder.setMessage(tip);
	                builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
	                        new MPSAlertInterface.PositiveClickListener() {
	                            @Override
	                            public void onPositiveClick(Dialog dialog) {
	                                dialog.dismiss();
	                                // After confirming, the screen jumps to the question with the
	                                // duplicates unless it is already showing.
	                                if (mCurrentStepIndex != bean.pos) {
	                                    switchToFragment(bean.pos);
	                                }
	                            }
	                        });
	                builder.create().show();
	            }else {
	                // With no duplicates, the push screen opens and receives any push settings
	                // kept so far.
	                Intent intent = new Intent(this, SuperCreateExamPushPager.class);
	                if (!GeneralTools.isEmpty(mPushJsonCache)) {
	                    intent.putExtra("push_cache", mPushJsonCache);
	                }
	                startActivityForResult(intent, PUSH_SUCCESS);
	                overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
	            }
	        }else if (v == mDeleteBtn) {
	            MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
	            builder.setTitle(ralrano.core.R.string.survey_delete_title);
	            builder.setMessage(ralrano.core.R.string.push_delete_tip);
	            builder.setOnPositiveClickListener(ralrano.core.R.string.survey_delete_cancel, null);
	            builder.setOnNegativeClickListener(ralrano.core.R.string.survey_delete_confirm, new MPSAlertInterface.NegativeClickListener() {
	                @Override
	                public void onNegativeClick(Dialog dialog) {
	                    dialog.dismiss();
	                    // The index is captured because switchToFragment overwrites
	                    // mCurrentStepIndex.
	                    int step = mCurrentStepIndex;
	                    hiddleGridPanelView();
	                    // When deleting the first question, the screen switches to index 1. After
	                    // the removal that fragment moves to index 0, so the index and the title
	                    // are reset to 0 and 1. This relies on delete being disabled when only one
	                    // question exists.
	                    if (mCurrentStepIndex == 0) {
	                        switchToFragment(mCurrentStepIndex + 1);
	                        mTitleCenterBtn.setText(getString(ralrano.core.R.string.survey_chapter_text, 1));
	                        mCurrentStepIndex = 0;
	                    }else{
	                        // For any other index, the screen shows the previous question. Its
	                        // index does not shift when a later entry is removed. For example,
	                        // with 3 questions, deleting index 2 shows index 1 and leaves 2
	                        // questions.
	                        switchToFragment(mCurrentStepIndex - 1);
	                    }
	                    Fragment fragment =  mFragments.get(step);
	                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
	                    mFragments.remove(step);
	                    mDeleteBtn.setEnabled(mFragments.size() > 1 ? true:false);
	                    // Passing true makes the callback check the remaining fragments, so add
	                    // and push re-enable only if all of them are complete.
	                    onNextAndPushButtonStatusChanged(true);
	                }
	            });
	            builder.create().show();
	        }else if (v == mAddMoreBtn) {
	            // The new blank question goes at the end and gets the bottom-in animation, since
	            // its index is higher. Add and push stay disabled until it is filled in, and the
	            // type panel asks for its kind.
	            SuperCreateExamEditFragment createExamEditFragment = new SuperCreateExamEditFragment();
	            mFragments.add(createExamEditFragment);
	            hiddleGridPanelView();
	            switchToFragment(mFragments.size()-1);
	            mDeleteBtn.setEnabled(true);
	            onNextAndPushButtonStatusChanged(false);
	            showQuestionTypeView();
	        }else if (v == mSingleBtn) {
	            // The panel is hidden and the chosen type is applied to the question currently
	            // shown.
	            hiddleQuestionTypeView();
	            Fragment target = mFragments.get(mCurrentStepIndex);
	            if (target!=null) {
	                ((SuperCreateExamEditFragment)target).setQuestionType(SuperCreateExamEditFragment.QuestionType.Single);
	            }
	        }else if (v == mMultiBtn) {
	            hiddleQuestionTypeView();
	            Fragment target = mFragments.get(mCurrentStepIndex);
	            if (target!=null) {
	                ((SuperCreateExamEditFragment)target).setQuestionType(SuperCreateExamEditFragment.QuestionType.Multi);
	            }
	        }
	    }
	 	
	    /**
	     * pos is the list index of the first question with repeated options, and contents holds
	     * the repeated texts.
	     */
	    class SameOptionBean{
	        public int pos;
	        public Set<String> contents;
	        public SameOptionBean(int pos, Set<String> result) {
                this.pos = pos;
                this.contents = result;
            }
	    }
	    
	    /**
	     * Scans the questions in order and returns the first one whose option texts repeat, or
	     * null. Correct and other options share one set, so a text used once in each still counts
	     * as repeated. Texts are trimmed, so "A " equals "A", and two empty options count as
	     * repeats of "". For example, correct {"A","B"} and other {"A"} give {"A"}.
	     */
	    private SameOptionBean checkExistSameOption() {
	        List<Fragment> fragmentList = getFragments();
	        if (fragmentList==null || fragmentList.size()==0) {
	            return null;
	        }
	        int i = 0;
	        for ( i = 0; i < fragmentList.size(); i++) {
	            SuperCreateExamEditFragment fragment = (SuperCreateExamEditFragment)fragmentList.get(i);
	            LinearLayout correctOptionContainer = fragment.getCorrentOptionContainer();
	            LinearLayout otherOptionContainer = fragment.getOtherOptionContainer();
	            Set<String> options = new HashSet<String>();
	            Set<String> result = new HashSet<String>();
	            for (int j = 0; j < correctOptionContainer.getChildCount(); j++) {
	                View optionView = correctOptionContainer.getChildAt(j);
	                String text = ((EditText)(optionView.findViewById(R.id.option_edit))).getText().toString().trim();
                    if (options.contains(text)) {
                        result.add(text);
                    }
                    options.add(text);
	            }
	            for (int j = 0; j < otherOptionContainer.getChildCount(); j++) {
	                View optionView = otherOptionContainer.getChildAt(j);
	                String text = ((EditText)(optionView.findViewById(R.id.option_edit))).getText().toString().trim();
                    if (options.contains(text)) {
                        result.add(text);
                    }
                    options.add(text);
                }
	            if (result.size()>0) {
	                return new SameOptionBean(i, result);
	            }
	            
	        }
	        return null;
	    }
	    
	    /**
	     * One grid cell per question, with the cell at selectIndex highlighted. A new adapter is
	     * built each time the panel opens, so the highlight matches the current question.
	     */
	    private class ChapterGridAdapter extends BaseAdapter {
	        private int selectIndex;
	        public ChapterGridAdapter(int selectIndex) {
                this.selectIndex = selectIndex;
            }
	        
	        @Override
	        public int getCount() {
	            return (mFragments == null) ? 0: mFragments.size();
	        }
	
	        @Override
	        public Object getItem(int position) {
	            return (mFragments == null) ? null:mFragments.get(position);
	        }
	
	        @Override
	        public long getItemId(int position) {
	            return position;
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            ViewHolder holder = null;
	            // Reuses recycled cell views through the holder stored in the view's tag.
	            if (convertView == null) {
	                holder = new ViewHolder();
	                convertView = getLayoutInflater().inflate(R.layout.v4_super_create_survey_grid_item, null);
	                holder.item = (TextView) convertView.findViewById(R.id.survey_grid_item);
	                convertView.setTag(holder);
	            }else {
	                holder = (ViewHolder) convertView.getTag();
	            }
	            // The selected question's number gets the highlight colour, and every other cell
	            // gets the default text colour.
	            if (position == selectIndex) {
	                holder.item.setTextColor(Color.parseColor("#F56F0E"));
                }else {
                    holder.item.setTextColor(Color.parseColor("#313131"));
	            }
	            holder.item.setText(getString(ralrano.core.R.string.survey_chapter_text,position+1));
	            return convertView;
	        }
	        
	        class ViewHolder{
	            TextView item;
	        }
	    }
	    
	    /**
	     * Turns the title arrow upward and rebuilds the adapter from the current index before
	     * showing the grid.
	     */
	    private void showGridPanelView() {
	        Drawable fillUpDrawable= getResources().getDrawable(R.drawable.ic_v4_arrow_fill_up_red);
            fillUpDrawable.setBounds(0, 0, fillUpDrawable.getMinimumWidth(), fillUpDrawable.getMinimumHeight());
            mTitleCenterBtn.setCompoundDrawables(null, null, fillUpDrawable, null);
            ChapterGridAdapter adapter =new ChapterGridAdapter(mCurrentStepIndex);
            mSurveyGridView.setAdapter(adapter);
            mSurveyGridView.setVisibility(View.VISIBLE);
	    }
	
	    /**
	     * Turns the arrow back downward and removes the grid from the layout.
	     */
	    private void hiddleGridPanelView() {
	        Drawable fillDownDrawable= getResources().getDrawable(R.drawable.ic_v4_arrow_fill_down_red);
            fillDownDrawable.setBounds(0, 0, fillDownDrawable.getMinimumWidth(), fillDownDrawable.getMinimumHeight());
            mTitleCenterBtn.setCompoundDrawables(null, null, fillDownDrawable, null);
            mSurveyGridView.setVisibility(View.GONE);
	    }
	    
	    /**
	     * Slides the type panel up from its own height to 0 over 300 ms. The bottom bar is hidden
	     * while the panel moves, then slides back in from its own height.
	     */
	    private void showQuestionTypeView() {
	        ObjectAnimator animator = ObjectAnimator.ofFloat(mQuestionTypeView, "translationY",mQuestionTypeView.getHeight(),0);
	        animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                    mBottomBar.setVisibility(View.GONE);
                    mQuestionTypeView.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationRepeat(Animator arg0) {}
                @Override
                public void onAnimationEnd(Animator arg0) {
                    mBottomBar.setVisibility(View.VISIBLE);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomBar, "translationY",mBottomBar.getHeight(),0);
                    animator.setDuration(300).start();
                }
                @Override
                public void onAnimationCancel(Animator arg0) {}
            });
            animator.setDuration(300).start();
	    }
	    
	    /**
	     * Slides the type panel down by its height. When that ends, the panel is removed and the
	     * bottom bar slides back up.
	     */
	    private void hiddleQuestionTypeView() {
	        ObjectAnimator animator = ObjectAnimator.ofFloat(mQuestionTypeView, "translationY",0,mQuestionTypeView.getHeight());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                    mBottomBar.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationRepeat(Animator arg0) {}
                @Override
                public void onAnimationEnd(Animator arg0) {
                    mQuestionTypeView.setVisibility(View.GONE);  
                    mBottomBar.setVisibility(View.VISIBLE);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomBar, "translationY",mBottomBar.getHeight(),0);
                    animator.setDuration(300).start();
                }
                @Override
                public void onAnimationCancel(Animator arg0) {}
            });
            animator.setDuration(300).start();
	    }
	    
		@Override
		public void onNextAndPushButtonStatusChanged(boolean bEnable) {
			if(bEnable){
				if(mFragments != null && mFragments.size() > 0){
					for (Fragment tempFragment : mFragments) {
						SuperCreateExamEditFragment curFragment = (SuperCreateExamEditFragment)tempFragment;
						boolean bTempEnable = curFragment.isNextAndPushButtonEnable();
						if(!bTempEnable){
							bEnable = false;
							break;
						}
					}
				}
			}
			
			mAddMoreBtn.setEnabled(bEnable);
			mTitleRightBtn.setEnabled(bEnable);
		}
}
