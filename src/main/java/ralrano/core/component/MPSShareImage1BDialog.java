package ralrano.core.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import ralrano.core.R;

/**
 * Shows a picture to be shared (e.g. a course-completion card) with one button under it. Built
 * only through Builder; touching outside closes it, the button calls its listener.
 */
public class MPSShareImage1BDialog extends Dialog implements View.OnClickListener {

	private final Bitmap mBitmap;
	private final String mBtnText;
	private final MPSAlertInterface.PositiveClickListener mListener;

	private static Handler mHandler = new Handler();

	private MPSShareImage1BDialog(Context context, Bitmap bitmap, String btnText,
			MPSAlertInterface.PositiveClickListener listener) {
		super(context, R.style.MPS_AlertDialogTheme);
		mBitmap = bitmap;
		mBtnText = btnText;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mps_share_image_dialog_1b);
		setCanceledOnTouchOutside(true);
		ImageView image = (ImageView) findViewById(R.id.share_image);
		Button button = (Button) findViewById(R.id.share_image_btn);
		if (mBitmap != null) {
			image.setImageBitmap(mBitmap);
		}
		button.setText(mBtnText != null ? mBtnText : "");
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// As in the other MPS dialogs, the action runs just after the click; without a listener
		// the button only closes the dialog.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onPositiveClick(MPSShareImage1BDialog.this);
				} else {
					dismiss();
				}
			}
		}, 10);
	}

	public static class Builder {

		private final Context sContext;
		private Bitmap sBitmap;
		private String sBtnText;
		private MPSAlertInterface.PositiveClickListener sListener;

		public Builder(Context context) {
			sContext = context;
		}

		public void setBitmap(Bitmap bitmap) {
			sBitmap = bitmap;
		}

		/** btnText is a String or a string resource id. */
		public void setOnPositiveClickListener(Object btnText, MPSAlertInterface.PositiveClickListener listener) {
			sListener = listener;
			if (btnText instanceof Integer) {
				sBtnText = sContext.getResources().getString(((Integer) btnText).intValue());
			} else if (btnText != null) {
				sBtnText = btnText.toString();
			}
		}

		public MPSShareImage1BDialog create() {
			return new MPSShareImage1BDialog(sContext, sBitmap, sBtnText, sListener);
		}
	}
}
