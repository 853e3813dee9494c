/*
 * A themed dialog with four buttons, each passing a fixed index from 0 to 3 to the listener given
 * at construction. On creation it dims the background to 0.3 and widens itself to the screen width
 * minus a margin from the dimension resources. Clicks do not dismiss the dialog; that is left to
 * the listener or the user.
 */
package com.ralrano.model.admin.create;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.ralrano.phone.R;

public class SuperCreateChoseScoreDialog extends Dialog implements
		View.OnClickListener {
	private OnChoseScoreDialog mDialogListener;
	private Context mContext;
	private Button mButton0;
	private Button mButton1;
	private Button mButton2;
	private Button mButton3;

	/**
	 * This constructor uses the default dialog theme and sets no listener, so onClick ignores
	 * every tap.
	 */
	public SuperCreateChoseScoreDialog(Context context) {
		super(context);
		mContext = context;
	}

	public SuperCreateChoseScoreDialog(Context context, OnChoseScoreDialog listener) {
		super(context, R.style.MPS_AlertDialogTheme);
		mContext = context;
		mDialogListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chose_task_score_dialog);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.dimAmount = 0.3f;
		getWindow().setAttributes(params);
        int dialogConfirmMarginX = mContext.getResources().getDimensionPixelOffset(R.dimen.mps_alert_dialog_width_offset);
		// The cast requires the context to be an Activity. For example, a 1080 px wide screen with
		// an 80 px offset gives a 1000 px dialog.
		int screenWidth = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
		getWindow().getAttributes().width = screenWidth - dialogConfirmMarginX;
		mButton0 = (Button) findViewById(R.id.task_score0);
		mButton1 = (Button) findViewById(R.id.task_score1);
		mButton2 = (Button) findViewById(R.id.task_score2);
		mButton3 = (Button) findViewById(R.id.task_score3);
		mButton0.setOnClickListener(this);
		mButton1.setOnClickListener(this);
		mButton2.setOnClickListener(this);
		mButton3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Without a listener the buttons do nothing.
		if (mDialogListener == null) {
			return;
		}
		if (v == mButton0) {
			mDialogListener.callBack(0);
		} else if (v == mButton1) {
			mDialogListener.callBack(1);
		} else if (v == mButton2) {
			mDialogListener.callBack(2);
		} else if (v == mButton3) {
			mDialogListener.callBack(3);
		}
	}

	/**
	 * Receives 0 to 3 for buttons task_score0 to task_score3; what each index means is up to the
	 * implementer.
	 */
	public interface OnChoseScoreDialog {
		public void callBack(int index);
	}
}
