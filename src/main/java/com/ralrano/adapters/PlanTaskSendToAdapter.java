/*
 * Shows a list of recipient groups as rows with each group's name and a delete icon. One
 * adapter-wide flag, set through the setter, decides whether every row shows the icon or hides it;
 * rows read it each time getView binds them.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.phone.R;

import ralrano.core.component.pulldialog.PullDialogGroupBean;

import java.util.List;

public class PlanTaskSendToAdapter extends ArrayAdapter<PullDialogGroupBean> {
	private LayoutInflater mInflater;
	/**
	 * delete icon visibility,if true display
	 */
	private boolean mVisible;

	/**
	 * Only stores the flag; rows already on screen keep their icon state until the list is
	 * refreshed, for example with notifyDataSetChanged.
	 */
	public void setDeleteIconVisibility(boolean visible) {
		mVisible = visible;
	}
	
	public boolean getDeleteIconVisibility(){
		return mVisible;
	}

	public PlanTaskSendToAdapter(Context context,List<PullDialogGroupBean> list) {
		// Passes 0 as the layout because getView inflates its own row layout.
		super(context, 0, list);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private class ViewHolder {
		TextView sendName;
		ImageView deleteIcon;
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {
		PullDialogGroupBean bean = getItem(position);
		ViewHolder holder;

		if (view == null) {
			holder = new ViewHolder();

			view = mInflater.inflate(R.layout.plantask_sendto_items, null);

			holder.sendName = (TextView) view.findViewById(R.id.plan_sendname);

			holder.deleteIcon = (ImageView) view
					.findViewById(R.id.plan_delete_icon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.sendName.setText(bean.getItemName());
		if (mVisible) {
			holder.deleteIcon.setVisibility(View.VISIBLE);
		} else {
			holder.deleteIcon.setVisibility(View.GONE);
		}

		return view;
	}

}
