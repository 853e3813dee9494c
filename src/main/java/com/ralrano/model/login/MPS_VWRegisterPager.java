/*
 * Shows the first registration step, where the user picks one market and then one organisation
 * inside it, from a JSON tree embedded as a string. onCreate binds the views, parses the tree and
 * posts UI_FRESH, whose handler builds one tappable row per market. Tapping a market rebuilds the
 * organisation rows from that market's children and slides the panel. Both levels keep at most one
 * selection by clearing every item before marking the tapped one, and they write the chosen name
 * and id into the MarketInfo and OrgInfo objects handed to mRegisterEntity. The Next button checks
 * both choices and passes the entity on to the position step.
 */
package com.ralrano.model.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrano.model.login.VWRegisterEntity.MarketInfo;
import com.ralrano.model.login.VWRegisterEntity.OrgInfo;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;

import ralrano.core.utils.Trace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPS_VWRegisterPager extends Activity implements View.OnClickListener{
	public static final String TAG = "MPS_VWRegisterPager";
	/**
	 * Holds the most recently created instance of this screen, set in initViews.
	 */
	public static Activity ths;
	/**
	 * Bundle key under which the entity travels to the next screens; the position screen reads it
	 * and sends it on under the same key.
	 */
	public static final String REGISTER_DATA = "register_string";
	/**
	 * Message codes for handler: UI_FRESH builds the market rows, while VIEW_UP and VIEW_DOWN
	 * finish the slide animations 700 ms after they start.
	 */
	private static final int UI_FRESH = 0;
	private static final int VIEW_UP = 1;
	private static final int VIEW_DOWN = 2;
	
	private TextView mRegisterBack,mRegisterNext,mTextOrgTip;
	private LinearLayout mMarketLL,mOrgLL;
	
	private boolean isChinese;
	private LayoutInflater mInflater;
	
	private JSONObject mOrgData;
	private View mAnimRl;
	
	/**
	 * Screen y of mAnimRl, recorded when a non-China market starts the upward slide; the China
	 * branch reuses it to slide back by the same distance.
	 */
	private int mWPosition;
	/**
	 * Stays true until a non-China market is tapped; while it is true, tapping the China market
	 * runs no slide.
	 */
	private boolean mFirstClick = true;
	private View mHeadView;
	
	/**
	 * Collects the market and organisation choices and is passed whole to the position screen.
	 */
	private VWRegisterEntity mRegisterEntity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mps_register_pager);
		initViews();
		getNetData();
	}
	
	/**
	 * Embedded organisation tree: the root's children are markets and each market's children are
	 * organisations, with every node carrying an id plus name_cn and name_en labels.
	 */
	private String mStringData = "{'id':23507,'children':[" +
			"{'id':24877,'children':[" +
			"{'id':24879,'name_en':'Example Motors A','name':'示例甲','name_cn':'示例甲'}," +
			"{'id':24880,'name_en':'Example Motors B','name':'示例乙','name_cn':'示例乙'}," +
			"{'id':24881,'name_en':'Example Motors C','name':'示例丙','name_cn':'示例丙'}" +
			"],'name_cn':'中国市场','name_en':'China market','name':'China market'}," +
			"{'id':24878,'children':[" +
			"{'id':24882,'name_en':'Hong Kong/Macau','name':'Hong Kong/Macau','name_cn':'Hong Kong/Macau'}," +
			"{'id':24883,'name_en':'Taiwan','name':'Taiwan','name_cn':'Taiwan'}," +
			"{'id':24884,'name_en':'Singapore/Brunei','name':'Singapore/Brunei','name_cn':'Singapore/Brunei'}," +
			"{'id':24887,'name_en':'Malaysia','name':'Malaysia','name_cn':'Malaysia'}," +
			"{'id':24888,'name_en':'Philippines','name':'Philippines','name_cn':'Philippines'}," +
			"{'id':24889,'name_en':'Indonesia','name':'Indonesia','name_cn':'Indonesia'}],'name_cn':'ASEAN市场','name_en':'ASEAN market','name':'ASEAN market'}" +
			"],'name':'示例组织'}";
	
	
	/**
	 * Builds one row per market from mOrgData, so initViews and getNetData must have run first,
	 * which the UI_FRESH message ensures. The row and image arrays let each row's click handler
	 * reset the look of every row by index.
	 */
	protected void initUIdata() {
		mMarketLL.removeAllViews();
		final List<MarketInfo> marketInfos = new ArrayList<MarketInfo>();
		JSONArray jsonArray = mOrgData.optJSONArray("children");
		final RelativeLayout[] marketBgs = new RelativeLayout[jsonArray.length()];
		final ImageView[] marketCheckImgs = new ImageView[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++) {
			// Each market starts with an unchecked, empty MarketInfo that the row's click handler
			// fills in.
			final MarketInfo marketInfo = new VWRegisterEntity().new MarketInfo();
			final JSONObject itemObject = jsonArray.optJSONObject(i);
			final RelativeLayout marketItem = (RelativeLayout) mInflater.inflate(R.layout.vw_register_market_item1,null);
			View view = marketItem.findViewById(R.id.frame_ll);
			TextView marketTxt = (TextView) marketItem.findViewById(R.id.register_market_txt);
			final ImageView marketCheckImg = (ImageView) marketItem.findViewById(R.id.market_check_img);
			
			marketBgs[i] = marketItem;
			marketCheckImgs[i] = marketCheckImg;
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Sizes the inner frame to half the screen width minus 74 px, and to the full screen
			// height; on a 1080 px wide screen that is (1080 - 74) / 2 = 503 px.
			layoutParams.width = (dm.widthPixels-74)/2;
			layoutParams.height = dm.heightPixels;
			view.setLayoutParams(layoutParams);
			
			mMarketLL.addView(marketItem);
			
			if(isChinese){
				marketTxt.setText(itemObject.optString("name_cn"));
			}else{
				marketTxt.setText(itemObject.optString("name_en"));
			}
			
			marketInfos.add(marketInfo);
			
			marketItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mTextOrgTip.setVisibility(View.VISIBLE);
					// The China market is matched by its name_cn value; it reverses the slide
					// instead of starting it.
					if("中国市场".equals(itemObject.optString("name_cn"))) {
						//中国市场特殊处理
						if(marketInfo.isMarketChecked()){
							return;
						}else{
							// Reverses the slide only after a non-China market has moved the panel
							// up. The offset is built from the status bar, 15 dp and the stored
							// mWPosition exactly as on the way up, but now runs from y back to 0.
							if(!mFirstClick){
								mFirstClick = false;
								mHeadView.setVisibility(View.INVISIBLE);
								float y = GeneralTools.getStatusBarHeight(MPS_VWRegisterPager.this) + GeneralTools.dip2px(MPS_VWRegisterPager.this, 15) - mWPosition;
								GeneralTools.slideview(mAnimRl, y, 0, MPS_VWRegisterPager.this, false);
								handler.sendEmptyMessageDelayed(VIEW_DOWN, 700);
							}
						}
					}else{
						mFirstClick = false;
						// Tapping the market that is already selected returns early, so the slide
						// and the organisation rebuild run only when the market changes.
						if(marketInfo.isMarketChecked()){
							return;
						}
						//处理动画效果
						int[] arr = new int[2];
						// Records where the panel sits now so the slide can carry it to just below
						// the status bar. For example, if the status bar is 72 px, the 15 dp term
						// gives 45 px and the panel sits at 600, then y = 72 + 45 - 600 = -483.
						mAnimRl.getLocationOnScreen(arr);
						mWPosition = arr[1];
						Trace.i("devlog", "getLocationOnScreen:" + arr[0] + "," + mWPosition);
						float y = GeneralTools.getStatusBarHeight(MPS_VWRegisterPager.this) + GeneralTools.dip2px(MPS_VWRegisterPager.this, 15) - mWPosition;
						GeneralTools.slideview(mAnimRl, 0, y, MPS_VWRegisterPager.this, true);
						mHeadView.setVisibility(View.INVISIBLE);
						// The header is hidden at once, and VIEW_UP removes it from the layout
						// after 700 ms, once the slide has had time to run.
						handler.sendEmptyMessageDelayed(VIEW_UP, 700);
					}
					
					// Clears every market so that only the tapped one ends up selected; because
					// the tapped item is cleared too, the toggle below always turns it on.
					for (int i = 0; i < marketInfos.size(); i++) {
						MarketInfo marketInfo = marketInfos.get(i);
						marketInfo.setMarketChecked(false);
						marketInfo.setMarketName("");
						marketInfo.setMarketId(0);
						marketBgs[i].setBackgroundResource(R.drawable.vw_style_nomal);
						marketCheckImgs[i].setVisibility(View.GONE);
					}
					marketInfo.setMarketChecked(!marketInfo.isMarketChecked());
					if(marketInfo.isMarketChecked()){
						marketCheckImg.setVisibility(View.VISIBLE);
						if(isChinese){
							marketInfo.setMarketName(itemObject.optString("name_cn"));
						}else{
							marketInfo.setMarketName(itemObject.optString("name_en"));
						}
						// optInt gives 0 when id is missing, which is the same value the reset
						// loop uses for no selection.
						marketInfo.setMarketId(itemObject.optInt("id"));
					}else{
						marketCheckImg.setVisibility(View.GONE);
					}
					
					marketItem.setBackgroundResource(marketInfo.isMarketChecked()?R.drawable.vw_style_checked:R.drawable.vw_style_nomal);
					// Rebuilds the organisation list from the tapped market's children, discarding
					// any organisation picked under the previous market.
					InitOrgList(mRegisterEntity, itemObject);
				}
			});
		}
		// The click handlers update the MarketInfo objects in this same list, and onClick reads
		// them back through the entity when Next is pressed.
		mRegisterEntity.setMarketInfos(null);
		mRegisterEntity.setMarketInfos(marketInfos);
	}
	
	/**
	 * Replaces the organisation rows with the children of the given market JSON, which must carry
	 * a children array. Each call starts with fresh, unchecked OrgInfo objects, so no organisation
	 * is selected until one is tapped.
	 */
	protected void InitOrgList(VWRegisterEntity registerEntity,
			JSONObject object) {
		final List<OrgInfo> orgInfos = new ArrayList<VWRegisterEntity.OrgInfo>();
		JSONArray orgJSONArray = object.optJSONArray("children");
		
		final RelativeLayout[] orgBgs = new RelativeLayout[orgJSONArray.length()];
		final ImageView[] orgCheckImgs = new ImageView[orgJSONArray.length()];
		
		mOrgLL.removeAllViews();
		for (int i = 0; i < orgJSONArray.length(); i++) {
			final OrgInfo orgInfo = new VWRegisterEntity().new OrgInfo();
			final JSONObject orgObject = orgJSONArray.optJSONObject(i);
			final RelativeLayout orgItem = (RelativeLayout) mInflater.inflate(R.layout.vw_register_market_item,null);
			TextView orgTxt = (TextView) orgItem.findViewById(R.id.register_market_txt);
			final ImageView orgCheckImg = (ImageView) orgItem.findViewById(R.id.market_check_img);
			orgBgs[i] = orgItem;
			orgCheckImgs[i] = orgCheckImg;
			mOrgLL.addView(orgItem);
			orgInfos.add(orgInfo);
			
			if(isChinese){
				orgTxt.setText(orgObject.optString("name_cn"));
			}else{
				orgTxt.setText(orgObject.optString("name_en"));
			}
			
			orgItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					
					// Follows the same single-selection rule as the markets: every row is cleared,
					// then the tapped one is marked and given its localized name and id.
					for (int j = 0; j < orgInfos.size(); j++) {
						OrgInfo tempOrgInfo = orgInfos.get(j);
						tempOrgInfo.setOrgChecked(false);
						tempOrgInfo.setOrgName("");
						tempOrgInfo.setOrgId(0);
						orgBgs[j].setBackgroundResource(R.drawable.vw_style_nomal);
						orgCheckImgs[j].setVisibility(View.GONE);
					}
					orgInfo.setOrgChecked(!orgInfo.isOrgChecked());
					
					
					if(orgInfo.isOrgChecked()){
						orgCheckImg.setVisibility(View.VISIBLE);
						if(isChinese){
							orgInfo.setOrgName(orgObject.optString("name_cn"));
						}else{
							orgInfo.setOrgName(orgObject.optString("name_en"));
						}
						orgInfo.setOrgId(orgObject.optInt("id"));
					}else{
						orgCheckImg.setVisibility(View.GONE);
					}
					
					orgItem.setBackgroundResource(orgInfo.isOrgChecked()?R.drawable.vw_style_checked:R.drawable.vw_style_nomal);
					
					
				}
			});
		}
		
		mRegisterEntity.setOrgInfos(null);
		mRegisterEntity.setOrgInfos(orgInfos);
	}

	/**
	 * Parses the embedded tree rather than fetching it, then posts UI_FRESH so the rows are built
	 * from the handler; if parsing fails, only the stack trace is printed and no rows appear.
	 */
	private void getNetData() {
		
		try {
			mOrgData = new JSONObject(mStringData);
			Trace.i("devlog", "register get org === " + mOrgData);
			handler.sendEmptyMessage(UI_FRESH);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run before getNetData, because row building uses the inflater, the containers and
	 * isChinese set here.
	 */
	private void initViews() {
		ths = MPS_VWRegisterPager.this;
		mRegisterEntity = new VWRegisterEntity();
		mTextOrgTip = (TextView) findViewById(R.id.test2);
		mMarketLL = (LinearLayout) findViewById(R.id.market_ll);
		mRegisterBack = (TextView) findViewById(R.id.register_back);
		mRegisterBack.setOnClickListener(this);
		mRegisterNext = (TextView) findViewById(R.id.register_next);
		mRegisterNext.setOnClickListener(this);
		mOrgLL = (LinearLayout) findViewById(R.id.org_ll);
		// Decides once whether the rows show name_cn or name_en labels.
		isChinese = GeneralTools.isZh(MPS_VWRegisterPager.this);
		mInflater = LayoutInflater.from(MPS_VWRegisterPager.this);
		mHeadView = findViewById(R.id.head_view);
		mAnimRl = findViewById(R.id.anim_rl);
	}

	@Override
	public void onClick(View view) {
		if(mRegisterBack == view){
			finish();
		}else if(mRegisterNext == view){
			// A market counts as chosen when its name is neither empty nor the text "null"; the
			// reset loop leaves unchosen markets with an empty name.
			List<MarketInfo> marketInfos = mRegisterEntity.getMarketInfos();
			boolean hasMarket = false;
			for (int i = 0; i < marketInfos.size(); i++) {
				MarketInfo info = marketInfos.get(i);
				Trace.i("devlog", "the market name == " + info.getMarketName());
				if(!TextUtils.isEmpty(info.getMarketName()) && !"null".equals(info.getMarketName())){
					hasMarket = true;
				}
			}
			if(!hasMarket){
				GeneralTools.showToast(this, ralrano.core.R.string.register_market_none);
				return;
			}
			
			// Applies the same test to organisations; since hasMarket passed, a market was tapped
			// and InitOrgList has built its list.
			List<OrgInfo> orgInfos = mRegisterEntity.getOrgInfos();
			boolean hasOrg = false;
			for (int i = 0; i < orgInfos.size(); i++) {
				String orgName = orgInfos.get(i).getOrgName();
				Trace.i("devlog", "the org name == " + orgName);
				if(!TextUtils.isEmpty(orgName) && !"null".equals(orgName)){
					hasOrg = true;
				}
			}
			if(!hasOrg){
				GeneralTools.showToast(this, ralrano.core.R.string.register_org_none);
				return;
			}
			
			
			// Sends the entity, with its market and organisation choices, to the position screen
			// under REGISTER_DATA; this screen stays on the back stack.
			Intent data = new Intent();
			Bundle bund = new Bundle();
			bund.putSerializable(REGISTER_DATA, mRegisterEntity);
			data.putExtras(bund);
			data.setClass(MPS_VWRegisterPager.this, MPS_VWRegisterPositionPager.class);
			startActivity(data);
		}
	}
	
	/**
	 * Created with the thread that builds the activity, so the row building and the delayed
	 * VIEW_UP and VIEW_DOWN steps run on the UI thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UI_FRESH:
				initUIdata();
				break;
			case VIEW_UP:
				// GONE frees the header's space, and the organisation container is set to fill its
				// parent so the list takes the area the header left.
				mHeadView.setVisibility(View.GONE);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				mOrgLL.setLayoutParams(layoutParams);
				break;
			case VIEW_DOWN:
				// Brings the header back after the China market's downward slide.
				mHeadView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};
}
