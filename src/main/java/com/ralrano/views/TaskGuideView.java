/*
 * A guide overlay that moves through three states, one for each tap on its click area. The first
 * tap swaps the first line for the second and changes the first step image. The second tap hides
 * those and shows the third line, the second image and the go icon. The third tap stores false
 * under "is_first_start_main" and hides the whole view.
 */
package com.ralrano.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.Preferences;

public class TaskGuideView extends RelativeLayout implements View.OnClickListener {
    public static final String TAG = "TaskGuideView";

    private Context mContext;

    public TaskGuideView(Context context) {
        this(context, null);
    }

    public TaskGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initComponents(context);
    }

    /**
     * With attachToRoot set to true, the inflated layout's children become children of this
     * RelativeLayout, so findViewById on this view finds them.
     */
    private void initComponents(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.v5_guide_view, this, true);
        mContext = context;
        mImage1 = (ImageView) findViewById(R.id.guide_step_icon);
        mImage2 = (ImageView) findViewById(R.id.guide_step_icon2);
        mStepGo = (ImageView) findViewById(R.id.guide_step_go);
        mLine1 = findViewById(R.id.guide_line1);
        mLine2 = findViewById(R.id.guide_line2);
        mLine3 = findViewById(R.id.guide_line3);
        mClickView = findViewById(R.id.click_view);
        mClickView.setOnClickListener(this);
    }

    private ImageView mImage1;
    private ImageView mImage2;
    private ImageView mStepGo;
    private View mLine1;
    private View mLine2;
    private View mLine3;
    private View mClickView;

    /**
     * The step counter runs from 0 to 2 and moves forward only in onClick. It never resets.
     */
    int step = 0;

    @Override
    public void onClick(View v) {
        // A tap that GKUtils.isFastDoubleClick() flags is ignored, so it does not move the step
        // on.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        if (v == mClickView) {
            if (step == 0) {
                mLine1.setVisibility(View.GONE);
                mLine2.setVisibility(View.VISIBLE);
                mImage1.setImageResource(R.drawable.ic_v5_guide_step2);
                step++;
            } else if (step == 1) {
                mLine1.setVisibility(View.GONE);
                mLine2.setVisibility(View.GONE);
                mImage1.setVisibility(View.GONE);

                mLine3.setVisibility(View.VISIBLE);
                mImage2.setVisibility(View.VISIBLE);
                mStepGo.setVisibility(View.VISIBLE);
                step++;
            } else if (step == 2) {
                // At step 2 the counter is not raised, so any later tap that reaches this view
                // writes the same preference and hides the view again.
                Preferences.putBoolean("is_first_start_main",
                        false);
                setVisibility(View.GONE);
            }
        }
    }
}
