/*
 * Shows the position step of registration. It takes the entity built by the market screen, lists
 * the positions from an embedded JSON string as tappable rows with at most one selected, and
 * stores the choice in the entity. onCreate binds the views and reads the entity before parsing
 * and posting UI_FRESH, so row building can write to it. Next requires a chosen position and
 * forwards the entity to the submit screen.
 */
package com.ralrano.model.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrano.model.login.VWRegisterEntity.PositionInfo;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPS_VWRegisterPositionPager extends Activity implements View.OnClickListener {
	/**
	 * Holds the latest instance of this screen, set in initView.
	 */
	public static Activity ths;
	public static final String TAG = "MPS_VWRegisterPositionPager";
	private static final int UI_FRESH = 0;
	
	private TextView mRegisterBack,mRegisterNext;
	private LinearLayout mPositionLL;
	private boolean isChinese;
	private LayoutInflater mInflater;
	
	private JSONObject mPositionData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vw_register_position_pager);
		initView();
		getNetData();
	}

	/**
	 * Stores the root id as the position parent id, so 587 becomes the string "587", then builds
	 * one row per child with fresh, unchecked PositionInfo objects.
	 */
	protected void initUIData() {
		final List<PositionInfo> positionInfos = new ArrayList<PositionInfo>();
		JSONArray jsonArray = mPositionData.optJSONArray("children");
		mRegisterEntity.setPositionParentID(mPositionData.optString("id"));
		final RelativeLayout[] positionBgs = new RelativeLayout[jsonArray.length()];
		final ImageView[] positionCheckImgs = new ImageView[jsonArray.length()];
		mPositionLL.removeAllViews();
		for (int i = 0; i < jsonArray.length(); i++) {
			final PositionInfo positionInfo = new VWRegisterEntity().new PositionInfo();
			final JSONObject orgObject = jsonArray.optJSONObject(i);
			final RelativeLayout positionItem = (RelativeLayout) mInflater.inflate(R.layout.vw_register_market_item,null);
			TextView positionTxt = (TextView) positionItem.findViewById(R.id.register_market_txt);
			final ImageView positionCheckImg = (ImageView) positionItem.findViewById(R.id.market_check_img);
			positionBgs[i] = positionItem;
			positionCheckImgs[i] = positionCheckImg;
			mPositionLL.addView(positionItem);
			positionInfos.add(positionInfo);
			
			if(isChinese){
				positionTxt.setText(orgObject.optString("name_cn"));
			}else{
				positionTxt.setText(orgObject.optString("name_en"));
			}
			
			positionItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					
					// Clears every row, so after the toggle the tapped position is the only one
					// selected; its id and its name_cn or name_en label are then copied in.
					for (int j = 0; j < positionInfos.size(); j++) {
						PositionInfo tempPositionInfo = positionInfos.get(j);
						tempPositionInfo.setPositionChecked(false);
						tempPositionInfo.setPositionName("");
						tempPositionInfo.setPositionId(0);
						positionBgs[j].setBackgroundResource(R.drawable.vw_style_nomal);
						positionCheckImgs[j].setVisibility(View.GONE);
					}
					positionInfo.setPositionChecked(!positionInfo.isPositionChecked());
					
					
					if(positionInfo.isPositionChecked()){
						positionCheckImg.setVisibility(View.VISIBLE);
						if(isChinese){
							positionInfo.setPositionName(orgObject.optString("name_cn"));
						}else{
							positionInfo.setPositionName(orgObject.optString("name_en"));
						}
						positionInfo.setPositionId(orgObject.optInt("id"));
					}else{
						positionCheckImg.setVisibility(View.GONE);
					}
					
					positionItem.setBackgroundResource(positionInfo.isPositionChecked()?R.drawable.vw_style_checked:R.drawable.vw_style_nomal);
					
					
				}
			});
		}
		
		// The click handlers write into this list, and onClick later reads it through the entity.
		mRegisterEntity.setPositionInfos(null);
		mRegisterEntity.setPositionInfos(positionInfos);
	}
	
	
	/**
	 * Embedded position tree: the root id becomes the parent id, and each child is one position
	 * with an id and name_cn and name_en labels.
	 */
	private String mStringData = "{'id':587,'children':[" +
			"{'id':1796,'name_en':'Sales','name':'Sales','name_cn':'销售'}," +
			"{'id':1797,'name_en':'Customer service','name':'Customer service','name_cn':'售后服务'}," +
			"{'id':1798,'name_en':'Technical support','name':'Technical support','name_cn':'售后技术'}," +
			"{'id':1799,'name_en':'Other','name':'Other','name_cn':'其他'}" +
			"],'name':'Position'},'code':0}";
			
	/**
	 * Parses the embedded tree and posts UI_FRESH; on a parse error only the stack trace is
	 * printed and no rows are built.
	 */
	private void getNetData() {
		try {
			mPositionData = new JSONObject(mStringData);
			handler.sendEmptyMessage(UI_FRESH);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles only UI_FRESH, building the rows in a later pass of the message loop after onCreate
	 * returns.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UI_FRESH:
				initUIData();
				break;
			default:
				break;
			}
		};
	};

	private VWRegisterEntity mRegisterEntity;

	private void initView() {
		ths = MPS_VWRegisterPositionPager.this;
		mPositionLL = (LinearLayout) findViewById(R.id.position_ll);
		mRegisterBack = (TextView) findViewById(R.id.register_back);
		mRegisterBack.setOnClickListener(this);
		mRegisterNext = (TextView) findViewById(R.id.register_next);
		mRegisterNext.setOnClickListener(this);
		
		isChinese = GeneralTools.isZh(MPS_VWRegisterPositionPager.this);
		
		mInflater = LayoutInflater.from(MPS_VWRegisterPositionPager.this);
		
		// The starting Intent must carry extras holding the entity under
		// MPS_VWRegisterPager.REGISTER_DATA, as the market screen sends it.
		mRegisterEntity = (VWRegisterEntity) getIntent().getExtras().getSerializable(MPS_VWRegisterPager.REGISTER_DATA);
		
	}

	@Override
	public void onClick(View view) {
		if(mRegisterBack == view){
			finish();
		}else if(mRegisterNext == view){
			List<PositionInfo> positionInfos = mRegisterEntity.getPositionInfos();
			
			// A position counts as chosen when its name is non-empty; unchosen rows hold the empty
			// name set by the reset loop.
			boolean hasPosition = false;
			for (int i = 0; i < positionInfos.size(); i++) {
				String positionName = positionInfos.get(i).getPositionName();
				if(!TextUtils.isEmpty(positionName) && !"".equals(positionName)){
					hasPosition = true;
				}
			}
			if(!hasPosition){
				GeneralTools.showToast(this, ralrano.core.R.string.register_position_none);
				return;
			}
			
			// Forwards the entity, now holding the market, organisation and position choices, to
			// the submit screen under the same key.
			Intent data = new Intent();
			Bundle bund = new Bundle();
			bund.putSerializable(MPS_VWRegisterPager.REGISTER_DATA, mRegisterEntity);
			data.putExtras(bund);
			data.setClass(MPS_VWRegisterPositionPager.this, MPSVWRegisterSubmitPager.class);
			startActivity(data);
		}
	}

}
