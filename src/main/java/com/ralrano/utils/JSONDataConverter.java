/*
 * Rebuilds a paged task-history reply into a new JSONObject. It copies count, next, previous and a
 * fixed set of fields from each result, and rewrites each result's content list so that a course
 * with chapters becomes one entry per chapter. Any exception is caught and printed, including one
 * from a missing results or content array, and the partly built object is still returned.
 */
package com.ralrano.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONDataConverter {

	/**
	 * Returns null only for a null input; missing count or paging keys become 0 or empty strings
	 * via optInt and optString, while absent per-result fields are left out, since put with a null
	 * value removes the key.
	 */
	static public JSONObject convertTaskAndHistoryJson(JSONObject json){
		if(json == null)
			return null;
		JSONObject res = new JSONObject();
		try{
			res.put("count", json.optInt("count"));
			res.put("next", json.optString("next"));
			res.put("previous", json.optString("previous"));
			JSONArray resultsArr = new JSONArray();
			JSONArray results = json.optJSONArray("results");
			for(int i=0;i<results.length();i++){
				JSONObject resultsItem = new JSONObject();
				resultsItem.put("id",results.optJSONObject(i).opt("id"));
				resultsItem.put("status",results.optJSONObject(i).opt("status"));
				resultsItem.put("ratio",results.optJSONObject(i).opt("ratio"));
				resultsItem.put("collect",results.optJSONObject(i).opt("collect"));
				resultsItem.put("last_update_time",results.optJSONObject(i).opt("last_update_time"));
				resultsItem.put("task",results.optJSONObject(i).opt("task"));
				resultsItem.put("release_time",results.optJSONObject(i).opt("release_time"));
				resultsItem.put("expired_time",results.optJSONObject(i).opt("expired_time"));
				resultsItem.put("type",results.optJSONObject(i).opt("type"));
				resultsItem.put("category",results.optJSONObject(i).opt("category"));
				resultsItem.put("plan_settop",results.optJSONObject(i).opt("plan_settop"));
				resultsItem.put("title",results.optJSONObject(i).opt("title"));
				resultsItem.put("urgency",results.optJSONObject(i).opt("urgency"));
				resultsItem.put("create_time",results.optJSONObject(i).opt("create_time"));
				resultsItem.put("finish_time",results.optJSONObject(i).opt("finish_time"));
				resultsItem.put("order_control",results.optJSONObject(i).opt("order_control"));
				resultsItem.put("invalid",results.optJSONObject(i).opt("invalid"));
				resultsItem.put("plan_type",results.optJSONObject(i).opt("plan_type"));
				resultsItem.put("depends",results.optJSONObject(i).opt("depends"));

				JSONArray contentArr = new JSONArray();
				JSONArray contentOld = results.optJSONObject(i).optJSONArray("content");
				// Items that are not courses are copied by reference, unchanged.
				for(int j=0;j<contentOld.length();j++){
					boolean isCourse = "course".equals(contentOld.optJSONObject(j).optString("type"));
					if(!isCourse){
						contentArr.put(contentOld.optJSONObject(j));
					}else{
						// 课程按章节拆分成多个条目
						JSONObject contentContentItem = contentOld.optJSONObject(j).optJSONObject("content");
						// The course's chapter list sits at content.content of the item.
						JSONArray zhangjie = contentContentItem.optJSONArray("content");
						if(zhangjie!=null && zhangjie.length()>0){
							// Example: a course item whose chapter array holds three chapters
							// yields three entries, each with the item's id, status, ratio and
							// type plus the course id, name, big_cover and category, and one
							// chapter under content.
							for(int k=0;k<zhangjie.length();k++){
								JSONObject contentItem = new JSONObject();
								contentItem.put("id",contentOld.optJSONObject(j).opt("id"));
								contentItem.put("status",contentOld.optJSONObject(j).opt("status"));
								contentItem.put("ratio",contentOld.optJSONObject(j).opt("ratio"));
								contentItem.put("type",contentOld.optJSONObject(j).opt("type"));
								JSONObject content = new JSONObject();
								content.put("id",contentContentItem.opt("id"));
								content.put("name",contentContentItem.opt("name"));
								content.put("big_cover",contentContentItem.opt("big_cover"));
								content.put("category",contentContentItem.opt("category"));
								content.put("content",zhangjie.opt(k));
								contentItem.put("content", content);
								contentArr.put(contentItem);
							}
						}
						else{
							// Without chapters, the inner course object is added in place of the
							// wrapping item.
							contentArr.put(contentContentItem);
						}
					}
				}
				resultsItem.put("content", contentArr);
				resultsArr.put(resultsItem);
			}
			// results is set only after the loop finishes, so a thrown exception leaves it out of
			// the returned object.
			res.put("results", resultsArr);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
