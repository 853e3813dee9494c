/*
 * Holds the texts, listeners and message gravity given to Builder, and applies them to the
 * mps_alert_dialog_2b layout in onCreate, hiding an empty title or message. When the context is an
 * Activity, the width is the screen width less a dimension offset. That width is set in onCreate
 * and again whenever the window gains focus. Button clicks are handled a moment later on a shared
 * Handler, which hands the dialog to the matching listener.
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

/**
 * Two-button alert: MPSAlert1BDialog plus a negative button. Built only through Builder.
 */
public class MPSAlert2BDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {

	private Context mContext;
	private String mTitle;
	private String mMessage;
	private String mPositiveBtnText;
	private String mNegativeBtnText;
	private MPSAlertInterface.PositiveClickListener mPositiveListener;
	private MPSAlertInterface.NegativeClickListener mNegativeListener;
	/**
	 * -1 means the layout's own gravity is kept.
	 */
	private int mMessageGravity = -1;

	private TextView mAlertTitle;
	private TextView mAlertMessage;
	private Button mAlertPositiveButton;
	private Button mAlertNegativeButton;

	/**
	 * One Handler shared by all instances, used only to delay click handling.
	 */
	private static Handler mHandler = new Handler();

	private MPSAlert2BDialog(Context context, String title, String msg, String positiveBtnText,
			MPSAlertInterface.PositiveClickListener positiveListener, String negativeBtnText,
			MPSAlertInterface.NegativeClickListener negativeListener, int messageGravity) {
		super(context, R.style.MPS_AlertDialogTheme);
		mMessageGravity = messageGravity;
		mContext = context;
		mTitle = title;
		mMessage = msg;
		mPositiveBtnText = positiveBtnText;
		mPositiveListener = positiveListener;
		mNegativeBtnText = negativeBtnText;
		mNegativeListener = negativeListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mps_alert_dialog_2b);
		// Outside touches are ignored and onKey swallows the back release, so neither an outside
		// touch nor back closes the dialog.
		setCanceledOnTouchOutside(false);
		setOnKeyListener(this);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.3f;
		getWindow().setAttributes(lp);

		if (mContext instanceof Activity) {
			int dialogWidthOffset = mContext.getResources().getDimensionPixelOffset(R.dimen.mps_alert_dialog_width_offset);
			int screenWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
			// For example, a 1080 px screen and a 100 px offset give a 980 px wide dialog.
			getWindow().getAttributes().width = screenWidth - dialogWidthOffset;
		}

		mAlertTitle = (TextView) findViewById(R.id.alert_title);
		mAlertMessage = (TextView) findViewById(R.id.alert_message);
		mAlertPositiveButton = (Button) findViewById(R.id.alert_btn_1x);
		mAlertNegativeButton = (Button) findViewById(R.id.alert_btn_2x);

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
			if (mMessageGravity != -1) {
				mAlertMessage.setGravity(mMessageGravity);
			}
		}

		// Missing button text becomes an empty label rather than null.
		mAlertPositiveButton.setText(mPositiveBtnText != null ? mPositiveBtnText : "");
		mAlertPositiveButton.setOnClickListener(this);
		mAlertNegativeButton.setText(mNegativeBtnText != null ? mNegativeBtnText : "");
		mAlertNegativeButton.setOnClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && mContext instanceof Activity) {
			int dialogWidthOffset = mContext.getResources().getDimensionPixelOffset(R.dimen.mps_alert_dialog_width_offset);
			int screenWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
			// Reapplied on every focus gain, with the height wrapping the content.
			getWindow().setLayout(screenWidth - dialogWidthOffset, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Consumes the back key release, so back never closes the dialog.
		return (KeyEvent.KEYCODE_BACK == keyCode) && (KeyEvent.ACTION_UP == event.getAction());
	}

	@Override
	public void onClick(View v) {
		// Any view other than the positive button counts as the negative one.
		final boolean positive = v.getId() == R.id.alert_btn_1x;
		// Without a listener a button only dismisses the dialog.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A listener is handed the dialog and must dismiss it itself; this code dismisses
				// only when no listener is set.
				if (positive) {
					if (mPositiveListener != null) {
						mPositiveListener.onPositiveClick(MPSAlert2BDialog.this);
					} else {
						dismiss();
					}
				} else {
					if (mNegativeListener != null) {
						mNegativeListener.onNegativeClick(MPSAlert2BDialog.this);
					} else {
						dismiss();
					}
				}
			}
		}, 10);
	}

	/**
	 * Collects the settings and passes them all to the private constructor in create. Each call to
	 * create builds a new dialog from the current values.
	 */
	public static class Builder {

		private final Context sContext;
		private String sTitle;
		private String sMessage;
		private String sPositiveBtnText;
		private String sNegativeBtnText;
		private MPSAlertInterface.PositiveClickListener sPositiveListener;
		private MPSAlertInterface.NegativeClickListener sNegativeListener;
		/**
		 * -1 leaves the message gravity unset, as in the dialog.
		 */
		private int sMessageGravity = -1;

		public Builder(Context context) {
			sContext = context;
		}

		/** Accepts a String or a string resource id; null keeps the earlier value. */
		private String text(Object value, String old) {
			if (value == null) {
				return old;
			}
			// An Integer is looked up as a string resource id; any other object uses its toString.
			if (value instanceof Integer) {
				return sContext.getResources().getString(((Integer) value).intValue());
			}
			return value.toString();
		}

		public void setTitle(Object title) {
			sTitle = text(title, sTitle);
		}

		public void setMessage(Object message) {
			sMessage = text(message, sMessage);
		}

		/** Gravity of the message text (e.g. Gravity.CENTER_VERTICAL for a long, left-aligned text). */
		public void setGravity(int gravity) {
			sMessageGravity = gravity;
		}

		public void setOnPositiveClickListener(Object btnText, MPSAlertInterface.PositiveClickListener listener) {
			// The listener is replaced even when it is null, but a null text keeps the earlier
			// button text.
			sPositiveListener = listener;
			sPositiveBtnText = text(btnText, sPositiveBtnText);
		}

		public void setOnNegativeClickListener(Object btnText, MPSAlertInterface.NegativeClickListener listener) {
			sNegativeListener = listener;
			sNegativeBtnText = text(btnText, sNegativeBtnText);
		}

		public MPSAlert2BDialog create() {
			return new MPSAlert2BDialog(sContext, sTitle, sMessage, sPositiveBtnText, sPositiveListener,
					sNegativeBtnText, sNegativeListener, sMessageGravity);
		}
	}
}
