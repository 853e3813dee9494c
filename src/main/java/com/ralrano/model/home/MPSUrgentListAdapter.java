/*
 * Binds task items for one group into list rows: every item gets a header row, and course items
 * also get a chapter row below it. Tapping a chapter row opens the matching viewer. That is a PDF
 * viewer with an image-page fallback, a plan-task preview, an HTML page, or a video player that
 * plays a local copy when one exists. Video downloads go through a shared DownloadManager, and
 * each download's percent is kept in the media_progress.pref preferences under a course id plus
 * url key. Every change to that value calls notifyDataSetChanged, so getView redraws the download,
 * progress and delete controls from it. invilidateList must set the group object before the list
 * is drawn, because getView reads it without a null check.
 */
package com.ralrano.model.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.download.DownloadManager;
import com.ralrano.download.DownloadService;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.model.media.MPSPDFImgPager;
import com.ralrano.model.media.MPSVideoPlayerPager;
import com.ralrano.model.media.PDFConfig;
import com.ralrano.model.media.PDFManlist;
import com.ralrano.model.media.PDFOpenHelper;
import com.ralrano.model.media.PDFParams;
import com.ralrano.model.mobiletask.MobileTaskNewPreviewPager;
import com.ralrano.model.task.OutlineInfoListener;
import com.ralrano.model.task.TaskItemClickListener;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.PinProgressView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import gikoomlp.core.pdf.PDFGkp;

import ralrano.core.R;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.EncryptUtil;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows come from the JSONObject list given to the super constructor, while the group object is
 * held apart and read by every row.
 */
public class MPSUrgentListAdapter extends ArrayAdapter<JSONObject>{

	/**
	 * Relative to the external storage root. Both the download target and the local-copy check
	 * before playback resolve file names against this folder.
	 */
	private static final String MEDIA_SAVE_PATH = "Android/data/" + AppConfig.getPackage() + "/files/media/";
	private JSONObject mGroupJsonObj;
	private Context mContext;
	private MPSWaitDialog mDialog;
	private VolleyRequestHelper mRequestHelper;
	/**
	 * Static, so all adapter instances share it; each constructor call replaces it with the
	 * manager DownloadService returns for that context.
	 */
	private static DownloadManager mDownloadManager;
	/**
	 * Holds a download percent per key: an absent key means not downloaded, 100 means finished,
	 * and any other value means in progress.
	 */
	private SharedPreferences mProgressPref;
	
