/*
 * Shows the admin's create menu as a fragment and sends each tapped entry to its creation screen.
 * onCreateView inflates the layout, and onViewCreated finds the entries and registers the fragment
 * itself as their click listener. onClick then tells the entries apart by comparing the clicked
 * view with those fields. Each entry is gated by a stored boolean permission, and a back control
 * closes the host activity.
 */
package com.ralrano.model.admin.create;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralrano.phone.R;
import com.ralrano.utils.Preferences;

public class SuperTabCreateFragment extends Fragment implements View.OnClickListener{

	public static final String TAG = "SuperTabCreateFragment";
	//标题
	private ImageView mBack;
	//创建按钮
	private LinearLayout mCreatePagerLayout1;
	private LinearLayout mCreateNoticeBtn;// 创建通知
	private LinearLayout mCreatePlantaskBtn;// 创建任务
	private LinearLayout mCreateCourseBtn;// 创建课程
	private LinearLayout mCreateExamBtn;// 创建考试	
	private LinearLayout mCreateSurveyBtn;
	private LinearLayout mCreateLightAppBtn;//轻应用
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching to container, because the fragment manager attaches the
		// returned view itself.
		return inflater.inflate(R.layout.v4_super_select_pager, container, false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mBack = (ImageView)getView().findViewById(R.id.title_back);
		mCreatePagerLayout1 = (LinearLayout) view.findViewById(R.id.super_create_pager_0);
		mCreateNoticeBtn = (LinearLayout) view.findViewById(R.id.super_create_notice_btn);
		mCreatePlantaskBtn = (LinearLayout) view.findViewById(R.id.super_create_plantask_btn);
		mCreateCourseBtn = (LinearLayout) view.findViewById(R.id.super_create_course_btn);
		mCreateExamBtn = (LinearLayout) view.findViewById(R.id.super_create_exam_btn);
		mCreateSurveyBtn = (LinearLayout) view.findViewById(R.id.super_create_survey_btn);
		mCreateLightAppBtn = (LinearLayout) view.findViewById(R.id.super_create_lightapp_btn);

		// Every listener is this fragment, so onClick must tell sources apart by identity against
		// these fields. A view registered here but not compared there would do nothing when
		// tapped.
		mBack.setOnClickListener(this);
		mCreateNoticeBtn.setOnClickListener(this);
		mCreatePlantaskBtn.setOnClickListener(this);
		mCreateCourseBtn.setOnClickListener(this);
		mCreateExamBtn.setOnClickListener(this);
		mCreateSurveyBtn.setOnClickListener(this);
		mCreateLightAppBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if (v == mCreateCourseBtn) { // 创建课程按钮点击事件
			// The flag is read with a default of false, so a key that was never written denies
			// creation and shows the toast instead. Every entry below follows this pattern with
			// its own key.
			if (Preferences.getBoolean("creat_course_permisson", false)) {
				
				Intent createCourseIntent = new Intent(getActivity(), SuperCreateCoursePager.class);
				startActivity(createCourseIntent);
				// Called right after startActivity so the new screen slides in from the right
				// while this one zooms out. Every entry uses this same pair.
				overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			} else {
				// Every denied entry shows this same no-permission string from the core resources.
				Toast.makeText(getActivity(), ralrano.core.R.string.record_not_permisson, Toast.LENGTH_SHORT).show();
			}
		} else if (v == mCreatePlantaskBtn) { // 创建任务按钮点击事件
			if (Preferences.getBoolean("creat_mobiletask_permisson", false)) {
				
				Intent createTaskIntent = new Intent(getActivity(), SuperCreateMobileTaskPager.class);

				startActivity(createTaskIntent);
				
				overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			} else {
				Toast.makeText(getActivity(), ralrano.core.R.string.record_not_permisson, Toast.LENGTH_SHORT).show();
			}
		} else if (v == mCreateNoticeBtn) { // 创建通知按钮点击事件
			if (Preferences.getBoolean("creat_notice_permisson", false)) {
				
				Intent createNoticeIntent = new Intent(getActivity(), SuperCreateNoticePager.class);
				
				startActivity(createNoticeIntent);
				
				overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			} else {
				Toast.makeText(getActivity(), ralrano.core.R.string.record_not_permisson, Toast.LENGTH_SHORT).show();
			}
		} else if (v == mCreateExamBtn) { // 创建考试按钮点击事件
			if (Preferences.getBoolean("creat_exam_permisson", false)) {
				
				Intent createExamIntent = new Intent(getActivity(), SuperCreateExamPager.class);

				startActivity(createExamIntent);				

				overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			} else {
				Toast.makeText(getActivity(), ralrano.core.R.string.record_not_permisson, Toast.LENGTH_SHORT).show();
			}
		} else if (v == mCreateSurveyBtn) { // 创建调查按钮事件
			if (Preferences.getBoolean("creat_survey_permisson", false)) {
				Intent createSurveyIntent = new Intent(getActivity(), SuperCreateSurveyPager.class);
				startActivity(createSurveyIntent);
				overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			} else {
				Toast.makeText(getActivity(), ralrano.core.R.string.record_not_permisson, Toast.LENGTH_SHORT).show();
			}
		} else if (v == mCreateLightAppBtn) { // 创建轻应用
			if (Preferences.getBoolean("creat_lightapp_permisson", false)) {
				Intent createLightAppIntent = new Intent(getActivity(), SuperCreateHtmlPager.class);
				startActivity(createLightAppIntent);
				overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			} else {
				Toast.makeText(getActivity(), ralrano.core.R.string.record_not_permisson, Toast.LENGTH_SHORT).show();
			}
		} else if(v == mBack){
			// Finishing the host activity closes the menu. The transition that follows reverses
			// the launch pair, so the previous screen zooms back in while this one leaves to the
			// right.
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,
					R.anim.v4_anim_right_out_3s);
		}		
	}
	/**
	 * Delegates to the host activity, so it must only run while the fragment is attached;
	 * otherwise getActivity() returns null and the call throws.
	 */
	private void overridePendingTransition(int anim_enter, int anim_exit) {
		getActivity().overridePendingTransition(anim_enter, anim_exit);
	}
}
