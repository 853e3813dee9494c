// Stand-in for com.bigkoo.convenientbanner 2.1 (ConvenientBanner library, not served by Maven
// Central): makes the holders of the banner pages. Only the members the app calls.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator {

	/** A holder for a page inflated from getLayoutId(). */
	Holder createHolder(View itemView);

	int getLayoutId();
}
