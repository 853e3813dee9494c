package gikoomlp.core.pdf;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The PDF page cache: downloaded page images are kept in SAVE_DIR under their file names; the page
 * about to be shown is copied to SAVE_DIR + "temp.pdf", which the viewer decodes.
 */
public class PDFTools {

	public static final String SAVE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gikoo/pdf_cache/";

	private static final String TEMP_NAME = "temp.pdf";

	/** Stores a downloaded page image as SAVE_DIR + fileName. */
	public static boolean saveBitmap(byte[] data, String fileName) {
		File dir = new File(SAVE_DIR);
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, fileName));
			out.write(data);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(out);
		}
	}

	/** Copies the cached page SAVE_DIR + fileName to SAVE_DIR + "temp.pdf". */
	public static boolean createTempBitmap(String fileName) {
		File src = new File(SAVE_DIR, fileName);
		if (!src.exists()) {
			return false;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(new File(SAVE_DIR, TEMP_NAME));
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
