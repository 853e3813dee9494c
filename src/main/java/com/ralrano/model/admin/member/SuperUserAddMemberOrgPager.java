package com.ralrano.model.admin.member;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ralrano.app.BaseActivity;
import com.ralrano.phone.R;

import java.util.ArrayList;

/**
 * Organisation picker of the add-member screen (SuperUserNewAddMemberPager): the organisation tree
 * of SuperUserMemerFilterFragment2 in single-choice mode, opened at the previous choice
 * (org_select_ids, org_node_name). The chosen level comes back as org_level_id, org_node_name and
 * org_select_ids (the path from the root down to it).
 */
public class SuperUserAddMemberOrgPager extends BaseActivity {

	private SuperUserMemerFilterFragment2 mOrgFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_super_create_content_pager);

		mOrgFragment = new SuperUserMemerFilterFragment2();
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_single_choice_mode", true);
		bundle.putStringArrayList("org_select_ids", getIntent().getStringArrayListExtra("org_select_ids"));
		bundle.putString("org_node_name", getIntent().getStringExtra("org_node_name"));
		mOrgFragment.setArguments(bundle);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.create_content_frame, mOrgFragment);
		ft.commit();
	}

	public SuperUserMemerFilterFragment2 getOrgParentFragment() {
		return mOrgFragment;
	}

	/** Called by the tree's confirm button; nulls mean no level was chosen. */
	public void setOrgIdCallback(String levelId, String nodeName, ArrayList<String> selectIds) {
		Intent data = new Intent();
		data.putExtra("org_level_id", levelId);
		data.putExtra("org_node_name", nodeName);
		data.putStringArrayListExtra("org_select_ids", selectIds);
		setResult(RESULT_OK, data);
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}
}
