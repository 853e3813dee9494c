/*
 * Date picker dialog that raises the last year to 2099 and, whenever the year or month wheel
 * moves, rebuilds the day wheel with the day count of the selected month. Month wheel item i
 * stands for month i + 1, and year wheel item i for START_YEAR + i. The 31-day and 30-day months
 * come from monthsBitList and monthsLittleList, matched as strings, and any other month gets 28 or
 * 29 days by the leap-year test.
 */
package com.ralrano.views;

import android.content.Context;

import com.ralrano.views.wheelview.NumericWheelAdapter;
import com.ralrano.views.wheelview.OnWheelChangedListener;
import com.ralrano.views.wheelview.WheelView;

public class SuperOrgFilterDatePickDialog extends DatePickDialog {

    public SuperOrgFilterDatePickDialog(Context context,
                                   DatePickDialogListener listener) {
        super(context, listener);
    }

    @Override
    protected void initDatas() {
        // Sets the last selectable year; START_YEAR and the month lists are used as they are.
        END_YEAR = 2099;
    }

    @Override
    protected void bindViews() {
        mCancelTv.setOnClickListener(this);
        mConfirmTv.setOnClickListener(this);

        OnWheelChangedListener wheelListenerYear = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                int year_num = newValue + START_YEAR;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (monthsBitList.contains(String.valueOf((mWheelMonth.getCurrentItem() + 1)))) {
                    mWheelDay.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (monthsLittleList.contains(String.valueOf(mWheelMonth.getCurrentItem() + 1))) {
                    mWheelDay.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    // Gregorian rule: 2000 is divisible by 400 and gets 29 days, 1900 is divisible
                    // by 100 but not 400 and gets 28, and 2024 gets 29.
                    if ((year_num % 4 == 0 && year_num % 100 != 0)
                            || year_num % 400 == 0) {
                        mWheelDay.setAdapter(new NumericWheelAdapter(1, 29));
                    } else {
                        mWheelDay.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }

            }
        };
        // 添加"月"监听
        OnWheelChangedListener wheelListenerMonth = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (monthsBitList.contains(String.valueOf(month_num))) {
                    mWheelDay.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (monthsLittleList.contains(String.valueOf(month_num))) {
                    mWheelDay.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    // The year for the leap test is START_YEAR plus the year wheel's current item,
                    // since this listener only receives the new month index.
                    if (((mWheelYear.getCurrentItem() + START_YEAR) % 4 == 0 && (mWheelYear.getCurrentItem() + START_YEAR) % 100 != 0)
                            || (mWheelYear.getCurrentItem() + START_YEAR) % 400 == 0) {
                        mWheelDay.setAdapter(new NumericWheelAdapter(1, 29));
                    } else {
                        mWheelDay.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }

            }
        };

        // 添加"年"监听
        mWheelYear.addChangingListener(wheelListenerYear);

        // 添加"月"监听
        mWheelMonth.addChangingListener(wheelListenerMonth);
    }
}
