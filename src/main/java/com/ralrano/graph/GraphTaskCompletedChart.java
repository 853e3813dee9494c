/*
 * Feeds three shares to a stock ProgressBar: primary progress shows the high share and secondary
 * progress shows the low share. A share equal to getMax() clears both bars and sets a gray, red or
 * second gray background. Mixed values set only the bars, so the background from the last
 * full-share call, or the red set in the constructor, stays in place.
 */
package com.ralrano.graph;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.ralrano.phone.R;

public class GraphTaskCompletedChart extends ProgressBar {
    public GraphTaskCompletedChart(Context context) {
        this(context, null);
    }

    public GraphTaskCompletedChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GraphTaskCompletedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setBackgroundResource(R.color.general_red);
    }

    /**
     * Full shares are detected against getMax(), tested low first. With max 100, (20, 0, 80)
     * yields progress 80 and secondary 20. The medium value is never drawn.
     */
    public void setUserLivenessValue(int lowFraction, int mediumFraction, int hightFraction) {
        if (lowFraction == this.getMax()) {
            this.setBackgroundResource(R.color.general_gray);
            this.setProgress(0);
            this.setSecondaryProgress(0);
        } else if (mediumFraction == this.getMax()) {
            this.setBackgroundResource(R.color.general_red);
            this.setProgress(0);
            this.setSecondaryProgress(0);
        } else if (hightFraction == this.getMax()) {
            this.setBackgroundResource(R.color.general_gray2);
            this.setProgress(0);
            this.setSecondaryProgress(0);
        } else {
            if (lowFraction == 0) {
                this.setProgress(hightFraction);
                this.setSecondaryProgress(0);
            } else if (mediumFraction == 0) {
                this.setProgress(hightFraction);
                this.setSecondaryProgress(lowFraction);
            } else if (hightFraction == 0) {
                this.setProgress(0);
                this.setSecondaryProgress(lowFraction);
            } else {
                this.setProgress(hightFraction);
                this.setSecondaryProgress(lowFraction);
            }
        }
    }
}
