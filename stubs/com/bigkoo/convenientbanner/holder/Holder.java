// Stand-in for com.bigkoo.convenientbanner 2.1 (ConvenientBanner library, not served by Maven
// Central): the page holder of a banner page. Only the members the app calls.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

/** Binds one banner page: initView finds the page's views once, updateUI shows a data item. */
public abstract class Holder<T> {

	public final View itemView;

	public Holder(View itemView) {
		this.itemView = itemView;
		initView(itemView);
	}

	protected abstract void initView(View itemView);

	public abstract void updateUI(T data);
}
