/*
 * Bottom-anchored, full-width dialog with no title offering two ways to add a user and a cancel
 * row. Each choice dismisses the dialog and then calls the matching listener method; cancel only
 * dismisses. The window is sized and its views are bound in onCreate, after setContentView,
 * because findViewById needs the inflated layout.
 */
package com.ralrano.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;

public class SuperUserAddDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {
    private TextView fromContactTv;
    private TextView fromAddContactTv;
    private TextView cancelTv;

    private OnItemSelectedListener mListener;

    private Context mContext;

    /**
     * context must be an Activity, since onCreate casts it to read the display width; listener may
     * be null.
     */
    public SuperUserAddDialog(Context context, OnItemSelectedListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
    }

    private void initViews() {
        fromContactTv = (TextView) findViewById(R.id.add_from_contact_tv);
        fromAddContactTv = (TextView) findViewById(R.id.add_from_add_contact);
        cancelTv = (TextView) findViewById(R.id.cancel);

        fromContactTv.setOnClickListener(this);
        fromAddContactTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // When GKUtils.isFastDoubleClick() returns true, the tap causes neither a dismissal nor a
        // callback.
        if(GKUtils.isFastDoubleClick()){
            return;
        }
        if (v == fromContactTv) {
            dismiss();
            if (mListener != null) {
                mListener.addFromContact();
            }
        } else if (v == fromAddContactTv) {
            dismiss();
            if (mListener != null) {
                mListener.addOther();
            }
        } else if (v == cancelTv) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.v4_popupwindow_user_add_selecte);
        setCanceledOnTouchOutside(true);

        // Width is the display width in pixels and height wraps the content; with gravity BOTTOM
        // and a transparent window background, the layout sits at the bottom edge of the screen.
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //设置高度
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.AddUserAndGroupAnimator);
        initViews();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // 4 is KEYCODE_BACK and 1 is ACTION_UP, so this reports only the release of the back key
        // as handled.
        return 4 == keyCode && 1 == event.getAction();
    }

    //选择的回调接口
    public interface OnItemSelectedListener {
        /**
         * Both methods are called after the dialog has been dismissed.
         */
        void addFromContact();

        void addOther();
    }
}
