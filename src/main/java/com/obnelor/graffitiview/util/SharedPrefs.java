/*
 * Stores and reads single values in one private preference file named "share_graffiti_date". Both
 * methods choose the SharedPreferences call by the runtime class's simple name, taken from the
 * value when writing and from the default when reading.
 */
package com.obnelor.graffitiview.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    private static final String PREF_NAME = "share_graffiti_date";

    /**
     * put data to sharedPrefs
     *
     * @param key   key
     * @param value value, its runtime type selects the stored type
     */
    public static void put(Context context, String key, Object value) {

        // A null value throws NullPointerException here. A type other than the five listed matches
        // no branch, so the commit below writes nothing.
        String type = value.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();

        if ("String".equals(type)) {
            edit.putString(key, (String) value);
        } else if ("Integer".equals(type)) {
            edit.putInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            edit.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(type)) {
            edit.putFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            edit.putLong(key, (Long) value);
        }
        // commit writes synchronously to disk; its boolean success result is ignored.
        edit.commit();
    }

    /**
     * get value from sharedPrefs
     *
     * @param key          key
     * @param defaultValue default value
     */
    public static Object get(Context context, String key, Object defaultValue) {

        // The default's type decides how the stored value is read: get(ctx, "count", 0) boxes to
        // Integer and calls getInt. A key stored as another type makes SharedPreferences throw
        // ClassCastException.
        String type = defaultValue.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        if ("String".equals(type)) {
            return sharedPreferences.getString(key, (String) defaultValue);
        } else if ("Integer".equals(type)) {
            return sharedPreferences.getInt(key, (Integer) defaultValue);
        } else if ("Boolean".equals(type)) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultValue);
        } else if ("Float".equals(type)) {
            return sharedPreferences.getFloat(key, (Float) defaultValue);
        } else if ("Long".equals(type)) {
            return sharedPreferences.getLong(key, (Long) defaultValue);
        }
        // Reached for defaults of any unsupported type, such as Double, whatever the file holds.
        return null;
    }

}
