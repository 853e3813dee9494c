/*
 * Builds a modal dialog with two buttons, positive and negative, an optional title and an optional
 * caller-supplied view placed in a fixed layout. The nested Builder gathers the title, the view, a
 * label and listener for each button, and create() passes them to the private constructor. The
 * views are found and filled only in onCreate. The width is the display width minus a dimension
 * offset, applied in onCreate and again each time the window gains focus. Each button press is
 * handled after a short delay by its own listener, or by dismiss when that listener is missing,
 * and neither an outside touch nor releasing back closes the dialog.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralrano.core.R;

public class MPSCustom2BDialog extends Dialog implements
        DialogInterface.OnKeyListener, View.OnClickListener {

    /**
     * Must be an Activity, because onCreate and onWindowFocusChanged cast it to get the display
     * width.
     */
    private Context mContext;
    private String mTitle;

    private MPSAlertInterface.PositiveClickListener mPositiveListener;
    private MPSAlertInterface.NegativeClickListener mNegativeListener;

    private View mView;
    private String mPositiveBtnText;
    private String mNegativeBtnText;
    private TextView mAlertTitle;

    private LinearLayout mCustomView;

    private Button mAlertPositiveButton;
    private Button mAlertNegativeButton;

    /**
     * Static and shared by all instances; it runs the delayed button actions on the looper of the
     * thread that first initializes this class.
     */
    private static Handler mHandler = new Handler();

    /**
     * The setters can be called in any order and more than once; each create() builds a new dialog
     * from the values held at that moment.
     */
    public static class Builder {

        private final Context sContext;

        private String sTitle;

        private View sView;
        private String sPositiveBtnText;
        private String sNegativeBtnText;

        private MPSAlertInterface.PositiveClickListener sPositiveListener;
        private MPSAlertInterface.NegativeClickListener sNegativeListener;

        public Builder(Context context) {
            sContext = context;
        }

        /**
         * A String is kept as it is and an Integer is resolved as a string resource id; null
         * leaves the earlier title, and any other type sets it to null, which later hides the
         * title view.
         */
        public void setTitle(Object title) {

            if (title == null) {
                return;
            }
            if (title instanceof java.lang.String) {
                sTitle = title.toString();

            } else if (title instanceof java.lang.Integer) {
                sTitle = sContext.getResources().getString((Integer) title);
            } else {
                sTitle = null;
            }
        }

        public void setCustomView(View view) {
            if (view == null) {
                return;
            }
            sView = view;
        }

        /**
         * The listener is always overwritten, even by null, but a null label keeps whatever label
         * was set before.
         */
        public void setOnPositiveClickListener(Object positiveBtnText, MPSAlertInterface.PositiveClickListener listener) {

            sPositiveListener = listener;

            if (positiveBtnText == null) {
                return;
            }
            if (positiveBtnText instanceof java.lang.String) {
                sPositiveBtnText = positiveBtnText.toString();
            } else if (positiveBtnText instanceof java.lang.Integer) {
                sPositiveBtnText = sContext.getResources().getString(
                        (Integer) positiveBtnText);
            } else {
                sPositiveBtnText = null;
            }
        }

        /**
         * Mirrors the positive setter: an Integer label is resolved at once through the builder's
         * context, and a null listener makes the negative button just dismiss.
         */
        public void setOnNegativeClickListener(Object negativeBtnText, MPSAlertInterface.NegativeClickListener listener) {

            sNegativeListener = listener;

            if (negativeBtnText == null) {
                return;
            }
            if (negativeBtnText instanceof java.lang.String) {
                sNegativeBtnText = negativeBtnText.toString();
            } else if (negativeBtnText instanceof java.lang.Integer) {
                sNegativeBtnText = sContext.getResources().getString(
                        (Integer) negativeBtnText);
            } else {
                sNegativeBtnText = null;
            }
        }

        public MPSCustom2BDialog create() {

            MPSCustom2BDialog dialog = new MPSCustom2BDialog(sContext,
                    sTitle, sView, sPositiveBtnText,
                    sPositiveListener, sNegativeBtnText, sNegativeListener);
            return dialog;
        }
    }

    private MPSCustom2BDialog(Context context, String title, View view, String positiveBtnText,
                                MPSAlertInterface.PositiveClickListener positiveListener, String negativeBtnText, MPSAlertInterface.NegativeClickListener negativeListener) {
        super(context, R.style.MPS_AlertDialogTheme);

        mContext = context;
        mTitle = title;

        mView = view;
        mPositiveBtnText = positiveBtnText;
        mNegativeBtnText = negativeBtnText;

        mPositiveListener = positiveListener;
        mNegativeListener = negativeListener;

    }

    /**
     * Same as the builder's constructor, but the caller chooses the theme resource.
     */
    private MPSCustom2BDialog(Context context, int themeResId, String title, View view,
                                    String positiveBtnText, MPSAlertInterface.PositiveClickListener positiveListener, String negativeBtnText, MPSAlertInterface.NegativeClickListener negativeListener) {

        super(context, themeResId);

        mContext = context;
        mTitle = title;
        mView = view;
        mPositiveBtnText = positiveBtnText;
        mNegativeBtnText = negativeBtnText;
        mPositiveListener = positiveListener;
        mNegativeListener = negativeListener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mps_custom_dialog_2b);

        setCanceledOnTouchOutside(false);

        // 백버튼 이벤트
        setOnKeyListener(this);

        // 배경 dim 값 설정
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.3f;
        getWindow().setAttributes(lp);


        // onCreate() 및 onWindowFocusChanged() 메소드에서 params 변경이 이루어짐.
        int offsetWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.mps_alert_dialog_width_offset);
        // For example, with a 720 px display and a 60 px offset the dialog is 660 px wide.
        int width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
        getWindow().getAttributes().width = width - offsetWidth;

        mAlertTitle = (TextView) findViewById(R.id.custom_title);
        mCustomView = (LinearLayout) findViewById(R.id.custom_view);
        // custom_btn_1x is the positive button and custom_btn_2x the negative one; onClick tells
        // them apart by these same ids.
        mAlertPositiveButton = (Button) findViewById(R.id.custom_btn_1x);
        mAlertNegativeButton = (Button) findViewById(R.id.custom_btn_2x);


        // Both null and empty titles set the title view to GONE, so the layout closes up around
        // it.
        if (TextUtils.isEmpty(mTitle) == true) {
            mAlertTitle.setVisibility(View.GONE);
        } else {
            mAlertTitle.setVisibility(View.VISIBLE);
            mAlertTitle.setText(mTitle);
        }


        if (mView != null) {
            mCustomView.addView(mView);
        }

        // Null labels become empty strings, so a button without text still shows and still calls
        // onClick.
        mAlertPositiveButton.setText(mPositiveBtnText == null ? "" : mPositiveBtnText);
        mAlertPositiveButton.setOnClickListener(this);
        mAlertNegativeButton.setText(mNegativeBtnText == null ? "" : mNegativeBtnText);
        mAlertNegativeButton.setOnClickListener(this);

    }

    /**
     * Call only after onCreate, because mCustomView is null before that; the height is in pixels,
     * 0 is ignored, and the cast needs a LinearLayout parent around the container.
     */
    public void setCustomViewHeight(int height) {
        if(height==0) return;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCustomView.getLayoutParams();
        params.height = height;
        mCustomView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // The positive action is posted 10 ms later; a listener gets this dialog and decides
        // whether to dismiss it.
        if (id == R.id.custom_btn_1x) {

            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mPositiveListener != null) {
                        mPositiveListener.onPositiveClick(MPSCustom2BDialog.this);
                    } else {
                        dismiss();
                    }

                }

            }, 10);

        } else if (id == R.id.custom_btn_2x) {

            // The negative button follows the same rule: after 10 ms it runs its listener, or
            // dismisses when there is none.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (mNegativeListener != null) {
                        mNegativeListener.onNegativeClick(MPSCustom2BDialog.this);
                    } else {
                        dismiss();
                    }

                }
            }, 10);
        }
    }


    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consuming the back release keeps the dialog on screen; other keys and the press itself
        // return false.
        if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
            return true;
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Sets the width again with a wrap-content height whenever focus returns, using the same
        // calculation as onCreate.
        if (hasFocus) {
            int offsetWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.mps_alert_dialog_width_offset);
            int width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
            getWindow().setLayout(width - offsetWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        super.onWindowFocusChanged(hasFocus);
    }

}
