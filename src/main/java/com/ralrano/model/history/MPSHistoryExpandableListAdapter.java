/*
 * Backs an expandable list of learning-history tasks: each group is a task JSON object, and its
 * children come from that task's "content" array, where each child may be a course, exam, survey,
 * notice, apply-system or live-course item. Group rows show a status-dependent date line and a
 * favorite star that is kept in step with the database. Course children also show one chapter row
 * with a progress icon and, for downloadable media, a download, delete or progress control whose
 * state is stored in a private preferences file. Any change to favorites or download progress
 * calls notifyDataSetChanged to redraw the list. Tapping a chapter opens a PDF, image document,
 * reading plan, HTML page or video player, fetching metadata through the shared Volley helper
 * behind a cancellable wait dialog.
 */
package com.ralrano.model.history;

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
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.download.DownloadManager;
import com.ralrano.download.DownloadService;
import com.ralrano.listeners.OnFavoriteCountChangeListener;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.model.media.MPSPDFImgPager;
import com.ralrano.model.media.MPSVideoPlayerPager;
import com.ralrano.model.media.PDFConfig;
import com.ralrano.model.media.PDFManlist;
import com.ralrano.model.media.PDFOpenHelper;
import com.ralrano.model.media.PDFParams;
import com.ralrano.model.mobiletask.MobileTaskNewPreviewPager;
import com.ralrano.model.task.OutlineInfoListener;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.persistence.CacheDBManager;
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
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.EncryptUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MPSHistoryExpandableListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	/**
	 * Path relative to the external storage root where downloaded chapter media is written and
	 * later looked up, e.g. "Android/data/<package>/files/media/" followed by a name built by
	 * getDownloadFileName.
	 */
	private static final String MEDIA_SAVE_PATH = "Android/data/" + AppConfig.getPackage() + "/files/" + "media" + "/";
	/**
	 * Static, so all adapter instances share one manager; each constructor call replaces it with
	 * the one returned by DownloadService for the current context.
	 */
	private static DownloadManager mDownloadManager;

	// 公用数据
	private VolleyRequestHelper mRequestHelper;
	/**
	 * One wait dialog is shared by every network-backed open action; cancelling it cancels the
	 * helper's pending request.
	 */
	private MPSWaitDialog mDialog;
	private CacheDBManager mDbManager;
	/**
	 * Task ids currently in the favorites table; reloaded on every notifyDataSetChanged so the
	 * star icons follow the database.
	 */
	private List<String> mFavorites = new ArrayList<String>();
	/**
	 * Held by reference, not copied, so changes the caller makes to the list appear after the next
	 * notifyDataSetChanged.
	 */
	private List<JSONObject> mListDatas;
	/**
	 * Maps a chapter key (course id plus chapter URL) to its download percentage 0..100; a missing
	 * key means the chapter has never been downloaded or its download was removed.
	 */
	private SharedPreferences mProgressPref;

	/**
	 * Cached child views of a group row, stored as the row view's tag so a recycled view skips
	 * findViewById.
	 */
	final class ViewHolderParent {
		ImageView groupFavoriteStatus; //收藏夹状态
		TextView groupTitle; // 任务标题
		TextView groupCategory; // 任务类别
		TextView groupUpdateTime; // 更新时间

		LinearLayout groupBottomLayout; // 布局
	}

	/**
	 * A single child view holds both a course row and a chapter row; getChildView shows or hides
	 * each one depending on the child type and its neighbour.
	 */
	final class ViewHolderChild {

		// 课程
		LinearLayout courseLayout; //课程布局
		ImageView courseIcon;
		ImageView courseInfo;
		TextView courseTitle;
		View courseGapLine;

		// 章节
		LinearLayout chapterLayout; //章节布局
		ImageView chapterRatio; //学习进度
		ImageView chapterDownloadBtn; //下载
		ImageView chapterRecycleBtn; //删除
		PinProgressView chapterDownloadProgress; //下载进度条

		TextView chapterTitle;
		View chapterGapLine;
	}

	/**
	 * Loads the favorites snapshot, fetches the shared download manager and opens the progress
	 * preferences before any row is drawn, so getGroupView and getChildView can rely on all three.
	 */
	public MPSHistoryExpandableListAdapter(Context context, List<JSONObject> lists,
										   VolleyRequestHelper requestHelper) {
		this.mContext = context;
		this.mListDatas = lists;
		this.mRequestHelper = requestHelper;
		this.mDialog = new MPSWaitDialog(mContext, R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
			mRequestHelper.cancelRequest();
			}
		});

		mDbManager = AppConfig.getDBManager();
		mFavorites.addAll(mDbManager.getAllTaskFromFavorite());
		// Assigns the static field, so a newer adapter instance also redirects the download
		// callbacks of older ones to this manager.
		mDownloadManager = DownloadService.getDownloadManager(mContext);
		mProgressPref = mContext.getSharedPreferences("media_progress.pref", Context.MODE_PRIVATE);
	}

	@Override
	public void notifyDataSetChanged() {
		// Refreshes the favorites cache before the base class asks for views, so rows redrawn by
		// this call already show the new star state.
		mFavorites.clear();
		mFavorites.addAll(mDbManager.getAllTaskFromFavorite());
		super.notifyDataSetChanged();
	}

	/**
	 * Returns the group's "content" array, or null when the group object is null, has no such
	 * array, or the position lookup throws; callers treat null as zero children.
	 */
	private JSONArray getChildArray(int groupPosition) {
		JSONArray childArray = null;
		try {
			JSONObject obj = mListDatas.get(groupPosition);
			if (obj != null) {
				childArray = obj.optJSONArray("content");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return childArray;
	}

	@Override
	public int getGroupCount() {
		if(mListDatas != null){
			return mListDatas.size();
		}
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		JSONArray childArray = getChildArray(groupPosition);
		if (childArray != null) {
			return childArray.length();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mListDatas.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		JSONArray childArray = getChildArray(groupPosition);
		if (childArray != null) {
			return childArray.optJSONObject(childPosition);
		}
		return null;
	}

	/**
	 * Ids are plain positions and hasStableIds is false, so the list may not keep expansion or
	 * selection attached to a task when the data list is reordered.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
							 ViewGroup parentGroup) {
		ViewHolderParent holder = null;
		final JSONObject groupObj = mListDatas.get(groupPosition);

		// Inflates and caches the child views only for a fresh row; a recycled row gets its holder
		// back from the tag and has every field below set again.
		if (convertView == null) {
			holder = new ViewHolderParent();
			convertView =  View.inflate(mContext, com.ralrano.phone.R.layout.v4_history_list_parent_item, null);
			holder.groupFavoriteStatus = (ImageView) convertView.findViewById(com.ralrano.phone.R.id.group_favorite_status);
			holder.groupBottomLayout = (LinearLayout) convertView.findViewById(com.ralrano.phone.R.id.group_bottom_layout);
			holder.groupCategory = (TextView) convertView.findViewById(com.ralrano.phone.R.id.group_task_category);
			holder.groupTitle = (TextView) convertView.findViewById(com.ralrano.phone.R.id.group_task_title);
			holder.groupUpdateTime = (TextView) convertView.findViewById(com.ralrano.phone.R.id.group_update_time);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolderParent) convertView.getTag();
		}

		// Only for the one configured package constant does the title get a fixed dark text color;
		// other packages keep the layout's color.
		if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
			holder.groupTitle.setTextColor(android.graphics.Color.parseColor("#333333"));
		}

		// An expanded group uses the centre background so it joins its child rows visually; a
		// collapsed group uses the bottom (closing) background.
		if (isExpanded) {
			holder.groupBottomLayout.setBackgroundResource(com.ralrano.phone.R.drawable.ic_v4_task_list_center);
		}else {
			holder.groupBottomLayout.setBackgroundResource(com.ralrano.phone.R.drawable.ic_v4_task_list_bottom);
		}

		if (groupObj != null){

			try {
				// 任务状态(3 - 已完成, 4 - 已过期)
				int status = groupObj.optInt("status");
				// For status 1 the raw timestamp text is trimmed rather than formatted; statuses
				// other than 1, 3 and 4 leave the date text from a recycled row unchanged.
				if (status == 1) {
					// Shows at most the first 10 characters. A shorter value is shown whole.
					String updateTime = groupObj.optString("last_update_time");
					updateTime = updateTime.length() > 10 ? updateTime.substring(0, 10) : updateTime;
					holder.groupUpdateTime.setText(updateTime);
					holder.groupUpdateTime.setTextColor(android.graphics.Color.parseColor("#F56F0E"));

				} else if (status == 3) {
					// Both times go through the same formatter so they can be compared as display
					// strings; when they differ the finish time is shown, otherwise the update
					// time, each followed by the completed suffix.
					String updateTime = GKUtils.getFormatDate(mContext, groupObj.optString("last_update_time"));
					String finishTime = GKUtils.getFormatDate(mContext, groupObj.optString("finish_time"));
					if (!updateTime.equals(finishTime)){
						holder.groupUpdateTime.setText(finishTime+mContext
								.getString(R.string.learn_record_course_complete));
					}else {
						holder.groupUpdateTime.setText(updateTime+mContext
								.getString(R.string.learn_record_course_complete));
					}
					holder.groupUpdateTime.setTextColor(android.graphics.Color.parseColor("#147fa5"));

				} else if (status == 4) {
					// Expired tasks show their formatted expiry time followed by the expired
					// suffix.
					String expiredTime = GKUtils.getFormatDate(mContext, groupObj.optString("expired_time"));
					holder.groupUpdateTime.setText(expiredTime+mContext.getString(R.string.learn_record_course_expried));
					holder.groupUpdateTime.setTextColor(android.graphics.Color.parseColor("#F56F0E"));
				}

				String category = groupObj.optString("category");
				holder.groupCategory.setText(category);

				String title = groupObj.optString("title");
				// An empty title, or the literal text "null", is shown as blank so a recycled row
				// does not keep an earlier title.
				if (!GeneralTools.isEmpty(title) && !"null".equals(title)) {
					holder.groupTitle.setText(title);
				} else {
					holder.groupTitle.setText("");
				}


				// Favorite membership is keyed by the group's "task" value, not its position.
				if (mFavorites.contains(groupObj.optString("task"))) {
					holder.groupFavoriteStatus.setImageResource(com.ralrano.phone.R.drawable.ic_v4_super_favorite_checked);
				} else {
					holder.groupFavoriteStatus.setImageResource(com.ralrano.phone.R.drawable.ic_v4_super_favorite_normal);
				}

				// The listener is rebuilt on every bind so it captures this row's current group
				// object.
				holder.groupFavoriteStatus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (GKUtils.isFastDoubleClick()) {
							return;
						}

						// Toggles the favorite: a favorited task is removed from the database,
						// otherwise it is added with the whole group JSON as its stored content.
						if (mFavorites.contains(groupObj.optString("task"))) {
							mDbManager.removeFavorite(groupObj.optString("task"));
							// Only removal notifies the fragment's favorite-count listener, always
							// passing 0; adding a favorite does not call it.
							OnFavoriteCountChangeListener listener = (OnFavoriteCountChangeListener) MPSHistoryFragment.listeners.getListener();
							if (listener != null) {
								listener.onFavoriteCountChanged(0);
							}
						} else {
							mDbManager.addToFavorite(groupObj.optString("task"), groupObj.toString());
						}
						// Reloads the favorites list from the database and redraws, so the star
						// flips right after the change.
						notifyDataSetChanged();
					}
				});

			}catch (Exception e){
				e.printStackTrace();
			}
		}

		// Tags mark this view as a group row (1) along with its group position, so the view alone
		// tells which group it belongs to.
		convertView.setTag(com.ralrano.phone.R.id.tag_child, 1);
		convertView.setTag(com.ralrano.phone.R.id.tag_group, groupPosition);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		// A missing child array or child object leaves childObj null, in which case every bound
		// value below is skipped and a recycled view keeps its old content.
		JSONArray childArray = getChildArray(groupPosition);
		JSONObject childObj = null;
		if (childArray != null) {
			childObj = childArray.optJSONObject(childPosition);
		}

		Log.v("tbp","history json:"+childObj);

		ViewHolderChild holder = null;
		// Same view-holder reuse as the group row, with both the course and chapter sub-rows
		// cached.
		if (convertView == null) {
			holder = new ViewHolderChild();
			convertView = View.inflate(mContext, com.ralrano.phone.R.layout.v4_task_list_child_item, null);
			holder.courseLayout = (LinearLayout) convertView.findViewById(com.ralrano.phone.R.id.child_course_layout);
			holder.courseIcon = (ImageView) convertView.findViewById(com.ralrano.phone.R.id.child_course_icon);
			holder.courseInfo = (ImageView) convertView.findViewById(com.ralrano.phone.R.id.child_course_info);
			holder.courseTitle = (TextView) convertView.findViewById(com.ralrano.phone.R.id.child_course_title);
			holder.courseGapLine = convertView.findViewById(com.ralrano.phone.R.id.child_course_gap_line);

			holder.chapterLayout = (LinearLayout) convertView.findViewById(com.ralrano.phone.R.id.child_chapter_layout);
			holder.chapterRatio = (ImageView) convertView.findViewById(com.ralrano.phone.R.id.child_chapter_ratio);
			holder.chapterDownloadBtn = (ImageView) convertView.findViewById(com.ralrano.phone.R.id.child_chapter_download_btn);
			holder.chapterRecycleBtn = (ImageView) convertView.findViewById(com.ralrano.phone.R.id.child_chapter_recycle_btn);
			holder.chapterDownloadProgress = (PinProgressView) convertView.findViewById(com.ralrano.phone.R.id.child_chapter_download_progress);
			holder.chapterTitle = (TextView) convertView.findViewById(com.ralrano.phone.R.id.child_chapter_title);
			holder.chapterGapLine = convertView.findViewById(com.ralrano.phone.R.id.child_chapter_gap_line);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolderChild) convertView.getTag();
		}

		if (childObj != null){
			// Child fields are read at two levels: "id", "type", "ratio" and "order_control" on
			// the child itself, and the display name, cover and content id on its nested "content"
			// object.
			final String courseId = childObj.optString("id");
			final String courseType = childObj.optString("type");
			final int ratio = childObj.optInt("ratio");
			final boolean order_control = childObj.optBoolean("order_control");
			final String contentID = childObj.optJSONObject("content").optString("id");
			final String title = childObj.optJSONObject("content").optString("name");
			final String big_cover = childObj.optJSONObject("content").optString("big_cover");

			holder.courseTitle.setText(title);

			// Course children show the outline info button and a chapter row; the other types
			// below hide the info button and the chapter row.
			if ("course".equals(courseType)){
				// A course-level ratio of exactly 100 switches to the completed icon; any other
				// value shows the type icon.
				if (ratio == 100) {
					holder.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_except_completed);
				}else {
					holder.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_course);
				}
				holder.courseInfo.setVisibility(View.VISIBLE);
				holder.courseInfo.setOnClickListener(new OutlineInfoListener(mContext, mDialog,
						mRequestHelper, big_cover, contentID));
				// Clears any title click listener left by a recycled exam, survey, notice,
				// apply-system or live-course row, since course titles are not clickable.
				holder.courseTitle.setOnClickListener(null);

				// For a course the chapter lives one level deeper, at content.content, and holds
				// the media type, ratio, URL and HTML fields.
				JSONObject chapterObj = childObj.optJSONObject("content").optJSONObject("content");
				final String chapterUserTaskId = chapterObj.optString("usertask_id");
				// Identifier passed to the video player, built as content id, ";", usertask id;
				// e.g. content id "7" and usertask id "15" give "7;15".
				final String mVideoHistoryPointId = childObj.optJSONObject("content").optString("id")+";"+chapterUserTaskId;
				final int mediaType = chapterObj.optInt("media_type");
				final int chapterRatio = chapterObj.optInt("ratio");
				final String chapterTitle = chapterObj.optString("title");
				final String chapterUrl = chapterObj.optString("url");
				final String htmlDescription = chapterObj.optString("description");
				final String htmlIcon = chapterObj.optString("icon");
				final boolean htmlShareable = chapterObj.optBoolean("share_able",false);
				// Key for progress preferences and the download manager, made by joining course id
				// and chapter URL with no separator, e.g. "42" and "a/b/c.mp4" give "42a/b/c.mp4".
				final String fileKeyName = courseId+chapterUrl;

				holder.chapterTitle.setText(chapterTitle);

				// Picks a progress icon by bucket: at most 0, below 40, below 60, below 80, below
				// 100, otherwise full; e.g. a ratio of 55 falls in the 40 to 60 bucket.
				if (chapterRatio <= 0){
					holder.chapterRatio.setImageResource(com.ralrano.phone.R.drawable.ic_v4_ratio_0);
				}else if(chapterRatio < 40){
					holder.chapterRatio.setImageResource(com.ralrano.phone.R.drawable.ic_v4_ratio_0_40);
				}else if(chapterRatio < 60){
					holder.chapterRatio.setImageResource(com.ralrano.phone.R.drawable.ic_v4_ratio_40_60);
				}else if(chapterRatio < 80){
					holder.chapterRatio.setImageResource(com.ralrano.phone.R.drawable.ic_v4_ratio_60_80);
				}else if(chapterRatio < 100){
					holder.chapterRatio.setImageResource(com.ralrano.phone.R.drawable.ic_v4_ratio_80_99);
				}else{
					holder.chapterRatio.setImageResource(com.ralrano.phone.R.drawable.ic_v4_ratio_100);
				}

				// PDF(1)、阅读计划(100)、HTML(6) 不提供下载
	            if ((1 == mediaType) || (100 == mediaType) ||
						(6 == mediaType)){
		            holder.chapterDownloadBtn.setVisibility(View.GONE);
		            holder.chapterRecycleBtn.setVisibility(View.GONE);
		            holder.chapterDownloadProgress.setVisibility(View.GONE);
	            }else {
	            	// Download control has three states read from preferences: no key (-1) shows
	            	// the download button, 100 shows the delete button, and any value 0..99 shows
	            	// the progress view.
	            	int latestProgress = mProgressPref.getInt(fileKeyName, -1);
	            	if (latestProgress == -1){
	            		holder.chapterDownloadBtn.setVisibility(View.VISIBLE);
	            		holder.chapterRecycleBtn.setVisibility(View.GONE);
	            		holder.chapterDownloadProgress.setVisibility(View.GONE);
	            	}else {
		            	if (latestProgress == 100){
		            		holder.chapterRecycleBtn.setVisibility(View.VISIBLE);
		            		holder.chapterDownloadBtn.setVisibility(View.GONE);
		            		holder.chapterDownloadProgress.setVisibility(View.GONE);
		            	}else {
		            		holder.chapterDownloadProgress.setVisibility(View.VISIBLE);
		            		holder.chapterDownloadBtn.setVisibility(View.GONE);
		            		holder.chapterRecycleBtn.setVisibility(View.GONE);
		            	}
	            	}
	            	// Progress is set even when the progress view is hidden, so a recycled row
	            	// never carries a previous chapter's value.
	            	holder.chapterDownloadProgress.setProgress(latestProgress);
	            }

				holder.chapterDownloadBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (GKUtils.isFastDoubleClick()) {
							return;
						}
						// Off Wi-Fi a download starts only when the "can_download" preference
						// allows it; otherwise a toast is shown and nothing is stored.
						boolean noWiFiDownLoadMedia = Preferences.getBoolean(
								"can_download", false);
						if (!GeneralTools.isWifiNetwork(mContext) && !noWiFiDownLoadMedia) {
							GeneralTools.showToast(mContext, mContext.getString(R.string.net_down_setting_error));
							return;
						}
						// Progress 0 is stored before the download begins, so the redraw at once
						// swaps the download button for the progress view instead of waiting for
						// the first loading callback.
						mProgressPref.edit().putInt(fileKeyName, 0).commit();
						notifyDataSetChanged();
						String fileName = getDownloadFileName(courseId,chapterUrl);
						startDownload(chapterUrl, fileKeyName, fileName);
					}
				});

				// Delete button on a completed download asks for confirmation, then removes the
				// download entry, the file and the stored progress through cancelDownload.
				holder.chapterRecycleBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (GKUtils.isFastDoubleClick()) {
							return;
						}
						MPSAlert2BDialog.Builder opr = new MPSAlert2BDialog.Builder(mContext);
						opr.setTitle(R.string.dialog_general_title);
						opr.setMessage(R.string.is_delete_downfile);
						opr.setOnPositiveClickListener(R.string.dialog_btn_yes, new MPSAlertInterface.PositiveClickListener(){
							@Override
							public void onPositiveClick(Dialog dialog) {
							dialog.dismiss();
							String fileName = getDownloadFileName(courseId,chapterUrl);
							cancelDownload(chapterUrl, fileKeyName, fileName);
							}
						});
						opr.setOnNegativeClickListener(R.string.dialog_btn_no, null);
						opr.create().show();
					}
				});

				// Tapping the progress view of a running download asks whether to cancel;
				// confirming runs the same cancelDownload cleanup as deleting a finished file.
				holder.chapterDownloadProgress.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (GKUtils.isFastDoubleClick()) {
							return;
						}
						MPSAlert2BDialog.Builder opr = new MPSAlert2BDialog.Builder(mContext);
						opr.setTitle(R.string.dialog_general_title);
						opr.setMessage(R.string.is_cancel_downfile);
						opr.setOnPositiveClickListener(R.string.dialog_btn_yes, new MPSAlertInterface.PositiveClickListener(){
							@Override
							public void onPositiveClick(Dialog dialog) {
							dialog.dismiss();
							String fileName = getDownloadFileName(courseId,chapterUrl);
							cancelDownload(chapterUrl, fileKeyName, fileName);
							}
						});
						opr.setOnNegativeClickListener(R.string.dialog_btn_no, null);
						opr.create().show();
					}
				});

				holder.chapterLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (GKUtils.isFastDoubleClick()) {
							return;
						}
						// With order control on, a chapter is blocked and a warning toast shown
						// when the previous sibling child has status 3; the first child is never
						// blocked.
						if (order_control) {
							if (childPosition > 0){
								JSONObject preChildObj = childArray.optJSONObject(childPosition - 1);
								if (3 == preChildObj.optInt("status")) {
									Toast.makeText(mContext, R.string.task_control_ture_worn, Toast.LENGTH_SHORT).show();
									return;
								}
							}
						}
						// Opens by media type: 1 goes through the PDF flow, 100 through the
						// reading-plan flow, 6 to the HTML page, and any other type is played as
						// video.
						if (1 == mediaType) { // 跳转PDF

							openPDFDocument(chapterUserTaskId,chapterUrl,chapterRatio);

						} else if (100 == mediaType) {

							openPlanTask(chapterUserTaskId,chapterUrl,chapterRatio);

						} else if (6 == mediaType){
							Intent intent = new Intent(mContext, SuperCreateHtmlSeePager.class);
							intent.putExtra("html_title", chapterTitle);
							intent.putExtra("html_url",chapterUrl);
							intent.putExtra("html_description", htmlDescription);
							intent.putExtra("html_icon", htmlIcon);
							intent.putExtra("html_shareable", htmlShareable);
							mContext.startActivity(intent);
						} else {
							// open video
							int latestProgress = mProgressPref.getInt(fileKeyName, 0);
							String fileName = getDownloadFileName(courseId,chapterUrl);
							// Plays the local copy only when stored progress is 100 and the file
							// exists under the media path; otherwise streams from the chapter URL.
							if (latestProgress == 100 && isMeidaExisted(fileName)) {
								File file = new File(Environment.getExternalStorageDirectory(), MEDIA_SAVE_PATH + fileName);
								openVideo(mVideoHistoryPointId,file.getAbsolutePath(),big_cover,"local",chapterRatio);
							} else {
								openVideo(mVideoHistoryPointId,chapterUrl,big_cover,"network",chapterRatio);
							}
						}
					}
				});

				// Consecutive children of the same course share one header: a child whose id
				// matches the previous child's id hides its course row and shows only its chapter,
				// while the first child or a new course id shows both rows.
				if ((childPosition == 0) ) {
					holder.courseLayout.setVisibility(View.VISIBLE);
					holder.chapterLayout.setVisibility(View.VISIBLE);
				} else if (courseId.equals(childArray.optJSONObject(childPosition - 1).optString("id"))) {
					holder.courseLayout.setVisibility(View.GONE);
					holder.chapterLayout.setVisibility(View.VISIBLE);
				} else {
					holder.courseLayout.setVisibility(View.VISIBLE);
					holder.chapterLayout.setVisibility(View.VISIBLE);
				}

			}else if("exam".equals(courseType)){
				if (ratio == 100) {
					holder.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_except_completed);
				}else {
					holder.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_exam);
				}
				// Non-course children show only the course row, and tapping the title hands the
				// whole group object and this child's position to HistoryItemClickListener.
				holder.courseInfo.setVisibility(View.GONE);
				holder.courseTitle.setOnClickListener(new HistoryItemClickListener(mContext, mListDatas.get(groupPosition), childPosition, mRequestHelper));
				holder.courseLayout.setVisibility(View.VISIBLE);
				holder.chapterLayout.setVisibility(View.GONE);

			}else if("survey".equals(courseType)){
				if (ratio == 100) {
					holder.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_except_completed);
				}else {
					holder.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_survey);
				}
				holder.courseInfo.setVisibility(View.GONE);
				holder.courseTitle.setOnClickListener(new HistoryItemClickListener(mContext, mListDatas.get(groupPosition), childPosition, mRequestHelper));
				holder.courseLayout.setVisibility(View.VISIBLE);
				holder.chapterLayout.setVisibility(View.GONE);

			} else if("notice".equals(courseType)){
				if (ratio == 100) {
					holder.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_except_completed);
				}else {
					holder.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_notice);
				}
				holder.courseInfo.setVisibility(View.GONE);
				holder.courseTitle.setOnClickListener(new HistoryItemClickListener(mContext, mListDatas.get(groupPosition), childPosition, mRequestHelper));
				holder.courseLayout.setVisibility(View.VISIBLE);
				holder.chapterLayout.setVisibility(View.GONE);

			} else if("applysystem".equals(courseType)){
				if (ratio == 100) {
					holder.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_except_completed);
				}else {
					holder.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_applysystem);
				}
				holder.courseInfo.setVisibility(View.GONE);
				holder.courseTitle.setOnClickListener(new HistoryItemClickListener(mContext, mListDatas.get(groupPosition), childPosition, mRequestHelper));
				holder.courseLayout.setVisibility(View.VISIBLE);
				holder.chapterLayout.setVisibility(View.GONE);

			} else if("livecourse".equals(courseType)){
				if (ratio == 100) {
					holder.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_except_completed);
				}else {
					holder.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_livecourse);
				}
				holder.courseInfo.setVisibility(View.GONE);
				holder.courseTitle.setOnClickListener(new HistoryItemClickListener(mContext, mListDatas.get(groupPosition), childPosition, mRequestHelper));
				holder.courseLayout.setVisibility(View.VISIBLE);
				holder.chapterLayout.setVisibility(View.GONE);
			}

			// The last child gets closing backgrounds: for a course the chapter row takes the
			// bottom background and its gap line is hidden; for other types the course row takes
			// the white list background with no gap lines.
			if (isLastChild) {
				if ("course".equals(courseType)){
					holder.courseLayout.setBackgroundColor(Color.WHITE);
					holder.chapterLayout.setBackgroundResource(com.ralrano.phone.R.drawable.ic_v4_task_list_bottom);
					holder.courseGapLine.setVisibility(View.VISIBLE);
					holder.chapterGapLine.setVisibility(View.GONE);
				}else {
					holder.courseLayout.setBackgroundResource(com.ralrano.phone.R.drawable.v4_task_list_white_bg);
					holder.courseGapLine.setVisibility(View.GONE);
					holder.chapterGapLine.setVisibility(View.GONE);
				}

			}else {
				if ("course".equals(courseType)){
					holder.courseLayout.setBackgroundColor(Color.WHITE);
					holder.chapterLayout.setBackgroundResource(com.ralrano.phone.R.drawable.ic_v4_task_list_center);
					holder.courseGapLine.setVisibility(View.VISIBLE);
					holder.chapterGapLine.setVisibility(View.VISIBLE);
				}else {
					holder.courseLayout.setBackgroundColor(Color.WHITE);
					holder.courseGapLine.setVisibility(View.VISIBLE);
					holder.chapterGapLine.setVisibility(View.VISIBLE);
				}
			}
		}

		// Tags mark this view as a child row (-1) with its group position, matching the group-row
		// tagging in getGroupView.
		convertView.setTag(com.ralrano.phone.R.id.tag_child, -1);
		convertView.setTag(com.ralrano.phone.R.id.tag_group, groupPosition);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The target file is derived from the same media path and name used by isMeidaExisted, so a
	 * finished download is found there at playback time.
	 */
	private void startDownload(String courseUrl,String fileKeyName,String fileName) {
		final File file = new File(Environment.getExternalStorageDirectory(), MEDIA_SAVE_PATH+fileName);
		try {
			mDownloadManager.addNewDownload(courseUrl, fileKeyName, file.getAbsolutePath(), true, false,
					new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						// When the file is complete it is passed to EncryptUtil.encryptVideo and
						// marked not decrypted through GeneralTools, so the stored copy stays in
						// its processed form.
						EncryptUtil.encryptVideo(file.getAbsolutePath());
						GeneralTools.setDecryptedStatus(mContext, file.getAbsolutePath(), false);
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);
						// Percent computed with long math before the int cast, e.g. 512 of 2048
						// bytes gives 25; values above 100 are clamped so the stored progress
						// stays within 0..100.
						int progress = (int) (current * 100 / total);
						if (progress > 100){
							progress = 100;
						}
						// Each loading callback writes the percentage and redraws, which is how
						// the progress view and later the delete button (at 100) appear.
						mProgressPref.edit().putInt(fileKeyName, progress).commit();
						notifyDataSetChanged();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A failed download goes through the same cleanup as a user cancel, so the
						// row falls back to showing the download button.
						cancelDownload(courseUrl, fileKeyName, fileName);
					}
			});
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void cancelDownload(String courseUrl,String fileKeyName,String fileName) {
		try {
			// The manager's entry is found by the same key and URL given to addNewDownload, then
			// removed by its index.
			int index = mDownloadManager.getDownloadInfoIndex(fileKeyName, courseUrl);
			Log.v("sample", "cancel index:"+index);
			mDownloadManager.removeDownload(index);
			File file = new File(Environment.getExternalStorageDirectory(), MEDIA_SAVE_PATH+fileName);
			// Deletes the file whether it is partial or complete; a missing file simply makes
			// delete return false.
			file.delete();
			// Removing the key, rather than writing 0, puts the row back into the never-downloaded
			// state with the download button.
			mProgressPref.edit().remove(fileKeyName).commit();
			notifyDataSetChanged();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the part after the last "/" of the argument is used, so a bare file name such as the
	 * one from getDownloadFileName passes through unchanged before the existence check.
	 */
	public boolean isMeidaExisted(String downUrl) {
		String fileName = downUrl.substring(downUrl.lastIndexOf("/") + 1);
		File file = new File(Environment.getExternalStorageDirectory(), MEDIA_SAVE_PATH+fileName);
		return file.exists();
	}

	private String getDownloadFileName(String courseId,String chapterUrl) {
		String downName = null;
		try {
			// Builds "vid_" + course id + "_" + last path segment of the URL, e.g. course "42" and
			// URL "a/b/c.mp4" give "vid_42_c.mp4"; returns null if building the name throws.
			downName = "vid_"+courseId+"_"+chapterUrl.substring(chapterUrl.lastIndexOf("/") + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downName;
	}

	private void openPDFDocument(String userTaskId,String chapterUrl,int chapterRatio) {
		// Both the chapter URL and the usertask id are needed; if either is empty a dialog is
		// shown and nothing is opened.
		if (GeneralTools.isAnyEmpty(chapterUrl, userTaskId)) {
			PDFOpenHelper.showDialog(mContext, R.string.pdf_params_null);
			return;
		}

		// Manlist data cached for this usertask id is used directly without a request; only when
		// none is stored does the code need a network connection.
		String content = PDFOpenHelper.getManlistContent(mContext, userTaskId);
		if (GeneralTools
				.isEmpty(content)) { // 没有本地manlist信息, 就先通过网络获取, 再跳至阅读页面
			if (!GeneralTools.isNetworkConnected()) {
				PDFOpenHelper.showDialog(mContext,
						R.string.common_network_disable);
				return;
			}
			// The dialog is dismissed in both callbacks below, so it stays visible only while the
			// manlist request is in flight.
			mDialog.show();
			Response.Listener<JSONObject> suLis = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					mDialog.dismiss();
					if (response != null) {
						// A fetched manlist is saved before use, so a later open of the same
						// chapter takes the cached branch and needs no request.
						PDFOpenHelper.saveManlistContent(mContext, userTaskId,
								response.toString());
						PDFManlist manlist = GeneralTools.convertJsonToObject(
								response.toString(), PDFManlist.class);
						PDFParams params = new PDFParams(chapterUrl,
								manlist, null, false,
								userTaskId, true, false);
						params.setCurrentRatio(chapterRatio);
						PDFOpenHelper.openDocument(mContext, params, false, null,
								PDFConfig.Direct.None);
					} else {
						// A null response falls back to the image-document flow, which fetches the
						// ".gkp" metadata instead.
						openIMGDocument(userTaskId,chapterUrl,chapterRatio);
					}
				}
			};

			Response.ErrorListener erLis = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mDialog.dismiss();
					if (error != null && error.networkResponse != null) {
						int code = error.networkResponse.statusCode;
						// Status 401 or 403 shows the expired-token alert and stops; every other
						// error, including one without a network response, falls back to the
						// image-document flow.
						if (code == 401 || code == 403) {
							LogicUtils.getInstance().showAlertAfterTokenExpired(
									mContext);
							return;
						}
					}
					openIMGDocument(userTaskId,chapterUrl,chapterRatio);
				}
			};
			// Manlist metadata is requested from the chapter URL with ".manlist" appended.
			mRequestHelper.getJSONObject4Get(chapterUrl + ".manlist", AppConfig.HTTP_TIMEOUT, false, suLis, erLis);
		} else {
			// The cached branch builds the same PDF parameters as the network branch, including
			// the saved chapter ratio.
			PDFManlist manlist = GeneralTools.convertJsonToObject(
					content, PDFManlist.class);
			PDFParams params = new PDFParams(chapterUrl, manlist, null, false,
					userTaskId, true, false);
			params.setCurrentRatio(chapterRatio);
			PDFOpenHelper.openDocument(mContext, params, false, null, PDFConfig.Direct.None);
		}
	}

	private void openIMGDocument(final String taskId,final String downUrl,final int progress) {

		// An empty URL is rejected with a toast before any request is made.
		if (GeneralTools
				.isEmpty(downUrl)) {
			Toast.makeText(mContext,  R.string.invalid_url,
					Toast.LENGTH_SHORT).show();
			return;
		}
		Response.Listener<JSONObject> suLis = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				// A successful response is cached in default preferences under the task id, then
				// converted with Gson and passed with the ratio and account-name watermark to the
				// image pager.
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				if (response != null) {
					pref.edit().putString(taskId, response.toString()).commit();
					Gson gson = new Gson();
					PDFGkp gkp = gson.fromJson(response.toString(), PDFGkp.class);
					Intent intent = new Intent(mContext, MPSPDFImgPager.class);
					intent.putExtra("pdf_id", taskId);
					intent.putExtra("pdf_gkp", gkp);
					intent.putExtra("pdf_update_ratio_flag", true);
					intent.putExtra("pdf_current_ratio",progress);
					intent.putExtra("pdf_water_mark", Preferences.getString("account_name", ""));
					mContext.startActivity(intent);
				} else {
					// A null response falls back to the copy cached by an earlier success; with no
					// cached copy an invalid-URL toast is shown.
					String content = pref.getString(taskId, "");
					if (!TextUtils.isEmpty(content)) {
						Gson gson = new Gson();
						PDFGkp gkp = gson.fromJson(content, PDFGkp.class);
						Intent intent =new Intent(mContext, MPSPDFImgPager.class);
						intent.putExtra("pdf_id", taskId);
						intent.putExtra("pdf_gkp", gkp);
						intent.putExtra("pdf_update_ratio_flag", true);
						intent.putExtra("pdf_current_ratio",progress);
						intent.putExtra("pdf_water_mark",
								Preferences.getString("account_name", ""));
						mContext.startActivity(intent);
					} else {
						GeneralTools.showToast(mContext, R.string.invalid_url);
					}
				}
			}
		};

		Response.ErrorListener erLis = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				// An error carrying an HTTP response shows the expired-token alert for 401 or 403
				// and otherwise opens the PDF directly from its URL.
				if (error != null && error.networkResponse != null) {
					int code = error.networkResponse.statusCode;
					if (code == 401 || code == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								mContext);
						return;
					} else {
						PDFOpenHelper.openPDFByUrl(mContext, downUrl);
						return;
					}
				}
				// Reached only when the error has no HTTP response, such as a timeout or no
				// connection.
				PDFOpenHelper.showDialog(mContext, R.string.invalid_url);
			}
		};
		mRequestHelper.getJSONObject4Get(downUrl + ".gkp", AppConfig.HTTP_TIMEOUT, false, suLis, erLis);
	}

	/*阅读计划任务*/
	private void openPlanTask(final String userTaskId, final String chapterUrl,
							  final int chapterRatio) {
		// Dismissed by both callbacks, so it covers exactly the one configuration request.
		mDialog.show();
		Response.Listener<String> succLis = new Response.Listener<String>() {
			@Override
			public void onResponse(String paramT) {
				mDialog.dismiss();
				if (paramT != null) {
					int totalPage = 0;
					try {
						// Total pages equals the number of entries in the response's "result"
						// array; a missing array or unparsable body leaves it 0 and the preview
						// page still opens with the raw response.
						JSONObject jObject = new JSONObject(paramT);
						JSONArray array = jObject.optJSONArray("result");
						if (array != null) {
							totalPage = array.length();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(mContext, MobileTaskNewPreviewPager.class);
					intent.putExtra("title_res_id", R.string.plantask_see_title);
					intent.putExtra("net_conf", paramT);
					// The preview page receives the raw response as its configuration and is told
					// not to update the ratio.
					intent.putExtra("update_ratio_able", false);
					intent.putExtra("usertask_id", userTaskId);
					intent.putExtra("current_ratio", chapterRatio);
					intent.putExtra("total_page", totalPage);
					mContext.startActivity(intent);
				} else {
					GeneralTools.showToast(mContext,R.string.plantask_comment_conf_invalid);
				}
			}
		};
		Response.ErrorListener errorLis = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				// An error with an HTTP response shows the expired-token alert only for 401 or 403
				// and shows nothing for other codes; an error with no response shows the
				// invalid-configuration toast.
				if (error != null && error.networkResponse != null) {
					int code = error.networkResponse.statusCode;
					if (code == 401 || code == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
					}
				} else {
					GeneralTools.showToast(mContext,R.string.plantask_comment_conf_invalid);
				}
			}
		};

		// The plan configuration is fetched as a plain string from the chapter URL itself, with no
		// suffix added.
		mRequestHelper.getStringObject4Get(chapterUrl, AppConfig.HTTP_TIMEOUT, false, succLis, errorLis);
	}

	/*视频播放*/
	private void openVideo(String mUserTaskId, String videoUrl, String bigCover,
						   String playType, int currentRatio) {
		// All extras go through one Bundle; play_type is "local" or "network" as chosen in the
		// chapter click handler, and ratio updates are turned off.
		Intent intent = new Intent();
		Bundle extras = new Bundle();
		extras.putString("video_url", videoUrl);
		extras.putString("play_type",playType);
		extras.putString("user_task_id", mUserTaskId);
		extras.putInt("current_ratio", currentRatio);
		extras.putString("big_cover", bigCover);
		extras.putBoolean("update_ratio_able", false);
		intent.putExtras(extras);
		intent.setClass(mContext, MPSVideoPlayerPager.class);
		mContext.startActivity(intent);
	}
}
