/*
 * Static wrappers around android.util.Log, each gated by the shared enabled flag. Methods without
 * a tag use the fixed tag "way", the Tagged variants take the caller's tag, and the For variants
 * use the class's simple name.
 */
package com.obnelor.graffitiview.util;

import android.util.Log;

/**
 * 对LOG 的封装.
 */
public class Logger {
	/**
	 * Public and mutable; setting it to false silences every method here at once.
	 */
	public static boolean enabled = true;
	// 默认使用的tag.
	private static final String TAG = "way";

	/**
	 * Throwing here stops even reflective construction, so the class is used only through its
	 * static methods.
	 */
	private Logger() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	public static void debug(String message) {
		if (enabled) {
			Log.d(TAG, message);
		}
	}

	public static void debugTagged(String tag, String message) {
		if (enabled) {
			Log.d(tag, message);
		}
	}

	public static void info(String message) {
		if (enabled) {
			Log.i(TAG, message);
		}
	}

	public static void infoTagged(String tag, String message) {
		if (enabled) {
			Log.i(tag, message);
		}
	}

	/**
	 * getSimpleName returns an empty string for anonymous classes, so such callers log with an
	 * empty tag.
	 */
	public static void infoFor(Class<?> cls, String message) {
		if (enabled) {
			Log.i(cls.getSimpleName(), message);
		}
	}

	public static void warn(String message) {
		if (enabled) {
			Log.w(TAG, message);
		}
	}

	public static void warnTagged(String tag, String message) {
		if (enabled) {
			Log.w(tag, message);
		}
	}

	public static void warnFor(Class<?> cls, String message) {
		if (enabled) {
			Log.w(cls.getSimpleName(), message);
		}
	}

	public static void error(String message) {
		if (enabled) {
			Log.e(TAG, message);
		}
	}

	public static void errorTagged(String tag, String message) {
		if (enabled) {
			Log.e(tag, message);
		}
	}

	public static void errorFor(Class<?> cls, String message) {
		if (enabled) {
			Log.e(cls.getSimpleName(), message);
		}
	}

	public static void verbose(String message) {
		if (enabled) {
			Log.v(TAG, message);
		}
	}

	public static void verboseTagged(String tag, String message) {
		if (enabled) {
			Log.v(tag, message);
		}
	}

}
