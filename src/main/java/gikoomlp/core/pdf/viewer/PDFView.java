package gikoomlp.core.pdf.viewer;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

/** One page image of a PDF that can be pinch-zoomed, panned and tapped. */
public class PDFView extends PhotoView {

	public PDFView(Context context) {
		super(context);
	}

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnViewTapListener(PDFViewAttacher.OnViewTapListener listener) {
		super.setOnViewTapListener(listener);
	}
}
