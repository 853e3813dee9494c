/*
 * Shows a menu of six creation entries and a back arrow, each tap gated by a stored permission
 * flag. The layout is inflated once in onCreate, its children are looked up and wired there, and
 * onCreateView hands back that same cached view. onClick tells the entries apart by object
 * identity. It then opens the matching creation screen with a slide-in animation, or shows a
 * no-permission toast. The back arrow finishes the whole host activity.
 */
package com.ralrano.model.admin.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralrano.model.admin.create.SuperCreateCoursePager;
import com.ralrano.model.admin.create.SuperCreateExamPager;
import com.ralrano.model.admin.create.SuperCreateHtmlPager;
import com.ralrano.model.admin.create.SuperCreateMobileTaskPager;
import com.ralrano.model.admin.create.SuperCreateNoticePager;
import com.ralrano.model.admin.create.SuperCreateSurveyPager;
import com.ralrano.phone.R;
import com.ralrano.utils.Preferences;

public class SuperAddFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Built once in onCreate and reused by every onCreateView call, so all child references below
	 * stay valid for the fragment's lifetime.
	 */
	private RelativeLayout mRootLayout;
	private LinearLayout   mCreateCourseBtn, mCreatePlantaskBtn, mCreateNoticeBtn, mCreateExamBtn, mCreateSurveyBtn, mCreateLightAppBtn;
	private ImageView      mBack;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Inflated with a null parent, so the root is not attached anywhere yet; layout_*
		// attributes on the layout's root are ignored by this form of inflate.
		mRootLayout = (RelativeLayout) inflater.inflate(R.layout.v4_super_select_pager, null);
		mRootLayout.setVisibility(View.VISIBLE);
		// Must follow the inflation, since every lookup in initDatas searches mRootLayout.
		initDatas();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cached view may still be attached to the container from an earlier view creation;
		// adding a view that already has a parent throws IllegalStateException, so it is detached
		// first.
		ViewGroup topParent = (ViewGroup) mRootLayout.getParent();
		if(topParent != null) {
			topParent.removeView(mRootLayout);
		}
		return mRootLayout;
	}
	
	
	private void initDatas(){
		this.mBack = (ImageView) mRootLayout.findViewById(R.id.title_back);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		// The close button is hidden here, leaving the back arrow as the way out.
		mRootLayout.findViewById(R.id.super_create_close_btn).setVisibility(View.GONE);
		
		this.mCreateNoticeBtn = (LinearLayout) mRootLayout.findViewById(R.id.super_create_notice_btn);
		this.mCreatePlantaskBtn = (LinearLayout) mRootLayout.findViewById(R.id.super_create_plantask_btn);
		this.mCreateCourseBtn = (LinearLayout) mRootLayout.findViewById(R.id.super_create_course_btn);
		this.mCreateExamBtn = (LinearLayout) mRootLayout.findViewById(R.id.super_create_exam_btn);
		this.mCreateSurveyBtn = (LinearLayout) mRootLayout.findViewById(R.id.super_create_survey_btn);
		this.mCreateLightAppBtn = (LinearLayout) mRootLayout.findViewById(R.id.super_create_lightapp_btn);
		
		mCreateNoticeBtn.setOnClickListener(this);
		mCreatePlantaskBtn.setOnClickListener(this);
		mCreateCourseBtn.setOnClickListener(this);
		mCreateExamBtn.setOnClickListener(this);
		mCreateSurveyBtn.setOnClickListener(this);
		mCreateLightAppBtn.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View view) {
		// Every entry branch has the same shape: permission key, target activity, then the same
		// enter/exit animation pair. A new entry needs a field, a lookup and listener in
		// initDatas, and a branch here.
		if(view == mCreateCourseBtn) {
			// The key is matched literally, spelling included; if the stored flag is not true the
			// user only gets the no-permission toast.
			if(Preferences.getBoolean("creat_course_permisson", false)){
				Intent intent = new Intent(getActivity(), SuperCreateCoursePager.class);
				startActivity(intent);
				// Called right after startActivity so the custom animation replaces the default
				// one for this transition.
				getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			} else {
				Toast.makeText(getActivity(), ralrano.core.R.string.record_not_permisson, Toast.LENGTH_SHORT).show();
			}
		} else if(view == mCreatePlantaskBtn) {
			if(Preferences.getBoolean("creat_mobiletask_permisson", false)){
				Intent intent = new Intent(getActivity(), SuperCreateMobileTaskPager.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			} else {
				Toast.makeText(getActivity(), ralrano.core.R.string.record_not_permisson, Toast.LENGTH_SHORT).show();
			}
		} else if(view == mCreateNoticeBtn) {
			if(Preferences.getBoolean("creat_notice_permisson", false)){
				Intent intent = new Intent(getActivity(), SuperCreateNoticePager.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			} else {
				Toast.makeText(getActivity(), ralrano.core.R.string.record_not_permisson, Toast.LENGTH_SHORT).show();
			}
		} else if(view == mCreateExamBtn) {
			if(Preferences.getBoolean("creat_exam_permisson", false)){
				Intent intent = new Intent(getActivity(), SuperCreateExamPager.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			} else {
				Toast.makeText(getActivity(), ralrano.core.R.string.record_not_permisson, Toast.LENGTH_SHORT).show();
			}
		} else if(view == mCreateSurveyBtn) {
			if(Preferences.getBoolean("creat_survey_permisson", false)){
				Intent intent = new Intent(getActivity(), SuperCreateSurveyPager.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			} else {
				Toast.makeText(getActivity(), ralrano.core.R.string.record_not_permisson, Toast.LENGTH_SHORT).show();
			}
		} else if(view == mCreateLightAppBtn) {
			if(Preferences.getBoolean("creat_lightapp_permisson", false)){
				Intent intent = new Intent(getActivity(), SuperCreateHtmlPager.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			} else {
				Toast.makeText(getActivity(), ralrano.core.R.string.record_not_permisson, Toast.LENGTH_SHORT).show();
			}
		} else if (view == mBack) {
			// Finishes the host activity rather than popping the fragment; the animation pair is
			// the reverse of the one used when opening entries.
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
		}
	}



}
