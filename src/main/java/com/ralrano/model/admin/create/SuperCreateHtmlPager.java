/*
 * Runs a two-step wizard for creating rich-text (HTML) material: the step-one fragment holds the
 * URL, description and icon, and the step-two fragment holds the name, recipients and send
 * settings. onCreate reads intent flags to pick the starting step and the fragment arguments, and
 * reuses fragments that were restored under the tags "html_step_0" and "html_step_1".
 * switchToFragment moves between steps with direction-based slide animations and keeps
 * mCurrentStepIndex in step. Results from picker screens arrive in onActivityResult and are routed
 * by request code to one of the two fragments.
 */
package com.ralrano.model.admin.create;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ralrano.app.BaseActivity;
import com.ralrano.modules.SuperMatrialEntity;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创建富文本超级素材
 * 
 */
public class SuperCreateHtmlPager extends BaseActivity {

	/**
	 * Request codes that onActivityResult switches on to decide which step fragment receives a
	 * returned result.
	 */
	public static final int ADD_CONTITION_CODE = 9;
	public static final int ADD_DIALOG_CODE = 16;
	public static final int ADD_MEMBER_CODE = 0;
	public static final int ADD_TYPE_CODE = 1;
	public static final int HTML_MATRIAL_CODE = 2;
	public final static String TAG = SuperCreateHtmlPager.class
			.getSimpleName();
	
