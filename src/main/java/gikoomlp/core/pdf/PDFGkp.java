package gikoomlp.core.pdf;

import java.io.Serializable;
import java.util.List;

/**
 * The page index of a converted PDF (the document's .gkp file, read with Gson):
 * {"gkp": {"pre": url prefix, "detail": [{"fn": page image file name}, ...]}}. Page n's image is at
 * pre + "/" + detail[n].fn. Travels in Intent extras, so it is Serializable.
 */
public class PDFGkp implements Serializable {

	private static final long serialVersionUID = 1L;

	private Gkp gkp;

	public Gkp getGkp() {
		return gkp;
	}

	public static class Gkp implements Serializable {

		private static final long serialVersionUID = 1L;

		private String pre;
		private List<PdfUrl> detail;

		public String getPre() {
			return pre;
		}

		public List<PdfUrl> getDetail() {
			return detail;
		}
	}

	public static class PdfUrl implements Serializable {

		private static final long serialVersionUID = 1L;

		private String fn;

		public String getFn() {
			return fn;
		}
	}
}
