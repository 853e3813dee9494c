/*
 * Shows one member's details: the JSON handed over in the "data" extra is drawn at once, then a
 * GET for the same user id redraws the screen from the server's copy. updateUi fills both renders:
 * name, phone, group names, avatar, task statistics with percentages and chart, and the score and
 * rank block. The "more" popup leads either to a group editor started for a result, whose returned
 * names are redrawn by updateGroups, or to a confirmed delete that finishes the screen with
 * RESULT_OK on success. Every request takes its user id from jsonObject, and both requests share
 * mDialog and mRequestHelper.
 */
package com.ralrano.model.admin.member;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.graph.GraphTaskCompletedChart;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.SuperUsersDetailMoreView;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.RoundedImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成员详情页面
 * 
 */
public class SuperUserMemberDetailPager extends BaseActivity implements OnClickListener {

	public static final String TAG = "SuperUserMemberDetailPager";

	// ================== 页面控件 =========================
	private ImageView backImv;
	private ImageView moreImv;
	private RelativeLayout headLay;
	private RoundedImageView headImageView;
	private TextView nameFirATv;
	private LinearLayout geiLay;
	private LinearLayout ratioLay;
	private TextView nameTv;
	private TextView adminTv;
	private TextView phoneTv;
	private TextView groupTv;
	private TextView geiScoreTv;
	private TextView geiRankingTv;
	private TextView unCompleteSizeTv;
	private TextView completeSizeTv;
	private TextView expiredSizeTv;
	private TextView unCompleteRatoTv;
	private TextView completeRatoTv;
	private TextView expiredRateTv;
	
	private GraphTaskCompletedChart mGraphTaskCompletedChart;

	/**
	 * Sets both sides of the square avatar box, e.g. on a 1080 px wide screen the box becomes 324
	 * x 324.
	 */
	private final float HEAD_SCREEN_RATO = 0.3f; // 头像框占屏幕宽度的比例
	
	private SuperUsersDetailMoreView moreView;
	/**
	 * updateUi appends names here without clearing it, and onActivityResult replaces the whole
	 * list with the names the editor returns.
	 */
	private List<String> groupsList = new ArrayList<String>();
	/**
	 * Group ids as strings, cleared and refilled on each updateUi and handed to the group editor
	 * as "data2".
	 */
	private List<String> groupsIDList = new ArrayList<String>();
	/**
	 * If parsing throws, this stays the empty object, so optInt("id") gives 0 in both request
	 * URLs.
	 */
	private JSONObject jsonObject = new JSONObject();//列表页面跳转过来的数据
	
	// ================ 成员信息编辑 ==================
	private static final int EDIT_MEMBER_GROUPS = 1;
	
