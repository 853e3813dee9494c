/*
 * Lists strings in list_item rows through the GKSafeBaseAdapter binder pattern: each new row gets
 * its own DataViewBinder, which finds the TextView once and sets the text on each bind.
 */
package com.ralrano.adapters.helper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralrano.phone.R;

import java.util.List;

public class MyAdapter extends GKSafeBaseAdapter<String> {

	public MyAdapter(Context context) {
		super(context);
	}

	// construct
	public MyAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	protected GKDataViewBinder<String> getDataViewBinder(Context context) {
		return new DataViewBinder(context, R.layout.list_item);
	}

	static class DataViewBinder extends GKDataViewBinder<String> {

		/**
		 * Assigned from the base constructor's initViewFields call; having no initializer, it is
		 * not reset afterwards.
		 */
		private TextView tv;

		protected DataViewBinder(Context context, int layoutId) {
			super(context, layoutId);
		}

		@Override
		public void initViewFields(View root_View) {
			tv = (TextView) root_View.findViewById(cn.jzvd.R.id.list_item); // 初始化TextView
		}

		@Override
		public void bindData(GKSafeBaseAdapter<String> adapter, String itemInfo, final int position) {
			tv.setText(itemInfo);
		}
	}
}
