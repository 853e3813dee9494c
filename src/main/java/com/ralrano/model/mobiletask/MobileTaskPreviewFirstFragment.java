/*
 * Builds the cover page of the preview from either the current user or a saved cover JSON. The
 * view is inflated and filled once in onCreate from the "mobile_title" and "mobile_cover"
 * arguments, and onCreateView detaches and returns that same view each time. Without a cover
 * string it shows the given title, the user's icon or a default avatar from the display name,
 * today's date, the current year and the stored company name; otherwise each of these comes from
 * the JSON.
 */
package com.ralrano.model.mobiletask;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.Preferences;

import ralrano.core.component.RoundedImageView;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 随手拍-预览界面，封面介绍
 *
 */
public class MobileTaskPreviewFirstFragment extends Fragment implements View.OnClickListener{
	private  LinearLayout   mRootLayout;
	private RoundedImageView mHeadIcon;  //头像
	private  TextView mComplany1, mComplany2; //公司信息
	private  TextView mTitleTV; // 标题
	private  TextView mCreateTime;
	private  TextView mIcon; // 默认展示的头像
	private  TextView mName;//名称
	private  String  mTitleString; //标题
	private String   mCoverString;//作者信息
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// Inflated here rather than in onCreateView so the filled view survives later onCreateView
		// calls; no parent is given.
		mRootLayout = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.plan_task_pre_first_pager, null);
		Bundle bundle = this.getArguments();
		if (bundle!=null) {
			mTitleString = bundle.getString("mobile_title");
			mCoverString = bundle.getString("mobile_cover");
		}
		initDatas();
	};
		
	@Override
	public View  onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		// The cached view may still sit in a previous container, and a view can have only one
		// parent, so it is removed first.
		ViewGroup parent = (ViewGroup) mRootLayout.getParent();
        if (parent != null) {
            parent.removeView(mRootLayout);
        }
        return mRootLayout;
	}
	
	
	
	private void initDatas() {
		mTitleTV   =  (TextView) mRootLayout.findViewById(R.id.first_title);
		mIcon      =  (TextView) mRootLayout.findViewById(R.id.tab_mine_icon_tv);
		mName      =  (TextView) mRootLayout.findViewById(R.id.tab_mine_username);
		mCreateTime=  (TextView) mRootLayout.findViewById(R.id.createtime_tv);
		mComplany1 =  (TextView) mRootLayout.findViewById(R.id.complany_1);
		mComplany2 =  (TextView) mRootLayout.findViewById(R.id.complany_2);
		mHeadIcon = (RoundedImageView) mRootLayout.findViewById(R.id.tab_mine_icon_headIcon);
        // No cover JSON means the cover is built from local account data and the current clock.
        if (TextUtils.isEmpty(mCoverString)) {
            mTitleTV .setText(mTitleString);
            String headIconUrl = Preferences.getString("icon", "");
            if (!GeneralTools.isEmpty(headIconUrl)) {
					mHeadIcon.setVisibility(View.VISIBLE);
					mIcon.setVisibility(View.GONE);
					MPSImageLoader.showHttpImage(headIconUrl, mHeadIcon, R.drawable.user_default_icon, R.drawable.user_default_icon, R.drawable.user_default_icon);
            }else{
					mHeadIcon.setVisibility(View.GONE);
					mIcon.setVisibility(View.VISIBLE);
					GeneralTools.showDefaultHeader(mIcon, AppConfig.getShowName(), true);
            }
            mName.setText(AppConfig.getShowName());
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence +1; month index 2 prints as 3, and month and day
            // are not zero-padded.
            mCreateTime.setText("随手拍创建于 " + cal.get(Calendar.YEAR)
                    + "-" + (cal.get(Calendar.MONTH) + 1)  + "-" + cal.get(Calendar.DAY_OF_MONTH));
            mComplany1.setText("Copyright © "+cal.get(Calendar.YEAR));
            mComplany2.setText(Preferences.getString("company_name", ""));
        } else {
        	try {
				// Missing keys show as empty text through optString; a malformed string stops at
				// the exception, leaving the remaining views as inflated.
				JSONObject obj = new JSONObject(mCoverString);
				String headIconUrl = obj.optString("authorIcon");
				if (!GeneralTools.isEmpty(headIconUrl)) {
						mHeadIcon.setVisibility(View.VISIBLE);
						mIcon.setVisibility(View.GONE);
						MPSImageLoader.showHttpImage(headIconUrl, mHeadIcon, R.drawable.user_default_icon, R.drawable.user_default_icon, R.drawable.user_default_icon);
				}else{
						mHeadIcon.setVisibility(View.GONE);
						mIcon.setVisibility(View.VISIBLE);
						// Without an authorIcon, the default avatar is drawn from authorName.
						GeneralTools.showDefaultHeader(mIcon, obj.optString("authorName"), true);
				}
				mName.setText(obj.optString("authorName"));
				mTitleTV.setText(obj.optString("title"));
				 mCreateTime.setText("随手拍创建于 " +obj.optString("timeString"));
		         mComplany1.setText("Copyright"+" © "+obj.optString("year"));
		         mComplany2.setText(obj.optString("company"));
			} catch (Exception e) {
				e.printStackTrace();
			}         
        }
	}
	
	
	@Override
	public void onClick(View v) {
	}
	
}
