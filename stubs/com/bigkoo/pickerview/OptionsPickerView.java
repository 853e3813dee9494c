// Stand-in for com.bigkoo.pickerview 3.x (Android-PickerView, not served by Maven Central): a one-
// to three-level option picker built by a nested Builder. Only the members the app calls, as
// working wheels.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * Up to three linked wheels: the second shows the options under the first's pick, the third those
 * under the second's. Submit reports the three indexes to the OnOptionsSelectListener.
 */
public class OptionsPickerView<T> extends BasePickerView {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int options2, int options3, View v);
	}

	private final OnOptionsSelectListener listener;
	private final boolean[] cyclic;
	private final int contentSize;
	private final int[] selected;
	private NumberPicker wheel1;
	private NumberPicker wheel2;
	private NumberPicker wheel3;
	private List<T> items1;
	private List<List<T>> items2;
	private List<List<List<T>>> items3;

	private OptionsPickerView(Builder b) {
		super(b.context, b.cancelText, b.submitText, b.titleText, 0, b.outSideCancelable);
		listener = b.listener;
		cyclic = b.cyclic;
		contentSize = b.contentSize;
		selected = b.selectOptions.clone();
	}

	public void setPicker(List<T> options1Items) {
		setPicker(options1Items, null, null);
	}

	public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
		items1 = options1Items;
		items2 = options2Items;
		items3 = options3Items;
		wheelsLayout.removeAllViews();
		// contentSize reaches addWheel only as a label size, and no label is given, so
		// setContentTextSize never changes the wheel text here. The library applies it to the
		// wheel items.
		wheel1 = addWheel(null, contentSize);
		wheel2 = items2 != null ? addWheel(null, contentSize) : null;
		wheel3 = items3 != null ? addWheel(null, contentSize) : null;
		NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (picker == wheel1) {
					selected[0] = newVal;
					selected[1] = 0;
					selected[2] = 0;
				} else if (picker == wheel2) {
					selected[1] = newVal;
					selected[2] = 0;
				} else {
					selected[2] = newVal;
				}
				refresh();
			}
		};
		wheel1.setOnValueChangedListener(change);
		if (wheel2 != null) {
			wheel2.setOnValueChangedListener(change);
		}
		if (wheel3 != null) {
			wheel3.setOnValueChangedListener(change);
		}
		refresh();
	}

	private static String text(Object item) {
		if (item instanceof IPickerViewData) {
			return ((IPickerViewData) item).getPickerViewText();
		}
		return String.valueOf(item);
	}

	private void fill(NumberPicker wheel, List<?> items, int index, boolean wrap) {
		if (wheel == null) {
			return;
		}
		int n = items == null ? 0 : items.size();
		String[] names = new String[Math.max(n, 1)];
		for (int i = 0; i < n; i++) {
			names[i] = text(items.get(i));
		}
		if (n == 0) {
			names[0] = "";
		}
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		wheel.setMaxValue(names.length - 1);
		wheel.setDisplayedValues(names);
		wheel.setWrapSelectorWheel(wrap);
		wheel.setValue(Math.max(0, Math.min(index, names.length - 1)));
	}

	private void refresh() {
		fill(wheel1, items1, selected[0], cyclic[0]);
		List<T> level2 = items2 != null && selected[0] < items2.size() ? items2.get(selected[0]) : null;
		fill(wheel2, level2, selected[1], cyclic[1]);
		List<T> level3 = null;
		if (items3 != null && selected[0] < items3.size()) {
			List<List<T>> under1 = items3.get(selected[0]);
			level3 = under1 != null && selected[1] < under1.size() ? under1.get(selected[1]) : null;
		}
		fill(wheel3, level3, selected[2], cyclic[2]);
	}

	@Override
	protected void returnData(View submitView) {
		if (listener != null) {
			listener.onOptionsSelect(selected[0], selected[1], selected[2], submitView);
		}
	}

	public static class Builder {
		private final Context context;
		private final OnOptionsSelectListener listener;
		private String cancelText;
		private String submitText;
		private String titleText;
		private int contentSize;
		private boolean outSideCancelable = true;
		private boolean[] cyclic = { false, false, false };
		private int[] selectOptions = { 0, 0, 0 };

		public Builder(Context context, OnOptionsSelectListener listener) {
			this.context = context;
			this.listener = listener;
		}

		public Builder setSubmitText(String text) {
			submitText = text;
			return this;
		}

		public Builder setCancelText(String text) {
			cancelText = text;
			return this;
		}

		public Builder setTitleText(String text) {
			titleText = text;
			return this;
		}

		/**
		 * Ignored in this stub, as is isDialog below. The library uses isCenterLabel to show
		 * labels only beside the centred item, and isDialog to choose whether the picker appears
		 * as a dialog.
		 */
		public Builder isCenterLabel(boolean centerLabel) {
			return this;
		}

		public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
			cyclic = new boolean[] { cyclic1, cyclic2, cyclic3 };
			return this;
		}

		public Builder setSelectOptions(int option1, int option2, int option3) {
			selectOptions = new int[] { option1, option2, option3 };
			return this;
		}

		public Builder setOutSideCancelable(boolean cancelable) {
			outSideCancelable = cancelable;
			return this;
		}

		public Builder isDialog(boolean isDialog) {
			return this;
		}

		public Builder setContentTextSize(int size) {
			contentSize = size;
			return this;
		}

		public <T> OptionsPickerView<T> build() {
			return new OptionsPickerView<T>(this);
		}
	}
}
