/*
 * Lists one row per month, which the adapter builds afresh each time as a title, a weekday header
 * and up to six week rows starting on Sunday. init() sets both bounds to midnight, rebuilds the
 * month list and clears any selection; the FluentInitializer it returns may then set a starting
 * selection. A tap on an enabled day replaces mSelectedCal and refreshes the adapter so the
 * highlight moves. Days outside [min, max) are shown in light grey and are disabled.
 */
package ralrano.core.component.datepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A scrolling list of months between a first date (inclusive) and a last date (exclusive). Tapping
 * a day in that range selects it; getSelectedDate() returns the selected day (at midnight). Each
 * day cell carries its Date as tag.
 */
public class CalendarPickerView extends ListView {

	private static final int SELECTED_COLOR = Color.rgb(0x28, 0xaa, 0xc0);

	/**
	 * One Calendar per shown month, each on the first day of its month at midnight.
	 */
	private final List<Calendar> mMonths = new ArrayList<Calendar>();
	private final MonthAdapter mAdapter = new MonthAdapter();
	private final SimpleDateFormat mMonthFormat = new SimpleDateFormat("yyyy年M月", Locale.CHINA);
	private Calendar mMinCal;
	private Calendar mMaxCal;
	private Calendar mSelectedCal;

	public CalendarPickerView(Context context) {
		this(context, null);
	}

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDividerHeight(0);
		setBackgroundColor(Color.WHITE);
		setAdapter(mAdapter);
	}

	/** Chains the selected date after init(). */
	public class FluentInitializer {
		/**
		 * Accepts only a non-null date whose day lies in range; otherwise the selection stays as
		 * it was (null right after init) and the list does not scroll.
		 */
		public FluentInitializer withSelectedDate(Date selectedDate) {
			if (selectedDate != null && inRange(startOfDay(selectedDate))) {
				mSelectedCal = startOfDay(selectedDate);
				mAdapter.notifyDataSetChanged();
				scrollToSelectedMonth();
			}
			return this;
		}
	}

	/** Shows the months from minDate (selectable) up to maxDate (not selectable). */
	public FluentInitializer init(Date minDate, Date maxDate) {
		if (minDate == null || maxDate == null || !minDate.before(maxDate)) {
			throw new IllegalArgumentException("minDate must be before maxDate: " + minDate + " " + maxDate);
		}
		mMinCal = startOfDay(minDate);
		mMaxCal = startOfDay(maxDate);
		mSelectedCal = null;
		mMonths.clear();
		Calendar month = (Calendar) mMinCal.clone();
		month.set(Calendar.DAY_OF_MONTH, 1);
		// Stepping back one millisecond from the exclusive end makes the loop stop at the month
		// holding the last selectable day: min Mar 15 with max May 1 gives Mar and Apr, while max
		// May 2 adds May.
		Calendar last = (Calendar) mMaxCal.clone();
		last.add(Calendar.MILLISECOND, -1);
		while (!month.after(last)) {
			mMonths.add((Calendar) month.clone());
			month.add(Calendar.MONTH, 1);
		}
		mAdapter.notifyDataSetChanged();
		return new FluentInitializer();
	}

	public Date getSelectedDate() {
		return mSelectedCal == null ? null : mSelectedCal.getTime();
	}

	/**
	 * Called once the view is inside its dialog: keeps the list at its current size, so the dialog
	 * does not resize while months scroll by, and brings the selected month into view.
	 */
	public void fixDialogDimens() {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Skipped before the first measure, while the measured height is still 0; the scroll below
		// still runs.
		if (lp != null && getMeasuredHeight() > 0) {
			lp.width = getMeasuredWidth();
			lp.height = getMeasuredHeight();
			setLayoutParams(lp);
		}
		scrollToSelectedMonth();
	}

	private void scrollToSelectedMonth() {
		if (mSelectedCal == null) {
			return;
		}
		for (int i = 0; i < mMonths.size(); i++) {
			Calendar m = mMonths.get(i);
			// Matches on year and month only, because each month entry is the first day of its
			// month.
			if (m.get(Calendar.YEAR) == mSelectedCal.get(Calendar.YEAR)
					&& m.get(Calendar.MONTH) == mSelectedCal.get(Calendar.MONTH)) {
				setSelection(i);
				return;
			}
		}
	}

	private static Calendar startOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	private boolean inRange(Calendar day) {
		// Half-open range: the min day is selectable, the max day is not.
		return mMinCal != null && !day.before(mMinCal) && day.before(mMaxCal);
	}

	private final OnClickListener mDayClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag set in getView is the cell's Date; it is set to midnight again so it
			// compares with the midnight bounds.
			Calendar day = startOfDay((Date) v.getTag());
			if (inRange(day)) {
				mSelectedCal = day;
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	private class MonthAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMonths.size();
		}

		@Override
		public Object getItem(int position) {
			return mMonths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();
			LinearLayout monthView = new LinearLayout(context);
			monthView.setOrientation(LinearLayout.VERTICAL);
			Calendar month = mMonths.get(position);

			TextView title = new TextView(context);
			title.setText(mMonthFormat.format(month.getTime()));
			title.setGravity(Gravity.CENTER);
			title.setTypeface(Typeface.DEFAULT_BOLD);
			title.setPadding(0, 16, 0, 8);
			monthView.addView(title);

			// Seven header labels, one per column, with Sunday first to match the grid.
			String[] weekNames = { "日", "一", "二", "三", "四", "五", "六" };
			LinearLayout header = newWeekRow(context);
			for (String name : weekNames) {
				header.addView(newCell(context, name), cellParams());
			}
			monthView.addView(header);

			Calendar cell = (Calendar) month.clone();
			// DAY_OF_WEEK counts Sunday as 1, so a month starting on a Wednesday (4) backs up 3
			// days to the Sunday before it.
			cell.add(Calendar.DAY_OF_MONTH, -(cell.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
			for (int week = 0; week < 6; week++) {
				// After the first row, a row whose first cell already falls in the next month is
				// not added; six rows are enough for any month.
				if (week > 0 && cell.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
					break;
				}
				LinearLayout row = newWeekRow(context);
				for (int d = 0; d < 7; d++) {
					TextView dayView = newCell(context, "");
					// Cells outside the month stay blank, with no tag and no click listener.
					if (cell.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
						dayView.setText(String.valueOf(cell.get(Calendar.DAY_OF_MONTH)));
						dayView.setTag(cell.getTime());
						boolean selectable = inRange(cell);
						dayView.setTextColor(selectable ? Color.DKGRAY : Color.LTGRAY);
						// Disabled cells do not take taps, so mDayClick only sees days in range.
						dayView.setEnabled(selectable);
						dayView.setOnClickListener(mDayClick);
						// Applied after the range colours, so the selected day shows white text on
						// the highlight colour instead.
						if (mSelectedCal != null && cell.equals(mSelectedCal)) {
							dayView.setBackgroundColor(SELECTED_COLOR);
							dayView.setTextColor(Color.WHITE);
						}
					}
					row.addView(dayView, cellParams());
					cell.add(Calendar.DAY_OF_MONTH, 1);
				}
				monthView.addView(row);
			}
			return monthView;
		}

		private LinearLayout newWeekRow(Context context) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			return row;
		}

		private TextView newCell(Context context, String text) {
			TextView tv = new TextView(context);
			tv.setText(text);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 12, 0, 12);
			return tv;
		}

		private LinearLayout.LayoutParams cellParams() {
			// Zero width with weight 1 splits each row into seven equal columns.
			return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		}
	}
}
