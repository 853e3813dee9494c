package ralrano.core.imgresizer.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/** Reads image files: their size without decoding, or the bitmap scaled down to about a size. */
public class ImageDecoder {

	public static Bitmap decodeFile(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/** Width and height of the image in the file, or {0, 0} if it is no image. */
	public static int[] decodeBounds(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		return new int[] { Math.max(options.outWidth, 0), Math.max(options.outHeight, 0) };
	}

	/** Decodes the file with the largest power-of-two reduction that keeps it at least w x h. */
	public static Bitmap decodeSampled(File file, int width, int height) {
		int[] size = decodeBounds(file);
		int sample = 1;
		while (size[0] / (sample * 2) >= width && size[1] / (sample * 2) >= height) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}
}
