/*
 * Hosts MPSNewsFragmentForHomeinns in the container view, and the static open method starts this
 * screen from any context.
 */
package com.ralrano.model.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralrano.app.BaseActivity;
import com.ralrano.phone.R;

public class MPSNewsPagerForHomeinns extends BaseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_pager);
        // After recreation, the FragmentManager restores the fragment it already had, so adding
        // one again would put a duplicate in the container.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        MPSNewsFragmentForHomeinns fragement = new MPSNewsFragmentForHomeinns();
        fragmentTransaction.add(R.id.container, fragement);
        fragmentTransaction.commitAllowingStateLoss();
    }
    
    public static void open(Context context) {
        context.startActivity(new Intent(context, MPSNewsPagerForHomeinns.class));
    }
}
