/*
 * Hosts the news list in a single container, using the Zizhu fragment when the configured package
 * equals ZIZHU_PACKAGE and the general news fragment otherwise. When the launching intent sets
 * OPEN_DETAIL, it also opens the detail screen at once with the given news id and comment count.
 * The back button returns the Zizhu fragment to its list while that fragment's mIsShow is true,
 * and otherwise finishes with an exit animation.
 */
package com.ralrano.model.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ralrano.app.BaseActivity;
import com.ralrano.model.news.MPSNewsDetailPager;
import com.ralrano.model.news.MPSNewsFragment;
import com.ralrano.model.news.MPSNewsZizhuFragment;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;

import java.util.List;

public class MPSNewsPager extends BaseActivity {
    /**
     * Extra keys for callers: OPEN_DETAIL set to true, together with the news id and comment
     * count, makes onCreate open the detail screen.
     */
    public static final String OPEN_DETAIL = "open_detail";
    public static final String OPEN_NEWS_ID = "open_news_id";
    public static final String OPEN_NEWS_COMMENT_COUNT = "open_news_comment_count";

    private MPSNewsFragment mNewsFragment = null;
    private MPSNewsZizhuFragment mFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_pager);
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        // Removes every fragment the manager already holds, such as those restored after the
        // activity is recreated, so that only the freshly added fragment sits in the container.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (null != fragmentList && fragmentList.size() > 0) {
            for (Fragment f : fragmentList) {
                transaction.remove(f);
            }
        }
        if (AppConfig.getPackage().equals(AppConfig.ZIZHU_PACKAGE)) {
            mFragment = (MPSNewsZizhuFragment) Fragment.instantiate(this, MPSNewsZizhuFragment.class.getCanonicalName());
            transaction.add(R.id.tab_task_content_container, mFragment);
        } else {
            mNewsFragment = (MPSNewsFragment) Fragment.instantiate(this, MPSNewsFragment.class.getCanonicalName());
            transaction.add(R.id.tab_task_content_container, mNewsFragment);
        }
        // commitAllowingStateLoss commits even when the state has already been saved, at the cost
        // of this change not being kept in that saved state.
        transaction.commitAllowingStateLoss();


        if (this.getIntent().getBooleanExtra(OPEN_DETAIL, false)) {
            // Both values default to 0 when the caller leaves them out.
            int openNewsId = this.getIntent().getIntExtra(OPEN_NEWS_ID, 0);
            int openNewsCommentCount = this.getIntent().getIntExtra(OPEN_NEWS_COMMENT_COUNT, 0);
            Intent intent = new Intent(MPSNewsPager.this, MPSNewsDetailPager.class);
            Bundle b = new Bundle();
            b.putInt("news_id", openNewsId);
            b.putInt("news_comment_count", openNewsCommentCount);
            intent.putExtras(b);
            startActivity(intent);
        }
    }

    @Override
    public boolean isUseGestureView() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // mFragment is assigned only when this same package check passes in onCreate, so it is
        // dereferenced only under the same condition.
        if (AppConfig.getPackage().equals(AppConfig.ZIZHU_PACKAGE)) {
            if (mFragment.mIsShow) {
                mFragment.backTolist();
            } else {
                finishActivity();
            }
        } else {
            finishActivity();
        }

    }

    public void finishActivity() {
        this.finish();
        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,
                R.anim.v4_anim_right_out_3s);
    }
}
