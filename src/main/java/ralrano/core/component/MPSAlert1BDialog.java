/*
 * Shows a one-button alert whose title, message and button text are gathered by the nested Builder
 * and handed to a private constructor through create(). onCreate inflates the layout, hides empty
 * text, sizes the window to the screen width minus a dimension offset and wires the button. A
 * button click runs the listener, or dismisses the dialog when there is none. The context must be
 * an Activity, since both onCreate and onWindowFocusChanged cast it to read the screen width.
 */
package ralrano.core.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import ralrano.core.R;

public class MPSAlert1BDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {

	private Context mContext;
	private String mTitle;
	private String mMessage;
	private String mBtnText;
	private MPSAlertInterface.PositiveClickListener mListener;

	private TextView mAlertTitle;
	private TextView mAlertMessage;
	private Button mAlertPositiveButton;

	/**
	 * Shared by all instances and bound to the Looper of the thread that first loads this class.
	 */
	private static Handler mHandler = new Handler();

	private MPSAlert1BDialog(Context context, int theme, String title, String msg, String btnstr, MPSAlertInterface.PositiveClickListener listener) {
		super(context, theme);
		mContext = context;
		mTitle = title;
		mMessage = msg;
		mBtnText = btnstr;
		mListener = listener;
	}

	private MPSAlert1BDialog(Context context, String title, String msg, String btnstr, MPSAlertInterface.PositiveClickListener listener) {
		super(context, R.style.MPS_AlertDialogTheme);
		mContext = context;
		mTitle = title;
		mMessage = msg;
		mBtnText = btnstr;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mps_alert_dialog_1b);
		// Touching outside does not close the dialog, and with onKey the Back key does not either.
		setCanceledOnTouchOutside(false);
		setOnKeyListener(this);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.3f;
		getWindow().setAttributes(lp);

		int dialogWidthOffset = mContext.getResources().getDimensionPixelOffset(R.dimen.mps_alert_dialog_width_offset);
		// e.g. a screen width of 1080 with an offset of 120 gives a dialog 960 pixels wide.
		int screenWidth = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
		getWindow().getAttributes().width = screenWidth - dialogWidthOffset;

		mAlertTitle = (TextView) findViewById(R.id.alert_title);
		mAlertMessage = (TextView) findViewById(R.id.alert_message);
		mAlertPositiveButton = (Button) findViewById(R.id.alert_btn_1x);

		if (TextUtils.isEmpty(mTitle)) {
			mAlertTitle.setVisibility(View.GONE);
		} else {
			mAlertTitle.setVisibility(View.VISIBLE);
			mAlertTitle.setText(mTitle);
		}

		if (TextUtils.isEmpty(mMessage)) {
			mAlertMessage.setVisibility(View.GONE);
		} else {
			mAlertMessage.setVisibility(View.VISIBLE);
			mAlertMessage.setText(mMessage);
		}

		mAlertPositiveButton.setText(mBtnText != null ? mBtnText : "");
		mAlertPositiveButton.setOnClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The width is reapplied each time focus is gained, with the height wrapping the content.
		if (hasFocus) {
			int dialogWidthOffset = mContext.getResources().getDimensionPixelOffset(R.dimen.mps_alert_dialog_width_offset);
			int screenWidth = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
			getWindow().setLayout(screenWidth - dialogWidthOffset, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Consumes only the Back release, which is where Dialog would otherwise cancel; the press
		// passes through.
		return ((KeyEvent.KEYCODE_BACK == keyCode) && (KeyEvent.ACTION_UP == event.getAction()));
	}

	@Override
	public void onClick(View v) {
		// The listener gets the dialog after a 10 ms delay and must dismiss it itself; only
		// without a listener does the dialog close on its own.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onPositiveClick(MPSAlert1BDialog.this);
				} else {
					dismiss();
				}
			}
		}, 10);
	}

	public static class Builder {

		private final Context sContext;
		private String sTitle;
		private String sMessage;
		private String sBtnText;
		private MPSAlertInterface.PositiveClickListener slistener;

		public Builder(Context context) {
			sContext = context;
		}

		/**
		 * A String is used as is and an Integer is looked up as a string resource id; null keeps
		 * the previous value and any other type clears it. setMessage and the button text follow
		 * the same rule.
		 */
		public void setTitle(Object title) {
			if (title == null) {
				return;
			}
			if (title instanceof String) {
				sTitle = title.toString();
			} else if (title instanceof Integer) {
				sTitle = sContext.getResources().getString(((Integer)title).intValue());
			} else {
				sTitle = null;
			}
		}

		public void setMessage(Object message) {
			if (message == null) {
				return;
			}
			if (message instanceof String) {
				sMessage = message.toString();
			} else if (message instanceof Integer) {
				sMessage = sContext.getResources().getString(((Integer)message).intValue());
			} else {
				sMessage = null;
			}
		}

		public void setOnPositiveClickListener(Object btnText, MPSAlertInterface.PositiveClickListener listener) {
			// The listener is stored even when the button text is null.
			slistener = listener;
			if (btnText == null) {
				return;
			}
			if (btnText instanceof String) {
				sBtnText = btnText.toString();
			} else if (btnText instanceof Integer) {
				sBtnText = sContext.getResources().getString(((Integer)btnText).intValue());
			} else {
				sBtnText = null;
			}
		}

		public MPSAlert1BDialog create() {
			return new MPSAlert1BDialog(sContext, sTitle, sMessage, sBtnText, slistener);
		}
	}
}