	/**
	 * Index 0 always holds the step-one fragment and index 1 the step-two fragment; every cast in
	 * this class depends on that order.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	/**
	 * Index of the visible step; getFragmentTransaction compares a target index against it to
	 * choose the animation direction.
	 */
	private int mCurrentStepIndex;
	private String mToolEditJsonStr;
	private boolean mIsToolEdit;
	private boolean mIsResend;
	/**
	 * Set from the resend intent or from a material picked in onActivityResult, and read through
	 * getMatrialId.
	 */
	private String mMatrialId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_super_create_content_pager);

		// is tool edit?
		mIsToolEdit = getIntent().getBooleanExtra("html_tool_edit", false);
		mIsResend = getIntent().getBooleanExtra("html_resend", false);

		// initialize fragments
		Fragment restored1 = getSupportFragmentManager().findFragmentByTag("html_step_0");
		Fragment restored2 = getSupportFragmentManager().findFragmentByTag("html_step_1");
		SuperCreateHtmlFragment1 createSuperFragment1 = restored1 != null ? (SuperCreateHtmlFragment1) restored1 : new SuperCreateHtmlFragment1();
		SuperCreateHtmlFragment2 createSuperFragment2 = restored2 != null ? (SuperCreateHtmlFragment2) restored2 : new SuperCreateHtmlFragment2();
		mFragments.add(createSuperFragment1);
		mFragments.add(createSuperFragment2);

		Fragment toUseFragment = null;
		// Tool edit wins if both tool edit and resend flags are set.
		if (mIsToolEdit) {
			mToolEditJsonStr = getIntent().getStringExtra("html_tool_json");

			Bundle bundle = new Bundle();
			bundle.putBoolean("html_tool_edit", true);
			bundle.putString("html_tool_json", mToolEditJsonStr);
			// Restored fragments keep the arguments they were saved with, so only new instances
			// receive the bundle.
			if (restored1 == null) {
				createSuperFragment1.setArguments(bundle);
			}
			if (restored2 == null) {
				createSuperFragment2.setArguments(bundle);
			}
			toUseFragment = mFragments.get(0);
			mCurrentStepIndex = 0;
		} else if (mIsResend) {
			mMatrialId = getIntent().getStringExtra("html_material");
			Bundle bundle = new Bundle();
			bundle.putBoolean("html_resend", true);
			if (restored2 == null) {
				createSuperFragment2.setArguments(bundle);
			}
			toUseFragment = mFragments.get(1);
			mCurrentStepIndex = 1;
		} else {
			toUseFragment = mFragments.get(0);
			mCurrentStepIndex = 0;
		}
		// On restore the step is inferred from the fragments, e.g. step two present and not hidden
		// gives 1. Returning early skips adding a second copy of a fragment the manager already
		// restored.
		if (restored1 != null || restored2 != null) {
			mCurrentStepIndex = (restored2 != null && !restored2.isHidden()) ? 1 : 0;
			return;
		}
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// The tag is built from the chosen index, e.g. "html_step_1" for resend, which matches the
		// lookups above.
		fragmentTransaction.add(R.id.create_content_frame, toUseFragment, "html_step_" + mCurrentStepIndex);
		fragmentTransaction.commit();
	}

	@Override
	public void onBackPressed() {
		showGiveupCreateDialog();
	}
	
	/**
	 * Returns false only in tool-edit mode when url, description and name all equal the values in
	 * the nested "content" object of the first element of the JSON "content" array. Example:
	 * original url "a" with an unchanged description and name gives false. A missing array or any
	 * parse exception falls through to true.
	 */
	public boolean shouldUploadMatrial() {
		if (mIsToolEdit && !GeneralTools.isEmpty(mToolEditJsonStr)) {
			try {
				JSONObject obj = new JSONObject(mToolEditJsonStr);
				JSONArray contentArray = obj.optJSONArray("content");
				if (contentArray != null && contentArray.length() > 0) {
					JSONObject contentObj = contentArray.optJSONObject(0);
					JSONObject realContentObj = contentObj.optJSONObject("content");
					String urlStr = realContentObj.optString("url");
					String urlDesStr = realContentObj.optString("description");
					String nameStr = realContentObj.optString("name");
					
					SuperCreateHtmlFragment1 createSuperFragment1 = (SuperCreateHtmlFragment1) mFragments.get(0);
					SuperCreateHtmlFragment2 createSuperFragment2 = (SuperCreateHtmlFragment2) mFragments.get(1);
					String url = createSuperFragment1.getUrlAddress();
					String description = createSuperFragment1.getDescription();
					String name = createSuperFragment2.getName();
					
					if (urlStr.equals(url) && urlDesStr.equals(description) && nameStr.equals(name)) {
						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public void showGiveupCreateDialog() {
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.dialog_general_title2);
		builder.setMessage(ralrano.core.R.string.super_create_cancel_alert_context);
		
		// Confirming closes the screen with the exit animation; the cancel button has no listener
		// and only dismisses the dialog.
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
				new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						SuperCreateHtmlPager.this.finish();
						SuperCreateHtmlPager.this.overridePendingTransition(
								R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
					}
				});
		
		builder.setOnNegativeClickListener(
				ralrano.core.R.string.dialog_btn_cancel, null);
		
		builder.create().show();
	}
	
	public String getMatrialId() {
		return mMatrialId;
	}
	
	/**
	 * 切换页面，并显示指定页面
	 * 
	 * @param index
	 */
	public void switchToFragment(int index) {
		Fragment f2 = mFragments.get(index);
		// The transaction is built before showFragment updates mCurrentStepIndex, so its animation
		// reflects the direction away from the old step.
		FragmentTransaction ft = getFragmentTransaction(index);
		Fragment currentFragment = mFragments.get(mCurrentStepIndex);
		// Lifecycle callbacks are called directly on the outgoing and incoming fragments. A
		// fragment not yet attached is added under its step tag instead of being resumed.
		currentFragment.onPause();
		if (f2.isAdded()) {
			f2.onResume();
		} else {
			ft.add(R.id.create_content_frame, f2, "html_step_" + index);
		}
		showFragment(index);
		ft.commit();
	}

	/**
	 * 
	 * 重写显示fragment方法，增加动画切换
	 * 
	 * @param index
	 *            需要显示页
	 */
	private void showFragment(int index) {
		// Each fragment is shown or hidden in its own committed transaction. mCurrentStepIndex
		// changes only after the loop, so every transaction uses the same animation direction.
		for (int i = 0; i < mFragments.size(); i++) {
			Fragment fragment = mFragments.get(i);
			FragmentTransaction ft = getFragmentTransaction(index);
			if (index == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
			ft.commit();
		}
		mCurrentStepIndex = index;
	}

	private FragmentTransaction getFragmentTransaction(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// A higher target index, e.g. going from 0 to 1, slides in from the right and out to the
		// left; an equal or lower index uses the reverse pair.
		if (index > mCurrentStepIndex) {
			ft.setCustomAnimations(R.anim.v4_anim_right_in_3s,
					R.anim.v4_anim_left_out_3s);
		} else {
			ft.setCustomAnimations(R.anim.v4_anim_left_in_3s,
					R.anim.v4_anim_right_out_3s);
		}
		return ft;
	}
	
	public String getHtmlAddress() {
		// The URL getters read from the step-one fragment, which holds those fields.
		SuperCreateHtmlFragment1 fg1 = (SuperCreateHtmlFragment1) mFragments.get(0);
		if (fg1 != null) {
			return fg1.getUrlAddress();
		}
		return null;
	}
	
	public String getUrlDescrip() {
		SuperCreateHtmlFragment1 fg1 = (SuperCreateHtmlFragment1) mFragments.get(0);
		if (fg1 != null) {
			return fg1.getUrlDescrip();
		}
		return null;
	}
	
	public String getIconUrl() {
		SuperCreateHtmlFragment1 fg1 = (SuperCreateHtmlFragment1) mFragments.get(0);
		if (fg1 != null) {
			return fg1.getIconUrl();
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch acts only on RESULT_OK. Exceptions from missing extras or bad JSON are
		// printed and the result is dropped.
		switch (requestCode) {
		case ADD_MEMBER_CODE: { // add member
			if (resultCode == Activity.RESULT_OK) {
				try {
					boolean isSelectAllMode = data.getBooleanExtra("is_select_all_mode", false);
					int selectAllModeCount = data.getIntExtra("select_all_mode_count", 0);
					String filterStr = data.getStringExtra("select_all_mode_filter");
					ArrayList selectedMembers = data.getParcelableArrayListExtra("selected_members");
					
					SuperCreateHtmlFragment2 createSuperFragment2 = (SuperCreateHtmlFragment2) mFragments.get(1);
					if (createSuperFragment2 != null) {
						// The select-all flag, count and filter are passed to step two together
						// with the explicit member list.
						createSuperFragment2.setSendToMembers(isSelectAllMode,
								selectAllModeCount, filterStr, selectedMembers);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case ADD_TYPE_CODE: { // get super-type
			if (resultCode == Activity.RESULT_OK) {
				try {
					String jsonObjStr = data.getStringExtra("json_obj");
					try {
						JSONObject jsonObj = new JSONObject(jsonObjStr);
						SuperCreateHtmlFragment2 createSuperFragment2 = (SuperCreateHtmlFragment2) mFragments.get(1);
						if (createSuperFragment2 != null) {
							createSuperFragment2.setTypeValue(jsonObj);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
		// Only the first selected material is used. Its id is kept for getMatrialId and the "url"
		// from its JSON fills step one.
		case HTML_MATRIAL_CODE: { // chose matrial
			if (resultCode == Activity.RESULT_OK) {
				try {
					ArrayList<SuperMatrialEntity> matrialList = data.getParcelableArrayListExtra("selected_matrials");
					SuperMatrialEntity matrialObj = null;
					if (matrialList != null && matrialList.size() > 0) {
						matrialObj = matrialList.get(0);
					}
					if (matrialObj != null) {
						mMatrialId = matrialObj.getMatrialId();
						JSONObject jsonObj = new JSONObject(matrialObj.getMatrialJson());
						String urlStr = jsonObj.optString("url");
						
						SuperCreateHtmlFragment1 createSuperFragment1 = (SuperCreateHtmlFragment1) mFragments.get(0);
						if (createSuperFragment1 != null) {
							createSuperFragment1.setMatrialHtmlUrl(urlStr);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
		
		case ADD_CONTITION_CODE://auto condition
			if(resultCode == Activity.RESULT_OK){
			try {
				String taskStr = data.getStringExtra("auto_task");
				String description = data.getStringExtra("description");
				
				SuperCreateHtmlFragment2 createSuperFragment2 = (SuperCreateHtmlFragment2) mFragments.get(1);
				if (createSuperFragment2 != null) {
					createSuperFragment2.setSendToConditions(taskStr, description);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
			break;
			
		case ADD_DIALOG_CODE:
			if (resultCode == Activity.RESULT_OK) {
			// "index" defaults to 0 when the extra is absent.
			int index = data.getIntExtra("index",0);
			SuperCreateHtmlFragment2 createSuperFragment2 = (SuperCreateHtmlFragment2) mFragments.get(1);
			if (createSuperFragment2 != null) {
				createSuperFragment2.setSendToType(index);
			}
			}
			break;
			
		}
		// Base handling still runs for every request code, including the codes handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
