package gikoomlp.core.pdf.viewer;

import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/** The zoom/pan/tap handling of a PDFView page (PhotoView's attacher). */
public class PDFViewAttacher extends PhotoViewAttacher {

	/** Told of a single tap anywhere on the page view. */
	public interface OnViewTapListener extends PhotoViewAttacher.OnViewTapListener {
	}

	public PDFViewAttacher(ImageView imageView) {
		super(imageView);
	}
}
