/*
 * Compound header for history detail screens. It inflates a shared layout into itself and shows a
 * title, publish time, expiry time, creator and a check-detail button. Callers fill it with
 * setHeadViewConfig, whose TypeConfig picks the icon and button label, and register an
 * OnCheckDetailDelegate that the button calls. Beyond its child views and that delegate, it holds
 * no data of its own.
 */
package com.ralrano.model.admin.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;

public class SuperHistoryHeadView extends LinearLayout {
	private ImageView mIcon;
	private TextView mTitle;
	private TextView mUpdateTime;
	private TextView mExpireTime;
	private TextView mCreator;
	private LinearLayout mCheckDetailBtn;
	private TextView mCheckBtnText;

	/**
	 * May stay null, in which case the button does nothing.
	 */
	private OnCheckDetailDelegate mCheckDelegate;

	/**
	 * Implemented by the host screen, which is called when the header's check-detail button is
	 * tapped.
	 */
	public interface OnCheckDetailDelegate {
		public void doCheckDetail();
	}

	public enum TypeConfig {
		COURSE, MOBILETASK, NOTICE, SURVEY, NEWEXAM, LIGHTAPP, MIXED
	}

	public void setOnCheckDetailDelegate(OnCheckDetailDelegate delegate) {
		mCheckDelegate = delegate;
	}

	/**
	 * Takes a View visibility constant such as View.GONE.
	 */
	public void setCheckBtnVisibility(int vis) {
		mCheckDetailBtn.setVisibility(vis);
	}

	/**
	 * The four strings go straight into their TextViews. Each of the seven TypeConfig cases sets
	 * both the icon and the button label, so a new enum value needs its own case or it keeps the
	 * previous icon and label.
	 */
	public void setHeadViewConfig(TypeConfig config, String title,
			String pubtime, String creator, String expiretime) {
		mTitle.setText(title);
		mUpdateTime.setText(pubtime);
		mExpireTime.setText(expiretime);
		mCreator.setText(creator);
		switch (config) {
		case COURSE:
			mIcon.setImageResource(R.drawable.ic_v4_super_record_course);
			mCheckBtnText.setText(ralrano.core.R.string.super_record_cat_course);
			break;
		case MOBILETASK:
			mIcon.setImageResource(R.drawable.ic_v4_super_record_mobile);
			mCheckBtnText.setText(ralrano.core.R.string.super_record_cat_mobiletask);
			break;
		case NOTICE:
			mIcon.setImageResource(R.drawable.ic_v4_super_record_notice);
			mCheckBtnText.setText(ralrano.core.R.string.super_record_cat_notice);
			break;
		case SURVEY:
			mIcon.setImageResource(R.drawable.ic_v4_super_record_servey);
			mCheckBtnText.setText(ralrano.core.R.string.survey_see_detail);
			break;
		case NEWEXAM:
			mIcon.setImageResource(R.drawable.ic_v4_super_record_test);
			mCheckBtnText.setText(ralrano.core.R.string.super_record_cat_test);
			break;
		case LIGHTAPP:
			mIcon.setImageResource(R.drawable.ic_v4_lightapp_icon);
			mCheckBtnText.setText(ralrano.core.R.string.super_record_cat_html);
			break;
		case MIXED:
			mIcon.setImageResource(R.drawable.ic_v4_super_record_all);
			mCheckBtnText.setText(ralrano.core.R.string.super_record_cat_detail);
			break;
		}
	}

	public SuperHistoryHeadView(Context context) {
		// Delegates so that both constructors inflate the layout and bind the views.
		this(context, null);
	}

	public SuperHistoryHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view makes the inflated children its own, so initViews can find them
		// with this.findViewById.
		factory.inflate(R.layout.v4_super_history_common_header, this, true);

		// initViews is called from the constructor, so an override in a subclass runs before that
		// subclass's field initializers.
		initViews();
	}

	protected void initViews() {
		mIcon = (ImageView) this.findViewById(R.id.super_history_head_icon);
		mTitle = (TextView) this.findViewById(R.id.super_history_head_title);
		mUpdateTime = (TextView) this
				.findViewById(R.id.super_history_head_date);
		mExpireTime = (TextView) this
				.findViewById(R.id.super_history_head_expire);
		mCreator = (TextView) this.findViewById(R.id.super_history_head_creator);
		mCheckDetailBtn = (LinearLayout) this
				.findViewById(R.id.super_history_head_check_btn);
		mCheckBtnText = (TextView) this
				.findViewById(R.id.super_history_head_check_text);

		mCheckDetailBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Taps within the double-click guard interval are dropped, so the detail opens
				// only once.
				if (GKUtils.isFastDoubleClick())
					return;
				if (mCheckDelegate != null) {
					mCheckDelegate.doCheckDetail();
				}
			}
		});
	}

}
