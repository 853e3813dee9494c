package ralrano.core.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import ralrano.core.R;

/**
 * Modal "please wait" dialog: a spinner and a message. When cancelable, Back or a touch outside
 * cancels it and the listener is told (callers cancel their pending request there).
 */
public class MPSWaitDialog extends Dialog {

	public interface OnDialogCancelListener {
		void onCancel();
	}

	private final int mMessageRes;
	private final OnDialogCancelListener mListener;

	public MPSWaitDialog(Context context, int messageRes, boolean cancelable, OnDialogCancelListener listener) {
		super(context, R.style.MPS_WaitDialogTheme);
		mMessageRes = messageRes;
		mListener = listener;
		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelable);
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
		setContentView(R.layout.mps_wait_dialog);
		TextView message = (TextView) findViewById(R.id.wait_message);
		if (mMessageRes != 0) {
			message.setText(mMessageRes);
		}
	}
}
