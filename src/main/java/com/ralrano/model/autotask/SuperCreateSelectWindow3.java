/*
 * A full-screen chooser that shows three buttons. A tap returns RESULT_OK with an "index" extra of
 * 0, 1 or 2 naming the button, then closes, so the caller must start it for a result and branch on
 * that index. Taps that come too fast after the last one are dropped before any result is set.
 */
package com.ralrano.model.autotask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.ralrano.app.BaseActivity;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;

public class SuperCreateSelectWindow3 extends BaseActivity implements View.OnClickListener {
    
    private Button mChoseMeberBtn;
    private Button mChoseConditionBtn;
    private Button mCancelBtn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_super_create_select_window3);
        // 宽度和高度都占满整个屏幕
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mChoseMeberBtn = (Button) this.findViewById(R.id.auto_task_chose_meber_btn);
        mChoseConditionBtn = (Button) this.findViewById(R.id.auto_task_chose_condition_btn);
        mCancelBtn = (Button) this.findViewById(R.id.create_cancel_btn);
        mChoseMeberBtn.setOnClickListener(this);
        mChoseConditionBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 预防多次点击
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        // All three branches put an "index" into this one intent. If the view matches none of the
        // buttons, no result is set and the caller gets the Activity default, RESULT_CANCELED.
        Intent intent = new Intent();
        if (v == mChoseMeberBtn) {
            intent.putExtra("index", 0); // 作为0时，跳到选择按钮一页。
            this.setResult(Activity.RESULT_OK, intent);
        } else if (v == mChoseConditionBtn) {
            intent.putExtra("index", 1); // 作为1时，跳到筛选条件选择页面。
            this.setResult(Activity.RESULT_OK, intent);
        } else if (v == mCancelBtn) {
            intent.putExtra("index", 2); // 作为2时，取消选择。
            this.setResult(Activity.RESULT_OK, intent);
        }
        // Runs for every click that gets past the double-click check, so the window always closes
        // once a result has been chosen.
        this.finish();
    }
}