	public MPSUrgentListAdapter(Context context, List<JSONObject> objects,
			VolleyRequestHelper requestHelper) {
		super(context, 0 , objects);
		mContext = context;
		mRequestHelper = requestHelper;
		// Cancelling the wait dialog also cancels the request helper's pending request, so the
		// user can leave a slow PDF or plan-task fetch.
		mDialog = new MPSWaitDialog(context, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		mDownloadManager = DownloadService.getDownloadManager(context);
		mProgressPref = mContext.getSharedPreferences("media_progress.pref", Context.MODE_PRIVATE);
	}

	/**
	 * Replaces the group object whose id, plan_type and order_control every row reads, then
	 * redraws; the item list is not touched.
	 */
	public void invilidateList(JSONObject jsonObject){
		mGroupJsonObj = jsonObject;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		
		final String groupId = mGroupJsonObj.optString("id");
		boolean _isTen = false;
		// A plan_type of 10 only sets the flag passed to TaskItemClickListener for non-course
		// items.
		int planType = mGroupJsonObj.optInt("plan_type");
		if (10 == planType) {
			_isTen = true;
		}
		final boolean isPlanTypeTen = _isTen;
		final JSONObject _itemJsonObj = getItem(position);
		View view = null;
		// A fresh row is inflated and its child views cached in a ViewHolder tag; a recycled row
		// reuses that tag, so every branch below must reset any state a former item may have left.
		if(null == convertView) {
			vh = new ViewHolder();
			view = View.inflate(mContext, com.ralrano.phone.R.layout.v4_task_list_child_item, null);
			vh.courseLayout = (LinearLayout) view.findViewById(com.ralrano.phone.R.id.child_course_layout);
			vh.courseIcon = (ImageView) view.findViewById(com.ralrano.phone.R.id.child_course_icon);
			vh.courseInfo = (ImageView) view.findViewById(com.ralrano.phone.R.id.child_course_info);
			vh.courseTitle = (TextView) view.findViewById(com.ralrano.phone.R.id.child_course_title);
			vh.courseGapLine = view.findViewById(com.ralrano.phone.R.id.child_course_gap_line);
			vh.chapterLayout = (RelativeLayout) view.findViewById(com.ralrano.phone.R.id.child_chapter_layout);
			vh.chapterRatio = (ImageView) view.findViewById(com.ralrano.phone.R.id.child_chapter_ratio);
			vh.chapterDownloadBtn = (ImageView) view.findViewById(com.ralrano.phone.R.id.child_chapter_download_btn);
			vh.chapterRecycleBtn = (ImageView) view.findViewById(com.ralrano.phone.R.id.child_chapter_recycle_btn);
			vh.chapterDownloadProgress = (PinProgressView) view.findViewById(com.ralrano.phone.R.id.child_chapter_download_progress);
			vh.chapterTitle = (TextView) view.findViewById(com.ralrano.phone.R.id.child_chapter_title);
			vh.chapterGapLine = view.findViewById(com.ralrano.phone.R.id.child_chapter_gap_line);
			
			view.setTag(vh);
		} else {
			view = convertView;
			vh = (ViewHolder) view.getTag();
		}
		
		if(null != _itemJsonObj) {
			try {
				final boolean order_control = mGroupJsonObj.optBoolean("order_control");  //是否顺序学习，true则按顺序task，false则可以无序
				final String _id = _itemJsonObj.optString("id"); //course id
				String _type = _itemJsonObj.optString("type");
				final int _ratio = _itemJsonObj.optInt("ratio");  //课程学习进度
				
				// These reads assume each item has a content object; if it is missing, the call
				// throws and the catch at the end leaves the row as far as it got.
				final String _content_id = _itemJsonObj.optJSONObject("content").optString("id"); //course data 的id
				final String _course_name = _itemJsonObj.optJSONObject("content").optString("name"); //course name
				final String _big_cover = _itemJsonObj.optJSONObject("content").optString("big_cover");
				vh.courseTitle.setText(_course_name);
				
				if("course".equals(_type)) {
					if(_ratio == 100) {
						vh.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_except_completed);
					} else {
						vh.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_course);
					}
					vh.courseInfo.setVisibility(View.VISIBLE);
					vh.courseInfo.setOnClickListener(new OutlineInfoListener(mContext, mDialog, mRequestHelper, _big_cover, _content_id));
					// Clears a TaskItemClickListener that a recycled row may still carry from an
					// exam, survey or other non-course item.
					vh.courseTitle.setOnClickListener(null);
					
					// Chapter data sits one level deeper, under content.content, and supplies the
					// media type, url, chapter ratio and share fields.
					final JSONObject _contentJsonObj = _itemJsonObj.optJSONObject("content").optJSONObject("content");
					final String _chapterUserTaskId = _contentJsonObj.optString("usertask_id");
					final int _mediaType = _contentJsonObj.optInt("media_type");
					final int _chapterRatio = _contentJsonObj.optInt("ratio");
					/* share report start*/
					final String _title = _contentJsonObj.optString("title");
					final String _url =_contentJsonObj.optString("url");
					final String description = _contentJsonObj.optString("description");
					final boolean _shareable = _contentJsonObj.optBoolean("share_able", false);
					final String _shareId = _contentJsonObj.optString("id");
					/* share report end*/
					// 共用历史进度
					final String _mVideoHistoryPointId = _itemJsonObj.optJSONObject("content").optString("id")+ ";" + _chapterUserTaskId;
					//course id + url : 用来区分同一个资源用户多次添加到课程中的recycle显示
					final String recycleKey = _id + _url;
					vh.chapterTitle.setText(_title);
					
					// Chooses one of six ratio icons; for example a ratio of 45 fails the checks
					// below 40, passes below 60, and shows the 40 to 60 icon, while 0 or a
					// negative value shows the empty one.
					if (_chapterRatio <= 0) {
						vh.chapterRatio.setImageResource(com.ralrano.phone.R.drawable.ic_v4_ratio_0);
					} else if (_chapterRatio < 40) {
						vh.chapterRatio.setImageResource(com.ralrano.phone.R.drawable.ic_v4_ratio_0_40);
					} else if (_chapterRatio < 60) {
						vh.chapterRatio.setImageResource(com.ralrano.phone.R.drawable.ic_v4_ratio_40_60);
					} else if (_chapterRatio < 80) {
						vh.chapterRatio.setImageResource(com.ralrano.phone.R.drawable.ic_v4_ratio_60_80);
					} else if (_chapterRatio < 100) {
						vh.chapterRatio.setImageResource(com.ralrano.phone.R.drawable.ic_v4_ratio_80_99);
					} else {
						vh.chapterRatio.setImageResource(com.ralrano.phone.R.drawable.ic_v4_ratio_100);
					}					

					// 1: PDF, 100: plan task, 6: HTML
					if(1 == _mediaType || 100 == _mediaType || 6 == _mediaType ) {
						vh.chapterDownloadBtn.setVisibility(View.GONE);
						vh.chapterRecycleBtn.setVisibility(View.GONE);
						vh.chapterDownloadProgress.setVisibility(View.GONE);
					} else {
						// The -1 default marks a key with no download record, so that state shows
						// only the download button.
						int progress = mProgressPref.getInt(recycleKey, -1);
						if (progress == -1) {
							vh.chapterDownloadBtn.setVisibility(View.VISIBLE);
							vh.chapterRecycleBtn.setVisibility(View.GONE);
							vh.chapterDownloadProgress.setVisibility(View.GONE);
						} else if (progress == 100) {
							vh.chapterRecycleBtn.setVisibility(View.VISIBLE);
							vh.chapterDownloadBtn.setVisibility(View.GONE);
							vh.chapterDownloadProgress.setVisibility(View.GONE);
						} else {
							vh.chapterDownloadProgress.setVisibility(View.VISIBLE);
							vh.chapterDownloadBtn.setVisibility(View.GONE);
							vh.chapterRecycleBtn.setVisibility(View.GONE);
						}
						// Runs for every downloadable chapter, even when the progress view is
						// hidden, so a recycled progress view never keeps a former row's percent.
						vh.chapterDownloadProgress.setProgress(progress);
					}
					
					vh.chapterDownloadBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Each click handler returns early on a fast repeated tap, so one
							// gesture cannot start two downloads or open two dialogs.
							if (GKUtils.isFastDoubleClick()) {
								return;
							}
							// Off Wi-Fi a download starts only when the can_download preference is
							// true; otherwise a toast explains and nothing is stored.
							boolean canDownload = Preferences.getBoolean("can_download", false);
							if (!GeneralTools.isWifiNetwork(mContext) && !canDownload) {
								GeneralTools.showToast(mContext, mContext.getString(R.string.net_down_setting_error));
								return;
							}
							// Storing 0 before the redraw switches the row to the progress view at
							// once, before the first onLoading callback arrives.
							mProgressPref.edit().putInt(recycleKey, 0).commit();
							notifyDataSetChanged();
							String _downLoadFileName= getDownloadFileName(_id,_url);
							startDownload(_url, recycleKey, _downLoadFileName);
						}
					});
					
