/*
 * Draws a red rounded background whose corner radius and minimum size come from mRadius, so
 * changing the radius and calling applyBackground resizes the shape. setBadgeCount and setBadgeDot
 * each reset padding, radius and layout size for their own mode, so they can be called in either
 * order. The badge creates its own FrameLayout.LayoutParams pinned to the top right, and
 * setBadgePxMargin relies on that when it casts them.
 */
package ralrano.core.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A red badge laid over a target view: either a count (hidden at 0) or a plain dot. setTargetView
 * wraps the target in a FrameLayout (in its place) and puts the badge on top of it; the badge's
 * it sits at the target's top right corner, moved in by the pixel margins of setBadgePxMargin.
 */
public class BadgeView extends TextView {

	public enum DotType {
		SMALL, LARGE
	}

	/**
	 * Corner radius in pixels: 8 dp for a count, 3 or 5 dp for a dot.
	 */
	private int mRadius;

	public BadgeView(Context context) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setGravity(Gravity.CENTER);
		int pad = dip(4);
		setPadding(pad, 0, pad, 0);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
		setLayoutParams(lp);
		mRadius = dip(8);
		applyBackground();
	}

	private int dip(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	private void applyBackground() {
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(mRadius);
		setBackground(bg);
		// A minimum of twice the radius keeps short text at least a circle of that radius; longer
		// text stretches the badge into a pill.
		setMinWidth(mRadius * 2);
		setMinHeight(mRadius * 2);
	}

	/** The radius of the badge in pixels (half its height). */
	public int getBadgeRadius() {
		return mRadius;
	}

	public void setBadgeCount(int count) {
		mRadius = dip(8);
		int pad = dip(4);
		setPadding(pad, 0, pad, 0);
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Undoes the fixed square that a dot set, so the count text can size the badge again.
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		setLayoutParams(lp);
		applyBackground();
		// A count of 150 shows as "99+"; 0 or a negative count hides the badge.
		setText(count > 99 ? "99+" : String.valueOf(count));
		setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
	}

	public void setBadgeDot(DotType type) {
		mRadius = dip(type == DotType.LARGE ? 5 : 3);
		setText("");
		setPadding(0, 0, 0, 0);
		applyBackground();
		ViewGroup.LayoutParams lp = getLayoutParams();
		// A fixed square of twice the radius, so LARGE gives a 10 dp dot.
		lp.width = mRadius * 2;
		lp.height = mRadius * 2;
		setLayoutParams(lp);
		setVisibility(View.VISIBLE);
	}

	public void setBadgePxMargin(int left, int top, int right, int bottom) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.leftMargin = left;
		lp.topMargin = top;
		lp.rightMargin = right;
		lp.bottomMargin = bottom;
		setLayoutParams(lp);
	}

	public void setTargetView(View target) {
		// Detaches from any earlier target first, so a badge sits on one target at a time. A null
		// target only detaches.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (target == null) {
			return;
		}
		ViewParent parent = target.getParent();
		// A FrameLayout parent can already stack views, so the badge joins it directly.
		if (parent instanceof FrameLayout) {
			((FrameLayout) parent).addView(this);
		} else if (parent instanceof ViewGroup) {
			ViewGroup parentContainer = (ViewGroup) parent;
			// A new frame takes the target's place at the same index and with its layout params.
			// The target fills the frame, and the badge, added last, is drawn over it. A target
			// with no parent gets no badge.
			int groupIndex = parentContainer.indexOfChild(target);
			parentContainer.removeView(target);

			FrameLayout badgeContainer = new FrameLayout(getContext());
			ViewGroup.LayoutParams parentLayoutParams = target.getLayoutParams();
			badgeContainer.setLayoutParams(parentLayoutParams);
			target.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			parentContainer.addView(badgeContainer, groupIndex, parentLayoutParams);
			badgeContainer.addView(target);
			badgeContainer.addView(this);
		}
	}
}
