/*
 * Shows a date picker dialog pinned to the bottom of the screen, with looping year, month and day
 * wheels that start on today's date. onCreate sets up the window and then runs initDatas,
 * initViews and bindViews in that order: the year range, then the wheels and adapters, then the
 * listeners. When the year or month wheel changes, the day wheel gets a new adapter sized for that
 * month, using the leap-year rule for February. Confirm turns the zero-based wheel positions back
 * into year, month (1-12) and day values and sends them to the listener; cancel only calls the
 * listener's cancel.
 */
package com.ralrano.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.views.wheelview.NumericWheelAdapter;
import com.ralrano.views.wheelview.OnWheelChangedListener;
import com.ralrano.views.wheelview.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DatePickDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {
    private Context mContext;            // 上下文
    protected WheelView mWheelYear;            // 滚轮(年)
    protected WheelView mWheelMonth;        // 滚轮(月)
    protected WheelView mWheelDay;            // 滚轮(天)
    protected TextView mCancelTv;        // 取消
    protected TextView mConfirmTv;        // 确定
    /**
     * Entries are checked against String.valueOf of a 1-based month number, so they must be plain
     * numbers without padding; any month in neither list is treated as February.
     */
    protected static final String[] monthsBig = { "1", "3", "5", "7", "8", "10", "12" };     // 大月份(31天)
    protected static final String[] monthsLittle = { "4", "6", "9", "11" };         // 小月份(30天)
    protected static final List<String> monthsBitList = Arrays.asList(monthsBig);
    protected static final List<String> monthsLittleList = Arrays.asList(monthsLittle);
    protected DatePickDialogListener mListener;        // 监听器
    /**
     * These are static, so every instance shares them; initDatas overwrites END_YEAR on each
     * onCreate, so the year wheel runs from START_YEAR to the current year plus END_YEAR_GROW, and
     * a year wheel index plus START_YEAR gives the year.
     */
    protected static int START_YEAR = 1969;
    protected static int END_YEAR = 1969;
    protected static int END_YEAR_GROW = 10;

    public interface OnDialogCancelListener {
        void onCancel();
    }

    // 日期改变的回调接口
    public interface DatePickDialogListener {
        public void confirm(int year, int month, int day);

        void cancel();
    }

    /**
     * The listener may be null, in which case the buttons only close the dialog.
     */
    public DatePickDialog(Context context, DatePickDialogListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
    }

    /**
     * Needs the content view already set and END_YEAR already computed, because the wheels are
     * looked up in the layout and the year adapter reads END_YEAR.
     */
    private void initViews() {
        mWheelYear = (WheelView) findViewById(R.id.wv_year);
        mWheelMonth = (WheelView) findViewById(R.id.wv_month);
        mWheelDay = (WheelView) findViewById(R.id.wv_day);
        mCancelTv = (TextView) findViewById(R.id.cancel_tv);
        mConfirmTv = (TextView) findViewById(R.id.confirm_tv);

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);// 获取当前年
        // Calendar.MONTH is zero-based, which matches the month wheel index, where index 0 shows
        // "01".
        int month = cal.get(Calendar.MONTH);// 获取当前月
        int day = cal.get(Calendar.DAY_OF_MONTH);// 获取当前日

        mWheelYear.setCyclic(true);
        mWheelYear.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        mWheelYear.setLabel(mContext.getString(ralrano.core.R.string.year));
        // The item index is the offset from START_YEAR; a year 55 after START_YEAR selects item
        // 55.
        mWheelYear.setCurrentItem(year - START_YEAR);

        mWheelMonth.setCyclic(true);
        mWheelMonth.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        mWheelMonth.setLabel(mContext.getString(ralrano.core.R.string.month));
        mWheelMonth.setCurrentItem(month);

        // month + 1 makes the zero-based month 1-based before the lookup; Calendar month 1 gives
        // "2", which is in neither list, so it falls through to the February leap test.
        if (monthsBitList.contains(String.valueOf(month + 1))) {
            mWheelDay.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (monthsLittleList.contains(String.valueOf(month + 1))) {
            mWheelDay.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // A year is a leap year when divisible by 4 but not by 100, or when divisible by 400;
            // only then does February get 29 days.
            if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                mWheelDay.setAdapter(new NumericWheelAdapter(1, 29));
            } else {
                mWheelDay.setAdapter(new NumericWheelAdapter(1, 28));
            }
        }
        mWheelDay.setLabel(mContext.getString(ralrano.core.R.string.day));
        // Day of month is 1-based and the wheel index is 0-based, so day 1 is item 0.
        mWheelDay.setCurrentItem(day - 1);
    }

    protected void bindViews() {
        mCancelTv.setOnClickListener(this);
        mConfirmTv.setOnClickListener(this);
        // Year listener: newValue is the new year index, so adding START_YEAR gives the year; the
        // month comes from the month wheel, and only the February case depends on the year.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int n_year = newValue + START_YEAR;// 年
                if (monthsBitList.contains(String.valueOf(mWheelMonth.getCurrentItem() + 1))) {
                    mWheelDay.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (monthsLittleList.contains(String.valueOf(mWheelMonth.getCurrentItem() + 1))) {
                    mWheelDay.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if (n_year % 4 == 0 && n_year % 100 != 0 || n_year % 400 == 0) {
                        mWheelDay.setAdapter(new NumericWheelAdapter(1, 29));
                    } else {
                        mWheelDay.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
            }
        };
        // Month listener: newValue is the zero-based month index, so n_month is 1-based; the year
        // is read back from the year wheel's current index.
        OnWheelChangedListener listener_month = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int n_month = newValue + 1;
                if (monthsBitList.contains(String.valueOf(n_month))) {
                    mWheelDay.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (monthsLittleList.contains(String.valueOf(n_month))) {
                    mWheelDay.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if ((mWheelYear.getCurrentItem() + START_YEAR) % 4 == 0 && (mWheelYear.getCurrentItem() + START_YEAR) % 100 != 0
                            || (mWheelYear.getCurrentItem() + START_YEAR) % 400 == 0) {
                        mWheelDay.setAdapter(new NumericWheelAdapter(1, 29));
                    } else {
                        mWheelDay.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
            }
        };
        mWheelYear.addChangingListener(listener);
        mWheelMonth.addChangingListener(listener_month);
    }

    @Override
    public void onClick(View v) {
    	// Ignores a tap that follows another too quickly, so dismiss and the callback do not run
    	// twice.
    	if (GKUtils.isFastDoubleClick()) {
			return;
		}
        if (v == mCancelTv) {
            dismiss();
            if (mListener != null) {
                mListener.cancel();
            }
        } else if (v == mConfirmTv) {
            // Closes the dialog first, then reports the values: year index + START_YEAR, month
            // index + 1, day index + 1.
            dismiss();
            if (mListener != null) {
                int year = mWheelYear.getCurrentItem() + START_YEAR;
                int month = mWheelMonth.getCurrentItem() + 1;
                int day = mWheelDay.getCurrentItem() + 1;
                mListener.confirm(year, month, day);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.v4_date_pick);
        setCanceledOnTouchOutside(true); // 点击外部消失
        
        // The cast needs the dialog to be built with an Activity context; the window is then made
        // the full screen width and as tall as its content.
        int screenWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = screenWidth;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        Window win = this.getWindow();
        // A fully transparent window background leaves only the layout's own background visible.
        win.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        win.setAttributes(layoutParams);
        win.setGravity(Gravity.BOTTOM); // 在底部
        win.setWindowAnimations(R.style.AddUserAndGroupAnimator);
        // The order matters: the year adapter needs END_YEAR, and bindViews needs the wheels and
        // buttons that initViews finds.
        initDatas();
        initViews();
        bindViews();
    }

    protected void initDatas() {
        END_YEAR = Calendar.getInstance().get(Calendar.YEAR) + END_YEAR_GROW;
    
    
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returns true only when the back key is released, so it consumes that event when set as a
        // key listener; presses and other keys are not consumed.
        return (KeyEvent.KEYCODE_BACK==keyCode)&&(KeyEvent.ACTION_UP==event.getAction());
    }

}
