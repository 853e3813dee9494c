/*
 * Static wrapper around one private SharedPreferences file, opened when the class is first used,
 * so MPSApplication.instance() must be ready by then. Each put opens its own editor and calls
 * commit, which writes synchronously. getEditor hands out an editor for batching several changes
 * into one commit, which the caller must make. Two other preference files are reached through
 * their own getters.
 */
package com.ralrano.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrano.app.MPSApplication;

public class Preferences {
	
	private static final String PREFERENCE_NAME = "mps_preference.pref";
	private static SharedPreferences preference = MPSApplication.instance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	public static void putString(String key, String value){
		// One commit per call, so writing N keys this way means N disk writes; getEditor allows a
		// single commit instead.
		preference.edit().putString(key, value).commit();
	}
	public static String getString(String key,String defaultValue){
		return preference.getString(key, defaultValue);
	}
	public static void putLong(String key,long value){
		preference.edit().putLong(key, value).commit();
	}
	public static long getLong(String key,long defaultValue){
		return preference.getLong(key, defaultValue);
	}
	public static void putInt(String key,int value){
		preference.edit().putInt(key, value).commit();
	}
	public static int getInt(String key,int defaultValue){
		return preference.getInt(key, defaultValue);
	}
	public static void putFloat(String key,float value){
		preference.edit().putFloat(key, value).commit();
	}
	public static float getFloat(String key,float defaultValue){
		return preference.getFloat(key, defaultValue);
	}
	public static void putBoolean(String key, boolean value){
		preference.edit().putBoolean(key, value).commit();
	}
	public static boolean getBoolean(String key,boolean defaultValue){
		return preference.getBoolean(key, defaultValue);
	}
	public static SharedPreferences.Editor getEditor(){
		return preference.edit();
	}
	
	/**
	 * Asked for on each call; the platform returns the same cached instance for the same file
	 * name.
	 */
	public static SharedPreferences getPlanPreferences(){
		return MPSApplication.instance().getSharedPreferences("plan_task.pref", Context.MODE_PRIVATE);
	}
	
	public static SharedPreferences getVideoPlayPreferences(){
		return MPSApplication.instance().getSharedPreferences("video_play.pref", Context.MODE_PRIVATE);
	}
	
}
