/*
 * Backs an ExpandableListView of learning tasks. Each group is one task JSON object, and its
 * children are the entries of that task's "content" array. Group rows show a category, an expiry
 * or finish line, a progress arc or a type icon, a favorite toggle and a pin marker. Child rows
 * show either a course with one chapter line or a single exam, survey, notice, sign-up or live
 * entry, each with its own click handler. Chapter downloads go through the shared DownloadManager,
 * and their percent is stored in a SharedPreferences file that every redraw reads back. Clicking a
 * chapter opens a PDF, a preview pager after loading its config, an HTML page, or a video player
 * that uses the local file once it is fully downloaded.
 */
package com.ralrano.model.task;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.download.DownloadManager;
import com.ralrano.download.DownloadService;
import com.ralrano.graph.GraphProgressView;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.model.history.HistoryItemClickListener;
import com.ralrano.model.main.MPSClassCourseFragment;
import com.ralrano.model.media.MPSVideoPlayerPager;
import com.ralrano.model.media.PDFConfig;
import com.ralrano.model.media.PDFOpenHelper;
import com.ralrano.model.media.PDFParams;
import com.ralrano.model.mobiletask.MobileTaskNewPreviewPager;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.PinProgressView;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import ralrano.core.R;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.RoundedImageView;
import ralrano.core.utils.EncryptUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学习任务列表的adapter
 */
public class MPSTaskExpandableListAdapter extends BaseExpandableListAdapter {
	/**
	 * The caller's list, held by reference; each element is one group, and a group whose
	 * "is_empty" is true is drawn as the empty-state view instead of a task row.
	 */
	private List<JSONObject> mListDatas;
	private Context mContext;
	private VolleyRequestHelper mRequestHelper;
	/**
	 * Chooses is_message 1 or 2 in the collection request, and when true also lets applysystem,
	 * survey and notice groups show a type icon instead of the progress arc.
	 */
	private boolean mIsMessage;
	/**
	 * One wait dialog shared by the collection request, the plan-task config load and the course
	 * outline listener; cancelling it cancels the pending request on mRequestHelper.
	 */
	private MPSWaitDialog mDialog;
	private int tabType;

	/**
	 * Static, so all adapter instances share whichever manager the most recent constructor
	 * fetched.
	 */
	private static DownloadManager mDownloadManager;
	/**
	 * Maps a chapter key (course id followed by chapter URL) to its download percent: an absent
	 * key means not downloaded, 100 means finished, and any other value means a download in
	 * progress.
	 */
	private SharedPreferences mProgressPref;
	/**
	 * Relative to the external storage root; startDownload, cancelDownload, isMeidaExisted and
	 * local playback all build file paths from it, so they find the same file only while they all
	 * use this constant.
	 */
	private static final String MEDIA_SAVE_PATH = "Android/data/" + AppConfig.getPackage() + "/files/media/";

	/**
	 * Group position whose spinner is visible; -1 matches no group because positions start at 0.
	 */
	private int mFirePos = -1;

