/*
 * Full-screen chooser that returns the user's pick to the calling activity as an "index" extra
 * with RESULT_OK: 0 for edit, 1 for delete, 2 for cancel.
 */
package com.ralrano.model.admin.history;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.ralrano.app.BaseActivity;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;

/**
 * 工具操作选择窗口：编辑、删除、取消
 */
public class ToolActionSelectWindow extends BaseActivity implements View.OnClickListener {

    private Button mEditBtn;
    private Button mDeleteBtn;
    private Button mCancelBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_super_tool_select_window);
        // The window is stretched to fill the screen after the content view is set.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mEditBtn = (Button) findViewById(R.id.edit_btn);
        mDeleteBtn = (Button) findViewById(R.id.delete_btn);
        mCancelBtn = (Button) findViewById(R.id.cancel_btn);
        mEditBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent();
        if (v == mEditBtn) {
            intent.putExtra("index", 0);
            setResult(RESULT_OK, intent);

        } else if (v == mDeleteBtn) {
            intent.putExtra("index", 1);
            setResult(RESULT_OK, intent);

        } else if (v == mCancelBtn) {
            intent.putExtra("index", 2);
            setResult(RESULT_OK, intent);

        }
        // The window closes after every click that gets past the double-click check.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is reported as index 2, the same as cancel, so the caller always gets RESULT_OK
        // with a choice.
        Intent intent = new Intent();
        intent.putExtra("index", 2);
        setResult(RESULT_OK, intent);
        finish();
    }

}
