/*
 * Maps two codes to what the admin history screens need: a content kind from Model and a status
 * bucket from Feature. For each pair it builds the detail URL, fires the matching count callback
 * on a HistoryStatusIf listener, or sets the empty-list text on a TextView. All three methods walk
 * the same nested model-then-feature branches, and a pair with no branch yields null, no callback
 * or unchanged text. The class holds no mutable state and is reached through one eagerly created
 * instance. It also carries the string keys used to pass history details between screens.
 */
package com.ralrano.model.admin.history;

import android.widget.TextView;

import com.ralrano.oem.controller.AppConfig;

import ralrano.core.R;

/**
 * <p>Description  : 统一管理工具</p>
 */
public class HistoryUtils {
	
	/**
	 * Created when the class loads, so getInstance needs no locking and always returns this same
	 * object.
	 */
	private static HistoryUtils instance = new HistoryUtils();
	
	public static final int TYPE_EXAM_REVIEW = 0;
	public static final int TYPE_SURVEY_REVIEW = 1;

	
	private HistoryUtils(){}
	
	public static HistoryUtils getInstance() {
		return instance;
	}		
	
	/**
	 * Builds the URL by appending to AppConfig.getHostV3() a fixed path, the listener's detail id
	 * as task_id, a type, and one or two status parameters chosen by model and feature. A null
	 * listener gives an empty task_id and counts as not expired. Example: MOBILETASK with FINISH
	 * and id 42 gives the host followed by
	 * notification/task/process/detail/new/?task_id=42&type=0&status=3. Pairs without a branch
	 * return null, so callers must check the result.
	 */
	public String getHttpUrl(int model,int feature,HistoryStatusIf iface) {
		String id = iface == null ? "" : iface.getDetailId();
		boolean isExpire = iface == null ? false : iface.isExpired();
		
		// Each model branch tests only its own subset of features, so a feature handled under one
		// model returns null under another. For example, ONGOING works under COURSE but returns
		// null under NOTICE.
		if(model == Model.MOBILETASK) {
			if(feature == Feature.FINISH) {
				return AppConfig.getHostV3()
        				+ "notification/task/process/detail/new/?task_id=" 
	        			+ id 
	        			+ "&type=" + 0 + "&status=" + 3;
			}else
			if(feature == Feature.EXPIRE) {
				return AppConfig.getHostV3()
        				+ "notification/task/process/detail/new/?task_id=" 
	        			+ id 
	        			+ "&type=" + 0 + "&status=" + 4;
				
			}else
			if(feature == Feature.UNFINISH) {
				// Statuses 1 and 2 are both appended to one query, so this request carries the
				// status parameter twice.
				return AppConfig.getHostV3()
        				+ "notification/task/process/detail/new/?task_id=" 
	        			+ id 
	        			+ "&type=" + 0 + "&status=" + 1
	        			+ "&status=" + 2;
			}else
			if(feature == Feature.UNFETCH) {
				// Only the UNFETCH bucket switches to type=1, and the listener's expired flag then
				// picks status 3 or 256.
				if(isExpire){
					//已经统计为已过期的了
					return AppConfig.getHostV3()
	        				+ "notification/task/process/detail/new/?task_id=" 
		        			+ id 
		        			+ "&type=" + 1 + "&status=" + 3;
				}else{
					//未完成的暂时在未获取的url中，但用status=256 过滤掉
			        return AppConfig.getHostV3()
		        			+ "notification/task/process/detail/new/?task_id=" 
		        			+ id 
		        			+ "&type=" + 1 + "&status=" + 256;
				}
			}
		} else
		if(model == Model.COURSE) {
			if(feature == Feature.FINISH) {
				return AppConfig.getHostV3()
        				+ "notification/task/process/detail/new/?task_id=" 
	        			+ id 
	        			+ "&type=" + 0 + "&status=" + 3;
			} else
			if(feature == Feature.EXPIRE) {
				return AppConfig.getHostV3()
        				+ "notification/task/process/detail/new/?task_id=" 
	        			+ id 
	        			+ "&type=" + 0 + "&status=" + 4;
			} else
			if(feature == Feature.ONGOING) {
				return AppConfig.getHostV3()
        				+ "notification/task/process/detail/new/?task_id=" 
	        			+ id 
	        			+ "&type=" + 0 + "&status=" + 2;
			} else			
			if(feature == Feature.UNSTART) {
				return AppConfig.getHostV3()
        				+ "notification/task/process/detail/new/?task_id=" 
	        			+ id 
	        			+ "&type=" + 0 + "&status=" + 1;
			}else
			if(feature == Feature.UNFETCH) {
				if(isExpire){
					//已经统计为已过期的了
					return AppConfig.getHostV3()
	        				+ "notification/task/process/detail/new/?task_id=" 
		        			+ id 
		        			+ "&type=" + 1 + "&status=" + 3;
				}else{
					//未完成的暂时在未获取的url中，但用status=256 过滤掉
			        return AppConfig.getHostV3()
		        			+ "notification/task/process/detail/new/?task_id=" 
		        			+ id 
		        			+ "&type=" + 1 + "&status=" + 256;
				}
			}
		} else
		if(model == Model.NOTICE) {
			// For notices, read maps to status 3, the same code that finished uses for tasks and
			// courses.
			if(feature == Feature.HASREAD) {
				return AppConfig.getHostV3()
        				+ "notification/task/process/detail/new/?task_id=" 
	        			+ id 
	        			+ "&type=" + 0 + "&status=" + 3;
			}else
			if(feature == Feature.UNREAD){
				// An expired item in the unread bucket gets the same status=4 URL as the EXPIRE
				// bucket, checked before the usual status 1 and 2 query.
				if(isExpire){
					return AppConfig.getHostV3()
	        				+ "notification/task/process/detail/new/?task_id=" 
		        			+ id 
		        			+ "&type=" + 0 + "&status=" + 4;
				}
				return AppConfig.getHostV3()
        				+ "notification/task/process/detail/new/?task_id=" 
	        			+ id 
	        			+ "&type=" + 0 + "&status=" + 1
	        			+ "&status=" + 2;
			}else
			if(feature == Feature.EXPIRE) {
				return AppConfig.getHostV3()
        				+ "notification/task/process/detail/new/?task_id=" 
	        			+ id 
	        			+ "&type=" + 0 + "&status=" + 4;
			}else
			if(feature == Feature.UNFETCH) {
				if(isExpire){
					//已经统计为已过期的了
					return AppConfig.getHostV3()
	        				+ "notification/task/process/detail/new/?task_id=" 
		        			+ id 
		        			+ "&type=" + 1 + "&status=" + 3;
				}else{
					//未完成的暂时在未获取的url中，但用status=256 过滤掉
			        return AppConfig.getHostV3()
		        			+ "notification/task/process/detail/new/?task_id=" 
		        			+ id 
		        			+ "&type=" + 1 + "&status=" + 256;
				}
			}
		} else
		if(model == Model.SURVEY) {
			// Surveys map submitted to status 3 and not submitted to statuses 1 and 2, the same
			// codes FINISH and UNFINISH use for tasks.
			if(feature == Feature.SUBMIT) {
				return AppConfig.getHostV3()
        				+ "notification/task/process/detail/new/?task_id=" 
	        			+ id 
	        			+ "&type=" + 0 + "&status=" + 3;
			}else
			if(feature == Feature.UNSUBMIT) {
				return AppConfig.getHostV3()
        				+ "notification/task/process/detail/new/?task_id=" 
	        			+ id 
	        			+ "&type=" + 0 + "&status=" + 1
	        			+ "&status=" + 2;
			}else
			if(feature == Feature.EXPIRE) {
				return AppConfig.getHostV3()
        				+ "notification/task/process/detail/new/?task_id=" 
	        			+ id 
	        			+ "&type=" + 0 + "&status=" + 4;
			}else
			if(feature == Feature.UNFETCH) {
				if(isExpire){
					//已经统计为已过期的了
					return AppConfig.getHostV3()
	        				+ "notification/task/process/detail/new/?task_id=" 
		        			+ id 
		        			+ "&type=" + 1 + "&status=" + 3;
				}else{
					//未完成的暂时在未获取的url中，但用status=256 过滤掉
			        return AppConfig.getHostV3()
		        			+ "notification/task/process/detail/new/?task_id=" 
		        			+ id 
		        			+ "&type=" + 1 + "&status=" + 256;
				}
			}
		} else
		if(model == Model.EXAM) {
			// Exam pass results use type=2, with status 1 for passed and 0 for not passed, unlike
			// the type=0 codes of every other bucket.
			if(feature == Feature.PASSED) {
				return AppConfig.getHostV3()
        				+ "notification/task/process/detail/new/?task_id=" 
	        			+ id 
	        			+ "&type=" + 2 + "&status=" + 1;
			}else
			if(feature == Feature.UNPASS) {
				return AppConfig.getHostV3()
        				+ "notification/task/process/detail/new/?task_id=" 
	        			+ id 
	        			+ "&type=" + 2 + "&status=" + 0;
			}else
			if(feature == Feature.UNFINISH){
				return AppConfig.getHostV3()
        				+ "notification/task/process/detail/new/?task_id=" 
	        			+ id 
	        			+ "&type=" + 0 + "&status=" + 1
	        			+ "&status=" + 2;
			}else
			if(feature == Feature.EXPIRE) {
				return AppConfig.getHostV3()
        				+ "notification/task/process/detail/new/?task_id=" 
	        			+ id 
	        			+ "&type=" + 0 + "&status=" + 4;
			}else
			if(feature == Feature.UNFETCH) {
				if(isExpire){
					//已经统计为已过期的了
					return AppConfig.getHostV3()
	        				+ "notification/task/process/detail/new/?task_id=" 
		        			+ id 
		        			+ "&type=" + 1 + "&status=" + 3;
				}else{
					//未完成的暂时在未获取的url中，但用status=256 过滤掉
			        return AppConfig.getHostV3()
		        			+ "notification/task/process/detail/new/?task_id=" 
		        			+ id 
		        			+ "&type=" + 1 + "&status=" + 256;
				}
			}
		}else 
		if(model == Model.LIGHTAPP){
			// LIGHTAPP follows the NOTICE rules exactly, including the expired check in the unread
			// bucket.
			if(feature == Feature.HASREAD) {
				return AppConfig.getHostV3()
        				+ "notification/task/process/detail/new/?task_id=" 
	        			+ id 
	        			+ "&type=" + 0 + "&status=" + 3;
			}else
			if(feature == Feature.UNREAD){
				if(isExpire){
					return AppConfig.getHostV3()
	        				+ "notification/task/process/detail/new/?task_id=" 
		        			+ id 
		        			+ "&type=" + 0 + "&status=" + 4;
				}
				return AppConfig.getHostV3()
        				+ "notification/task/process/detail/new/?task_id=" 
	        			+ id 
	        			+ "&type=" + 0 + "&status=" + 1
	        			+ "&status=" + 2;
			}else
			if(feature == Feature.EXPIRE) {
				return AppConfig.getHostV3()
        				+ "notification/task/process/detail/new/?task_id=" 
	        			+ id 
	        			+ "&type=" + 0 + "&status=" + 4;
			}else
			if(feature == Feature.UNFETCH) {
				if(isExpire){
					//已经统计为已过期的了
					return AppConfig.getHostV3()
	        				+ "notification/task/process/detail/new/?task_id=" 
		        			+ id 
		        			+ "&type=" + 1 + "&status=" + 3;
				}else{
					//未完成的暂时在未获取的url中，但用status=256 过滤掉
			        return AppConfig.getHostV3()
		        			+ "notification/task/process/detail/new/?task_id=" 
		        			+ id 
		        			+ "&type=" + 1 + "&status=" + 256;
				}
			}
		}else 
		if(model == Model.MIXED){
			// MIXED uses the same codes as COURSE: 3 for finished, 4 for expired, 1 for not
			// started and 2 for in progress.
			if(feature == Feature.FINISH) {
				return AppConfig.getHostV3()
        				+ "notification/task/process/detail/new/?task_id=" 
	        			+ id 
	        			+ "&type=" + 0 + "&status=" + 3;
			}else
			if(feature == Feature.EXPIRE) {
				return AppConfig.getHostV3()
        				+ "notification/task/process/detail/new/?task_id=" 
	        			+ id 
	        			+ "&type=" + 0 + "&status=" + 4;
			}else
			if(feature == Feature.UNSTART) {
				return AppConfig.getHostV3()
        				+ "notification/task/process/detail/new/?task_id=" 
	        			+ id 
	        			+ "&type=" + 0 + "&status=" + 1;
			}else
			if(feature == Feature.ONGOING) {
				return AppConfig.getHostV3()
        				+ "notification/task/process/detail/new/?task_id=" 
	        			+ id 
	        			+ "&type=" + 0 + "&status=" + 2;
			}else
			if(feature == Feature.UNFETCH) {
				if(isExpire){
					//已经统计为已过期的了
					return AppConfig.getHostV3()
	        				+ "notification/task/process/detail/new/?task_id=" 
		        			+ id 
		        			+ "&type=" + 1 + "&status=" + 3;
				}else{
					//未完成的暂时在未获取的url中，但用status=256 过滤掉
			        return AppConfig.getHostV3()
		        			+ "notification/task/process/detail/new/?task_id=" 
		        			+ id 
		        			+ "&type=" + 1 + "&status=" + 256;
				}
			}
		}
		
		// Reached by any model or feature with no branch above, including codes outside Model and
		// Feature.
		return null;
	}
	
