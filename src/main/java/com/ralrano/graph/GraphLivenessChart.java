/*
 * Shows three shares, passed as whole percentages, on a stock ProgressBar: primary progress takes
 * the high share, secondary progress takes the low share, and a background drawable fills the
 * rest. When one share is exactly 100, both bars are cleared so only a red, orange or gray
 * background shows.
 */
package com.ralrano.graph;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.ralrano.phone.R;

public class GraphLivenessChart extends ProgressBar {
    public GraphLivenessChart(Context context) {
        this(context, null);
    }

    public GraphLivenessChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GraphLivenessChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setBackgroundResource(R.drawable.ic_v4_graph_liveness_color_orange);
    }

    /**
     * Branches are tested in order low, medium, high, so the first argument equal to 100 wins.
     * Otherwise, for (0, 40, 60) the result is progress 60 and secondary 0. For (30, 0, 70) it is
     * progress 70 and secondary 30. The medium value is only ever compared with 100 and 0, never
     * drawn.
     */
    public void setUserLivenessValue(int lowFraction, int mediumFraction, int hightFraction) {
        if (lowFraction == 100) {
            this.setBackgroundResource(R.drawable.ic_v4_graph_liveness_color_red);
            setProgress(0);
            setSecondaryProgress(0);
        } else if (mediumFraction == 100) {
            this.setBackgroundResource(R.drawable.ic_v4_graph_liveness_color_orange);
            setProgress(0);
            setSecondaryProgress(0);
        } else if (hightFraction == 100) {
            this.setBackgroundResource(R.drawable.ic_v4_graph_liveness_color_gray);
            setProgress(0);
            setSecondaryProgress(0);
        } else {
            this.setBackgroundResource(R.drawable.ic_v4_graph_liveness_color_orange);
            if (lowFraction == 0) {
                setProgress(hightFraction);
                setSecondaryProgress(0);
            } else if (mediumFraction == 0) {
                setProgress(hightFraction);
                setSecondaryProgress(lowFraction);
            } else if (hightFraction == 0) {
                setProgress(0);
                setSecondaryProgress(lowFraction);
            } else {
                setProgress(hightFraction);
                setSecondaryProgress(lowFraction);
            }

        }
    }
}
