// Stand-in for com.bigkoo.pickerview 3.x (Android-PickerView, not served by Maven Central): a date
// and time picker built by a nested Builder. Only the members the app calls, as working wheels.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Wheels for year, month, day, hour, minute and second (each shown or not by setType), limited to
 * the range dates; submit reports the picked date to the OnTimeSelectListener.
 */
public class TimePickerView extends BasePickerView {

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date, View v);
	}

	private static final int[] FIELDS = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
			Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };

	private final OnTimeSelectListener listener;
	private final Calendar startDate;
	private final Calendar endDate;
	private final NumberPicker[] wheels = new NumberPicker[6];
	private final Calendar current;

	private TimePickerView(Builder b) {
		super(b.context, b.cancelText, b.submitText, b.titleText, b.titleSize, b.outSideCancelable);
		listener = b.listener;
		Calendar start = b.startDate;
		Calendar end = b.endDate;
		if (start == null) {
			start = Calendar.getInstance();
			start.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
		}
		if (end == null) {
			end = Calendar.getInstance();
			end.set(2100, Calendar.DECEMBER, 31, 23, 59, 59);
		}
		startDate = start;
		endDate = end;
		current = b.date != null ? (Calendar) b.date.clone() : Calendar.getInstance();
		clampCurrent();
		for (int i = 0; i < 6; i++) {
			if (b.type[i]) {
				wheels[i] = addWheel(b.labels[i], b.contentSize);
				wheels[i].setWrapSelectorWheel(b.cyclic);
				final int field = i;
				wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						setField(field, newVal);
					}
				});
			}
		}
		refreshWheels();
	}

	private void clampCurrent() {
		if (current.before(startDate)) {
			current.setTimeInMillis(startDate.getTimeInMillis());
		}
		if (current.after(endDate)) {
			current.setTimeInMillis(endDate.getTimeInMillis());
		}
	}

	private void setField(int index, int wheelValue) {
		int value = index == 1 ? wheelValue - 1 : wheelValue;
		if (index == 2 || index == 1 || index == 0) {
			// Keep the day valid when year or month change (e.g. Jan 31 -> Feb 28).
			int day = current.get(Calendar.DAY_OF_MONTH);
			current.set(Calendar.DAY_OF_MONTH, 1);
			current.set(FIELDS[index], value);
			if (index != 2) {
				current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
			}
		} else {
			current.set(FIELDS[index], value);
		}
		clampCurrent();
		refreshWheels();
	}

	private void refreshWheels() {
		for (int i = 0; i < 6; i++) {
			NumberPicker wheel = wheels[i];
			if (wheel == null) {
				continue;
			}
			int min;
			int max;
			switch (i) {
				case 0:
					min = startDate.get(Calendar.YEAR);
					max = endDate.get(Calendar.YEAR);
					break;
				case 1:
					min = 1;
					max = 12;
					break;
				case 2:
					min = 1;
					max = current.getActualMaximum(Calendar.DAY_OF_MONTH);
					break;
				case 3:
					min = 0;
					max = 23;
					break;
				default:
					min = 0;
					max = 59;
					break;
			}
			wheel.setMinValue(min);
			wheel.setMaxValue(max);
			int value = current.get(FIELDS[i]) + (i == 1 ? 1 : 0);
			wheel.setValue(value);
		}
	}

	@Override
	protected void returnData(View submitView) {
		if (listener != null) {
			listener.onTimeSelect(current.getTime(), submitView);
		}
	}

	public static class Builder {
		private final Context context;
		private final OnTimeSelectListener listener;
		private boolean[] type = { true, true, true, true, true, true };
		private String cancelText;
		private String submitText;
		private String titleText;
		private int contentSize;
		private int titleSize;
		private boolean outSideCancelable = true;
		private boolean cyclic;
		private Calendar date;
		private Calendar startDate;
		private Calendar endDate;
		private String[] labels = { "年", "月", "日", "时", "分", "秒" };

		public Builder(Context context, OnTimeSelectListener listener) {
			this.context = context;
			this.listener = listener;
		}

		public Builder setType(boolean[] type) {
			this.type = type;
			return this;
		}

		public Builder setCancelText(String text) {
			cancelText = text;
			return this;
		}

		public Builder setSubmitText(String text) {
			submitText = text;
			return this;
		}

		public Builder setTitleText(String text) {
			titleText = text;
			return this;
		}

		public Builder setContentSize(int size) {
			contentSize = size;
			return this;
		}

		public Builder setTitleSize(int size) {
			titleSize = size;
			return this;
		}

		public Builder setOutSideCancelable(boolean cancelable) {
			outSideCancelable = cancelable;
			return this;
		}

		public Builder isCyclic(boolean cyclic) {
			this.cyclic = cyclic;
			return this;
		}

		/** The date the wheels open on. */
		public Builder setDate(Calendar date) {
			this.date = date;
			return this;
		}

		/** The first and last selectable dates; null leaves that end open. */
		public Builder setRangDate(Calendar startDate, Calendar endDate) {
			this.startDate = startDate;
			this.endDate = endDate;
			return this;
		}

		public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
			labels = new String[] { year, month, day, hours, mins, seconds };
			return this;
		}

		/**
		 * The flag is ignored in this stub; in Android-PickerView it chooses whether the unit
		 * label shows only on the selected row or on every row.
		 */
		public Builder isCenterLabel(boolean centerLabel) {
			return this;
		}

		/**
		 * Ignored in this stub, so the picker never opens as a dialog; in Android-PickerView a
		 * true value shows it in a dialog instead of at the bottom of the window.
		 */
		public Builder isDialog(boolean isDialog) {
			return this;
		}

		public TimePickerView build() {
			return new TimePickerView(this);
		}
	}
}