	/**
	 * Forwards a count to the listener method that matches the bucket. For example, NOTICE with
	 * UNREAD and a count of 5 calls unReadCountCallback(5). A null listener returns at once, and
	 * an unmatched pair calls nothing. Several models share one callback, such as
	 * expireCountCallback, so the listener cannot tell them apart by method alone.
	 */
	public void setModelCountCallback(int count,int model,int feature,HistoryStatusIf iface) {
		
		if(iface == null) return;
		
		// The model and feature pairs handled here are exactly those handled by getHttpUrl and
		// setEmptyViewText.
		if(model == Model.MOBILETASK) {
			if(feature == Feature.FINISH) {
				iface.finishCountCallback(count);
			}else
			if(feature == Feature.EXPIRE) {
				iface.expireCountCallback(count);
			}else
			if(feature == Feature.UNFINISH) {
				iface.unFinishCountCallback(count);
			}else
			if(feature == Feature.UNFETCH) {
				iface.unFetchCountCallback(count);
			}
		} else 
		if(model == Model.COURSE) {
			if(feature == Feature.FINISH) {
				iface.finishCountCallback(count);
			}else
			if(feature == Feature.EXPIRE) {
				iface.expireCountCallback(count);
			}else
			if(feature == Feature.ONGOING) {
				iface.onGoingCountCallback(count);
			}else
			if(feature == Feature.UNSTART) {
				iface.unStartCountCallback(count);
			}else
			if(feature == Feature.UNFETCH) {
				iface.unFetchCountCallback(count);
			}
		}else 
		if(model == Model.NOTICE) {
			if(feature == Feature.HASREAD) {
				iface.hasReadCountCallback(count);
			}else
			if(feature == Feature.UNREAD) {
				iface.unReadCountCallback(count);
			}else
			if(feature == Feature.EXPIRE) {
				iface.expireCountCallback(count);
			}else
			if(feature == Feature.UNFETCH) {
				iface.unFetchCountCallback(count);
			}
		}else 
		if(model == Model.SURVEY) {
			if(feature == Feature.SUBMIT) {
				iface.submitCountCallback(count);
			}else
			if(feature == Feature.UNSUBMIT) {
				iface.unSubmitCountCallback(count);
			}else
			if(feature == Feature.EXPIRE) {
				iface.expireCountCallback(count);
			}else
			if(feature == Feature.UNFETCH) {
				iface.unFetchCountCallback(count);
			}
		}else 
		if(model == Model.EXAM) {
			if(feature == Feature.PASSED) {
				iface.passedCountCallback(count);
			}else
			if(feature == Feature.UNPASS) {
				iface.unPassCountCallback(count);
			}else
			if(feature == Feature.UNFINISH) {
				iface.unFinishCountCallback(count);
			}else
			if(feature == Feature.EXPIRE) {
				iface.expireCountCallback(count);
			}else
			if(feature == Feature.UNFETCH) {
				iface.unFetchCountCallback(count);
			}
		}else 
		if(model == Model.LIGHTAPP) {
			if(feature == Feature.HASREAD) {
				iface.hasReadCountCallback(count);
			}else
			if(feature == Feature.UNREAD) {
				iface.unReadCountCallback(count);
			}else
			if(feature == Feature.EXPIRE) {
				iface.expireCountCallback(count);
			}else
			if(feature == Feature.UNFETCH) {
				iface.unFetchCountCallback(count);
			}
		}else 
		if(model == Model.MIXED) {
			if(feature == Feature.FINISH) {
				iface.finishCountCallback(count);
			}else
			if(feature == Feature.EXPIRE) {
				iface.expireCountCallback(count);
			}else
			if(feature == Feature.ONGOING) {
				iface.onGoingCountCallback(count);
			}else
			if(feature == Feature.UNSTART) {
				iface.unStartCountCallback(count);
			}else
			if(feature == Feature.UNFETCH) {
				iface.unFetchCountCallback(count);
			}
		}
			
	}
	
