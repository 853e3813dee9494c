/*
 * Keeps a process-wide connected flag up to date from connectivity broadcasts, and resends work
 * saved while offline each time a usable network is reported. Cached exam and survey answers are
 * read from ACache and posted one by one. Pending task ratios are read from the ratio_cache
 * preferences and sent as a chain of PUT requests, each started by the previous success. The
 * receiver is registered in onCreate and removed in onDestroy, so resending happens only while the
 * service is alive.
 */
package com.ralrano.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.cache.ACache;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.model.exam.ExamOrSurveyCacheEntity;
import com.ralrano.model.home.MPSHomeSearchPager;
import com.ralrano.model.task.MPSTaskFragment;
import com.ralrano.model.task.MPSTaskFragmentForHomeinns;
import com.ralrano.model.task.MPSTaskFragmentForLvmi;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.persistence.Constants;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetStateService extends Service {
    
    public static final String TAG = NetStateService.class.getSimpleName();
    /**
     * Starts true, so getState reports connected until the first broadcast says otherwise.
     */
    private static boolean isConnected = true;
    private ConnectivityManager connectivityManager;
    private NetworkInfo info;
    private BroadcastReceiver mNetReceiver;
    private ACache mCache = null;
    private VolleyRequestHelper mRequestHelper;
    /**
     * Static so the ratio helpers work without an instance; it stays null until onCreate, and a
     * helper called before then throws inside its try and only logs the exception.
     */
    private static SharedPreferences ratioPref;
    
    public static boolean getState() {
    	return isConnected;
    }
    
    public static void putPendingRatio(String id , int ratio) {
    	try {
    		// commit writes synchronously; a later put for the same id overwrites the earlier
    		// ratio, so only the newest value is resent.
    		ratioPref.edit().putInt(id, ratio).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
	}
    
    public static void removePendingRatio(String id) {
    	try {
    		ratioPref.edit().remove(id).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	@Override
    public void onCreate() {
    	super.onCreate();
    	// The preferences are set before the receiver is registered, because the receiver reads
    	// them on each broadcast.
    	ratioPref = getSharedPreferences("ratio_cache", MODE_PRIVATE);
    	mNetReceiver = new NetStatusReceiver();
    	mRequestHelper = AppConfig.getRequestHelper(TAG);
    	IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    	registerReceiver(mNetReceiver, intentFilter);
    	mCache = ACache.get(this);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
    	return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(mNetReceiver);
    }
    
    /**
     * Sends the entry at index and moves to index + 1 only after a non-null success, so requests
     * run one at a time: for ids A, B, C, A's success removes A and sends B, and C's success
     * triggers the refreshes. The error listener does nothing, so an error ends the chain and
     * leaves the remaining ids stored for the next connection.
     */
    private void submitCacheRatio(final int index, final List<PendingRatioBean> list) {
    	final String id = list.get(index).getId();
    	final int ratio = list.get(index).getRatio();
    	Map<String, String> postParams = new HashMap<>();
    	postParams.put("ratio", String.valueOf(ratio));
    	Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					removePendingRatio(id);
					if (index < list.size() - 1) {
						submitCacheRatio(index + 1, list);
					}else {
						// Reached only after the last entry succeeds; each of the four screens'
						// registered listener, when present, reloads its tasks.
						OnTaskRefreshListener mRefreshListener = (OnTaskRefreshListener) MPSTaskFragment.listeners.getListener();
						if (mRefreshListener != null) {
							mRefreshListener.onTaskRefresh();
						}
						mRefreshListener = (OnTaskRefreshListener) MPSTaskFragmentForHomeinns.listeners.getListener();
						if (mRefreshListener != null) {
							mRefreshListener.onTaskRefresh();
						}
						mRefreshListener = (OnTaskRefreshListener) MPSTaskFragmentForLvmi.listeners.getListener();
						if (mRefreshListener != null) {
							mRefreshListener.onTaskRefresh();
						}
						mRefreshListener = (OnTaskRefreshListener) MPSHomeSearchPager.listeners.getListener();
						if (mRefreshListener != null) {
							mRefreshListener.onTaskRefresh();
						}
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
			
		};
    	String url = AppConfig.getHost() + "notification/user-task/" + id + "/";
		mRequestHelper.getJSONObject4Put(url, postParams, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
		
	}
    
    /**
     * Each cached string is a JSON object; entries whose json_data is missing or empty have no
     * answers and are left in place. Any parse or cache exception ends the loop for the rest of
     * the list.
     */
    private void checkUnsubmitExam() {
    	try {
    		ExamOrSurveyCacheEntity entity = 
    				(ExamOrSurveyCacheEntity) mCache.getAsObject(Constants.EXAM_SURVEY_CACHE_KEY);
    		if (entity == null) {
    			return;
    		}
    		List<String> cachedJsonList = entity.getCacheObjects();
    		if (cachedJsonList == null) {
    			return;
    		}
    		for (String cachedJson : cachedJsonList) {
    			if (cachedJson == null) {
    				continue;
    			}
    			JSONObject cachedObj = new JSONObject(cachedJson);
    			JSONArray jsonData = cachedObj.optJSONArray("json_data");
    			//已经回答
    			if (jsonData != null && jsonData.length() != 0) {
    				long saveTime = cachedObj.optLong("save_time");
    				String resultId = cachedObj.optString("result_id");
    				// 259200000 ms is 72 hours: an answer saved more than three days ago is
    				// dropped and the cache rewritten instead of sent.
    				if (System.currentTimeMillis() - saveTime > 259200000L) {
						//测验/调查缓存过期
						entity.deleteObjectFromResultId(resultId);
						mCache.put(Constants.EXAM_SURVEY_CACHE_KEY, entity);
					}else {
						//提交测验/调查
						submitCacheExam(entity, cachedObj);
					}
    			}
    			
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

	private void submitCacheExam(final ExamOrSurveyCacheEntity entity, final JSONObject cachedObj) {
		try {
			final int type = cachedObj.optInt("type");
			final String resultId = cachedObj.optString("result_id");
			JSONArray jsonData = cachedObj.optJSONArray("json_data");
			String url = null;
			Map<String, Object> postParams = new HashMap<String, Object>();
			// Type 0 posts to the exam answer endpoint with exam_result, type 1 to the survey
			// endpoint with survey_result; both send json_data as answers.
			if (type == 0) {
				url = AppConfig.getHost() + "quiz/v2/learner/exam/answer/";
				postParams.put("exam_result", resultId);
				postParams.put("answers", jsonData);
			}else if (type == 1) {
				url = AppConfig.getHost() + "survey/learner/survey/answers/";
				postParams.put("survey_result", resultId);
				postParams.put("answers", jsonData);
			}
			Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (response != null) {
						// The exam and survey endpoints report success differently, code 0 versus
						// detail "Success"; an entry is removed only on that success, otherwise it
						// stays cached and is retried on the next connection.
						if (type == 0) {
							if (response.optInt("code") == 0) {
								entity.deleteObjectFromResultId(resultId);
							}
						}else if (type == 1) {
							if ("Success".equals(response.optString("detail"))) {
								entity.deleteObjectFromResultId(resultId);
							}
						}
						// The cache is rewritten after any non-null response, whether or not an
						// entry was removed.
						mCache.put(Constants.EXAM_SURVEY_CACHE_KEY, entity);
					}
				}
			};
			Response.ErrorListener errerListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (error != null && error.networkResponse != null) {
						int code = error.networkResponse.statusCode;
						// On 401 or 403 the token-expired alert is shown; other errors, or errors
						// without a network response, leave the entry cached without notice.
						if (code == 401 || code == 403) {
							LogicUtils.getInstance().showAlertAfterTokenExpired(NetStateService.this);
						}
					}
				}
			};
			mRequestHelper.getJSONObject4PostWithJsonParam(url, postParams, AppConfig.HTTP_TIMEOUT, true, successListener, errerListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    
    private class NetStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on every connectivity change, so each reconnect resends everything still
			// pending.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					isConnected = true;
					//提交未提交的测验/调查数据
					try {
						checkUnsubmitExam();
						// Every value comes from putPendingRatio, so the Integer cast holds; the
						// map gives no guaranteed order, so ratios may be submitted in any order.
						Map<String, ?> map = ratioPref.getAll();
						if (map != null && (map.size() > 0)) {
							List<PendingRatioBean> list = new ArrayList<NetStateService.PendingRatioBean>();
							Set<?> set = map.entrySet();
							for (Iterator iterator = set.iterator(); iterator.hasNext();) {
								Map.Entry entry = (Map.Entry) iterator.next();
								String id = (String) entry.getKey();
								int ratio = (Integer) entry.getValue();
								PendingRatioBean bean = new PendingRatioBean(id, ratio);
								list.add(bean);
							}
							submitCacheRatio(0, list);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					// Nothing is sent while offline; pending data waits for the next available
					// network.
					isConnected = false;
				}
			}
		}
    	
    }
    
    /**
     * Holds one id and ratio pair copied out of the preferences, so the submission chain can walk
     * a list by index.
     */
    class PendingRatioBean {
    	private String id;
    	private int ratio;
    	public PendingRatioBean(String id, int ratio) {
			this.id =id;
			this.ratio = ratio;
		}
		public String getId() {
			return id;
		}
		public int getRatio() {
			return ratio;
		}
    }
	
}