	public MPSTaskExpandableListAdapter(Context context, List<JSONObject> listDatas, VolleyRequestHelper requestHelper, boolean isMessage,int tabType) {
		mContext = context;
		mListDatas = listDatas;
		this.mRequestHelper = requestHelper;
		mIsMessage = isMessage;
		// The dialog is built once here and reused by every request this adapter starts, so at
		// most one wait dialog belongs to an adapter.
		mDialog = new MPSWaitDialog(mContext, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		mDownloadManager = DownloadService.getDownloadManager(context);
		// Opened in private mode under a fixed name, so every adapter instance reads and writes
		// the same progress values.
		mProgressPref = mContext.getSharedPreferences("media_progress.pref", Context.MODE_PRIVATE);
	}

	/**
	 * Shows the spinner on group pos and redraws every row; it stays on that group until one of
	 * the two invalidateList methods is called again.
	 */
	public void invalidateList(int pos) {
		mFirePos = pos;
		notifyDataSetChanged();
	}

	/**
	 * Hides the spinner on all groups, since no group position equals -1.
	 */
	public void invalidateList() {
		mFirePos = -1;
		notifyDataSetChanged();
	}

	/**
	 * 从总数据列表中截取出子项列表
	 *
	 * @param groupPosition
	 * @return
	 */
	private JSONArray getChildArray(int groupPosition) {
		// Returns null when the group has no "content" array; an out-of-range position throws
		// inside the try and also ends as null, so callers treat both cases as having no children.
		JSONArray childArray = null;
		try {
			JSONObject alertObj = mListDatas.get(groupPosition);
			if (alertObj != null) {
				childArray = alertObj.optJSONArray("content");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return childArray;
	}

	@Override
	public int getGroupCount() {
		// A null list counts as zero groups; getGroup and the view methods read the list without
		// this check.
		if (mListDatas != null) {
			return mListDatas.size();
		}
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count is the raw length of the content array, so several chapters of one course
		// arrive as consecutive entries that share the course id.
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
			// optJSONObject gives null for an index out of range or an element that is not an
			// object.
			return childArray.optJSONObject(childPosition);
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions, which is why hasStableIds reports false.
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
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolderParent holder;
		final JSONObject groupObj = mListDatas.get(groupPosition);
		// An empty-state view is inflated fresh on every call and never tagged with a holder.
		if (groupObj.optBoolean("is_empty")) {
			convertView = View.inflate(mContext, com.ralrano.phone.R.layout.v4_task_empty_view, null);
			ImageView iv = (ImageView) convertView.findViewById(com.ralrano.phone.R.id.emptyViewIcon);
			// "is_error" picks the sad icon; any other empty group gets the smiling one.
			if (groupObj.optBoolean("is_error")) {
				iv.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_sad);
			} else {
				iv.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_smile);
			}
			TextView tx = (TextView) convertView.findViewById(com.ralrano.phone.R.id.emptyViewDes);
			tx.setText(groupObj.optString("txt"));
		} else {
			// A recycled empty-state view has no ViewHolderParent tag, so this check forces a
			// fresh task layout rather than a failed cast.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolderParent)) {
				holder = new ViewHolderParent();
				convertView = View.inflate(mContext, com.ralrano.phone.R.layout.v4_task_list_parent_item, null);
				holder.groupBottomLayout = (RelativeLayout) convertView.findViewById(com.ralrano.phone.R.id.group_bottom_layout);
				holder.groupNormalLayout = (RelativeLayout) convertView.findViewById(com.ralrano.phone.R.id.group_normaltask_layout);
				holder.groupProgress = (GraphProgressView) convertView.findViewById(com.ralrano.phone.R.id.group_arc_progress);
				holder.groupTopImg = (TextView) convertView.findViewById(com.ralrano.phone.R.id.group_top_img);
				holder.groupCategory = (TextView) convertView.findViewById(com.ralrano.phone.R.id.group_task_category);
				holder.groupTitle = (TextView) convertView.findViewById(com.ralrano.phone.R.id.group_task_title);
				holder.groupExpiredTime = (TextView) convertView.findViewById(com.ralrano.phone.R.id.group_expired_time);
				holder.groupExpiredTime2 = (TextView) convertView.findViewById(com.ralrano.phone.R.id.group_expired_time2);
				holder.cllectIcon = (ImageView) convertView.findViewById(com.ralrano.phone.R.id.group_favorite_status);
				holder.groupPlantaskIcon = (RoundedImageView) convertView.findViewById(com.ralrano.phone.R.id.group_plantask_icon);
				holder.groupPlantaskAnimator = (ProgressBar) convertView.findViewById(com.ralrano.phone.R.id.group_plantask_fire_animator);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderParent) convertView.getTag();
			}
			try {
				// Only the HOMEINNS package overrides the title color, so for other packages the
				// layout's own color is kept.
				if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
					holder.groupTitle.setTextColor(Color.parseColor("#333333"));
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			if (groupObj != null) {
				try {
					String category = groupObj.optString("category");
					holder.groupCategory.setText(category);
					int status = groupObj.optInt("status");
					final int ratio = groupObj.optInt("ratio");

					// For the EDUQX package the expiry line starts hidden, and only the status 3
					// branch below makes it visible again.
					if(AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
						holder.groupExpiredTime.setVisibility(View.INVISIBLE);
					}

					// Status 1 or 2 show the raw expired_time with a fixed suffix; statuses 3 and
					// 4 format their dates through GKUtils instead.
					if (status == 1 || status == 2) {
						// Only the first ten characters are kept; a shorter value is used whole.
						String tempData = groupObj.optString("expired_time");
						tempData = tempData.length() > 10 ? tempData.substring(0,10) : tempData;
						// For example, a 19-character expired_time keeps its first 10 characters
						// before the suffix is added, while a 7-character one is kept whole.
						String courseLearnEndTime = tempData + "过期";
						holder.groupExpiredTime.setText(courseLearnEndTime);
					} else if (status == 3) {
						// Both timestamps are formatted first; finish_time is shown whenever its
						// formatted text differs from last_update_time's.
						String finishDate = GKUtils.getFormatDate(mContext, groupObj.optString("last_update_time"));

						String finishTime = GKUtils.getFormatDate(mContext, groupObj.optString("finish_time"));
						if(!finishDate.equals(finishTime)){
							holder.groupExpiredTime.setText(finishTime + mContext.getString(R.string.learn_record_course_complete));
						}else {
							holder.groupExpiredTime.setText(finishDate + mContext.getString(R.string.learn_record_course_complete));
						}

						if(AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
							holder.groupExpiredTime.setVisibility(View.VISIBLE);
						}
					} else if (status == 4) {
						// Status 4 formats expired_time and appends the
						// learn_record_course_expried string.
						String failure_time = GKUtils.getFormatDate(mContext, groupObj.optString("expired_time"));
						holder.groupExpiredTime.setText(failure_time + mContext.getString(R.string.learn_record_course_expried));
					}
					//剩余天数
					String expiredTime = groupObj.optString("expired_time");
					// A null result from getExpiredLeftTime is shown as empty text rather than
					// left over from a recycled row.
					String day2 = GeneralTools.getExpiredLeftTime(mContext, expiredTime);
					holder.groupExpiredTime2.setTextColor(AppColorConfig.TEXT_COLOR);
					if(day2!=null){
						holder.groupExpiredTime2.setText(day2);
					}else {
						holder.groupExpiredTime2.setText("");
					}
					// The days-left line is hidden for EDUQX, and otherwise when ratio is 100,
					// status is 3, or getLeftDaysVisible returns true for the expiry; only in the
					// remaining cases is it shown.
					if(AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
						holder.groupExpiredTime2.setVisibility(View.GONE);
					} else if (ratio == 100 || status == 3 || GeneralTools.getLeftDaysVisible(expiredTime)){
						holder.groupExpiredTime2.setVisibility(View.GONE);
					} else {
						holder.groupExpiredTime2.setVisibility(View.VISIBLE);
					}

					// Read with default 0 and captured by the click listener below, so the
					// direction of the toggle is fixed when the row is bound; the icon only
					// changes after the data is reloaded and the row is bound again.
					final int collect = groupObj.optInt("collect", 0);
					if (collect == 1) {
						holder.cllectIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v5_task_clloc);
					} else {
						holder.cllectIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v5_task_clloc_no);
					}

					// plan_settop equal to 1 shows the pinned marker tinted with the app theme
					// color.
					if (groupObj.optInt("plan_settop", 0) == 1) {
						holder.groupTopImg.setVisibility(View.VISIBLE);
						holder.groupTopImg.setTextColor(AppColorConfig.TEXT_COLOR);
					} else {
						holder.groupTopImg.setVisibility(View.GONE);
					}

					String type = null;
					// Only the first child's type decides the group icon; a group with no children
					// has a null type and gets the progress arc.
					JSONArray childrenJArray = groupObj.optJSONArray("content");
					if (childrenJArray != null && childrenJArray.length() > 0) {
						type = childrenJArray.optJSONObject(0).optString("type");
					}
					// mobiletask and lightapp always get a type icon, while applysystem, survey
					// and notice get one only in message mode; every other type, course included,
					// shows the arc with the group ratio.
					if ("mobiletask".equals(type) || "lightapp".equals(type) ||
							(mIsMessage && ("applysystem".equals(type) || "survey".equals(type) || "notice".equals(type)))) {
						holder.groupPlantaskIcon.setVisibility(View.VISIBLE);
						holder.groupProgress.setVisibility(View.GONE);
						if ("mobiletask".equals(type)) {
							// The border is reset on every bind because the holder and its image
							// view are reused across groups.
							holder.groupPlantaskIcon.setBorderColor(0);
							holder.groupPlantaskIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v5_mobil_icon);
						} else if ("survey".equals(type)) {
							holder.groupPlantaskIcon.setBorderColor(0);
							holder.groupPlantaskIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v5_mess_survry);
						} else if ("notice".equals(type)) {
							holder.groupPlantaskIcon.setBorderColor(0);
							holder.groupPlantaskIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v5_mess_notice);
						} else if ("applysystem".equals(type)) {
							holder.groupPlantaskIcon.setBorderColor(0);
							holder.groupPlantaskIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v5_baoming_icon);
						}else if ("lightapp".equals(type)) {
							holder.groupPlantaskIcon.setBorderColor(0);
							holder.groupPlantaskIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_super_type_lightapp);
						}
					}else { //进度条
						holder.groupPlantaskIcon.setVisibility(View.GONE);
						holder.groupProgress.setVisibility(View.VISIBLE);
						holder.groupProgress.setRatioValue(ratio);
					}

					// Collect 1 sends a cancel request (type 0), and any other value sends an add
					// request (type 1).
					holder.cllectIcon.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String taskID = groupObj.optString("id");
							if (collect == 1) { // 取消收藏
								addCollection(taskID, true);
							} else { // 收藏
								addCollection(taskID, false);
							}
						}
					});

					String title = groupObj.optString("title");
					// The literal text "null" is blanked the same way as an empty title.
					if (!GeneralTools.isEmpty(title) && !"null".equals(title)) {
						holder.groupTitle.setText(title);
					} else {
						holder.groupTitle.setText("");
					}
					// Compared on every bind so that a reused row drops the spinner it showed for
					// another group.
					if (mFirePos == groupPosition) {
						holder.groupPlantaskAnimator.setVisibility(View.VISIBLE);
					} else {
						holder.groupPlantaskAnimator.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild holder;
		// plan_type 10 marks a plan task; the flag is passed on to every opener and click listener
		// below.
		final String taskGroupId = mListDatas.get(groupPosition).optString("id");
		final boolean isPlanTask = mListDatas.get(groupPosition).optInt("plan_type") == 10 ? true : false;
		final JSONObject groupJsonObj = mListDatas.get(groupPosition);
		int status = groupJsonObj.optInt("status");
		JSONArray childArray = getChildArray(groupPosition);
		JSONObject childObj = null;
		if (childArray != null) {
			childObj = childArray.optJSONObject(childPosition);
		}
		// Child rows use a single layout, so any non-null convertView is reused and its holder
		// read back.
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
		} else {
			holder = (ViewHolderChild) convertView.getTag();
		}
		// With no child object the row is returned as it was last bound.
		if (childObj != null) {
			try {
				// order_control switches on the sequential gate in the chapter click handler.
				final boolean isOrder = groupJsonObj.optBoolean("order_control");
				final String courseId = childObj.optString("id");
				final String type = childObj.optString("type");
				final int ratio = childObj.optInt("ratio");

				// Two levels of nesting: the entry's content is the course (id, name, big_cover),
				// and that object's own content is the chapter detail; a missing level gives empty
				// strings or the defaults below.
				JSONObject content = childObj.optJSONObject("content");
				final String courseContentId = content == null ? "" : content.optString("id");
				final String courseName = content == null ? "" : content.optString("name");
				final String courseThumb = content == null ? "" : content.optString("big_cover");

				holder.courseTitle.setText(courseName);
				//课程
				if ("course".equals(type)) {
					holder.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_course);
					holder.courseInfo.setVisibility(View.VISIBLE);
					// Course rows open their outline from the info icon, and the title listener is
					// cleared so that a reused row keeps no handler from another entry type.
					holder.courseInfo.setOnClickListener(new OutlineInfoListener(mContext, mDialog, mRequestHelper,
							courseThumb, courseContentId));
					holder.courseTitle.setOnClickListener(null);
					//chapter
					content = content == null ? null : content.optJSONObject("content"); //章节详情
					final String taskId = content == null ? "" : content.optString("usertask_id");
					// With no chapter detail the media type is -1, which takes the download branch
					// here and the video branch on click.
					final int chapterType = content == null ? -1 : content.optInt("media_type"); //media_type: 章节类型
					final int chapterRatio = content == null ? 0 : content.optInt("ratio"); //ratio: 章节进度
					final int chapterOrder = content == null ? 0 : content.optInt("order");
					final String chapterTitle = content == null ? "" : content.optString("title"); //章节标题
					final String chapterUrl = content == null ? "" : content.optString("url");
					final String htmlDescription = content == null ? "" : content.optString("description");
					final String htmlIcon = content == null ? "" : content.optString("icon");
					final boolean chapterShareable = content == null ? false : content.optBoolean("share_able", false);
					final String chapterShareId = content == null ? "" : content.optString("id");
					// Joins the course content id and the usertask id with ';', so content id c7
					// and usertask u3 give "c7;u3"; this is handed to the video player as
					// user_task_id.
					final String mVideoHistoryPointId = childObj.optJSONObject("content").optString("id") + ';' + taskId;
					//当前课程的标识
					final String fileKeyName = courseId + chapterUrl;
					// chapterOrder + 1 is evaluated as integer addition before the string joins,
					// so order 0 shows "1. " followed by the title.
					holder.chapterTitle.setText(chapterOrder + 1 + ". " + chapterTitle);
					// Picks one of six icons by range: 0 or below, under 40, under 60, under 80,
					// under 100, and 100 or more; a ratio of 45, for example, gets the 40 to 60
					// icon.
					if (chapterRatio <= 0) {
						holder.chapterRatio.setImageResource(com.ralrano.phone.R.drawable.ic_v4_ratio_0);
					} else if (chapterRatio < 40) {
						holder.chapterRatio.setImageResource(com.ralrano.phone.R.drawable.ic_v4_ratio_0_40);
					} else if (chapterRatio < 60) {
						holder.chapterRatio.setImageResource(com.ralrano.phone.R.drawable.ic_v4_ratio_40_60);
					} else if (chapterRatio < 80) {
						holder.chapterRatio.setImageResource(com.ralrano.phone.R.drawable.ic_v4_ratio_60_80);
					} else if (chapterRatio < 100) {
						holder.chapterRatio.setImageResource(com.ralrano.phone.R.drawable.ic_v4_ratio_80_99);
					} else {
						holder.chapterRatio.setImageResource(com.ralrano.phone.R.drawable.ic_v4_ratio_100);
					}
					//类型1、100、6的章节不需要显示下载按钮
					if (1 == chapterType || 100 == chapterType || 6 == chapterType) {
						holder.chapterDownloadBtn.setVisibility(View.GONE);
						holder.chapterRecycleBtn.setVisibility(View.GONE);
						holder.chapterDownloadProgress.setVisibility(View.GONE);
					} else {
						//下载进度获取
						int progress = mProgressPref.getInt(fileKeyName, -1);
						if (progress == -1) {
							holder.chapterDownloadBtn.setVisibility(View.VISIBLE);
							holder.chapterRecycleBtn.setVisibility(View.GONE);
							holder.chapterDownloadProgress.setVisibility(View.GONE);
						} else if (progress == 100) {
							holder.chapterRecycleBtn.setVisibility(View.VISIBLE);
							holder.chapterDownloadBtn.setVisibility(View.GONE);
							holder.chapterDownloadProgress.setVisibility(View.GONE);
						} else {
							holder.chapterDownloadProgress.setVisibility(View.VISIBLE);
							holder.chapterDownloadBtn.setVisibility(View.GONE);
							holder.chapterRecycleBtn.setVisibility(View.GONE);
						}
						// Called even when the pin is hidden, so a later in-progress value starts
						// from what the store holds.
						holder.chapterDownloadProgress.setProgress(progress);
					}

					final String url = chapterUrl;
					/**
					 * 下载
					 */
					holder.chapterDownloadBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Ignores a second tap that follows too quickly, so one download is
							// not started twice.
							if (GKUtils.isFastDoubleClick()) {
								return;
							}
							if (!GeneralTools.isNetworkConnected()) {
								GeneralTools.showToast(mContext, mContext.getString(R.string.common_network_disable));
								return;
							}
							//判断网络是否能下载视频
							boolean canDownload = Preferences.getBoolean(
									"can_download", false);
							//不能在4G下下载，并且没有打开4G允许下载按钮
							if (!GeneralTools.isWifiNetwork(mContext)
									&& !canDownload) {
								GeneralTools.showToast(mContext, mContext
										.getString(R.string.net_down_setting_error));
							} else {
								// Writing 0 before the download starts switches this row to the
								// progress pin on the very next redraw, before any onLoading
								// callback arrives.
								mProgressPref.edit().putInt(fileKeyName, 0).commit();
								//更新UI
								notifyDataSetChanged();
								// The file name must be derived in the same way at download,
								// delete and play time, because all three pass through
								// getDownloadFileName.
								String fileName = getDownloadFileName(courseId, url);
								startDownload(url, fileKeyName, fileName);
							}
						}
					});
					final String _url = url;
					final JSONArray childArray1 = childArray;
					/**
					 * 清除文件
					 */
					holder.chapterRecycleBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (GKUtils.isFastDoubleClick()) {
								return;
							}
							// On confirmation, cancelDownload removes the manager entry, the file
							// and the stored percent, so the row goes back to showing the download
							// button.
							MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(mContext);
							builder.setTitle(R.string.dialog_general_title);
							builder.setMessage(R.string.is_delete_downfile);
							builder.setOnPositiveClickListener(R.string.dialog_btn_yes, new MPSAlertInterface.PositiveClickListener() {
								@Override
								public void onPositiveClick(Dialog dialog) {
									dialog.dismiss();
									String fileName = getDownloadFileName(courseId, _url);
									cancelDownload(_url, fileKeyName, fileName);
								}
							});
							builder.setOnNegativeClickListener(R.string.dialog_btn_no, null);
							builder.create().show();
						}
					});
					/**
					 * 取消下载
					 */
					holder.chapterDownloadProgress.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (GKUtils.isFastDoubleClick()) {
								return;
							}
							// Cancelling a running download takes the same path as deleting a
							// finished one, including removing any partly written file.
							MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(mContext);
							builder.setTitle(R.string.dialog_general_title);
							builder.setMessage(R.string.is_cancel_downfile);
							builder.setOnPositiveClickListener(R.string.dialog_btn_yes, new MPSAlertInterface.PositiveClickListener() {
								@Override
								public void onPositiveClick(Dialog dialog) {
									dialog.dismiss();
									String fileName = getDownloadFileName(courseId, _url);
									cancelDownload(_url, fileKeyName, fileName);
								}
							});
							builder.setOnNegativeClickListener(R.string.dialog_btn_no, null);
							builder.create().show();
						}
					});

					holder.chapterLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (GKUtils.isFastDoubleClick()) {
								return;
							}
							try {
								// Status is read again at click time from the group object rather
								// than taken from the value bound earlier.
								int status = groupJsonObj.optInt("status");
								if (isOrder) {
									//有序任务：当前位置之前的章节没有完成时，不可访问
									if (childPosition > 0 && status != 3 && status != 4) {
										JSONObject preObj = childArray1.optJSONObject(childPosition - 1);
										JSONObject preContent = preObj.optJSONObject("content").optJSONObject("content");
										int preStatus = preContent == null ? preObj.optInt("status") : preContent.optInt("status");
										String toastString = mContext.getString(R.string.task_control_ture_worn);
										String title = null;
										String childType = preObj.optString("type");
										if ("course".equals(childType)) {
											// Course entries name the preceding chapter's title,
											// and other entries their content name; a non-empty
											// title is appended to the warning inside the CJK
											// angle brackets.
											title = preObj.optJSONObject("content").optJSONObject("content").optString("title");
										} else {
											title = preObj.optJSONObject("content").optString("name");
										}
										if (!GeneralTools.isEmpty(title)) {
											toastString += (",\u300A" + title + "\u300B.");
										}
										// Only status 3 counts as done; any other status blocks
										// opening with a one-button dialog.
										if (3 != preStatus) {
											MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(mContext);
											builder.setTitle(R.string.dialog_general_title);
											builder.setMessage(toastString);
											builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
											builder.create().show();
											return;
										}
									}
								}

								//已完成、已失效或者100%的章节不可以继续学习
								final boolean isContinueStudy = (status != 3 && status != 4 && chapterRatio != 100);
								if (1 == chapterType) {
									Log.e("这里", "chapterType = " + chapterType);
									PDFParams pdfParams = new PDFParams(chapterUrl, null, taskGroupId, isPlanTask, taskId, isContinueStudy, false);
									pdfParams.setCurrentRatio(chapterRatio);
									PDFOpenHelper.openDocument(mContext, pdfParams, false, null, PDFConfig.Direct.None);
								} else if (100 == chapterType) {
									// Type 100 first fetches its page config from the chapter URL
									// and then opens the preview pager.
									openPlanTask(taskGroupId, isPlanTask, taskId, chapterUrl, chapterRatio);
								} else if (6 == chapterType) {
									// Type 6 opens the HTML viewer with the chapter's text, icon,
									// ids and share settings as extras.
									Intent intent = new Intent(mContext, SuperCreateHtmlSeePager.class);
									intent.putExtra("html_fromcourse", true);
									intent.putExtra("html_title", chapterTitle);
									intent.putExtra("html_url", chapterUrl);
									intent.putExtra("html_description", htmlDescription);
									intent.putExtra("html_icon", htmlIcon);
									intent.putExtra("html_task_id", taskGroupId);
									intent.putExtra("html_chapter_id", taskId);
									intent.putExtra("html_firetask", isPlanTask);
									intent.putExtra("html_shareable", chapterShareable);
									intent.putExtra("html_share_report_id", chapterShareId);
									mContext.startActivity(intent);
								} else {
									// The default here is 0, not -1, but either way an absent key
									// can never equal 100; local playback needs both a stored 100
									// and the file on disk, and any other case streams the chapter
									// URL.
									int progress = mProgressPref.getInt(fileKeyName, 0);
									String fileName = getDownloadFileName(courseId, chapterUrl);
									if (progress == 100 && isMeidaExisted(fileName)) {
										File downloadFile = new File(Environment.getExternalStorageDirectory(),
												MEDIA_SAVE_PATH + fileName);
										String lurl = downloadFile.getAbsolutePath();
										openVideo(taskGroupId, isPlanTask, mVideoHistoryPointId, lurl, courseThumb, "local", chapterRatio);
									} else {
										openVideo(taskGroupId, isPlanTask, mVideoHistoryPointId, chapterUrl, courseThumb, "network", chapterRatio);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					//仅需要显示子章节列表的一个id来区分即可
					if (childPosition == 0) {
						holder.courseLayout.setVisibility(View.VISIBLE);
						holder.chapterLayout.setVisibility(View.VISIBLE);
					} else {
						JSONObject preObj = childArray.optJSONObject(childPosition - 1);
						String preId = preObj.optString("id");
						//前面一个id与当前的相同表明当前课程没有展开
						if (courseId.equals(preId)) {
							holder.courseLayout.setVisibility(View.GONE);
							holder.chapterLayout.setVisibility(View.VISIBLE);
						} else {
							holder.courseLayout.setVisibility(View.VISIBLE);
							holder.chapterLayout.setVisibility(View.VISIBLE);
						}
					}
				} else if ("exam".equals(type)) { //考试
					// Exam, survey, notice, sign-up and both live types follow one pattern: the
					// completed icon at ratio 100, a history listener when the group status is 4
					// and a task listener otherwise, and the header only with no chapter line.
					if (ratio == 100) {
						holder.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_except_completed);
					} else {
						holder.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_exam);
					}
					holder.courseInfo.setVisibility(View.GONE);
					if (status == 4) {
						holder.courseTitle.setOnClickListener(new HistoryItemClickListener(mContext, mListDatas.get(groupPosition), childPosition, mRequestHelper));
					} else {
						holder.courseTitle.setOnClickListener(new TaskItemClickListener(mContext, taskGroupId, isPlanTask, groupJsonObj, childPosition, mRequestHelper));
					}
					holder.courseLayout.setVisibility(View.VISIBLE);
					holder.chapterLayout.setVisibility(View.GONE);
				} else if ("survey".equals(type)) { //调查
					if (ratio == 100) {
						holder.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_except_completed);
					} else {
						holder.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_survey);
					}
					holder.courseInfo.setVisibility(View.GONE);
					if (status == 4) {
						holder.courseTitle.setOnClickListener(new HistoryItemClickListener(mContext, mListDatas.get(groupPosition), childPosition, mRequestHelper));
					} else {
						holder.courseTitle.setOnClickListener(new TaskItemClickListener(mContext, taskGroupId, isPlanTask, groupJsonObj, childPosition, mRequestHelper));
					}
					holder.courseLayout.setVisibility(View.VISIBLE);
					holder.chapterLayout.setVisibility(View.GONE);
				} else if ("notice".equals(type)) { //公告
					if (ratio == 100) {
						holder.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_except_completed);
					} else {
						holder.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_notice);
					}
					holder.courseInfo.setVisibility(View.GONE);
					if (status == 4) {
						holder.courseTitle.setOnClickListener(new HistoryItemClickListener(mContext, mListDatas.get(groupPosition), childPosition, mRequestHelper));
					} else {
						holder.courseTitle.setOnClickListener(new TaskItemClickListener(mContext, taskGroupId, isPlanTask, groupJsonObj, childPosition, mRequestHelper));
					}
					holder.courseLayout.setVisibility(View.VISIBLE);
					holder.chapterLayout.setVisibility(View.GONE);
				} else if ("applysystem".equals(type)) { //报名系统
					if (ratio == 100) {
						holder.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_except_completed);
					} else {
						holder.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_applysystem);
					}
					holder.courseInfo.setVisibility(View.GONE);
					if (status == 4) {
						holder.courseTitle.setOnClickListener(new HistoryItemClickListener(mContext,
								mListDatas.get(groupPosition), childPosition, mRequestHelper));
					} else {
						holder.courseTitle.setOnClickListener(new TaskItemClickListener(mContext,
								taskGroupId, isPlanTask, groupJsonObj, childPosition, mRequestHelper));
					}
					holder.courseLayout.setVisibility(View.VISIBLE);
					holder.chapterLayout.setVisibility(View.GONE);
				} else if ("livecourse".equals(type)) {
					if (ratio == 100) {
						holder.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_except_completed);
					} else {
						holder.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_livecourse);
					}
					holder.courseInfo.setVisibility(View.GONE);
					if (status == 4) {
						holder.courseTitle.setOnClickListener(new HistoryItemClickListener(mContext,
								mListDatas.get(groupPosition), childPosition, mRequestHelper));
					} else {
						holder.courseTitle.setOnClickListener(new TaskItemClickListener(mContext,
								taskGroupId, isPlanTask, groupJsonObj, childPosition, mRequestHelper));
					}
					holder.courseLayout.setVisibility(View.VISIBLE);
					holder.chapterLayout.setVisibility(View.GONE);
				} else if ("newlivecourse".equals(type)) {
					// newlivecourse reuses the livecourse icon.
					if (ratio == 100) {
						holder.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_except_completed);
					} else {
						holder.courseIcon.setImageResource(com.ralrano.phone.R.drawable.ic_v4_task_livecourse);
					}
					holder.courseInfo.setVisibility(View.GONE);
					if (status == 4) {
						holder.courseTitle.setOnClickListener(new HistoryItemClickListener(mContext,
								mListDatas.get(groupPosition), childPosition, mRequestHelper));
					} else {
						holder.courseTitle.setOnClickListener(new TaskItemClickListener(mContext,
								taskGroupId, isPlanTask, groupJsonObj, childPosition, mRequestHelper));
					}
					holder.courseLayout.setVisibility(View.VISIBLE);
					holder.chapterLayout.setVisibility(View.GONE);
				} else {
					// An unknown type shows only the header and blanks the title set earlier.
					holder.courseLayout.setVisibility(View.VISIBLE);
					holder.chapterLayout.setVisibility(View.GONE);
					holder.courseTitle.setText("");
				}
				// Course rows put the card background on the chapter part, using the bottom
				// drawable on the last child to close the group's card and the center drawable on
				// the others.
				if (isLastChild) {
					if ("course".equals(type)) {
						holder.courseLayout.setBackgroundColor(Color.WHITE);
						holder.chapterLayout.setBackgroundResource(com.ralrano.phone.R.drawable.ic_v4_task_list_bottom);
					} else {
						holder.courseLayout.setBackgroundResource(com.ralrano.phone.R.drawable.v4_task_list_white_bg);
					}
				} else {
					if ("course".equals(type)) {
						holder.courseLayout.setBackgroundColor(Color.WHITE);
						holder.chapterLayout.setBackgroundResource(com.ralrano.phone.R.drawable.ic_v4_task_list_center);
					} else {
						holder.courseLayout.setBackgroundColor(Color.WHITE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child reports itself selectable, whatever its type.
		return true;
	}

	private void addCollection(final String taskID, boolean cancelCollect) {
		// Without a network only a toast is shown; the wait dialog is never opened on this path.
		if (!GeneralTools.isNetworkConnected()) {
			Toast.makeText(mContext, R.string.common_network_disable, Toast.LENGTH_SHORT).show();
			return;
		}

		mDialog.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("task_id", taskID);
		// is_message is 1 in message mode and 2 otherwise; type is 0 to cancel and 1 to add.
		if (mIsMessage) {
			params.put("is_message", 1);
		} else {
			params.put("is_message", 2);
		}
		if (cancelCollect) {// 取消收藏
			params.put("type", 0);
		} else {// 收藏
			params.put("type", 1);
		}
		Response.Listener<org.json.JSONObject> successListener = new Response.Listener<org.json.JSONObject>() {
			@Override
			public void onResponse(org.json.JSONObject response) {
				mDialog.dismiss();
				if (response != null) {
					// A non-null response alerts the six screen listeners below with the task id
					// so each can reload its collect state; this adapter does not flip the icon
					// itself, and a listener that returns null is skipped.
					OnSingleTaskChangedListener tasklistener = MPSTaskFragment.listeners.getListener();
					if (tasklistener != null) {
						tasklistener.onCollectTaskChanged(taskID);
					}
					OnSingleTaskChangedListener minelistener = MPSMineFragment.listeners.getListener();
					if (minelistener != null) {
						minelistener.onCollectTaskChanged(taskID);
					}
					OnSingleTaskChangedListener minelistenerFrom = MPSTaskFragmentForHomeinns.listeners.getListener();
					if (minelistenerFrom != null) {
						minelistenerFrom.onCollectTaskChanged(taskID);
					}
					OnSingleTaskChangedListener minelistenerTrain = MPSTaskFragmentForLvmi.listeners.getListener();
					if (minelistenerTrain != null) {
						minelistenerTrain.onCollectTaskChanged(taskID);
					}
					// 课程班收藏
					OnSingleTaskChangedListener courseListener = MPSClassCourseFragment.listeners.getListener();
					if (courseListener != null) {
						courseListener.onCollectTaskChanged(taskID);
					}
					// 搜索
					OnSingleTaskChangedListener searchListener = TaskSearchPager.listeners.getListener();
					if (searchListener != null) {
						searchListener.onCollectTaskChanged(taskID);
					}
				} else {
					GeneralTools.showToast(mContext, R.string.plantask_comment_conf_invalid);
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Every error dismisses the dialog and shows a toast; status 401 or 403 also shows
				// the token-expired alert.
				mDialog.dismiss();
				GeneralTools.showToast(mContext, R.string.plantask_comment_conf_invalid);

				if (error != null && error.networkResponse != null) {
					final int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
					}
				}
			}
		};

		// The task id, the message flag and the collect direction are sent as a JSON body to this
		// host-relative path.
		String url = AppConfig.getHost() + "notification/learner/usertask/collection/plan/";

		mRequestHelper.getJSONObject4PostWithJsonParam(url, params, AppConfig.HTTP_TIMEOUT,
				true, successListener, errorListener);
	}

	/**
	 * Caches the views of one inflated group row so they are looked up only once, when the row is
	 * inflated.
	 */
	final class ViewHolderParent {
		RelativeLayout groupBottomLayout;

		RelativeLayout groupNormalLayout;

		ProgressBar groupPlantaskAnimator;

		RoundedImageView groupPlantaskIcon;

		GraphProgressView groupProgress;

		TextView groupTitle;

		ImageView cllectIcon;

		TextView groupTopImg;

		TextView groupCategory;

		TextView groupExpiredTime;
		TextView groupPublishTime;

		TextView groupExpiredTime2;

	}

	/**
	 * Caches the views of one child row; the course header and the chapter line live in the same
	 * layout and are shown or hidden per entry.
	 */
	final class ViewHolderChild {
		LinearLayout courseLayout;
		ImageView courseIcon;
		ImageView courseInfo;
		TextView courseTitle;
		View courseGapLine;
		LinearLayout chapterLayout;
		ImageView chapterRatio;
		ImageView chapterDownloadBtn;
		ImageView chapterRecycleBtn;
		PinProgressView chapterDownloadProgress;
		TextView chapterTitle;
		View chapterGapLine;
	}

	private void startDownload(String url, String fileKeyName, String fileName) {
		//下载路径
		final File target = new File(Environment.getExternalStorageDirectory(),
				MEDIA_SAVE_PATH + fileName);

		try {
			// The download is registered under fileKeyName and url, the same pair that
			// cancelDownload uses to look up its index.
			mDownloadManager.addNewDownload(url, fileKeyName,
					target.getAbsolutePath(), true, false,
					new RequestCallBack<File>() {

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							// Passes the finished file to EncryptUtil.encryptVideo and then
							// records its decrypted status as false for that path.
							EncryptUtil.encryptVideo(target.getAbsolutePath()); //加密文件
							GeneralTools.setDecryptedStatus(mContext, target.getAbsolutePath(), false);
						}

						@Override
						public void onFailure(HttpException e, String msg) {
							// A failed download goes through the same cleanup as a user cancel, so
							// the row returns to the download button.
							cancelDownload(url, fileKeyName, fileName);
						}

						@Override
						public void onLoading(long total, long current,
											  boolean isUploading) {
							super.onLoading(total, current, isUploading);
							// The product is computed in long before the cast; 512 bytes of 2048
							// gives 25, and anything above 100 is clamped to 100.
							int percent = (int) (current * 100 / total);
							percent = percent > 100 ? 100 : percent;
							// Each callback commits to the store and redraws the whole list, which
							// is how the pin on the row advances.
							mProgressPref.edit().putInt(fileKeyName, percent).commit();
							//更新UI
							notifyDataSetChanged();
							Log.v("tbp", "fileKayName:" + fileKeyName);
						}
					});
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void cancelDownload(String url, String fileKeyName, String fileName) {
		try {
			// The index is looked up by key and URL; a DbException from the manager skips the file
			// delete and the stored percent removal as well.
			int index = mDownloadManager.getDownloadInfoIndex(fileKeyName, url);
			mDownloadManager.removeDownload(index);
			final File target = new File(Environment.getExternalStorageDirectory(),
					MEDIA_SAVE_PATH + fileName);
			target.delete();
			// Removing the key makes the row read -1 again and show the download button.
			mProgressPref.edit().remove(fileKeyName).commit();
			notifyDataSetChanged();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public boolean isMeidaExisted(String fileName) {
		// Checks only that the file exists under the media path, not the stored percent; the
		// chapter click checks both.
		File mediaFile = new File(Environment.getExternalStorageDirectory(), MEDIA_SAVE_PATH + fileName);
		if (mediaFile.exists()) {
			return true;
		} else {
			return false;
		}
	}

	private String getDownloadFileName(String courseId, String url) {
		String fileName = null;
		try {
			// Joins "vid_", the course id, "_" and the last URL segment, so course 12 with a URL
			// ending in /b.mp4 gives vid_12_b.mp4; a URL with no slash is used whole, and a null
			// URL is caught and returns null.
			fileName = "vid_" + courseId + "_"
					+ url.substring(url.lastIndexOf("/") + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileName;
	}

	/**
	 * pdf
	 */
	private void openPDFDocument(String taskGroupId, boolean isPlanTask, String taskId, String url, int ratio) {
		// Same call as the type 1 chapter branch, except that isContinueStudy is always true here.
		PDFParams pdfParams = new PDFParams(url, null, taskGroupId, isPlanTask, taskId, true, false);
		pdfParams.setCurrentRatio(ratio);
		PDFOpenHelper.openDocument(mContext, pdfParams, false, null, PDFConfig.Direct.None);
	}

	/**
	 * 加载配置并打开任务预览
	 */
	private void openPlanTask(String mTaskId, boolean isfire, String id, String url, int currentRatio) {
		// The dialog is shown before the GET request and dismissed in both listeners.
		mDialog.show();
		Response.Listener<String> successListener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				mDialog.dismiss();
				if (response != null) {
					// If the response does not parse, or has no "result" array, totalPage stays 0,
					// but the pager still opens with the raw response as its config.
					int totalPage = 0;
					try {
						org.json.JSONObject netConfObj = new org.json.JSONObject(response);
						totalPage = netConfObj.optJSONArray("result").length();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(mContext, MobileTaskNewPreviewPager.class);
					intent.putExtra("title_res_id", R.string.plantask_see_title);
					intent.putExtra("net_conf", response);
					intent.putExtra("update_ratio_able", true); // 更新任务完成度
					intent.putExtra("ratio_task_id", mTaskId);
					intent.putExtra("is_fire_task", isfire);
					intent.putExtra("usertask_id", id);
					intent.putExtra("current_ratio", currentRatio);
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
				// 401 or 403 shows the token-expired alert, other HTTP statuses show nothing, and
				// an error with no network response shows the invalid-config toast.
				if (error != null && error.networkResponse != null) {
					final int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
					}
				} else {
					GeneralTools.showToast(mContext, R.string.plantask_comment_conf_invalid);
				}
			}
		};

		mRequestHelper.getStringObject4Get(url, AppConfig.HTTP_TIMEOUT,
				false, successListener, errorListener);

	}

	/**
	 * 打开视频
	 */
	private void openVideo(String mTaskId, boolean isfire, String id, String url, String bigCover, String type, int currentRatio) {
		//进入视频播放界面需要传递的参数
		Intent intent = new Intent();
		// play_type is "local" for a downloaded file path and "network" for the chapter URL, and
		// user_task_id receives the joined history point id built in getChildView.
		Bundle bundle = new Bundle();
		bundle.putString("video_url", url);
		bundle.putString("play_type", type);
		bundle.putString("task_id", mTaskId);
		bundle.putBoolean("task_is_fire", isfire);
		bundle.putString("user_task_id", id);
		bundle.putInt("current_ratio", currentRatio);
		bundle.putString("big_cover", bigCover);
		bundle.putBoolean("update_ratio_able", true);
		intent.putExtras(bundle);
		intent.setClass(mContext, MPSVideoPlayerPager.class);
		mContext.startActivity(intent);
	}
}