					// The delete button appears only at 100 percent; after confirmation,
					// cancelDownload removes the task, the file and the key, so the row goes back
					// to the download button.
					vh.chapterRecycleBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (GKUtils.isFastDoubleClick()) {
								return;
							}
							MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(mContext);
							builder.setTitle(R.string.dialog_general_title);
							builder.setMessage(R.string.is_delete_downfile);
							builder.setOnPositiveClickListener(R.string.dialog_btn_yes,new MPSAlertInterface.PositiveClickListener() {
									@Override
									public void onPositiveClick(Dialog dialog) {
										dialog.dismiss();
										String _downLoadFileName= getDownloadFileName( _id,_url);
										cancelDownload(_url, recycleKey, _downLoadFileName);
									}
							});
							builder.setOnNegativeClickListener(R.string.dialog_btn_no, null);
							builder.create().show();
						}
					});
					
					// Tapping the progress view asks before cancelling; the same cancelDownload
					// path then drops the partial file and the progress key.
					vh.chapterDownloadProgress.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (GKUtils.isFastDoubleClick()) {
								return;
							}
							MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(mContext);
							builder.setTitle(R.string.dialog_general_title);
							builder.setMessage(R.string.is_cancel_downfile);
							builder.setOnPositiveClickListener(R.string.dialog_btn_yes,new MPSAlertInterface.PositiveClickListener() {
									@Override
									public void onPositiveClick(Dialog dialog) {
										dialog.dismiss();
										String _downLoadFileName= getDownloadFileName( _id,_url);
										cancelDownload(_url, recycleKey, _downLoadFileName);
									}
							});
							builder.setOnNegativeClickListener(R.string.dialog_btn_no, null);
							builder.create().show();
						}
					});
					
					vh.chapterLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (GKUtils.isFastDoubleClick()) {
								return;
							}
							// With order_control on, every row but the first is checked; an item
							// whose status is not 3 shows an alert naming its title, plus a toast,
							// and does not open.
							if(order_control && position > 0) {
								int status =  _itemJsonObj.optInt("status");
								String msg = mContext.getString(R.string.task_control_ture_worn);
								String title = "";
								if("course".equals(_itemJsonObj.optString("type"))) {
								    title = _itemJsonObj.optJSONObject("content").optJSONObject("content").optString("title");
								} else {
									title = _itemJsonObj.optJSONObject("content").optString("name");
								}
								if(!GeneralTools.isEmpty(title)) {
									// The title comes from the chapter for course items and from
									// the content name otherwise, and is added to the message only
									// when it is not empty.
									msg += ",《" + title + "》.";
								}
								if(3 != status){
									
									MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(mContext);  
									builder.setTitle(R.string.dialog_general_title);
									builder.setMessage(msg);
									builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
									builder.create().show();
									
									Toast.makeText(mContext, R.string.task_control_ture_worn, Toast.LENGTH_SHORT).show();
									return;
								}
							}
							// Media type chooses the viewer: 1 tries the PDF path, 100 loads the
							// plan-task config, 6 opens the HTML page with its share fields, and
							// any other type plays as video.
							if(1 == _mediaType) {
								openPDFDocument(_chapterUserTaskId, _url, _chapterRatio);
							} else if(100 == _mediaType) {
								openPlanTask(_chapterUserTaskId, _url, _chapterRatio);
							} else if (6 == _mediaType) {
								Intent intent = new Intent(mContext, SuperCreateHtmlSeePager.class);
								intent.putExtra("html_fromcourse", true);
								intent.putExtra("html_title", _title);
								intent.putExtra("html_url", _url);
								intent.putExtra("html_description", description);
								intent.putExtra("html_shareable", _shareable);
								intent.putExtra("html_share_report_id", _shareId);
								mContext.startActivity(intent);
							} else {
								// Here the default is 0, not -1, so only a stored 100 leads to the
								// file check; a missing key or a partial download streams from the
								// url instead.
								int downloadProgress = mProgressPref.getInt(recycleKey, 0);
								String _downLoadFileName= getDownloadFileName( _id,_url);
								boolean download = false;
								if (downloadProgress == 100) {
									download = isMeidaExisted(_downLoadFileName);
								}
								if (download) {
									// The same folder and name that startDownload wrote to, so a
									// finished download plays as local.
									File file = new File(Environment.getExternalStorageDirectory(), MEDIA_SAVE_PATH + _downLoadFileName);
									String downFilePath = file.getAbsolutePath();
									// The first argument is the content id and usertask id joined
									// by a semicolon, passed on as the video's user_task_id.
									openVideo(_mVideoHistoryPointId, downFilePath, _big_cover, "local", _chapterRatio);
								} else {
									openVideo(_mVideoHistoryPointId, _url, _big_cover, "network", _chapterRatio);
								}
							}
						}
					});
					
					// Chapter rows of one course are shown under a single header: the first row
					// always shows it, and a later row hides it when the item before has the same
					// id.
					if(position == 0) {
						vh.courseLayout.setVisibility(View.VISIBLE);
						vh.chapterLayout.setVisibility(View.VISIBLE);
					} else {
						String id = getItem(position - 1).optString("id");
						if(_id.equals(id)) {
							vh.courseLayout.setVisibility(View.GONE);
							vh.chapterLayout.setVisibility(View.VISIBLE);
						} else {
							vh.courseLayout.setVisibility(View.VISIBLE);
							vh.chapterLayout.setVisibility(View.VISIBLE);
						}
					}
					
				} else if("exam".equals(_type)) {
					// Exam, survey, notice, applysystem and livecourse rows differ only in icon.
					// Each hides the info button and the chapter row and opens through
					// TaskItemClickListener with this row's position.
					if(_ratio == 100) {
						vh.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_except_completed);
					} else {
						vh.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_exam);
					}
					vh.courseInfo.setVisibility(View.GONE);
					vh.courseTitle.setOnClickListener(new TaskItemClickListener(mContext, groupId, isPlanTypeTen, mGroupJsonObj, position, mRequestHelper));
					
					vh.courseLayout.setVisibility(View.VISIBLE);
					vh.chapterLayout.setVisibility(View.GONE);
				} else if("survey".equals(_type)) {
					if(_ratio == 100) {
						vh.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_except_completed);
					} else {
						vh.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_survey);
					}
					vh.courseInfo.setVisibility(View.GONE);
					vh.courseTitle.setOnClickListener(new TaskItemClickListener(mContext, groupId, isPlanTypeTen, mGroupJsonObj, position, mRequestHelper));
					
					vh.courseLayout.setVisibility(View.VISIBLE);
					vh.chapterLayout.setVisibility(View.GONE);
				} else if("notice".equals(_type)) {
					if(_ratio == 100) {
						vh.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_except_completed);
					} else {
						vh.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_notice);
					}
					vh.courseInfo.setVisibility(View.GONE);
					vh.courseTitle.setOnClickListener(new TaskItemClickListener(mContext, groupId, isPlanTypeTen, mGroupJsonObj, position, mRequestHelper));
					
					vh.courseLayout.setVisibility(View.VISIBLE);
					vh.chapterLayout.setVisibility(View.GONE);
				} else if("applysystem".equals(_type)) {
					if(_ratio == 100) {
						vh.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_except_completed);
					} else {
						vh.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_applysystem);
					}
					vh.courseInfo.setVisibility(View.GONE);
					vh.courseTitle.setOnClickListener(new TaskItemClickListener(mContext, groupId, isPlanTypeTen, mGroupJsonObj, position, mRequestHelper));
					
					vh.courseLayout.setVisibility(View.VISIBLE);
					vh.chapterLayout.setVisibility(View.GONE);
				} else if("livecourse".equals(_type)) {
					if(_ratio == 100) {
						vh.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_except_completed);
					} else {
						vh.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_livecourse);
					}
					vh.courseInfo.setVisibility(View.GONE);
					vh.courseTitle.setOnClickListener(new TaskItemClickListener(mContext, groupId, isPlanTypeTen, mGroupJsonObj, position, mRequestHelper));
					
					vh.courseLayout.setVisibility(View.VISIBLE);
					vh.chapterLayout.setVisibility(View.GONE);
				}
				// Backgrounds are set again on each bind because recycled rows may come from any
				// branch.
				vh.courseLayout.setBackgroundColor(Color.WHITE);
				vh.chapterLayout.setBackgroundResource(com.ralrano.phone.R.drawable.ic_v4_task_list_center);
				
			} catch (Exception e) {
				// Any failure while binding is printed and the row is returned as it stood.
				e.printStackTrace();
			}
		}
		
		return view;
	}
	
	/**
	 * Queues a download to the media folder under the given key. Progress callbacks write the
	 * percent to mProgressPref, and a failure runs cancelDownload so the key and partial file are
	 * removed.
	 */
	private void startDownload(final String videoUrl,final String downloadKeyName,final String downLoadFileName) {
		final File file = new File(Environment.getExternalStorageDirectory(), MEDIA_SAVE_PATH + downLoadFileName);
		try {
			mDownloadManager.addNewDownload( videoUrl,
					downloadKeyName, 
					file.getAbsolutePath(),
					true,
					false,
					new RequestCallBack<File>() {

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							// After a finished download the saved file is passed to
							// EncryptUtil.encryptVideo, and GeneralTools records its decrypted
							// status as false.
							EncryptUtil.encryptVideo(file.getAbsolutePath());
							GeneralTools.setDecryptedStatus(mContext,file.getAbsolutePath(),false);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							cancelDownload(videoUrl,downloadKeyName,downLoadFileName);
						}
						
						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							super.onLoading(total, current, isUploading);
							// Turns bytes into a whole percent, e.g. current 512 of total 2048
							// gives 25. Values above 100 are clamped so the row keeps the finished
							// state.
							int i = (int) (current*100/total);
							i = i > 100 ? 100 : i;
							mProgressPref.edit().putInt(downloadKeyName, i).commit();
							notifyDataSetChanged();
						}

					});
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up the queued task by key and url, removes it, deletes the local file and drops the
	 * progress key, then redraws so the row shows the download button again.
	 */
	private void cancelDownload(String videoUrl,String downloadKeyName,String downLoadFileName) {
		try {
			int index =mDownloadManager.getDownloadInfoIndex(downloadKeyName,videoUrl);
			Log.v("sample", "cancel index:" + index);
			mDownloadManager.removeDownload(index);
			File file = new File(Environment.getExternalStorageDirectory(), MEDIA_SAVE_PATH + downLoadFileName);
			file.delete();
			// Removing the key, not writing 0, is what brings getView back to its -1
			// not-downloaded state.
			mProgressPref.edit().remove(downloadKeyName).commit();
			notifyDataSetChanged();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the text after the last slash; a bare file name such as vid_c1_clip.mp4 has none, so
	 * lastIndexOf gives -1 and the whole name is checked in the media folder.
	 */
	public boolean isMeidaExisted(String mediaUrl){
		String mediaDataName = mediaUrl.substring(mediaUrl.lastIndexOf("/")+1);
		File file = new File(Environment.getExternalStorageDirectory(), MEDIA_SAVE_PATH + mediaDataName);
		return file.exists();
	}

	/**
	 * Builds a per-course file name from the url's last path part. For example, id c1 and a url
	 * ending in /media/clip.mp4 give vid_c1_clip.mp4. If the url is null, the exception is printed
	 * and null is returned.
	 */
	private String getDownloadFileName( String id,String _url) {
		String _downLoadFileName = null;
		try {
			String _downloadFileName = _url
					.substring(_url.lastIndexOf("/") + 1);
			_downLoadFileName = "vid_" + id + "_" + _downloadFileName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _downLoadFileName;
	}
	
	/**
	 * Opens a PDF using a manlist cached per usertask id when one exists. Otherwise it fetches the
	 * url plus .manlist, caches and opens it, and falls back to openIMGDocument on a null result
	 * or a non-auth error.
	 */
	private void openPDFDocument(final String userTaskId, final String pdfUrl, final int ratio) {
		// Both the url and the usertask id are needed, because the manlist cache and the viewer
		// params are keyed by the id.
		if(GeneralTools.isAnyEmpty(pdfUrl, userTaskId)) {
			PDFOpenHelper.showDialog(mContext, R.string.pdf_params_null);
			return;
		}
		String manlistJson = PDFOpenHelper.getManlistContent(mContext, userTaskId);
		if(GeneralTools.isEmpty(manlistJson)) {
			// Without a cached manlist the network is required, so an offline device gets a dialog
			// and no request is sent.
			if(!GeneralTools.isNetworkConnected()) {
				PDFOpenHelper.showDialog(mContext, R.string.common_network_disable);
				return;
			}
			mDialog.show();
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject result) {
					mDialog.dismiss();
					if(result != null) {
						PDFOpenHelper.saveManlistContent(mContext, userTaskId, result.toString());
						PDFManlist manlist = GeneralTools.convertJsonToObject(result.toString(), PDFManlist.class);
						PDFParams pdfParams = new PDFParams(pdfUrl, manlist, null, false, userTaskId, true , false);
						pdfParams.setCurrentRatio(ratio);
						PDFOpenHelper.openDocument(mContext, pdfParams, false, null, PDFConfig.Direct.None);
					} else {
						openIMGDocument(userTaskId, pdfUrl, ratio);
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mDialog.dismiss();
					// An error with no HTTP response, such as a timeout, goes to the image-page
					// fallback; a 401 or 403 shows the token-expired alert instead.
					if(null == error || (error != null && null == error.networkResponse)) {
						openIMGDocument(userTaskId, pdfUrl, ratio);
						return;
					}
					final int statusCode = error.networkResponse.statusCode;
					switch (statusCode) {
					case 401:
					case 403:
						LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
						break;
					default:
						openIMGDocument(userTaskId, pdfUrl, ratio);
						break;
					}
				}
			};
			final String value = pdfUrl+".manlist";
			mRequestHelper.getJSONObject4Get(value, AppConfig.HTTP_TIMEOUT, false, listener, errorListener);
		} else {
			PDFManlist manlist = GeneralTools.convertJsonToObject(manlistJson, PDFManlist.class);
			PDFParams pdfParams = new PDFParams(pdfUrl, manlist, null, false, userTaskId, true , false);
			pdfParams.setCurrentRatio(ratio);
			PDFOpenHelper.openDocument(mContext, pdfParams, false, null, PDFConfig.Direct.None);
		}
	}
	
	/**
	 * Fetches the url plus .gkp and opens its pages in MPSPDFImgPager, caching the response in the
	 * default preferences under the usertask id so a later null response can still open the last
	 * copy.
	 */
	private void openIMGDocument(final String userTaskId, final String pdfUrl,
			final int ratio) {
		if (GeneralTools.isEmpty(pdfUrl)) {
			Toast.makeText(mContext, R.string.invalid_url, Toast.LENGTH_SHORT).show();
			return;
		}
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				// A fresh response replaces the cached copy; a null one falls back to the cached
				// string, and with no cache either, a toast reports an invalid url.
				if (response != null) {
					pref.edit().putString(userTaskId, response.toString())
							.commit();
					PDFGkp dataModel = new Gson().fromJson(response.toString(),
							PDFGkp.class);
					Intent intent = new Intent(mContext, MPSPDFImgPager.class);
					intent.putExtra("pdf_id", userTaskId);
					intent.putExtra("pdf_gkp", dataModel);
					intent.putExtra("pdf_update_ratio_flag", true);
					intent.putExtra("pdf_current_ratio", ratio);
					intent.putExtra(
							"pdf_water_mark",
							Preferences.getString(
									"account_name", ""));
					mContext.startActivity(intent);
				} else if (!TextUtils.isEmpty(pref.getString(userTaskId, ""))){
					String content = pref.getString(userTaskId, "");
					PDFGkp dataModel = new Gson().fromJson(content,
							PDFGkp.class);
					Intent intent = new Intent(mContext, MPSPDFImgPager.class);
					intent.putExtra("pdf_id", userTaskId);
					intent.putExtra("pdf_gkp", dataModel);
					intent.putExtra("pdf_update_ratio_flag", true);
					intent.putExtra("pdf_current_ratio", ratio);
					intent.putExtra(
							"pdf_water_mark",
							Preferences.getString(
									"account_name", ""));
					mContext.startActivity(intent);
				} else {
					GeneralTools.showToast(mContext, R.string.invalid_url);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				// No HTTP response shows the invalid url dialog; a 401 or 403 shows the
				// token-expired alert; any other status hands the plain url to
				// PDFOpenHelper.openPDFByUrl.
				if (null == error || (error != null && null == error.networkResponse)) {
					PDFOpenHelper.showDialog(mContext, R.string.invalid_url);
					return;
				}
				int statusCode = error.networkResponse.statusCode;
				switch (statusCode) {
				case 401:
				case 403:
					LogicUtils.getInstance()
							.showAlertAfterTokenExpired(mContext);
					break;
				default:
					PDFOpenHelper.openPDFByUrl(mContext, pdfUrl);
				}
			}
		};
		final String value = pdfUrl + ".gkp";
		mRequestHelper.getJSONObject4Get(value, AppConfig.HTTP_TIMEOUT, false, listener,
				errorListener);
	}
	
	/**
	 * Fetches the plan-task config as a string and opens the preview with the raw text, the
	 * usertask id, the current ratio and a page count taken from it.
	 */
	private void openPlanTask(final String userTaskId, final String configPath, final int ratio) {
		mDialog.show();
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				mDialog.dismiss();
				if(response != null) {
					int totalPage = 0;
					try {
						JSONObject jsonObject = new JSONObject(response);
						// The page count is the length of the result array. If parsing fails or
						// the array is absent, the exception is printed and total_page stays 0.
						JSONArray jsonArray = jsonObject.optJSONArray("result");
						totalPage = jsonArray.length();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(mContext, MobileTaskNewPreviewPager.class);
					intent.putExtra("title_res_id", R.string.plantask_see_title);
					intent.putExtra("net_conf", response);
					intent.putExtra("update_ratio_able", true);
					intent.putExtra("usertask_id", userTaskId);
					intent.putExtra("current_ratio", ratio);
					intent.putExtra("total_page", totalPage);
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
				// A null error or a missing HTTP response shows the invalid-config toast; a 401 or
				// 403 shows the token-expired alert.
				if(null == error || (error != null && null == error.networkResponse)) {
					GeneralTools.showToast(mContext, R.string.plantask_comment_conf_invalid);
					return;
				}
				final int statusCode = error.networkResponse.statusCode;
				switch (statusCode) {
				case 401:
				case 403:
					LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
					break;
				// Any other status only leaves the dismissed dialog, with no message.
				default:
					break;
				}
			}
		};
		mRequestHelper.getStringObject4Get(configPath, AppConfig.HTTP_TIMEOUT, false, listener, errorListener);
	}
	
	/**
	 * Starts the video player; play_type is local for a downloaded file path or network for the
	 * remote url, and update_ratio_able is always true here.
	 */
	private void openVideo(final String userTaskId, final String videoUrl, final String bigCover, 
			final String playType, final int currentRatio) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("video_url", videoUrl);
		bundle.putString("play_type", playType);
		bundle.putString("user_task_id", userTaskId);
		bundle.putInt("current_ratio", currentRatio);
		bundle.putString("big_cover", bigCover);
		bundle.putBoolean("update_ratio_able", true);
		intent.putExtras(bundle);
		intent.setClass(mContext, MPSVideoPlayerPager.class);
		mContext.startActivity(intent);
	}
	
	/**
	 * Caches the header-row and chapter-row child views found when a row is first inflated, so
	 * recycled rows skip findViewById.
	 */
	final class ViewHolder {
		LinearLayout courseLayout;
		ImageView courseIcon;
		ImageView courseInfo;
		TextView courseTitle;
		View courseGapLine;
		
		RelativeLayout chapterLayout;
		ImageView chapterRatio;
		ImageView chapterDownloadBtn;
		ImageView chapterRecycleBtn;
		PinProgressView chapterDownloadProgress;
		TextView chapterTitle;
		View chapterGapLine;
	}
}
