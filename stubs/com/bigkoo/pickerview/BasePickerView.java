// Stand-in for com.bigkoo.pickerview 3.x (Android-PickerView, not served by Maven Central): the
// shared bottom sheet of the pickers (title bar with cancel / title / submit over the wheels).
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/** A picker dialog at the bottom of the screen: cancel closes it, submit reports and closes. */
public abstract class BasePickerView {

	protected final Context context;
	protected final LinearLayout wheelsLayout;
	private final Dialog dialog;
	private final TextView titleView;

	protected BasePickerView(Context context, String cancelText, String submitText, String titleText,
			int titleSize, boolean outSideCancelable) {
		this.context = context;
		// This stub always shows the picker in a Dialog at the bottom of the screen. In the
		// library, a picker that is not a dialog is attached to the activity's content view
		// instead, and the wheels are the library's own WheelView rather than NumberPicker.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(outSideCancelable);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		int pad = dp(12);
		TextView cancel = barButton(cancelText == null ? "取消" : cancelText);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setText(titleText == null ? "" : titleText);
		if (titleSize > 0) {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
		}
		TextView submit = barButton(submitText == null ? "确定" : submitText);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnData(v);
				dismiss();
			}
		});
		bar.addView(cancel);
		bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		bar.addView(submit);
		bar.setPadding(pad, pad, pad, pad);
		root.addView(bar);

		wheelsLayout = new LinearLayout(context);
		wheelsLayout.setOrientation(LinearLayout.HORIZONTAL);
		wheelsLayout.setGravity(Gravity.CENTER);
		root.addView(wheelsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog.setContentView(root);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	private TextView barButton(String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.rgb(0x05, 0x7d, 0xff));
		tv.setPadding(dp(8), 0, dp(8), 0);
		return tv;
	}

	protected int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
	}

	/** A wheel followed by its label (label may be null). */
	protected NumberPicker addWheel(String label, int textSize) {
		NumberPicker picker = new NumberPicker(context);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		wheelsLayout.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		if (label != null && label.length() > 0) {
			TextView tv = new TextView(context);
			tv.setText(label);
			if (textSize > 0) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			}
			wheelsLayout.addView(tv);
		}
		return picker;
	}

	/** Reports the picked value to the listener (submit was pressed). */
	protected abstract void returnData(View submitView);

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}
}
