/*
 * Lists the sections of a course notice, sorted by their "order" value, from the JSON in the
 * "course_detail_json" extra, and lets the user send the notice again. init parses the sections
 * into jsonObjects, sorts them and hands the list to the list adapter. It also keeps the raw
 * sections array as text, which the send-again button passes to the course creation screen.
 */
package com.ralrano.model.admin.history;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrano.adapters.SuperCourseDetailListAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.model.admin.create.SuperCreateCoursePager;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperActivityCourseNoticeDetail extends BaseActivity implements
		View.OnClickListener {
	private ImageView backImv;
	private ListView mListView;
	private TextView send_again;
	private String jsonString;

	/**
	 * The raw sections array text for the resend screen. It stays empty if the extra is missing or
	 * has no "sections" array.
	 */
	private String reSendSections = "";

	private ArrayList<JSONObject> jsonObjects = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_activity_course_notice_detail);
		initViews();
		init();
	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.list_view);
		backImv = (ImageView) findViewById(R.id.titlebar_left_btn);
		send_again = (TextView) findViewById(R.id.titlebar_again_send);
		send_again.setOnClickListener(this);
		backImv.setOnClickListener(this);
	}

	private void init() {
		if (getIntent() != null) {
			jsonString = getIntent().getStringExtra("course_detail_json");
		}
		if (jsonString != null) {
			try {
				JSONObject obj = new JSONObject(jsonString);
				JSONArray jsonArray = obj.getJSONArray("sections");
				// Captured before sorting, so the resend screen gets the sections in the order
				// they were received.
				reSendSections = jsonArray.toString();
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					jsonObjects.add(jsonArray
							.getJSONObject(i));
				}
				SortComparator sortComparator = new SortComparator();
				// 排序
				Collections.sort(jsonObjects, sortComparator);
			} catch (JSONException e) {
				// After a parse error the list keeps the entries added before it, and the adapter
				// is still set, possibly with an empty list.
				e.printStackTrace();
			}
		}

		SuperCourseDetailListAdapter adapter = new SuperCourseDetailListAdapter(
				this, jsonObjects);
		mListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		if (GKUtils.isFastDoubleClick())
			return;
		if (view == backImv) {
			finish();
			overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,
					R.anim.v4_anim_right_out_3s);
		} else if (view == send_again) {
			Intent intent = new Intent(SuperActivityCourseNoticeDetail.this,
					SuperCreateCoursePager.class);
			intent.putExtra("reContent", reSendSections);
			intent.putExtra("isReSend", true);
			startActivity(intent);
			overridePendingTransition(R.anim.v4_anim_right_in_3s,
					R.anim.v4_anim_zoomout_95p_3s);
			// Finishing after startActivity removes this screen, so Back from the creation screen
			// does not return here.
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,
				R.anim.v4_anim_right_out_3s);
	}

	/**
	 * Orders section objects by ascending "order", and a missing value counts as 0. For example,
	 * orders 3, 1, 2 sort to 1, 2, 3. Collections.sort is stable, so equal orders keep their
	 * received order.
	 */
	class SortComparator implements Comparator<Object> {

		@Override
		public int compare(Object lhs, Object rhs) {
			int lhsOrder = ((JSONObject) lhs).optInt("order");
			int rhsOrder = ((JSONObject) rhs).optInt("order");
			return lhsOrder - rhsOrder;
		}
	}

}
