/*
 * Shows the user's GEI score screen with two swipeable pages, score detail and rank. initDatas
 * parses the "gei_json" string extra for the score, rank and total_count, passes total_count to
 * the rank fragment as an argument, and fills the header with the display name and an icon from
 * preferences. The two tab labels and the ViewPager are kept in step: a tap on a label sets the
 * page, a swipe fires onPageSelected, and both paths apply the same highlight styling. Tapping the
 * user area opens the settings screen, and both the back icon and the back button close the
 * activity through finishActivity with its exit animation.
 */
package com.ralrano.model.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.app.BaseActivity;
import com.ralrano.model.score.GEIScoreDetailFragment;
import com.ralrano.model.score.GEIScoreRankFragment;
import com.ralrano.model.settings.MPSUserSettingPager;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.Preferences;

import ralrano.core.component.RoundedImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Description:我的GEI界面
 */
public class MPSGEIPager extends BaseActivity implements View.OnClickListener {
    private ViewPager mViewPager;
    private ImageView mBack;

    private TextView mScoreDetailTv;
    private TextView mScoreRankTv;

    /**
     * Page order is fixed here: index 0 is the detail fragment and index 1 the rank fragment, the
     * same indexes onPageSelected and onClick use.
     */
    private List<Fragment> fragmentList;

    private View mUserLayout;//个人信息部分
    private RoundedImageView mHeadIcon;//头像
    private TextView mIcon;
    private TextView mName;//用户名
    private TextView mGEIScore;//gei值


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v5_gei_pager);
        initDatas();
    }

    private void initDatas() {
        String geiJson = getIntent().getStringExtra("gei_json");

        mHeadIcon = (RoundedImageView) findViewById(R.id.tab_mine_icon_headIcon);
        mIcon = (TextView) findViewById(R.id.tab_mine_icon_tv);
        mName = (TextView) findViewById(R.id.tab_mine_username);
        mGEIScore = (TextView) findViewById(R.id.tab_mine_gei_score);
        mScoreDetailTv = (TextView) findViewById(R.id.tv_detail);
        mScoreRankTv = (TextView) findViewById(R.id.tv_rank);
        mViewPager = (ViewPager) findViewById(ralrano.core.R.id.view_pager);

        int total_count = 0;

        // A null or malformed extra, or a missing score or rank, lands in the catch; total_count
        // is then 0 and the score text keeps its layout default.
        try {
            JSONObject jsonObject = new JSONObject(geiJson);
            double gei_score = jsonObject.getDouble("score");
            String rank = jsonObject.getString("rank");
            // The "0.00" pattern always keeps two decimals, so a score of 87.456 is shown as
            // "87.46" and 5 as "5.00".
            DecimalFormat df = new DecimalFormat("0.00");
            mGEIScore.setText(getString(R.string.mine_gei_score, df.format(gei_score), rank));
            // optInt returns 0 when total_count is absent, but it is reached only if score and
            // rank were parsed first.
            total_count = jsonObject.optInt("total_count");
        } catch (Exception e) {
            e.printStackTrace();
            total_count = 0;
        }

        fragmentList = new ArrayList<>();
        Fragment fragment = new GEIScoreDetailFragment();//积分详情
        fragmentList.add(fragment);
        Fragment fragment2 = new GEIScoreRankFragment();//gei排名
        Bundle bundle = new Bundle();
        bundle.putInt("total_count", total_count);
        fragment2.setArguments(bundle);
        fragmentList.add(fragment2);
        // The adapter creates nothing itself; it hands out the instances already stored in
        // fragmentList by position.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        };
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);//默认显示第一页
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The selected label gets the line drawable and the configured text color, the
                // other a transparent background and #525252; onClick applies the same styles, so
                // swipes and taps leave the tabs in the same state.
                if (position == 0) {
                    mViewPager.setCurrentItem(0);
                    mScoreDetailTv.setBackgroundResource(R.drawable.ic_v4_text_red_line);
                    mScoreDetailTv.setTextColor(AppColorConfig.TEXT_COLOR);
                    mScoreRankTv.setBackgroundColor(Color.TRANSPARENT);
                    mScoreRankTv.setTextColor(Color.parseColor("#525252"));
                } else if (position == 1) {
                    mScoreRankTv.setBackgroundResource(R.drawable.ic_v4_text_red_line);
                    mScoreRankTv.setTextColor(AppColorConfig.TEXT_COLOR);
                    mScoreDetailTv.setBackgroundColor(Color.TRANSPARENT);
                    mScoreDetailTv.setTextColor(Color.parseColor("#525252"));
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        //设置用户名
        mName.setText(AppConfig.getShowName());

        //设置头像
        String iconStr = Preferences.getString("icon", "");
        // A stored icon URL is loaded into the round image, with the default drawable for each
        // fallback case; without a URL a text avatar built from the display name is shown instead.
        if (!GeneralTools.isEmpty(iconStr)) {
            mHeadIcon.setVisibility(View.VISIBLE);
            mIcon.setVisibility(View.GONE);
            MPSImageLoader.showHttpImage(iconStr, mHeadIcon, R.drawable.user_default_icon,
                    R.drawable.user_default_icon, R.drawable.user_default_icon);
        } else {
            mHeadIcon.setVisibility(View.GONE);
            mIcon.setVisibility(View.VISIBLE);
            GeneralTools.showDefaultHeader(mIcon, AppConfig.getShowName(), true);
        }

        mBack = (ImageView) this.findViewById(R.id.gei_back);
        mBack.setOnClickListener(this);
        mUserLayout = findViewById(R.id.tab_mine_icon_layout);
        mUserLayout.setOnClickListener(this);
        mScoreDetailTv.setOnClickListener(this);
        mScoreRankTv.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    public void finishActivity() {
        finish();
        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in initDatas, so only these four
        // views trigger an action.
        if (v == mBack) {
            finishActivity();
        } else if (v == mUserLayout) {
            Intent intent = new Intent(MPSGEIPager.this, MPSUserSettingPager.class);
            startActivity(intent);
            overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
        } else if (v == mScoreDetailTv) {
            mViewPager.setCurrentItem(0);
            mScoreDetailTv.setBackgroundResource(R.drawable.ic_v4_text_red_line);
            mScoreDetailTv.setTextColor(AppColorConfig.TEXT_COLOR);
            mScoreRankTv.setBackgroundColor(Color.TRANSPARENT);
            mScoreRankTv.setTextColor(Color.parseColor("#525252"));
        } else if (v == mScoreRankTv) {
            mViewPager.setCurrentItem(1);
            mScoreRankTv.setBackgroundResource(R.drawable.ic_v4_text_red_line);
            mScoreRankTv.setTextColor(AppColorConfig.TEXT_COLOR);
            mScoreDetailTv.setBackgroundColor(Color.TRANSPARENT);
            mScoreDetailTv.setTextColor(Color.parseColor("#525252"));
        }
    }

    @Override
    public boolean isUseGestureView() {
        return true;
    }
}
