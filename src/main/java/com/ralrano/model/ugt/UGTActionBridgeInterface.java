package com.ralrano.model.ugt;

import android.graphics.Bitmap;

/**
 * Implemented by the host activity of the UGT fragments, which send it what the right panel
 * should show.
 */
public interface UGTActionBridgeInterface {

	void bridgeImageShow(Bitmap bm);

	void bridgeFragmentShow(UGTRightFragment fragment);
}
