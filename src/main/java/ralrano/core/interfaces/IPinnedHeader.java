package ralrano.core.interfaces;

import android.view.View;

/** Supplies the pinned section header of an indexed list. */
public interface IPinnedHeader {

	/** 0: no header, 1: header pinned at the top, 2: header pushed up by the next section. */
	int getPinnedHeaderState(int position);

	/** Fills the header view for the section of the row at position. */
	void configurePinnedHeader(View header, int position);
}
