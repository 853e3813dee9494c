package ralrano.core.imgresizer;

import android.graphics.Bitmap;

import java.io.File;

import ralrano.core.imgresizer.opers.ResizeMode;
import ralrano.core.imgresizer.utils.ImageDecoder;

/**
 * Scales images to a target size. With FIT_TO_WIDTH the result is width wide and as high as the
 * source's aspect ratio gives; with FIT_TO_HEIGHT it is height high; FIT_EXACT stretches to both;
 * AUTOMATIC (the default) fits a landscape image to width and a portrait one to height.
 */
public class ImageResizer {

	public static Bitmap resize(File original, int width, int height) {
		return resize(original, width, height, ResizeMode.AUTOMATIC);
	}

	public static Bitmap resize(File original, int width, int height, ResizeMode mode) {
		if (original == null || !original.exists()) {
			return null;
		}
		Bitmap source = ImageDecoder.decodeSampled(original, width, height);
		if (source == null) {
			return null;
		}
		Bitmap result = resize(source, width, height, mode);
		if (result != source) {
			source.recycle();
		}
		return result;
	}

	public static Bitmap resize(Bitmap original, int width, int height) {
		return resize(original, width, height, ResizeMode.AUTOMATIC);
	}

	public static Bitmap resize(Bitmap original, int width, int height, ResizeMode mode) {
		if (original == null) {
			return null;
		}
		int srcWidth = original.getWidth();
		int srcHeight = original.getHeight();
		if (mode == null || mode == ResizeMode.AUTOMATIC) {
			mode = srcWidth >= srcHeight ? ResizeMode.FIT_TO_WIDTH : ResizeMode.FIT_TO_HEIGHT;
		}
		int newWidth = width;
		int newHeight = height;
		if (mode == ResizeMode.FIT_TO_WIDTH) {
			newHeight = Math.max(1, Math.round(width * (float) srcHeight / srcWidth));
		} else if (mode == ResizeMode.FIT_TO_HEIGHT) {
			newWidth = Math.max(1, Math.round(height * (float) srcWidth / srcHeight));
		}
		if (newWidth == srcWidth && newHeight == srcHeight) {
			return original;
		}
		return Bitmap.createScaledBitmap(original, newWidth, newHeight, true);
	}
}
