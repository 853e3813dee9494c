/*
 * Caches per-account server data in a local SQLite database and rebuilds model objects or JSON
 * from it. A single process-wide instance wraps a CacheDB helper, and open() has to run before any
 * read or write because every method works through the db field that open() sets. Most writes are
 * upserts: query by the key columns, update when a row matches, otherwise insert. JSON text is
 * stored as byte blobs and turned back into strings with ConvertTools.byte2String on read.
 * Favorite rows are keyed by the "ue_id" and "account_name" preference strings joined together.
 */
package com.ralrano.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.modules.LearnRecordEntity;
import com.ralrano.modules.LearnRecordEntity.ResultContents;
import com.ralrano.modules.LearnRecordEntity.ResultDepends;
import com.ralrano.modules.LearnRecordEntity.Results;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.Preferences;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheDBManager {
	private static final String TAG = "CacheDBManager";
	
	/**
	 * Created once in the constructor. db stays null until open() assigns the writable database
	 * from this helper.
	 */
	private CacheDB dbProxy = null;
	private SQLiteDatabase db = null;
	
	/**
	 * Written at most once, inside the class lock in getInstance.
	 */
	private static CacheDBManager instance;
	
	/**
	 * Only builds the helper. No database is opened here, so callers still need open().
	 */
	private CacheDBManager(Context context){
		dbProxy = new CacheDB(context);
	}
	/**
	 * Double-checked locking builds the instance on first use. Only the first caller's context
	 * reaches CacheDB; contexts passed on later calls are ignored.
	 */
	public static CacheDBManager getInstance(Context context) {
		if (null == instance) {
			synchronized (CacheDBManager.class) {
				if (null == instance) {
					instance = new CacheDBManager(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Each call reassigns db from getWritableDatabase. syncT and syncR return early while db is
	 * null, but every other method dereferences db directly, so open() must come first.
	 */
	public synchronized void open(){
		if (dbProxy != null) {
			db = dbProxy.getWritableDatabase();
		}
	}
	
	/**
	 * Closes the helper but leaves the db field pointing at the closed database. Call open() again
	 * before further reads or writes.
	 */
	public synchronized void close(){
		if (dbProxy != null) {
			dbProxy.close();
		}
	}
	
	/**
	 * 判断json数组中是否存在指定的taskId
	 * 
	 * @param array json数组
	 * @param taskId 待查任务ID
	 * @return taskId是数组中某个任务的id, 返回true; 否则false
	 * */
	public boolean containsId(JSONArray array, String taskId){
		// A null or empty array answers false without entering the loop.
		if (array == null || array.length() == 0) {
			return false;
		}
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				// optString gives text for any id type, so a numeric id 12 in the array matches
				// taskId "12".
				String id = obj.optString("id");
				// A null taskId, or an element that is not an object (which makes obj null),
				// throws here. The catch below logs it and the method returns false, ending the
				// scan early.
				if (taskId.equals(id)) {
					return true;
				}
			}
		} 
		catch (Exception e) {
			Log.e(TAG, "judge json array contains taskId exception:"+e.toString());
		}
		return false;
	}
	
	//删除账户在指定分类下的T表记录
	public synchronized void deleteT(String account_name,String category_auto){
		// Nothing is deleted unless both account and category are non-empty. Rows of the same
		// account in other categories are kept.
		if(!TextUtils.isEmpty(account_name)&&!TextUtils.isEmpty(category_auto)){
			String	selection	= "account_name=? and category_auto=?"; 
			String[] selectionArgs	= new String[]{account_name,category_auto};
			
			db.delete("t_table", selection, selectionArgs);
		}
	}
	
	/**
	 * 同步任务列表数据到T表
	 * */	
	static boolean hasFinish = true;
	/**
	 * Uses the static hasFinish flag shared by every call. Outside the host case below, it first
	 * posts every cached id of the account to the server and deletes rows the reply marks with
	 * status 3 or 4. It then upserts each entry of json's "results" array under account_name and
	 * category_auto.
	 */
	public synchronized void syncT(JSONObject json, final String account_name, final String category_auto){
		// A null json or an unopened database makes the call a no-op. An empty account name
		// likewise returns before any table is touched.
		if (json == null || db == null) {
			return;
		}
		
		if(TextUtils.isEmpty(account_name))
			return;
		
		try {			
			String host = AppConfig.getHost();
			// When the configured host contains "qcmps", the whole t_table is emptied for every
			// account and category, and no status request is sent.
			if (host.contains("qcmps")) {
				clearT_table();
			}
			else{
				//============删除请求 START============ 
				JSONArray ids = new JSONArray();
				
				// Collects the ids of this account across all categories, not only category_auto,
				// so the status check covers every cached row of the account.
				Cursor result_ids = db.query("t_table", null, "account_name=?", new String[]{account_name}, null, null, null);
				if (null != result_ids && 0 < result_ids.getCount()) {
					while (result_ids.moveToNext()) {
						// Ids are read back as ints although they are written as text from
						// optString, so the request carries numbers such as [12, 15].
						ids.put(result_ids.getInt(result_ids.getColumnIndex("id")));
					}
				}
				if (null != result_ids) {
					result_ids.close();
				}
								
				// The request and the wait happen only when the account has cached rows. With
				// none, hasFinish keeps its current value.
				if (0 < ids.length()) {
					// Cleared before sending so the polling loop below blocks until one of the two
					// listeners sets it back to true.
					hasFinish = false;
			        Map<String , Object > params = new HashMap<String , Object >();
			        params.put("ids", ids);
					String request_url = AppConfig.getHost()+"notification/learner/usertask/ongoing-plan/status/";
					AppConfig.getRequestHelper("CacheDB").getJSONObject4PostWithJsonParam
								(request_url, params, AppConfig.HTTP_TIMEOUT, true, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								if (response != null) {
									// Only a reply with code 0 has its "detail" array applied.
									// Other codes leave the cached rows untouched.
									if (response.optInt("code") == 0) {										
										JSONArray detail = response.optJSONArray("detail");
										if (null != detail) {
											for (int i = 0; i < detail.length(); i++) {
												JSONObject delete_json = detail.optJSONObject(i);
												String plan_id = delete_json.optString("id");
												int status = delete_json.optInt("status");
												// Matching rows are removed by id and account in any
												// category. For example, a detail entry
												// {"id":"15","status":4} deletes the row with id 15
												// for this account, while status 2 keeps it.
												if (3 == status || 4 == status) {
													db.delete("t_table", "id=? and account_name=?", new String[]{plan_id, account_name});
												}
											}											
										}
										hasFinish = true;
									}
								}
								// Set on every response path, including a null reply or a nonzero
								// code, so the wait loop ends either way.
								hasFinish = true;
							}
					    }, 
			        new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// A failed request also releases the wait; in that case no cached
								// rows are deleted.
								hasFinish = true;
							}
			        });								
				}			
				
				// 等待删除请求返回
				while (!hasFinish) {
					Thread.sleep(300);
				}
				//============删除请求 END============			
			}
			
			// A json without a "results" array yields null here. The resulting exception is caught
			// by the outer catch and logged, and no rows are upserted.
			JSONArray results = json.optJSONArray("results");
			for (int i = 0; i < results.length(); i++) {
							
				JSONObject task = results.optJSONObject(i); 
				
				String id = task.optString("id");
				String task_id = task.optString("task");
				
				String title = task.optString("title");
				String type = task.optString("type");
				String urgency = task.optString("urgency");
				String status = task.optString("status");
				String ratio = task.optString("ratio");
				String category = task.optString("category");
				String plan_settop = task.optString("plan_settop");
				String last_update_time = task.optString("last_update_time");
				String create_time = task.optString("create_time");
				String expired_time = task.optString("expired_time");
				String release_time = task.optString("release_time");
				String plan_type = task.optString("plan_type");
				String order_control = task.optString("order_control");
				String invalid = task.optString("invalid");
				
				// content and depends are stored as the bytes of their JSON text in the platform
				// default charset. queryT later parses them back with Gson.
				byte[] content = task.optString("content").getBytes();
				byte[] depends =	task.optString("depends").getBytes();
				// Every row written here gets an empty category_custom value.
				String category_custom  = "";				
				
				ContentValues values = new ContentValues();
				values.put("account_name", account_name);
				values.put("category_auto", category_auto);
				values.put("category_custom", category_custom);
				values.put("id", id);
				values.put("task", task_id);
				values.put("title", title);
				values.put("type", type);
				values.put("urgency", urgency);
				values.put("status", status);
				values.put("ratio", ratio);
				values.put("category", category);
				values.put("plan_settop", plan_settop);
				values.put("last_update_time", last_update_time);
				values.put("create_time", create_time);
				values.put("expired_time", expired_time);
				values.put("release_time", release_time);
				values.put("plan_type", plan_type);
				values.put("order_control", order_control);
				values.put("invalid", invalid);
				values.put("content", content);
				values.put("depends", depends);
				// A row is identified by id, account and category together, so the same task can
				// be cached once per category.
				String	selection	= "id=? and account_name=? and category_auto=?";
				String[] selectionArgs	= new String[]{id, account_name, category_auto};
				
				// Each entry has its own try block, so one failing entry is logged and the loop
				// moves on to the next.
				try {						
					Cursor cursor = db.query("t_table", null, selection, selectionArgs, null, null, null);
					if (null != cursor) {
						if(0 < cursor.getCount()){
							// The update rewrites every column listed in values, including content
							// and depends.
							db.update("t_table", values, selection, new String[]{id, account_name, category_auto});
						}						
						else {
							db.insert("t_table", "", values);
						}
					}						
					if (null != cursor) {
						cursor.close();
					}
				} catch (Exception e) {
					Log.e("tbp", "sync task error="+e.toString());
				}
				
			}
			
			Log.v(TAG, "sync task table successed.");
		} 
		catch (Exception e) {
			Log.e(TAG, "sync task table exception:"+e.toString());
		}
	}
	
	/**
	 * Updates the cached row with this id for the account in whichever categories hold it, and
	 * never inserts. When no row matches, nothing changes. category_auto and category_custom are
	 * not in values, so they keep their stored contents. A null json throws inside the try, and
	 * only a stack trace is printed.
	 */
	public synchronized void singleSyncT(JSONObject json, String account_name){
		try {
			String id = json.optString("id");
			String task_id = json.optString("task");
			
			String title = json.optString("title");
			String type = json.optString("type");
			String urgency = json.optString("urgency");
			String status = json.optString("status");
			String ratio = json.optString("ratio");
			String category = json.optString("category");
			String plan_settop = json.optString("plan_settop");
			String last_update_time = json.optString("last_update_time");
			String create_time = json.optString("create_time");
			String expired_time = json.optString("expired_time");
			String release_time = json.optString("release_time");
			String plan_type = json.optString("plan_type");
			String order_control = json.optString("order_control");
			String invalid = json.optString("invalid");
			
			byte[] content = json.optString("content").getBytes();
			byte[] depends =	json.optString("depends").getBytes();
			
			
			ContentValues values = new ContentValues();
			values.put("account_name", account_name);
			values.put("id", id);
			values.put("task", task_id);
			values.put("title", title);
			values.put("type", type);
			values.put("urgency", urgency);
			values.put("status", status);
			values.put("ratio", ratio);
			values.put("category", category);
			values.put("plan_settop", plan_settop);
			values.put("last_update_time", last_update_time);
			values.put("create_time", create_time);
			values.put("expired_time", expired_time);
			values.put("release_time", release_time);
			values.put("plan_type", plan_type);
			values.put("order_control", order_control);
			values.put("invalid", invalid);
			values.put("content", content);
			values.put("depends", depends);
			String	selection	= "id=? and account_name=?";
			String[] selectionArgs	= new String[]{id, account_name};
			
			db.update("t_table", values, selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询T表任务列表
	 * */
	public List<Results> queryT(String account_name, String category_auto, String order_by_limit){
		// Reads rows for the account and category ordered by plan_settop, then release_time, both
		// descending. order_by_limit is passed as the LIMIT clause, so "20" returns at most 20
		// rows. An empty account yields an empty list without querying.
		List<Results> results = new ArrayList<Results>();
		
		if(TextUtils.isEmpty(account_name))
			return results;
		
		String selection = "account_name=? and category_auto=?";
		String[] selectionArgs = new String[]{account_name, category_auto};
		String order_by = "plan_settop DESC,release_time DESC";
		
		Cursor cursor = null;
		try {
			cursor = db.query("t_table", null, selection, 
					selectionArgs, null, null, order_by, order_by_limit);
			if (null != cursor && 0 < cursor.getCount()) {
				while (cursor.moveToNext()) {
					String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
					String task_id = cursor.getString(cursor.getColumnIndexOrThrow("task"));
					String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
					String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
					String urgency = cursor.getString(cursor.getColumnIndexOrThrow("urgency"));
					String status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
					String ratio = cursor.getString(cursor.getColumnIndexOrThrow("ratio"));
					String category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
					String plan_settop = cursor.getString(cursor.getColumnIndexOrThrow("plan_settop"));
					String last_update_time = cursor.getString(cursor.getColumnIndexOrThrow("last_update_time"));
					String create_time = cursor.getString(cursor.getColumnIndexOrThrow("create_time"));
					String expired_time = cursor.getString(cursor.getColumnIndexOrThrow("expired_time"));
					String release_time = cursor.getString(cursor.getColumnIndexOrThrow("release_time"));
					// plan_type is read with getInt, while the other numeric fields below are read
					// as strings and parsed.
					int plan_type = cursor.getInt(cursor.getColumnIndexOrThrow("plan_type"));
					
					String content_s = ConvertTools.byte2String(cursor.getBlob(cursor.getColumnIndexOrThrow("content")));
					String depends_s = ConvertTools.byte2String(cursor.getBlob(cursor.getColumnIndexOrThrow("depends")));

					LearnRecordEntity entity = new LearnRecordEntity();
					Results results_item = entity.new Results();
					Gson content_gson = new Gson();
					Gson depends_gson = new Gson();
					// The stored array text is wrapped into an object so Gson can fill the list
					// field of Results. For example, [{...}] becomes {content:[{...}]}, and Gson
					// accepts the unquoted key. Depends is handled the same way on the next line.
					List<ResultContents> resultContentsList = content_gson.fromJson("{content:"+ content_s +"}", Results.class).getContent();
					List<ResultDepends> resultDependsList = depends_gson.fromJson("{depends:"+ depends_s +"}", Results.class).getDepends();
					
					// Integer.parseInt throws on text that is not a number. The catch below then
					// ends the loop, and the method returns the items built so far.
					results_item.setId(Integer.parseInt(id));
					results_item.setStatus(Integer.parseInt(status));
					results_item.setRatio(Integer.parseInt(ratio));
					results_item.setPlan_settop(Integer.parseInt(plan_settop));
					results_item.setLast_update_time(last_update_time);
					results_item.setTask(Integer.parseInt(task_id));
					results_item.setRelease_time(release_time);
					results_item.setPlan_type(plan_type);
					results_item.setExpired_time(expired_time);
					results_item.setCreate_time(create_time);
					results_item.setType(type);
					results_item.setCategory(category);
					results_item.setTitle(title);
					results_item.setUrgency(Integer.parseInt(urgency));					
					results_item.setContent(resultContentsList);					
					results_item.setDepends(resultDependsList);
					
					results.add(results_item);
				}
			}
			
			// The cursor is closed on both the normal path and the exception path, and the partial
			// or full list is returned in both.
			if (null != cursor) {
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "query task column exception:"+e.toString());
			if (null != cursor) {
				cursor.close();
			}
		}
		
		return results;
	}
	
	public List<Results> queryT_fliter(String account_name, String category_auto, String regular, String order_by){
		// Builds the same kind of items as queryT for the account and category, but fills only
		// content, leaving depends and plan_type unset. An empty account yields an empty list.
		List<Results> results = new ArrayList<Results>();
		
		if(TextUtils.isEmpty(account_name))
			return results;
		
		String selection = "account_name=? and category_auto=?";
		String[] selectionArgs = new String[]{account_name, category_auto};
		
		Cursor cursor = null;
		try {
			cursor = db.query("t_table", null, selection, 
					selectionArgs, null, null, null, order_by);
			if (null != cursor && 0 < cursor.getCount()) {
				while (cursor.moveToNext()) {
					String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
					String task_id = cursor.getString(cursor.getColumnIndexOrThrow("task"));
					String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
					String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
					String urgency = cursor.getString(cursor.getColumnIndexOrThrow("urgency"));
					String status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
					String ratio = cursor.getString(cursor.getColumnIndexOrThrow("ratio"));
					String category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
					String plan_settop = cursor.getString(cursor.getColumnIndexOrThrow("plan_settop"));
					String last_update_time = cursor.getString(cursor.getColumnIndexOrThrow("last_update_time"));
					String create_time = cursor.getString(cursor.getColumnIndexOrThrow("create_time"));
					String expired_time = cursor.getString(cursor.getColumnIndexOrThrow("expired_time")); 
					String release_time = cursor.getString(cursor.getColumnIndexOrThrow("release_time"));
					
					String content_s = ConvertTools.byte2String(cursor.getBlob(cursor.getColumnIndexOrThrow("content")));
					
					LearnRecordEntity entity = new LearnRecordEntity();
					Results results_item = entity.new Results();
					Gson gson = new Gson();
					// Only the content blob is decoded here, using the same {content:...} wrapping
					// as queryT.
					List<ResultContents> resultContentsList = gson.fromJson("{content:"+ content_s +"}", Results.class).getContent();
					
					results_item.setId(Integer.parseInt(id));
					results_item.setStatus(Integer.parseInt(status));
					results_item.setRatio(Integer.parseInt(ratio));
					results_item.setPlan_settop(Integer.parseInt(plan_settop));
					results_item.setLast_update_time(last_update_time);
					results_item.setTask(Integer.parseInt(task_id));
					results_item.setRelease_time(release_time);
					results_item.setExpired_time(expired_time);
					results_item.setCreate_time(create_time);
					results_item.setType(type);
					results_item.setCategory(category);
					results_item.setTitle(title);
					results_item.setUrgency(Integer.parseInt(urgency));					
					results_item.setContent(resultContentsList);
					
					results.add(results_item);
				}
			}
			
			if (null != cursor) {
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "query task column exception:"+e.toString());
			if (null != cursor) {
				cursor.close();
			}
		}
		
		return results;
	}

	/**
	 * Returns the cached detail JSON for this id, course and account, taken from the first
	 * matching row. It returns null when no row exists, when the blob is not valid JSON, or when
	 * any other exception occurs.
	 */
	public JSONObject queryD(String plan_id, String task_id, String account_name){
		try {
			JSONObject json = null;
			String result = null;
			
			String selection = "id=? and course_id=? and account_name=?";
			String[] selectionArgs = new String[]{plan_id, task_id, account_name};
			
			Cursor cursor = db.query("d_table", null, selection, selectionArgs, null, null, null);
			if (null != cursor && 0 < cursor.getCount()) {
				cursor.moveToFirst();
				byte[] result_bytes = cursor.getBlob(cursor.getColumnIndexOrThrow("json"));
				result = ConvertTools.byte2String(result_bytes);
			}
			if (null != cursor) {
				cursor.close();
			}
			
			// result stays null when no row matched, so json remains null and is returned as such.
			if (null != result) {
				json = new JSONObject(result);
			}
			
			return json;
		} catch (Exception e) {
			Log.e(TAG, "query task detail columns exception:"+e.toString());
			return null;
		}		
	}	
	
	/**
	 * 缓存任务详情到d_table
	 * 
	 * @param id 任务id
	 * @param task_id 课程id
	 * */
	public synchronized void syncD(String id, String task_id, String account_name, String detail_json){
		// Upserts one detail blob keyed by id, course_id and account_name; the task_id argument is
		// stored in the course_id column. A null detail_json throws at getBytes, and the call only
		// logs it, so nothing is written.
		try {
			ContentValues values = new ContentValues();
			values.put("id", id);
			values.put("course_id", task_id);			
			values.put("account_name", account_name);
			values.put("json", detail_json.getBytes());
			
			String	selection	= "id=? and course_id=? and account_name=?";
			String[] selectionArgs	= new String[]{id, task_id, account_name};
			
			Cursor cursor = db.query("d_table", null, selection, selectionArgs, null, null, null);
			if (null != cursor) {
				if(0 < cursor.getCount())
					db.update("d_table", values, selection, selectionArgs);
				else
	    			db.insert("d_table", "", values);
				cursor.close();
			}		   	
		} catch (Exception e) {
			Log.e(TAG, "insert task detail exception:"+e.toString());
		}
	}
	
	/**
	 * Upserts the entries of json's "results" array into r_table, keyed by id and account only, so
	 * one row holds an entry whatever search produced it. Unlike syncT, there is no per-entry try,
	 * so the first failing entry ends the whole sync after logging.
	 */
	public synchronized void syncR(JSONObject json, final String account_name, String search_key){
		if (json == null || db == null) {
			return;
		}
		
		if(TextUtils.isEmpty(account_name))
			return;
		
		try {
			// A json without a "results" array throws on the length call, and the outer catch logs
			// it.
			JSONArray results = json.optJSONArray("results");
			for (int i = 0; i < results.length(); i++) {
							
				JSONObject task = results.optJSONObject(i); 
				
				String id = task.optString("id");
				String task_id = task.optString("task");
				
				String title = task.optString("title");
				String type = task.optString("type");
				String urgency = task.optString("urgency");
				String status = task.optString("status");
				String ratio = task.optString("ratio");
				String category = task.optString("category");
				String plan_settop = task.optString("plan_settop");
				String last_update_time = task.optString("last_update_time");
				String create_time = task.optString("create_time");
				String expired_time = task.optString("expired_time");
				String release_time = task.optString("release_time");
				String invalid = task.optString("invalid");
				String order_control = task.optString("order_control");
				
				byte[] content = task.optString("content").getBytes();
					
				
				ContentValues values = new ContentValues();
				values.put("account_name", account_name);
				values.put("id", id);
				values.put("task", task_id);
				values.put("title", title);
				values.put("type", type);
				values.put("urgency", urgency);
				values.put("status", status);
				values.put("ratio", ratio);
				values.put("category", category);
				values.put("plan_settop", plan_settop);
				values.put("last_update_time", last_update_time);
				values.put("create_time", create_time);
				values.put("expired_time", expired_time);
				values.put("release_time", release_time);
				values.put("invalid", invalid);
				values.put("order_control", order_control);
				values.put("content", content);
				String	selection	= "id=? and account_name=?";
				String[] selectionArgs	= new String[]{id, account_name};
				
				Cursor cursor = db.query("r_table", null, selection,selectionArgs, null, null, null);
				if (null != cursor) {
					// Search keys accumulate on an existing row. A stored "java" with a new key
					// "sql" becomes "java,sql", and repeating "sql" appends it again.
					if(!TextUtils.isEmpty(search_key)&&cursor.moveToFirst()){
						values.put("search_key", (cursor.getString(cursor.getColumnIndex("search_key")))+","+search_key);
					}
					
					// Any row matching id and account is updated in place; otherwise a new row is
					// inserted.
					if(0 < cursor.getCount())
						db.update("r_table", values, selection, selectionArgs);
					else
		    			db.insert("r_table", "", values);
				}		   	
				if (null != cursor) {
					cursor.close();
				}				
			}
			
			Log.v(TAG, "sync R table successed.");
		} 
		catch (Exception e) {
			Log.e(TAG, "sync R table exception:"+e.toString());
		}
	}	
	
	/**
	 * Returns rows for the account, newest last_update_time first. order_by_limit acts as the
	 * LIMIT clause, and an empty account yields an empty list.
	 */
	public List<Results> queryR(String account_name, String search_key, String order_by_limit){
		List<Results> results = new ArrayList<Results>();
		
		if(TextUtils.isEmpty(account_name))
			return results;
		
		String selection = null;
		String[] selectionArgs = null;
		
		// With no search key, every row of the account is read. Otherwise a substring match runs
		// against the comma-joined search_key column.
		if(TextUtils.isEmpty(search_key)){
			selection	= "account_name=?"; 
			selectionArgs	= new String[]{account_name};
		}
		else{
			selection	= "account_name=? and search_key like ?"; 
			// Wrapping in % lets "ja" match a stored "java,sql". Any % or _ inside search_key also
			// acts as a LIKE wildcard.
			selectionArgs	= new String[]{account_name, "%"+search_key+"%"};
		}
		String order_by = "last_update_time DESC";
		
		Cursor cursor = null;
		try {
			cursor = db.query("r_table", null, selection, selectionArgs, null, null, order_by, order_by_limit);
			if (null != cursor && 0 < cursor.getCount()) {
				while (cursor.moveToNext()) {
					String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
					String task_id = cursor.getString(cursor.getColumnIndexOrThrow("task"));
					String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
					String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
					String urgency = cursor.getString(cursor.getColumnIndexOrThrow("urgency"));
					String status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
					String ratio = cursor.getString(cursor.getColumnIndexOrThrow("ratio"));
					String category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
					String plan_settop = cursor.getString(cursor.getColumnIndexOrThrow("plan_settop"));
					String last_update_time = cursor.getString(cursor.getColumnIndexOrThrow("last_update_time"));
					String create_time = cursor.getString(cursor.getColumnIndexOrThrow("create_time"));
					String expired_time = cursor.getString(cursor.getColumnIndexOrThrow("expired_time"));
					String release_time = cursor.getString(cursor.getColumnIndexOrThrow("release_time"));
					
					String content_s = ConvertTools.byte2String(cursor.getBlob(cursor.getColumnIndexOrThrow("content")));
					
					Gson gson = new Gson();
					List<ResultContents> resultContentsList = gson.fromJson("{content:"+ content_s +"}", Results.class).getContent();

					// Rows whose content decodes to null or an empty list are skipped and do not
					// appear in the result.
					if(resultContentsList!=null&&resultContentsList.size()>0){
						LearnRecordEntity entity = new LearnRecordEntity();
						Results results_item = entity.new Results();

						// The stored text "null" maps to id 0 instead of reaching parseInt. Other
						// non-numeric ids throw, and the catch returns the items gathered so far.
						results_item.setId("null".equals(id)?0:Integer.parseInt(id));
						results_item.setStatus(Integer.parseInt(status));
						results_item.setRatio(Integer.parseInt(ratio));
						results_item.setPlan_settop(Integer.parseInt(plan_settop));
						results_item.setLast_update_time(last_update_time);
						results_item.setTask(Integer.parseInt(task_id));
						results_item.setRelease_time(release_time);
						results_item.setExpired_time(expired_time);
						results_item.setCreate_time(create_time);
						results_item.setType(type);
						results_item.setCategory(category);
						results_item.setTitle(title);
						results_item.setUrgency(Integer.parseInt(urgency));					
						results_item.setContent(resultContentsList);

						results.add(results_item);
					}
				}
			}
			
			if (null != cursor) {
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "query R table column exception:"+e.toString());
			if (null != cursor) {
				cursor.close();
			}
		}
		
		return results;
	}
	
	/**
	 * Keeps one JSON blob per account, overwriting the previous value. Empty account or JSON text
	 * makes the call a no-op.
	 */
	public void syncN(String account_name, String notifcation_json){

		if(TextUtils.isEmpty(account_name) || TextUtils.isEmpty(notifcation_json))
			return;
		
		ContentValues values = new ContentValues();
		values.put("account_name", account_name);
		values.put("json", notifcation_json.getBytes());
		String	selection	= "account_name=?";
		String[] selectionArgs	= new String[]{account_name};
		
		Cursor cursor = db.query("n_table", null, selection, selectionArgs, null, null, null);
		if (null != cursor) {
			if(0 < cursor.getCount())
				db.update("n_table", values, selection, selectionArgs);
			else
    			db.insert("n_table", "", values);
			cursor.close();
		}
		
	}
	
	/**
	 * Returns the account's stored JSON. It returns null for an empty account, a missing row, or
	 * text that fails to parse, in which case only a stack trace is printed.
	 */
	public JSONObject queryN(String account_name){		
		if(TextUtils.isEmpty(account_name))
			return null;
		
		JSONObject json = null;
		String result = null;
		
		String	selection	= "account_name=?";
		String[] selectionArgs	= new String[]{account_name};

		Cursor cursor = db.query("n_table", null, selection, selectionArgs, null, null, null);
		if (null != cursor && cursor.moveToFirst()) {
			byte[] result_bytes = cursor.getBlob(cursor.getColumnIndexOrThrow("json"));
			result = ConvertTools.byte2String(result_bytes);
			try {
				json = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (null != cursor) {
			cursor.close();
		}

		return json;
	}
	
	/**
	 * Keeps one blob per notification id and account, replacing the stored JSON on repeat calls.
	 * Any empty argument makes the call a no-op.
	 */
	public void syncND(String notifcation_id, String account_name, String json){

		if(TextUtils.isEmpty(notifcation_id) || TextUtils.isEmpty(account_name) || TextUtils.isEmpty(json))
			return;
		
		ContentValues values = new ContentValues();
		values.put("id", notifcation_id);
		values.put("account_name", account_name);
		values.put("json", json.getBytes());
		String	selection	= "id=? and account_name=?";
		String[] selectionArgs	= new String[]{notifcation_id, account_name};
		
		Cursor cursor = db.query("nd_table", null, selection, selectionArgs, null, null, null);
		if (null != cursor) {
			if(0 < cursor.getCount())
				db.update("nd_table", values, selection, selectionArgs);
			else
    			db.insert("nd_table", "", values);
			cursor.close();
		}
		
	}
	
	/**
	 * Returns the stored text as-is without parsing it. It returns null for empty arguments or a
	 * missing row.
	 */
	public String queryND(String notifcation_id, String account_name){		
		if(TextUtils.isEmpty(notifcation_id) || TextUtils.isEmpty(account_name))
			return null;
		
		String result = null;
		
		String	selection	= "id=? and account_name=?";
		String[] selectionArgs	= new String[]{notifcation_id, account_name};

		Cursor cursor = db.query("nd_table", null, selection, selectionArgs, null, null, null);
		if (null != cursor && cursor.moveToFirst()) {
			byte[] result_bytes = cursor.getBlob(cursor.getColumnIndexOrThrow("json"));
			result = ConvertTools.byte2String(result_bytes);
		}
		
		if (null != cursor) {
			cursor.close();
		}
		return result;
	}	
	
	/**
	 * The account name is stored in the id column and is the only key, so each account has at most
	 * one row from this method.
	 */
	public void syncU(String account_name, String user_json){

		if(TextUtils.isEmpty(account_name) || TextUtils.isEmpty(user_json))
			return;
		
		ContentValues values = new ContentValues();
		values.put("id", account_name);
		values.put("json", user_json.getBytes());
		String	selection	= "id=?";
		String[] selectionArgs	= new String[]{account_name};
		
		Cursor cursor = db.query("u_table", null, selection, selectionArgs, null, null, null);
		if (null != cursor) {
			if(0 < cursor.getCount())
				db.update("u_table", values, selection, selectionArgs);
			else
    			db.insert("u_table", "", values);
			cursor.close();
		}
		
	}
	
	/**
	 * Looks up by the id column holding the account name. It returns null for an empty account, a
	 * missing row, or JSON that does not parse.
	 */
	public JSONObject queryU(String account_name){		
		if(TextUtils.isEmpty(account_name))
			return null;
		
		JSONObject json = null;
		String result = null;
		
		String	selection	= "id=?";
		String[] selectionArgs	= new String[]{account_name};

		Cursor cursor = db.query("u_table", null, selection, selectionArgs, null, null, null);
		if (null != cursor && cursor.moveToFirst()) {
			byte[] result_bytes = cursor.getBlob(cursor.getColumnIndexOrThrow("json"));
			result = ConvertTools.byte2String(result_bytes);
			try {
				json = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (null != cursor) {
			cursor.close();
		}
		return json;
	}
	
	/**
	 * Reads every row of e_table with no filter or ordering. When the content blob is not a JSON
	 * array, the model is still added, with null content.
	 */
	public List<ExamCacheModel> queryE(){		
		List<ExamCacheModel> list = new ArrayList<ExamCacheModel>();
	
		Cursor cursor = db.query("e_table", null, null, null, null, null, null);
		if (null != cursor && 0 < cursor.getCount()) {
			while (cursor.moveToNext()) {
				ExamCacheModel model = new ExamCacheModel();
				long save_time = cursor.getLong(cursor.getColumnIndexOrThrow("save_time"));
				String result_id = cursor.getString(cursor.getColumnIndexOrThrow("result_id"));
				String exam_type= cursor.getString(cursor.getColumnIndexOrThrow("exam_type"));
				String json = null;
				JSONArray json_array = null;
				byte[] result_bytes = cursor.getBlob(cursor.getColumnIndexOrThrow("content"));
				
				json = ConvertTools.byte2String(result_bytes);
				try {
					json_array = new JSONArray(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				model.setSaveTime(save_time);
				model.setResultId(result_id);
				model.setExamType(exam_type);
				model.setContent(json_array);
				
				list.add(model);
			}
		}
				
		if (null != cursor) {
			cursor.close();
		}

		return list;
	}	
	
	/**
	 * Upserts by result_id and exam_type. The insert passes "content" as the null-column hack. Any
	 * exception, such as a null content at getBytes, ends the call without a log entry.
	 */
	public synchronized void syncE(long save_time, String result_id, String exam_type, String content){
		try {
			Cursor cursor = db.query("e_table", null, "result_id=? and exam_type=?", new String[]{result_id, exam_type}, null, null, null);
			if (null != cursor) {
				ContentValues values = new ContentValues();
				values.put("save_time", save_time);
				values.put("result_id", result_id);
				values.put("exam_type", exam_type);
				values.put("content", content.getBytes());
				
				if(0 < cursor.getCount())
					db.update("e_table", values, "result_id=? and exam_type=?", new String[]{result_id, exam_type});
				else
	    			db.insert("e_table", "content", values);
				
				cursor.close();
			}	
		} catch (Exception e) {
			
		}
	}

	/**
	 * Removes every row matching the result id and exam type. It has no try block, so failures
	 * reach the caller.
	 */
	public synchronized void deleteE(String result_id, String exam_type){
		db.delete("e_table", "result_id=? and exam_type=?", new String[]{result_id, exam_type});
	}	
	
	// 添加到记录中
	public synchronized void addToFavorite(String task_id, String json){
		// Adds a row without checking for an existing one, so favoriting the same task twice
		// stores two rows unless the table rejects it. insertOrThrow passes any insert failure to
		// the caller as an SQLException.
		if(GeneralTools.isEmpty(task_id)||GeneralTools.isEmpty(json)) return;
		
		// The owner key is the two preference strings joined; for example, ue_id "u1" and account
		// "bob" give "u1bob". The remove and read methods below build the same key, so all of them
		// only see rows of the current preferences.
		String ueid = Preferences.getString("ue_id", "")+Preferences.getString("account_name", "");
		
		ContentValues values = new ContentValues();
		values.put("ue_id", ueid);
		values.put("task", task_id);
		values.put("json", json.getBytes());
		
		db.insertOrThrow("history_favorite_table", "", values);
	}
	//删除记录
	public synchronized void removeFavorite(String task_id){
		// Deletes every row for this task under the current owner key, including duplicates.
		if(GeneralTools.isEmpty(task_id)) return;
		
		String[] selectionArgs = new String[]{task_id, Preferences.getString("ue_id", "")+Preferences.getString("account_name", "")};
		db.delete("history_favorite_table", "task=? and ue_id=?", selectionArgs);
	}
	//获取所有的历史记录id
	public List<String> getAllTaskFromFavorite(){
		// Task ids are returned in the order the query yields them for the current owner key. A
		// missing row set gives an empty list.
		List<String> list = new ArrayList<String>();
		
		String[] selectionArgs = new String[]{Preferences.getString("ue_id", "")+Preferences.getString("account_name", "")};
		
		Cursor cursor = db.query("history_favorite_table", null, "ue_id=?", selectionArgs, null, null, null);
		if (null != cursor && 0 < cursor.getCount()) {
			while (cursor.moveToNext()) {
				String taskid = cursor.getString(cursor.getColumnIndexOrThrow("task"));
				list.add(taskid);
			}
		}
				
		if (null != cursor) {
			cursor.close();
		}

		return list;
	}
	//获取历史记录
	public List<JSONObject> getAllJsonObjFromFavorite(){		
		List<JSONObject> list = new ArrayList<JSONObject>();
		
		String[] selectionArgs = new String[]{Preferences.getString("ue_id", "")+Preferences.getString("account_name", "")};
		// Sorted by _id descending, so rows with higher _id values come first. Rows whose blob is
		// not valid JSON are skipped after printing a stack trace.
		Cursor cursor = db.query("history_favorite_table", null, "ue_id=?", selectionArgs, null, null, "_id DESC");
		if (null != cursor && 0 < cursor.getCount()) {
			while (cursor.moveToNext()) {
				byte[] result_bytes = cursor.getBlob(cursor.getColumnIndexOrThrow("json"));
				String result = ConvertTools.byte2String(result_bytes);
				try {
					list.add(new JSONObject(result));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
				
		if (null != cursor) {
			cursor.close();
		}

		return list;
	}
	/**
	 * 根据任务id获取记录
	 */
	public JSONObject getJsonObjFromTask(String taskid){
		// Returns the first row's JSON for this task under the current owner key. It returns null
		// for an empty id, no match, or unparsable text.
		if(GeneralTools.isEmpty(taskid)) return null;
		
		JSONObject json = null;
		String result = null;
		String[] selectionArgs = new String[]{taskid, Preferences.getString("ue_id", "")+Preferences.getString("account_name", "")};
		Cursor cursor = db.query("history_favorite_table", null, "task=? and ue_id=?", selectionArgs, null, null, null);
		if (null != cursor && cursor.moveToFirst()) {
			byte[] result_bytes = cursor.getBlob(cursor.getColumnIndexOrThrow("json"));
			result = ConvertTools.byte2String(result_bytes);
			try {
				json = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (null != cursor) {
			cursor.close();
		}
		return json;
	}
	
	/**
	 * Removes rows of every account and category. syncT also calls this for the "qcmps" host case.
	 */
	public synchronized void clearT_table(){
		try {
			db.delete("t_table", null, null);
		} catch (Exception e) {
			Log.e(TAG, "clear T table exception:"+e.toString());
		} 
	}
	
	/**
	 * Empties d_table for all accounts. Errors are logged rather than thrown.
	 */
	public synchronized void clearD_table(){
		try {
			db.delete("d_table", null, null);
		} catch (Exception e) {
			Log.e(TAG, "clear D table exception:"+e.toString());
		} 
	}
	
	/**
	 * Empties r_table for all accounts, including their accumulated search keys.
	 */
	public synchronized void clearR_table(){
		try {
			db.delete("r_table", null, null);
		} catch (Exception e) {
			Log.e(TAG, "clear R table exception:"+e.toString());
		} 
	}		
	
	/**
	 * Empties n_table for all accounts. Errors are logged rather than thrown.
	 */
	public synchronized void clearN_table(){
		try {
			db.delete("n_table", null, null);
		} catch (Exception e) {
			Log.e(TAG, "clear N table exception:"+e.toString());
		} 
	}
	
	/**
	 * Empties nd_table for all accounts and notification ids.
	 */
	public synchronized void clearND_table(){
		try {
			db.delete("nd_table", null, null);
		} catch (Exception e) {
			Log.e(TAG, "clear R table exception:"+e.toString());
		} 
	}	
}
