/*
 * Rewrites a local page URL into a server request: the path from the character before "api" up to
 * "?" is appended to webserver. The reserved query keys below are lifted out into UrlSplitEntity
 * settings, and every other parameter is passed through. The remaining constants name further
 * reserved markers and upload result codes.
 */
package com.ralrano.utils;

import android.text.TextUtils;

import com.ralrano.modules.UrlSplitEntity;

import java.net.URLDecoder;

public class UrlSplitTools {

	/**
	 * 新启动页面更新所需本地数据
	 */
	public static final String LOCAL_DATA_UPDATING = "GIKOO-LBG-LOCAL-DATA-UPDATING";
	/**
	 * 页面URL请求所带JSON串参数
	 */
	public static final String LOCAL_DATA_JSON = "GIKOO-LBG-LOCAL-DATA-JSON";
	/**
	 * 缓存数据名称
	 */
	public static final String LOCAL_DATA_CACHE = "GIKOO-LBG-LOCAL-DATA-CACHE";
	/**
	 * 缓存文件ID
	 */
	public static final String LOCAL_DATA_ID = "GIKOO-LBG-LOCAL-DATA-ID";
	/**
	 * 退出登陆
	 */
	public static final String LOCAL_LOGOUT = "GIKOO-LBG-LOCAL-LOGOUT";
	/**
	 * PDF文件打开
	 */
	public static final String LOCAL_PDF = "GIKOO-LBG-LOCAL-PDF";
	/**
	 * 视频 文件打开
	 */
	public static final String LOCAL_MOVIE = "GIKOO-LBG-LOCAL-MOVIE";

	/**
	 * 需要上传的文件
	 */
	public static final String LOCAL_UPLOAD = "GIKOO-LBG-LOCAL_UPLOAD";

	public static final int UPLOAD_SUCCESS = 0x00;
	public static final int UPLOAD_FAIL = 0x01;

	/**
	 * 新启动页所需参数解析分析
	 * 
	 * @param webserver
	 * @param url
	 */
	public static UrlSplitEntity urlSplit(String webserver, String url) {
		if (TextUtils.isEmpty(webserver) || TextUtils.isEmpty(url)) {
			return null;
		}
		UrlSplitEntity entity = null;
		try {
			StringBuilder sb = new StringBuilder(webserver
					+ url.substring(url.indexOf("api") - 1, url.indexOf("?"))
					+ "?");
			String[] params = url.substring(url.indexOf("?") + 1).split("&");
			String _updating = null;
			String _json = null;
			boolean _cache = true;
			String uid = null;
			for (String param : params) {
				// Every parameter needs an "="; one without it throws, so the whole result becomes
				// null. Splitting at the first "=" lets values contain "=".
				String key = param.substring(0, param.indexOf("="));
				String value = param.substring(param.indexOf("=") + 1);
				if (LOCAL_DATA_UPDATING.equals(key)) {
					_updating = value;
				} else if (LOCAL_DATA_JSON.equals(key)) {
					// Only the JSON value is URL-decoded; every other value is kept exactly as
					// given.
					_json = URLDecoder.decode(value, "UTF-8");
				} else if (LOCAL_DATA_CACHE.equals(key)) {
					// Caching stays on when the key is absent; any value other than "1" turns it
					// off.
					_cache = "1".equals(value);
				} else if(LOCAL_DATA_ID.equals(key)) {
					uid = value;
				} else {
					sb.append(param + "&");
				}
			}
			// Drops the trailing "&", or the bare "?" when no parameter was passed through.
			sb.deleteCharAt(sb.length() - 1);
			entity = new UrlSplitEntity();
			entity.setUrlId(uid);
			entity.setOriginUrl(url.replace("file://", ""));
			entity.setReqUrl(sb.toString());
			entity.setReqMethod(_updating);
			entity.setDataJson(_json);
			entity.setDoCache(_cache);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}
}
