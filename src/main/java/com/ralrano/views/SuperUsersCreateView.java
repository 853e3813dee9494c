/*
 * A full-screen popup that offers two actions, add a user or add a group, over a dimmed backdrop.
 * The constructor first inflates the content and sets up the window, and only then runs initViews,
 * which looks up the two buttons inside that content. Tapping either button closes the popup and
 * then calls the matching listener method. A tap that reaches the root view only closes it.
 */
package com.ralrano.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ralrano.phone.R;

public class SuperUsersCreateView extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private LinearLayout mAddUserBtn;
    private LinearLayout mAddGroupBtn;
    private OnItemSelectedListener mListener;

    public SuperUsersCreateView(Context context, OnItemSelectedListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
        initPopWindow();
        initViews();
    }

    private void initPopWindow() {
        View popview = LayoutInflater.from(mContext).inflate(R.layout.v4_super_users_create_view, null);
        setContentView(popview);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // The color string is in ARGB form, so the 0x80 alpha over black gives a half-transparent
        // backdrop across the whole screen.
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#80000000"));
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.AddUserAndGroupAnimator);
    }

    private void initViews() {
        mAddUserBtn = (LinearLayout) getContentView().findViewById(R.id.super_add_user_btn);
        mAddGroupBtn = (LinearLayout) getContentView().findViewById(R.id.super_add_group_btn);
        mAddUserBtn.setOnClickListener(this);
        mAddGroupBtn.setOnClickListener(this);
        // The root view also listens, so a tap on the backdrop outside both buttons comes to
        // onClick as the content view.
        getContentView().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each action closes the popup before it calls back. With a null listener, a tap only
        // closes the popup.
        if (v == mAddUserBtn) {
            dismiss();
            if (null != mListener) {
                mListener.doAddUser();
            }
        } else if (v == mAddGroupBtn) {
            dismiss();
            if (null != mListener) {
                mListener.doAddGroup();
            }
        } else if (v == getContentView()) {
            dismiss();
        }
    }

    public interface OnItemSelectedListener {
        void doAddUser();

        void doAddGroup();
    }
}