	/**
	 * Shared by the load and delete requests; cancelling it calls cancelRequest on mRequestHelper.
	 */
	private MPSWaitDialog mDialog;
	private VolleyRequestHelper mRequestHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_super_activity_member_detail);
		// Order matters: initData parses the id before anything uses it, initViews binds the views
		// that bindView fills, and getNetData runs last because it needs both.
		initData();
		initViews();
		bindView();
		getNetData();
	}

	private void initData() {
		Intent intent = this.getIntent();
		if (intent != null) {			
			String data = intent.getStringExtra("data");
			try {
				jsonObject = new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The helper is created under this screen's TAG.
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});

	}

	/**
	 * Binds every view and builds the popup; its edit action sends the current group ids and the
	 * member id, and its delete action asks for confirmation first.
	 */
	private void initViews() {
		backImv = (ImageView) this.findViewById(R.id.title_back);
		moreImv = (ImageView) this.findViewById(R.id.title_right);
		mGraphTaskCompletedChart = (GraphTaskCompletedChart) findViewById(R.id.chart_view);
		headImageView = (RoundedImageView) this.findViewById(R.id.head_imv);
		headLay = (RelativeLayout) this.findViewById(R.id.head_lay);
		ratioLay = (LinearLayout) findViewById(R.id.ratio_lay);
		geiLay = (LinearLayout) findViewById(R.id.gei_lay);
		nameTv = (TextView) this.findViewById(R.id.name_tv);
		nameFirATv = (TextView) this.findViewById(R.id.head_first_name_tv);
		adminTv = (TextView) this.findViewById(R.id.admin_tv);
		phoneTv = (TextView) this.findViewById(R.id.phone_tv);
		groupTv = (TextView) this.findViewById(R.id.group_tv);
		geiScoreTv = (TextView) this.findViewById(R.id.gei_score_tv);
		geiRankingTv = (TextView) this.findViewById(R.id.gei_ranking_tv);
		unCompleteSizeTv = (TextView) this.findViewById(R.id.un_finished_size_tv);
		completeSizeTv = (TextView) this.findViewById(R.id.finished_size_tv);
		expiredSizeTv = (TextView) this.findViewById(R.id.expried_size_tv);
		unCompleteRatoTv = (TextView) this.findViewById(R.id.un_finished_percent_tv);
		completeRatoTv = (TextView) this.findViewById(R.id.finished_percent_tv);
		expiredRateTv = (TextView) this.findViewById(R.id.expried_percent_tv);
		//初始化更多popwindow
		moreView = new SuperUsersDetailMoreView(this, new SuperUsersDetailMoreView.OnItemSelectedListener() {
			@Override
			public void edit() {
				Intent intent = new Intent(SuperUserMemberDetailPager.this, SuperActivityEditMemberGroup.class);
				// The cast holds because groupsIDList is created as an ArrayList.
				intent.putStringArrayListExtra("data2", (ArrayList<String>) groupsIDList);
				// The id goes out as an int, while the delete request sends it as a string.
				intent.putExtra("data", jsonObject.optInt("id"));
				startActivityForResult(intent, EDIT_MEMBER_GROUPS);
				overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			}

			@Override
			public void delete() {
				MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(SuperUserMemberDetailPager.this);
		        builder.setTitle(ralrano.core.R.string.dialog_general_title);
		        builder.setMessage(getString(ralrano.core.R.string.delete_this_member));
		        builder.setOnPositiveClickListener(ralrano.core.R.string.confirm, new MPSAlertInterface.PositiveClickListener() {
		            @Override
		            public void onPositiveClick(Dialog dialog) {
		                dialog.dismiss();
		                postDeleteMember(SuperUserMemberDetailPager.this);
		            }
		        });
		        builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
		        builder.create().show();
			}
		});
		
	}

	/**
	 * Draws the data passed from the list page before any network reply arrives.
	 */
	private void bindView() {
		//显示列表页面传入的数据
		updateUi(jsonObject);
		backImv.setOnClickListener(this);
		moreImv.setOnClickListener(this);
		ratioLay.setOnClickListener(this);
		headLay.setOnClickListener(this);
		geiLay.setOnClickListener(this);
		// Runs after updateUi, so on the first render the admin label stays hidden whatever the
		// passed-in data says, until the server reply calls updateUi again.
		adminTv.setVisibility(View.GONE);
	}

	/**
	 * With no network it only shows a toast, and the screen keeps the data passed from the list.
	 */
	private void getNetData() {
		if (GeneralTools.isNetworkConnected()) {

			// Dismissing first restarts a dialog that is already showing instead of stacking a
			// second one.
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog.show();
			
			Listener<JSONObject> successListener = new Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					mDialog.dismiss();
					// A null reply leaves the list data on screen.
					if (response != null) {
						updateUi(response);
					}
				}
			};

			ErrorListener errorListener = new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					mDialog.dismiss();
					// Only 401 and 403 get feedback, the token-expired alert; any other failure
					// just closes the dialog.
					if (error != null && error.networkResponse != null) {
						int statusCode = error.networkResponse.statusCode;
						if (statusCode == 401 || statusCode == 403) {
							// token 过期了
							LogicUtils.getInstance().showAlertAfterTokenExpired(SuperUserMemberDetailPager.this);
						}
					}
				}
			};
			// For example, id 42 gives host + "user/42/".
			String url = AppConfig.getHostV3() + "user/"+jsonObject.optInt("id")+"/";
			mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
		}else {
			GeneralTools.showToast(this, ralrano.core.R.string.common_network_disable);
		}

	}

	/**
	 * Lookups use opt* methods, so a missing key gives "" or 0 instead of throwing; the outer
	 * catch logs any other exception and keeps the fields that were already set.
	 */
	private void updateUi(JSONObject res) {
		if (res != null) {
			try {
				// 姓名
				String name = res.optString("real_name");
				nameTv.setText(name);
				// The admin label is shown only when the role id stored in Preferences matches the
				// member's role_id string.
				String roleId = Preferences.getString("role_id", "");

				if (roleId.equals(res.optString("role_id"))) {
					adminTv.setVisibility(View.VISIBLE);
				}else {
					adminTv.setVisibility(View.GONE);
				}
				
				// 手机号
				String phone = "";
				phone = res.optString("phone", "").trim();
				// optString turns a JSON null into the text "null", which is shown as empty.
				if (phone.equals("null")) {
					phone = "";
				}
				phoneTv.setText(phone);
				
				
				groupsIDList.clear();
				// 组织信息
				try {
					// A missing "group_info" gives null, so length() throws and the catch shows
					// the join_this_organization text instead.
					JSONArray groupArr = res.optJSONArray("group_info");
					StringBuilder buffer = new StringBuilder();
					// Walks the array backwards, so [A, B, C] is shown as "C;B;A"; an id is still
					// recorded when its name is empty.
					for (int i = groupArr.length() - 1 ; i >= 0 ; i--) {
						String orgName = groupArr.optJSONObject(i).optString("name");
						int orgId = groupArr.optJSONObject(i).optInt("id");
						groupsIDList.add(orgId + "");
						if (orgName == null || orgName.equals("")) {
							continue;
						}
						if (buffer.length() > 0) {
							buffer.append(";");
						}
						buffer.append(orgName);
						groupsList.add(orgName);
					}
					groupTv.setText(buffer);
					buffer.setLength(0);
				} catch (Exception e) {
					groupTv.setText(ralrano.core.R.string.join_this_organization);
				}
				
				/* ------------------- 更新头像 ------------------- */
				LayoutParams imgLp = headLay.getLayoutParams();
				// Width and height both use the same product, which keeps the box square.
				imgLp.width = (int) (GeneralTools.getScreenWidth(this) * HEAD_SCREEN_RATO);
				imgLp.height = (int) (GeneralTools.getScreenWidth(this) * HEAD_SCREEN_RATO);
				
				String imgUrl = res.optString("icon");
				
				String nameFirst = "";
				if (name == null || name.equals("") || name.length() < 1) {
					nameFirst = "";
				} else {
					// Takes the first character in upper case, e.g. "alice" gives "A"; name is
					// never null here because optString returns a string.
					nameFirst = name.substring(0, 1).toUpperCase();
				}
				nameFirATv.setText(nameFirst);
				GeneralTools.setUserHeader(imgUrl, headImageView, nameFirATv);

	/* ------------------- 更新统计信息 ------------------- */
				
				JSONObject extraInfoJson = res.optJSONObject("extra_info");
				if (extraInfoJson != null) {
					
					JSONObject statisticObj = extraInfoJson.optJSONObject("statistic");
					if (statisticObj != null) {
						int expiredSize = statisticObj.optInt("expired");
						int completeSize = statisticObj.optInt("finish");
						int unCompleteSize = statisticObj.optInt("unfinish");
						
						unCompleteSizeTv.setText(unCompleteSize + "");
						completeSizeTv.setText(completeSize + "");
						expiredSizeTv.setText(expiredSize + "");
						
						// Example: expired 1, finish 2, unfinish 1 gives total 4, so the labels
						// read 25.0%, 50.0% and 25.0%.
						int total = expiredSize + completeSize + unCompleteSize;
						// Avoids division by zero; the GEI block below still runs when all three
						// counts are 0.
						if (total != 0) {
						// Each share is rounded half-up to one decimal, so three equal counts each
						// show 33.3% and add up to 99.9%.
						float unCompleteRato = (new BigDecimal(unCompleteSize * 100f / total).setScale(1, BigDecimal.ROUND_HALF_UP)).floatValue();
						float completeRato = (new BigDecimal(completeSize * 100f / total).setScale(1, BigDecimal.ROUND_HALF_UP)).floatValue();
						float expiredRate = (new BigDecimal(expiredSize * 100f / total).setScale(1, BigDecimal.ROUND_HALF_UP)).floatValue();
						
						unCompleteRatoTv.setText(unCompleteRato + "%");
						completeRatoTv.setText(completeRato + "%");
						expiredRateTv.setText(expiredRate + "%");
						// The chart maximum is the total, so the three counts together fill the
						// chart.
						mGraphTaskCompletedChart.setMax(total);
						mGraphTaskCompletedChart.setUserLivenessValue(unCompleteSize, completeSize, expiredSize);
						}
					}
				
					
					/* ------------------- 更新GEI信息 ------------------- */
					
					JSONObject geiObj = extraInfoJson.optJSONObject("gei");
					// optDouble gives NaN for a missing score, which shows as "NaN"; if the rank
					// text throws, only the rank view is hidden.
					if (geiObj != null) {
						try {
							geiScoreTv.setText(geiObj.optDouble("score") + "");
							geiRankingTv.setText(getString(ralrano.core.R.string.rank_number, geiObj.optInt("rank"), geiObj.optInt("total")));
						} catch (Exception e) {
							geiRankingTv.setVisibility(View.GONE);
							e.printStackTrace();
						}
					} 
				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply from the group editor is handled; with no data Intent, the
		// current groupsList is redrawn unchanged.
		if (requestCode == EDIT_MEMBER_GROUPS && resultCode == RESULT_OK) {
			if (data != null) {
				groupsList = data.getStringArrayListExtra("data");
			}
			updateGroups(groupsList);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Joins the non-empty names with ";" in list order, unlike the reversed order in updateUi; a
	 * null list leaves the label untouched.
	 */
	private void updateGroups(List<String> groups) {
		if (groups == null) {
			return;
		}
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < groups.size(); i++) {
			String orgName = groups.get(i);
			if (orgName == null || orgName.equals("")) {
				continue;
			}
			if (buffer.length() > 0) {
				buffer.append(";");
			}
			buffer.append(orgName);
		}
		groupTv.setText(buffer);
		buffer.setLength(0);
	}
	
	//删除
	private void postDeleteMember(final Context context) {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog.show();
		
		Listener<JSONObject> successListener = new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					int responseCode = response.optInt("code");
					// A reply code of 0 means success; any other code, or a null reply, shows the
					// failure toast and keeps the screen open.
					boolean result = responseCode == 0;
					if (result) {
						// RESULT_OK is set before finish so the opening screen receives it.
						setResult(RESULT_OK);
						finish();
						Toast.makeText(context, getString(ralrano.core.R.string.delete_ok), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, getString(ralrano.core.R.string.get_data_fail), Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(context, getString(ralrano.core.R.string.get_data_fail), Toast.LENGTH_SHORT).show();
				}
				mDialog.dismiss();
			}
		};

		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						// token 过期了
						LogicUtils.getInstance().showAlertAfterTokenExpired(SuperUserMemberDetailPager.this);
						// The early return keeps the generic failure toast from appearing over the
						// token-expired alert.
						return;
					}
				}
				Toast.makeText(context, getString(ralrano.core.R.string.get_data_fail), Toast.LENGTH_SHORT).show();
			}
		};

		String userId = jsonObject.optString("id");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userex", userId);
		String url = AppConfig.getHostV3() + "user/bulkdeleteusers/";
		mRequestHelper.getJSONObject4Delete(url, params, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
	}

	@Override
	public void onClick(View v) {
		// Ignores a click that arrives too soon after the previous one.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		
		if (v == backImv) {
			// The back arrow returns RESULT_OK even when nothing changed, the same code that a
			// successful delete returns.
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
		}else if (v == headLay || v == geiLay || v == ratioLay) {

		} else if (v == moreImv) {
			// Opens the popup at the bottom of R.id.main, raised by 10 dp converted to pixels.
			moreView.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, GeneralTools.dip2px(this, 10.0f));
		}

	}
	
	@Override
	public void onBackPressed() {
		// System back sets no result here, unlike the back arrow; it only adds the same exit
		// animation.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}
}
