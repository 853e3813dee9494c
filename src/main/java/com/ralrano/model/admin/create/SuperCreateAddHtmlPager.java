package com.ralrano.model.admin.create;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ralrano.app.BaseActivity;
import com.ralrano.modules.SuperMatrialEntity;
import com.ralrano.phone.R;

import java.util.ArrayList;

/**
 * 课程章节 - 网页: SuperCreateHtmlFragment1 in its course mode, which returns the typed address as
 * html_address. A web-page material picked from the library (request code 2, started by the
 * fragment) is returned at once as html_matrial.
 */
public class SuperCreateAddHtmlPager extends BaseActivity {

	public static final int HTML_MATRIAL_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_super_create_content_pager);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.create_content_frame, new SuperCreateHtmlFragment1());
		ft.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == HTML_MATRIAL_CODE) {
			if (resultCode == RESULT_OK && data != null) {
				ArrayList<SuperMatrialEntity> matrials = data.getParcelableArrayListExtra("selected_matrials");
				if (matrials != null && matrials.size() > 0) {
					Intent result = new Intent();
					result.putExtra("html_matrial", matrials.get(0));
					setResult(RESULT_OK, result);
					finish();
				}
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}
}
