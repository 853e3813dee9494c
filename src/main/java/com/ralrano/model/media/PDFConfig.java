/*
 * Shared settings for PDF viewing: preference file names, an intent key, and a mutable static
 * page-turn direction.
 */
package com.ralrano.model.media;

public class PDFConfig {
	
	public static final String PDF_CACHE = "pdf_cache.pref";
	
	public static final String PDF_MANLIST_NAME = "pdf_manlist.pref";
	
	
	public enum Direct {
		None, ToNext, ToPrevious
	}
	
	public static Direct currentSlideMode =  Direct.None;
	
	public static final String PDF_PARAMS = "pdf_params";

}
