/*
 * Shows a sent mobile task's text and optional cover, and lets the user open the attachment or
 * resend the task. onCreate reads three extras: the cover URL, the text and the resource URL, and
 * these drive every action. loadExpandData decides whether and how the cover appears. onClick
 * opens a video player or an image viewer, or hands the same three values to the create screen
 * with isReSend set.
 */
package com.ralrano.model.mobiletask;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.app.BaseActivity;
import com.ralrano.model.admin.create.SuperCreateMobileTaskPager;
import com.ralrano.model.media.MPSGestureImagePager;
import com.ralrano.model.media.MPSVideoPlayerPager;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.MPSImageLoader;

public class SuperActivityMobileTaskDetail extends BaseActivity implements OnClickListener {
    /**
     * May be null, empty or the literal string "null"; each of these hides the cover area.
     */
    private String coverUrlString;
    private String contentString;
    /**
     * The resource URL, given to the player for videos and passed on when resending.
     */
    private String res_url;
    private ImageView backImv;
    private ImageView contentIcon;
    private ImageView playIcon;
    private TextView contentText;
    private FrameLayout icon_container;
    // 重新编辑
    private TextView send_again;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_activity_mobile_task_detail);
        coverUrlString = getIntent().getStringExtra("coverUrlString");
        contentString = getIntent().getStringExtra("contentString");
        res_url = getIntent().getStringExtra("res_url");
        initViews();
        loadExpandData();
    }

    private void initViews() {
        icon_container = (FrameLayout) findViewById(R.id.icon_container);
        backImv = (ImageView) findViewById(R.id.titlebar_left_btn);
        send_again = (TextView) findViewById(R.id.titlebar_again_send);
        contentIcon = (ImageView) findViewById(R.id.content_icon);
        playIcon = (ImageView) findViewById(R.id.play_icon);
        contentText = (TextView) findViewById(com.vhall.vod.R.id.content);
        send_again.setOnClickListener(this);
        backImv.setOnClickListener(this);
        contentIcon.setOnClickListener(this);
    }

    private void loadExpandData() {
        // The literal "null" check treats a stringified missing value the same as no cover.
        if (TextUtils.isEmpty(coverUrlString) || "null".equals(coverUrlString)) {
            icon_container.setVisibility(View.GONE);
        } else {
            // Shows the play overlay for covers classed as video by isAttachmentVideo.
            if (isAttachmentVideo(coverUrlString)) {
                playIcon.setVisibility(View.VISIBLE);
            } else {
                playIcon.setVisibility(View.GONE);
            }
            icon_container.setVisibility(View.VISIBLE);
            MPSImageLoader.showHttpImage(coverUrlString, contentIcon, 90, 90);
        }
        contentText.setText(contentString);
    }

    /**
     * Only paths ending in .png or .jpg, ignoring case, count as images. Anything else, e.g.
     * cover.jpeg or clip.mp4, is treated as video.
     */
    private boolean isAttachmentVideo(String path) {
        if (path.toLowerCase().endsWith(".png") || path.toLowerCase().endsWith(".jpg")) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        if (v == backImv) {
            finish();
            overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
        } else if (v == send_again) {
            // Passes the same three values on with isReSend true, then finishes this screen so
            // that leaving the create screen does not return here.
            Intent intent = new Intent(this, SuperCreateMobileTaskPager.class);
            intent.putExtra("coverUrlString", coverUrlString);
            intent.putExtra("contentString", contentString);
            intent.putExtra("res_url", res_url);
            intent.putExtra("isReSend", true);
            startActivity(intent);
            overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
            finish();
        } else if (v == contentIcon) {
            // A video plays res_url from the network, while an image opens the cover URL itself in
            // the viewer with image_type 1.
            if (isAttachmentVideo(coverUrlString)) {
                Intent intent = new Intent(this, MPSVideoPlayerPager.class);
                Bundle bundle = new Bundle();
                bundle.putString("video_url", res_url);
                bundle.putString("play_type", "network");
                bundle.putBoolean("update_ratio_able", false);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, MPSGestureImagePager.class);
                intent.putExtra("image_path", coverUrlString);
                intent.putExtra("image_type", 1);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, applies the same exit animation as the title-bar back
        // button.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
    }
}
