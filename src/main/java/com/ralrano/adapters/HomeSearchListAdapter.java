/*
 * Shows mixed search results held as JSON objects (Q&A, notices, news and courses) as list rows,
 * and sends taps on a course's chapters to a document, plan-task or video screen. getView reads
 * each item's "type" to choose which parts of the reused row are visible. For a course it inflates
 * one child row per chapter and folds every chapter after the third behind an expand/collapse
 * footer. A chapter tap branches on media_type: 1 goes to PDFImageOpenHelper, 100 fetches a plan
 * configuration through the shared VolleyRequestHelper, and anything else opens the video player
 * with a local file if one exists, else the URL. Cancelling the shared wait dialog calls the
 * helper's cancelRequest.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.media.MPSPDFImgPager;
import com.ralrano.model.media.MPSVideoPlayerPager;
import com.ralrano.model.media.PDFImageOpenHelper;
import com.ralrano.model.media.PDFOpenHelper;
import com.ralrano.model.mobiletask.MobileTaskNewPreviewPager;
import com.ralrano.model.task.OutlineInfoListener;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.google.gson.Gson;

import gikoomlp.core.pdf.PDFGkp;

import ralrano.core.R;
import ralrano.core.component.MPSWaitDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeSearchListAdapter extends ArrayAdapter<JSONObject>{
	
	/**
	 * Kept because getView, the click handlers and the request callbacks all inflate views and
	 * start activities with it.
	 */
	private Context mContext;
	/**
	 * One dialog shared by this row's course-outline listener, the document opener and the
	 * plan-task request; each callback dismisses it when its request finishes.
	 */
	private MPSWaitDialog mDialog;
	/**
	 * Supplied by the caller and shared with the other helpers, so cancelling the dialog reaches
	 * whichever request it is running.
	 */
	private VolleyRequestHelper mRequestHelper;
	
	// 文件下载保存路径
    private static final String MEDIA_SAVE_PATH = "Android/data/" + AppConfig.getPackage()
            + "/files/media/";

	
	public HomeSearchListAdapter(Context context, List<JSONObject> objects,
			VolleyRequestHelper _requestHelper) {
		// Resource id 0 is passed because getView inflates its own layout and never relies on
		// ArrayAdapter's default row.
		super(context, 0, objects);
		this.mContext = context;
		this.mRequestHelper = _requestHelper;
		
		// 进度条
		this.mDialog = new MPSWaitDialog(mContext, R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {

					@Override
					public void onCancel() {
						// Triggered when the user cancels the wait dialog, so a pending outline,
						// document or plan request is abandoned as well.
						HomeSearchListAdapter.this.mRequestHelper.cancelRequest();
					}
				});
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		View view = null;
		JSONObject jsonObj = getItem(position);
				
		// A new row is inflated only when there is no recycled view; otherwise the ViewHolder
		// stored in the tag is reused, so every branch below must reset the views that an earlier
		// item may have changed.
		if(convertView == null) {
			
			holder = new ViewHolder();
			// Inflated with a null parent, so the item layout's root layout params are not applied
			// against the list.
			view = View.inflate(mContext, com.ralrano.phone.R.layout.v4_home_search_list_item, null);
			
			holder.typeIcon = (ImageView)view.findViewById(com.ralrano.phone.R.id.item_type_icon);
			holder.title = (TextView)view.findViewById(com.ralrano.phone.R.id.item_title_text);
			holder.courseLayout = (LinearLayout) view.findViewById(com.ralrano.phone.R.id.item_course_layout);
			holder.answerLayout = (LinearLayout) view.findViewById(com.ralrano.phone.R.id.reply_layout);
			holder.courseIcon = (ImageView) view.findViewById(com.ralrano.phone.R.id.img_course_icon);
			holder.replayNum = (TextView) view.findViewById(com.ralrano.phone.R.id.reply_num);
			holder.collectNum = (TextView) view.findViewById(com.ralrano.phone.R.id.att_num);
			holder.itemTime = (TextView) view.findViewById(com.ralrano.phone.R.id.tv_search_time);
			view.setTag(holder);
			
		} else {
			
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
			
		}
		
		// If the item is null the row is returned exactly as inflated or recycled.
		if(jsonObj != null) {
			try {
				
				// optString yields an empty string when "type" is absent, and then none of the
				// branches below match.
				String type = jsonObj.optString("type");
				if("plane".equals(type)) {
					holder.courseLayout.setVisibility(View.GONE);
					holder.courseIcon.setVisibility(View.GONE);
					holder.answerLayout.setVisibility(View.VISIBLE);
					// Clears chapter rows that a recycled course item may have added to this row.
					holder.courseLayout.removeAllViews();
					holder.typeIcon.setBackgroundResource(com.ralrano.phone.R.drawable.ic_v5_qa_icon);
					holder.title.setText(jsonObj.optString("title"));
					holder.replayNum.setText(jsonObj.optString("discuss_count"));
					holder.collectNum.setText(jsonObj.optString("concern_count"));

					String createTime = jsonObj.optString("create_time");
					// Only the first ten characters are shown, so a value shaped like "yyyy-MM-dd
					// HH:mm:ss" is shown as "yyyy-MM-dd"; a value of ten characters or fewer shows
					// nothing.
					if(!TextUtils.isEmpty(createTime) && createTime.length() > 10) {
						holder.itemTime.setText(createTime.substring(0, 10));
					} else {
						holder.itemTime.setText("");
					}	
					
				} else if ("notice".equals(type)) {
					holder.courseIcon.setVisibility(View.GONE);
					holder.courseLayout.setVisibility(View.GONE);
					holder.courseLayout.removeAllViews();
					holder.answerLayout.setVisibility(View.GONE);
					holder.title.setText(jsonObj.optString("name"));
					holder.typeIcon.setBackgroundResource(com.ralrano.phone.R.drawable.ic_v5_notice_icon);
					
					String expiredTime = jsonObj.optString("expired_time");
					if(!TextUtils.isEmpty(expiredTime) && expiredTime.length() > 10) {
						holder.itemTime.setText(expiredTime.substring(0, 10));
					} else {
						holder.itemTime.setText("");
					}
					
				} else if ("news".equals(type)) {
					holder.courseIcon.setVisibility(View.GONE);
					holder.courseLayout.setVisibility(View.GONE);
					holder.courseLayout.removeAllViews();
					holder.answerLayout.setVisibility(View.GONE);
					holder.title.setText(jsonObj.optString("name"));
					holder.typeIcon.setBackgroundResource(com.ralrano.phone.R.drawable.ic_v5_news_icon);
					
					String createTime = jsonObj.optString("create_time");
					if(!TextUtils.isEmpty(createTime) && createTime.length() > 10) {
						holder.itemTime.setText(createTime.substring(0, 10));
					} else {
						holder.itemTime.setText("");
					}	
					
				} else if ("course".equals(type)) {
					// Cleared before adding, because a recycled course row would otherwise keep
					// its old chapters and gain the new ones.
					holder.courseLayout.removeAllViews();
					holder.courseLayout.setVisibility(View.VISIBLE);
					holder.courseIcon.setVisibility(View.VISIBLE);
					holder.answerLayout.setVisibility(View.GONE);
					holder.typeIcon.setBackgroundResource(com.ralrano.phone.R.drawable.ic_v5_course_icon);
					holder.title.setText(jsonObj.optString("name"));
					// Tapping the course icon loads the course outline, using the course image and
					// id together with the shared dialog and request helper.
					holder.courseIcon.setOnClickListener(new OutlineInfoListener(mContext, mDialog, 
							mRequestHelper, jsonObj.optString("image"), jsonObj.optString("id")));
					
					String expiredTime = jsonObj.optString("expired_time");
					if(!TextUtils.isEmpty(expiredTime) && expiredTime.length() > 10) {
						holder.itemTime.setText(expiredTime.substring(0, 10));
					} else {
						holder.itemTime.setText("");
					}
					
					// The course image is reused as the large cover for any chapter opened as a
					// video.
					final String mCourseThumb = jsonObj.optString("image");
					JSONArray array = jsonObj.optJSONArray("content");
					// Holds only the chapter rows, not the footer, so the footer's listener can
					// index them 0..n-1 when it folds or unfolds them.
					final List<View> itemViews = new ArrayList<View>();
					if(array!=null && array.length()>0) {
						
						for (int j = 0; j < array.length(); ++j) {
							View itemView = View.inflate(mContext, com.ralrano.phone.R.layout.v4_main_search_course_list_item, null);
							holder.courseLayout.addView(itemView);
							itemViews.add(itemView);
							// Rows 0, 1 and 2 stay visible and later ones start hidden; for
							// example, with five chapters rows 3 and 4 are GONE until the footer
							// is tapped.
							if(j > 2) {
								itemView.setVisibility(View.GONE);
							}
							
							final int chapterRatio = array.optJSONObject(j).optInt("ratio");
							final int chapterType = array.optJSONObject(j).optInt("media_type");
							final String chapterUrl = array.optJSONObject(j).optString("url");
							final String userTaskId = array.optJSONObject(j).optString("usertask_id");
							// Joins the course id and the chapter's user-task id with ";" and
							// hands the result to the video player as its user_task_id.
							final String mVideoHistoryPointId = jsonObj.optString("id") +  ";" + userTaskId;
							
							ImageView chapterRatioView = (ImageView) itemView.findViewById(com.ralrano.phone.R.id.chapter_ratio);
							TextView chapterTitleView = (TextView) itemView.findViewById(com.ralrano.phone.R.id.chapter_title);
							// Chapters are numbered from 1 in display order, such as "1.", "2.".
							chapterTitleView.setText((j + 1) + "." + array.optJSONObject(j).optString("title"));
							// Buckets the progress percentage into icons: 0 or less, under 40,
							// under 60, under 80, under 100, and 100 or more; for example 55 falls
							// in the 40–60 icon.
							if(chapterRatio <= 0) {
								chapterRatioView.setImageResource(com.ralrano.phone.R.drawable.ic_v4_ratio_0);
							} else if(chapterRatio < 40) {
								chapterRatioView.setImageResource(com.ralrano.phone.R.drawable.ic_v4_ratio_0_40);
							} else if(chapterRatio < 60) {
								chapterRatioView.setImageResource(com.ralrano.phone.R.drawable.ic_v4_ratio_40_60);
							} else if(chapterRatio < 80) {
								chapterRatioView.setImageResource(com.ralrano.phone.R.drawable.ic_v4_ratio_60_80);
							} else if(chapterRatio < 100) {
								chapterRatioView.setImageResource(com.ralrano.phone.R.drawable.ic_v4_ratio_80_99);
							} else {
								chapterRatioView.setImageResource(com.ralrano.phone.R.drawable.ic_v4_ratio_100);
							}
							
							itemView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Ignores a tap that follows the previous one too quickly, so
									// the same chapter is not opened twice.
									if(GKUtils.isFastDoubleClick()){
										return;
									}
									
									// Comparing through Integer.valueOf boxes chapterType, so this
									// is a plain value test for media type 1; type 100 is the plan
									// task and every other type is treated as video.
									if (Integer.valueOf(1).equals(chapterType)) {
										//pdf、ppt、doc，图片格式
										PDFImageOpenHelper.openIMGDocument(mContext, mDialog, mRequestHelper,
												jsonObj.optString("id"),false,userTaskId,chapterUrl,chapterRatio,true);
										
									} else if (Integer.valueOf(100).equals(chapterType)){
										openPlanTask(userTaskId, chapterUrl, chapterRatio);
									} else {
										// 如果本地文件存在፦ 直接打开
										String fileName = getDownloadFileName(chapterUrl);
								        if (isMeidaExisted(fileName)) {
								            File file = new File(Environment.getExternalStorageDirectory(),
								                    MEDIA_SAVE_PATH + fileName);

								            String filePath = file.getAbsolutePath();
								            // A downloaded file is played from its absolute path
								            // with play type "local"; otherwise the chapter URL is
								            // streamed as "network".
								            openVideo(mVideoHistoryPointId,filePath, mCourseThumb, "local", chapterRatio);

								        } else {
								        	openVideo(mVideoHistoryPointId, chapterUrl, mCourseThumb, "network", chapterRatio);
								        }
									}
									
								}
							});
						}
						// The footer is added only when there are more than three chapters, which
						// guarantees that itemViews.get(3) exists inside its listener.
						if(array.length() > 3) {

							final View itemView = View.inflate(mContext, com.ralrano.phone.R.layout.v4_search_course_list_bottom, null);
							holder.courseLayout.addView(itemView);
							itemView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									 if (GKUtils.isFastDoubleClick()){
										 return;
									 }
								     // The fourth chapter's visibility is the fold state: GONE
								     // means collapsed, so the tap shows every chapter and
								     // switches the footer to its collapse text and upward arrow.
								     if (itemViews.get(3).getVisibility() == View.GONE) {
								    	 for (int j = 0; j < itemViews.size(); ++j) {
								    		 itemViews.get(j).setVisibility(View.VISIBLE);
										 }
								    	 TextView tvIntro = (TextView) itemView.findViewById(com.ralrano.phone.R.id.tv_title);
							                tvIntro.setText(R.string.mps_content_collapse);
							                ImageView imgArrow = (ImageView) itemView.findViewById(com.ralrano.phone.R.id.img_arrow);
							                imgArrow.setImageResource(com.ralrano.phone.R.drawable.ic_v4_bottom_up);
							                holder.courseLayout.postInvalidate();
									} else {
										// Collapsing shows chapters 0–2 again, hides the rest and
										// switches the footer back to its expand text and downward
										// arrow.
										for (int j = 0; j < itemViews.size(); ++j) {
											if (j < 3) {
												itemViews.get(j).setVisibility(View.VISIBLE);
											} else {
												itemViews.get(j).setVisibility(View.GONE);
											}
										}

										TextView tvIntro = (TextView) itemView.findViewById(com.ralrano.phone.R.id.tv_title);
						                tvIntro.setText(R.string.mps_content_expand);
						                ImageView imgArrow = (ImageView) itemView.findViewById(com.ralrano.phone.R.id.img_arrow);
						                imgArrow.setImageResource(com.ralrano.phone.R.drawable.ic_v4_bottom_down);
						                holder.courseLayout.postInvalidate();
									}
								
								}
							});
						
						}
					}
					
				} 
				
				
			} catch (Exception e) {
				// A failure while binding is only logged, and the row is returned with whatever
				// was set before the exception.
				e.printStackTrace();
			}
			
		}
		return view;
	}
	
	/**
	 * Caches the row's child views in the view tag so recycled rows skip findViewById.
	 */
	private class ViewHolder{
		
		ImageView typeIcon;
		TextView title;
		LinearLayout courseLayout;
		LinearLayout answerLayout;
		ImageView courseIcon;
		TextView replayNum, collectNum, itemTime;
		
	}
	
	  /**
         * 判断视屏文件是否存在在本地
         *
         * @param pdfUrl 视屏文件地址或文件名
         */
        public boolean isMeidaExisted(String pdfUrl) {
            // Keeps the text after the last '/'; with no '/' present lastIndexOf gives -1 and the
            // whole string is used, so a bare file name also works.
            String fileName = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1);
            File file = new File(Environment.getExternalStorageDirectory(),
                    MEDIA_SAVE_PATH + fileName);
            return file.exists();
        }
        
        /**
         * 获取下载的文件名
         */
        private String getDownloadFileName(String url) {
            // Returns the URL's last path segment, or null when taking the substring throws.
            String fileName = null;
            try {
                fileName = url.substring(url.lastIndexOf("/") + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fileName;
        }
        
        /**
 	     * 跳转到查看PDF
 	     */
  	    private void openPDFDocument(String pdfId, String pdfUrl, int currentRatio) {
  	        // Both the id and the URL must be non-empty; otherwise a dialog reports the missing
  	        // parameters and nothing opens.
  	        if (GeneralTools.isAnyEmpty(pdfUrl, pdfId)) {
  	            PDFOpenHelper.showDialog(mContext, R.string.pdf_params_null);
  	            return;
  	        }
            openIMGDocument(pdfId, pdfUrl, currentRatio);

  	    }
  	    
  	     /**
 	     * 跳转GKP图片
 	     */
 	    private void openIMGDocument(final String pdfId, final String pdfUrl, final int currentRatio) {
 	        // An empty URL shows a short toast and sends no request.
 	        if (GeneralTools.isEmpty(pdfUrl)) {
 	            Toast.makeText(mContext, R.string.invalid_url, Toast.LENGTH_SHORT).show();
 	            return;
 	        }
 	        // A non-null response is stored in default SharedPreferences under the document id
 	        // before the viewer opens; a null response falls back to the stored JSON, so a
 	        // document can reopen from that copy.
 	        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
 	            @Override
 	            public void onResponse(JSONObject response) {
 	                mDialog.dismiss();
 	                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
 	                if (null != response) {
 	                    // commit writes synchronously, so the cached JSON is saved before the
 	                    // viewer activity starts.
 	                    preferences.edit().putString(pdfId, response.toString()).commit();
 	                    PDFGkp pdfGkp = new Gson().fromJson(response.toString(), PDFGkp.class);
 	                    Intent intent = new Intent(mContext, MPSPDFImgPager.class);
 	                    intent.putExtra("pdf_id", pdfId);
 	                    intent.putExtra("pdf_gkp", pdfGkp);
 	                    intent.putExtra("pdf_update_ratio_flag", true);
 	                    intent.putExtra("pdf_current_ratio", currentRatio);
 	                    // The account name from Preferences is passed to the viewer as its
 	                    // watermark text.
 	                    intent.putExtra("pdf_water_mark", Preferences.getString("account_name", ""));
 	                    mContext.startActivity(intent);
 	                } else {
 	                    // 离线读取
 	                    String json = preferences.getString(pdfId, "");
 	                    // Nothing has been stored for this id, so there is nothing to fall back to
 	                    // and a toast is shown.
 	                    if (TextUtils.isEmpty(json)) {
 	                    	GeneralTools.showToast(mContext, R.string.invalid_url);
 	                        return;
 	                    }
 	                    PDFGkp pdfGkp = new Gson().fromJson(json, PDFGkp.class);
 	                    Intent intent = new Intent(mContext, MPSPDFImgPager.class);
 	                    intent.putExtra("pdf_id", pdfId);
 	                    intent.putExtra("pdf_gkp", pdfGkp);
 	                    intent.putExtra("pdf_update_ratio_flag", true);
 	                    intent.putExtra("pdf_current_ratio", currentRatio);
 	                    intent.putExtra("pdf_water_mark", Preferences.getString("account_name", ""));
 	                    mContext.startActivity(intent);
 	                }
 	            }
 	        };

 	        Response.ErrorListener errorListener = new Response.ErrorListener() {
 	            @Override
 	            public void onErrorResponse(VolleyError error) {
 	                mDialog.dismiss();
 	                // With an HTTP status, 401 or 403 shows the token-expired alert and any other
 	                // status opens the document by its plain URL; with no response at all an
 	                // invalid-URL dialog is shown.
 	                if (error != null && error.networkResponse != null) {
 	                    int statusCode = error.networkResponse.statusCode;
 	                    if (statusCode == 401 || statusCode == 403) {
 	                        LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
 	                        return;
 	                    }
 	                    PDFOpenHelper.openPDFByUrl(mContext, pdfUrl);
 	                    return;
 	                }

 	                PDFOpenHelper.showDialog(mContext, R.string.invalid_url);
 	            }
 	        };
 	        // The page description is fetched from the document URL plus ".gkp", for example
 	        // "doc.pdf" becomes "doc.pdf.gkp".
 	        String gkpUrl = pdfUrl + ".gkp";
 	        mRequestHelper.getJSONObject4Get(gkpUrl, AppConfig.HTTP_TIMEOUT, false, listener, errorListener);

 	    }

 	    /**
 	     * 打开计划详情页面
 	     */
 	    private void openPlanTask(final String userTaskId, String url, final int currentRatio) {
 	        // 打开计划详情的activity
 	        mDialog.show();
 	        // On success the raw response string is forwarded to the preview pager, which also
 	        // receives the number of entries in its "result" array.
 	        Response.Listener<String> listener = new Response.Listener<String>() {
 	            @Override
 	            public void onResponse(String response) {
 	                mDialog.dismiss();
 	                if (response != null) {
 	                    // Stays 0 if the response is not valid JSON or has no "result" array,
 	                    // since the exception is caught and the pager still opens.
 	                    int totalPage = 0;
 	                    try {
 	                        JSONObject json = new JSONObject(response);
 	                        JSONArray array = json.optJSONArray("result");
 	                        totalPage = array.length();
 	                    } catch (Exception e) {
 	                        e.printStackTrace();
 	                    }
 	                    // The preview pager is given the title resource, the raw configuration,
 	                    // the user-task id, the page count and the starting ratio, with ratio
 	                    // updates allowed.
 	                    Intent intent = new Intent(mContext, MobileTaskNewPreviewPager.class);
 	                    intent.putExtra("title_res_id", R.string.plantask_see_title);
 	                    intent.putExtra("net_conf", response);
 	                    intent.putExtra("update_ratio_able", true);
 	                    intent.putExtra("usertask_id", userTaskId);
 	                    intent.putExtra("total_page", totalPage);
 	                    intent.putExtra("current_ratio", currentRatio);// 进入实验当前进度
 	                    mContext.startActivity(intent);
 	                } else {
 	                	GeneralTools.showToast(mContext, R.string.plantask_comment_conf_invalid);
 	                }
 	            }
 	        };

 	        Response.ErrorListener errorListener = new Response.ErrorListener() {
 	            @Override
 	            public void onErrorResponse(VolleyError error) {
 	                mDialog.dismiss();
 	                // An HTTP status of 401 or 403 shows the token-expired alert and any other
 	                // status ends silently; only a failure with no HTTP response shows the
 	                // invalid-configuration toast.
 	                if (error != null && error.networkResponse != null) {
 	                    int statusCode = error.networkResponse.statusCode;
 	                    if (statusCode == 401 || statusCode == 403) {
 	                        LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
 	                    }
 	                    return;
 	                }
 	                GeneralTools.showToast(mContext, R.string.plantask_comment_conf_invalid);
 	            }
 	        };

 	        // The request runs with the app-wide timeout; both callbacks dismiss the dialog shown
 	        // just before it.
 	        mRequestHelper.getStringObject4Get(url, AppConfig.HTTP_TIMEOUT, false, listener, errorListener);
 	    }
 	    
 	    /*打开视频*/
 	    private void openVideo(String mVideoHistoryPointId,String url, String bigCover,String type, int ratio){
 			// The player receives the URL or local path, the play type, the combined id, the
 			// current ratio, the cover image and a flag allowing ratio updates.
 			Intent intent = new Intent();
 			Bundle bundle = new Bundle();
 			bundle.putString("video_url", url);
 			bundle.putString("play_type", type);
 			bundle.putString("user_task_id", mVideoHistoryPointId);
 			bundle.putInt("current_ratio", ratio);
 			bundle.putString("big_cover", bigCover);
 			bundle.putBoolean("update_ratio_able", true);
 			intent.putExtras(bundle);
 			intent.setClass(mContext, MPSVideoPlayerPager.class);
 			mContext.startActivity(intent);
 		}

}
