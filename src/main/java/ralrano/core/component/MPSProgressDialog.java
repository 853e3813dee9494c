/*
 * Shows a themed dialog with a progress bar and a tip line whose max, progress and tip may be set
 * at any time. Each setter stores its value in a field and, once onCreate has found the views,
 * also pushes it to them, while onCreate copies whatever was stored before the first show.
 * Cancelling by Back is forwarded to the OnDialogCancelListener.
 */
package ralrano.core.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import ralrano.core.R;

/**
 * Upload/download progress dialog: a horizontal bar and a tip text (e.g. "42%"). Values set before
 * the dialog is first shown are applied when it is created.
 */
public class MPSProgressDialog extends Dialog {

	/** Told when a cancelable progress dialog is cancelled (Back). */
	public interface OnDialogCancelListener {
		void onCancel();
	}

	/**
	 * May be null; the cancel callback then does nothing.
	 */
	private final OnDialogCancelListener mListener;
	private ProgressBar mProgressBar;
	private TextView mTipView;
	/**
	 * Applied in onCreate unless setMax is called first; with max 100, setProgress(42) fills 42
	 * percent of the bar.
	 */
	private int mMax = 100;
	private int mProgress;
	private CharSequence mTip;

	public MPSProgressDialog(Context context, boolean cancelable, OnDialogCancelListener listener) {
		super(context, R.style.MPS_WaitDialogTheme);
		mListener = listener;
		setCancelable(cancelable);
		// Touching outside never cancels, even when the dialog is cancelable; only Back can.
		setCanceledOnTouchOutside(false);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mListener != null) {
					mListener.onCancel();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mps_progress_dialog);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mTipView = (TextView) findViewById(R.id.progress_tip);
		mProgressBar.setMax(mMax);
		mProgressBar.setProgress(mProgress);
		mTipView.setText(mTip);
	}

	public void setMax(int max) {
		mMax = max;
		if (mProgressBar != null) {
			mProgressBar.setMax(max);
		}
	}

	public void setProgress(int progress) {
		mProgress = progress;
		if (mProgressBar != null) {
			mProgressBar.setProgress(progress);
		}
	}

	public void setProgressTip(CharSequence tip) {
		mTip = tip;
		if (mTipView != null) {
			mTipView.setText(tip);
		}
	}
}
