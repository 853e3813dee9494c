/*
 * Detail screen for one published HTML item in the admin history. onCreate copies the address,
 * title, material, shareable flag and share report id from the launching Intent into fields, and
 * then initViews shows the title and address. The title-bar right view starts SuperCreateHtmlPager
 * in resend mode with the stored material. The preview button opens SuperCreateHtmlSeePager with
 * the title, URL and share data, and the left button or the back key closes this screen.
 */
package com.ralrano.model.admin.history;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.app.BaseActivity;
import com.ralrano.model.admin.create.SuperCreateHtmlPager;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;

/**
 * 超级管理员-发布历史-HTML详情
 */
public class SuperRecordHtmlDetailPager extends BaseActivity implements View.OnClickListener{
    public static final String TAG = "SuperRecordHtmlDetailPager";

    private String mUrl;
    private String mHtmlTitle;
    private String mHtmlMaterial;
    private boolean mShareable;
    /**
     * Set once in onCreate and only forwarded to other screens; an extra the caller leaves out is
     * null here, and html_shareable defaults to false.
     */
    private String mShareReportId;

    private ImageView mTitleLeftBtn;
    private TextView mTitleRightBtn;

    private TextView mHtmlAddress;
    private TextView mHtmlName;

    private Button mPreviewBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_activity_record_html_detail_pager);

        Intent intent = getIntent();
        mUrl = intent.getStringExtra("html_address");
        mHtmlTitle = intent.getStringExtra("html_title");
        mHtmlMaterial = intent.getStringExtra("html_material");
        mShareable = intent.getBooleanExtra("html_shareable", false);
        mShareReportId = intent.getStringExtra("html_share_report_id");

        // Must run after the extras are read, because initViews writes mHtmlTitle and mUrl into
        // the text views.
        initViews();
    }

    private void initViews(){
        mTitleLeftBtn = (ImageView) findViewById(R.id.titlebar_left_btn);
        mTitleRightBtn = (TextView) findViewById(R.id.titlebar_again_send);

        mHtmlAddress = (TextView) findViewById(R.id.html_address_tv);
        mHtmlName = (TextView) findViewById(R.id.html_title_tv);

        mPreviewBtn = (Button) findViewById(R.id.html_preview_btn);

        mHtmlName.setText(mHtmlTitle);
        mHtmlAddress.setText(mUrl);

        mTitleLeftBtn.setOnClickListener(this);
        mTitleRightBtn.setOnClickListener(this);
        mPreviewBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 防止重复点击
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        if(v == mTitleLeftBtn){
            finish();
            overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
        }else if(v == mTitleRightBtn){
            // Resend forwards only the material string and a resend flag; the title and URL are
            // not passed on.
            Intent intent = new Intent(this, SuperCreateHtmlPager.class);
            intent.putExtra("html_resend", true);
            intent.putExtra("html_material", mHtmlMaterial);
            startActivity(intent);
            overridePendingTransition (R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
        }else if(v == mPreviewBtn){
            // The URL is sent under the key html_url here, although it arrived as html_address.
            Intent intent = new Intent(this, SuperCreateHtmlSeePager.class);
            intent.putExtra("html_title", mHtmlTitle);
            intent.putExtra("html_url", mUrl);
            intent.putExtra("html_shareable", mShareable);
            intent.putExtra("html_share_report_id", mShareReportId);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition (R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
    }
}