	/**
	 * Sets the empty-list message for the bucket from string resources in the core R class. There
	 * is no null check, so tv must be non-null whenever the pair matches a branch; for an
	 * unmatched pair the view keeps its current text.
	 */
	public void setEmptyViewText(TextView tv, int model, int feature) {
		if(model == Model.MOBILETASK) {
			if(feature == Feature.FINISH) {
				tv.setText(R.string.super_history_finish_empty);
			}else
			if(feature == Feature.EXPIRE) {
				tv.setText(R.string.super_history_expire_empty);
			}else
			if(feature == Feature.UNFINISH) {
				tv.setText(R.string.super_history_unfinish_empty);
			}else
			if(feature == Feature.UNFETCH) {
				tv.setText(R.string.super_history_unfetch_empty);
			}
		} else 
		if(model == Model.COURSE) {
			if(feature == Feature.FINISH) {
				tv.setText(R.string.super_history_finish_empty);
			}else
			if(feature == Feature.EXPIRE) {
				tv.setText(R.string.super_history_expire_empty);
			}else
			if(feature == Feature.ONGOING) {
				tv.setText(R.string.super_history_ongoing_empty);
			}else
			if(feature == Feature.UNSTART) {
				tv.setText(R.string.super_history_unstart_empty);
			}else
			if(feature == Feature.UNFETCH) {
				tv.setText(R.string.super_history_unfetch_empty);
			}
		}else 
		if(model == Model.NOTICE) {
			if(feature == Feature.HASREAD) {
				tv.setText(R.string.super_history_hasread_empty);
			}else
			if(feature == Feature.UNREAD) {
				tv.setText(R.string.super_history_unread_empty);
			}else
			if(feature == Feature.EXPIRE) {
				tv.setText(R.string.super_history_expire_empty);
			}else
			if(feature == Feature.UNFETCH) {
				tv.setText(R.string.super_history_unfetch_empty);
			}
		}else 
		if(model == Model.SURVEY) {
			// Surveys have their own submitted and not-submitted messages, while the EXPIRE and
			// UNFETCH texts are shared by every model.
			if(feature == Feature.SUBMIT) {
				tv.setText(R.string.super_history_hassubmit_empty);
			}else
			if(feature == Feature.UNSUBMIT) {
				tv.setText(R.string.super_history_notsubmit_empty);
			}else
			if(feature == Feature.EXPIRE) {
				tv.setText(R.string.super_history_expire_empty);
			}else
			if(feature == Feature.UNFETCH) {
				tv.setText(R.string.super_history_unfetch_empty);
			}
		}else 
		if(model == Model.EXAM) {
			if(feature == Feature.PASSED) {
				tv.setText(R.string.super_history_pass_empty);
			}else
			if(feature == Feature.UNPASS) {
				tv.setText(R.string.super_history_unpass_empty);
			}else
			if(feature == Feature.UNFINISH) {
				tv.setText(R.string.super_history_unfinish_empty);
			}else
			if(feature == Feature.EXPIRE) {
				tv.setText(R.string.super_history_expire_empty);
			}else
			if(feature == Feature.UNFETCH) {
				tv.setText(R.string.super_history_unfetch_empty);
			}
		}else 
		if(model == Model.LIGHTAPP) {
			if(feature == Feature.HASREAD) {
				tv.setText(R.string.super_history_hasread_empty);
			}else
			if(feature == Feature.UNREAD) {
				tv.setText(R.string.super_history_unread_empty);
			}else
			if(feature == Feature.EXPIRE) {
				tv.setText(R.string.super_history_expire_empty);
			}else
			if(feature == Feature.UNFETCH) {
				tv.setText(R.string.super_history_unfetch_empty);
			}
		}else 
		if(model == Model.MIXED) {
			if(feature == Feature.FINISH) {
				tv.setText(R.string.super_history_finish_empty);
			}else
			if(feature == Feature.EXPIRE) {
				tv.setText(R.string.super_history_expire_empty);
			}else
			if(feature == Feature.ONGOING) {
				tv.setText(R.string.super_history_ongoing_empty);
			}else
			if(feature == Feature.UNSTART) {
				tv.setText(R.string.super_history_unstart_empty);
			}else
			if(feature == Feature.UNFETCH) {
				tv.setText(R.string.super_history_unfetch_empty);
			}
		}		
		
	}
	
	/**
	 * Content-kind codes, compared with == in every method; the values run from 0 to 6 with no
	 * gaps.
	 */
	public interface Model{
		public int MOBILETASK = 0x00;
		public int COURSE = 0x01;
		public int NOTICE = 0x02;
		public int SURVEY = 0x03;
		public int EXAM = 0x04;
		public int LIGHTAPP = 0x05;
		public int MIXED = 0x06;
	}
	
	/**
	 * Bucket codes within a model. PASSED and UNPASS are written in hexadecimal, so they equal 16
	 * and 17, and no bucket has a value from 10 through 15.
	 */
	public interface Feature{
		public int FINISH = 0x00;
		public int EXPIRE = 0x01;
		public int UNFINISH = 0x02;
		public int UNFETCH = 0x03;
		public int ONGOING = 0x04;
		public int UNSTART = 0x05;
		public int HASREAD = 0x06;
		public int UNREAD = 0x07;
		public int SUBMIT = 0x08;
		public int UNSUBMIT = 0x09;
		public int PASSED = 0x10;
		public int UNPASS = 0x11;
	}
	
	// detail
	
	public static final String MODEL = "model";
	/**
	 * These are keys for extras between screens, so the sender and the receiver must use the same
	 * constant for a value to arrive.
	 */
	public static final String FEATURE = "feature";
	public static final String DETAIL_ID = "detail_id";
	public static final String EXAM_ID = "exam_id";
	public static final String SURVEY_ID = "survey_id";
	public static final String EXAM_REVIEW_ID = "exam_review_id";
	public static final String FROM_REVIEW_PAGER = "from_review_pager";
	public static final String REVIEW_TYPE_CODE = "reivew_type_code";
	public static final String REVIEW_QUES_INDEX = "review_ques_index";
	public static final String SURVEY_REVIEW_ID = "survey_review_id";
	public static final String SURVEY_TASKID = "survey_task_id";
	public static final String SURVEY_REVIEW_TASK_ID = "survey_review_task_id";
	public static final String DETAIL_STATUS = "detail_status";
	
	public static final String FROM_MIXED = "from_mixed";
	public static final String MIXED_ITEM_TITLE = "mixed_item_title";
	public static final String MIXED_ITEM_CREATOR = "mixed_item_creator";
	public static final String MIXED_ITEMS_JSON = "mixed_item_json";

	public static final String REVIEW_ROOT_DATA = "review_root_data";
	
}
