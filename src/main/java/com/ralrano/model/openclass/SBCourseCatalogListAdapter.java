/*
 * Backs a list of course chapters given as JSON objects, one row per chapter, with a title, a
 * progress icon and controls to download, delete or open the chapter's media. Each row's download
 * state is stored as an integer percentage in a private preferences file, keyed by chapter id plus
 * URL. getView reads that value to choose which control to show, and the download callbacks write
 * it back and refresh the list. Tapping a row starts the document viewer, plan-task preview or
 * video player, depending on media_type. The host must call the three-argument
 * notifyDataSetChanged to supply the course id, current order and thumbnail that the launched
 * screens receive.
 */
package com.ralrano.model.openclass;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.download.DownloadManager;
import com.ralrano.download.DownloadService;
import com.ralrano.model.media.MPSPDFImgPager;
import com.ralrano.model.media.MPSVideoPlayerPager;
import com.ralrano.model.media.PDFConfig;
import com.ralrano.model.media.PDFOpenHelper;
import com.ralrano.model.media.PDFParams;
import com.ralrano.model.mobiletask.MobileTaskNewPreviewPager;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SBCourseCatalogListAdapter extends ArrayAdapter<JSONObject> {

	public static final String TAG = "SBCourseCatalogListAdapter";

	/**
	 * Order of the chapter being studied. The initial -1 highlights no row whose order is 0 or
	 * above until the host supplies a real value.
	 */
	private int mLastOrder = -1;
	/**
	 * Static, so every instance shares one manager. Each constructor call replaces it with the one
	 * from DownloadService for its context.
	 */
	static private DownloadManager mDownloadManager;
	private Context mContext;
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;
	private int mCourseId;
	private String mCourseThumb;
	/**
	 * Holds download progress per fileKeyName. A missing key means not downloaded, 100 means
	 * finished, and any other value is a download in progress.
	 */
	private SharedPreferences mProgressPref;
	/**
	 * Relative to external storage. Downloads are written here, and playback and deletion look
	 * files up here by the last URL path segment.
	 */
	private final static String MEDIA_SAVE_PATH = "Android/data/" + AppConfig.getPackage() + "/files/media/";

	public SBCourseCatalogListAdapter(Context context, List<JSONObject> catalogsArray) {
		// Resource id 0 is passed because getView inflates its own row layout and never uses the
		// base adapter's layout.
		super(context, 0, catalogsArray);
		this.mContext = context;

		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// The wait dialog is cancellable, and cancelling it aborts whatever request mRequestHelper
		// has in flight.
		mDialog = new MPSWaitDialog(context, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				// 取消网络请求
				mRequestHelper.cancelRequest();
			}
		});
		mDownloadManager = DownloadService.getDownloadManager(context);
		mProgressPref = mContext.getSharedPreferences("media_progress.pref", Context.MODE_PRIVATE);
	}

	/**
	 * Stores the course-wide values used by later binds and launches, then redraws every row so
	 * the highlight moves to lastOrder.
	 */
	public void notifyDataSetChanged(int courseId, int lastOrder, String courseThumb) {
		this.mCourseId = courseId;
		this.mLastOrder = lastOrder;
		this.mCourseThumb = courseThumb;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder;
		JSONObject data = getItem(position);
		// A recycled row reuses the ViewHolder from its tag, so findViewById runs only when a row
		// is first inflated.
		if(view == null) {
			holder = new ViewHolder();
			view = View.inflate(mContext, com.ralrano.phone.R.layout.v4_sb_course_catalog_list_item, null);
			holder.chapterLayout = (RelativeLayout) view.findViewById(com.ralrano.phone.R.id.child_chapter_layout);
			holder.chapterRatio = (ImageView) view.findViewById(com.ralrano.phone.R.id.child_chapter_ratio);
            holder.chapterDownloadBtn = (ImageView) view.findViewById(com.ralrano.phone.R.id.child_chapter_download_btn);
            holder.chapterRecycleBtn = (ImageView) view.findViewById(com.ralrano.phone.R.id.child_chapter_recycle_btn);
            holder.chapterDownloadProgress = (PinProgressView) view.findViewById(com.ralrano.phone.R.id.child_chapter_download_progress);
			holder.chapterTitle = (TextView) view.findViewById(com.ralrano.phone.R.id.child_chapter_title);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		if(data != null) {
			try {
				final String chapterId = data.optString("id");
				final int chapterOrder = data.optInt("order");
				String chapterTitle = data.optString("title");
				final String chapterUrl = data.optString("url");
				final int chapterType = data.optInt("media_type");
				final int chapterRatio = data.optInt("ratio");
				// Chapter id followed by URL. It is the preferences key for progress and also the
				// name given to the download manager, so start, cancel and lookup must all build
				// it the same way.
				final String fileKeyName = chapterId + chapterUrl;
				// Stored orders are zero-based, so order 0 with title "Intro" shows as "1. Intro".
				holder.chapterTitle.setText((chapterOrder+1) + ". " + chapterTitle);
				// 判断当前学习的位置
				int curpostion = data.optInt("order");
				// Missing "order" reads as 0 through optInt, the same value used for chapterOrder
				// above.
				if(mLastOrder == curpostion) {
					// 如果是当前的则文字颜色变化
					holder.chapterTitle.setTextColor(AppColorConfig.TEXT_COLOR);
				} else {
					holder.chapterTitle.setTextColor(Color.parseColor("#808080"));
				}

				// 学习进度控制
				if(chapterRatio <= 0) {
					// Ratio is bucketed into six icons. For example, 45 matches the 40 to 60
					// range, and any value of 100 or more falls through to the full icon.
					holder.chapterRatio.setImageResource(com.ralrano.phone.R.drawable.ic_v4_sb_ratio_0);
				} else if(chapterRatio >0 && chapterRatio < 40) {
					holder.chapterRatio.setImageResource(com.ralrano.phone.R.drawable.ic_v4_sb_ratio_0_40);
				} else if(chapterRatio >= 40 && chapterRatio < 60) {
					holder.chapterRatio.setImageResource(com.ralrano.phone.R.drawable.ic_v4_sb_ratio_40_60);
				} else if(chapterRatio >= 60 && chapterRatio < 80) {
					holder.chapterRatio.setImageResource(com.ralrano.phone.R.drawable.ic_v4_sb_ratio_60_80);
				} else if(chapterRatio >= 80 && chapterRatio < 100) {
					holder.chapterRatio.setImageResource(com.ralrano.phone.R.drawable.ic_v4_sb_ratio_80_99);
				} else {
					holder.chapterRatio.setImageResource(com.ralrano.phone.R.drawable.ic_v4_sb_ratio_100);
				}
				// 文档 和 计划任务
				if (1 == chapterType || 100 == chapterType) {
                    // Documents (type 1) and plan tasks (type 100) have no offline copy, so all
                    // three download controls are hidden for them.
                    holder.chapterDownloadBtn.setVisibility(View.GONE);
                    holder.chapterRecycleBtn.setVisibility(View.GONE);
					holder.chapterDownloadProgress.setVisibility(View.GONE);
				} else {
                    // A default of -1 marks "never started" here. Only the three cases below
                    // decide which single control is visible.
                    int downloadTag = mProgressPref.getInt(fileKeyName, -1);

                    if (downloadTag == -1) {
                        holder.chapterDownloadBtn.setVisibility(View.VISIBLE);
                        holder.chapterRecycleBtn.setVisibility(View.GONE);
                        holder.chapterDownloadProgress.setVisibility(View.GONE);
                    } else if (downloadTag == 100) {
                        holder.chapterRecycleBtn.setVisibility(View.VISIBLE);
                        holder.chapterDownloadBtn.setVisibility(View.GONE);
                        holder.chapterDownloadProgress.setVisibility(View.GONE);
                    } else {
                        holder.chapterDownloadProgress.setVisibility(View.VISIBLE);
                        holder.chapterDownloadBtn.setVisibility(View.GONE);
                        holder.chapterRecycleBtn.setVisibility(View.GONE);
                    }
                    // The progress view gets the stored value whichever control is shown, so it
                    // already holds the right value when it becomes visible.
                    holder.chapterDownloadProgress.setProgress(downloadTag);
				}

                // Listeners are set again on every bind, because a recycled row would otherwise
                // keep closures that capture a different chapter's id, URL and type.
                holder.chapterDownloadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isDownload = Preferences.getBoolean("can_download", false);

                        // Downloading is allowed on Wi-Fi, or on any network if the can_download
                        // preference is set. Otherwise only a toast appears.
                        if (GeneralTools.isWifiNetwork(mContext) || isDownload) {
                            // Writing 0 before the download starts makes the row switch straight
                            // to the progress view on the refresh below, before any loading
                            // callback arrives.
                            mProgressPref.edit().putInt(fileKeyName, 0).commit();
                            notifyDataSetChanged();

                            String fileName = getDownloadFileName(chapterUrl);

                            startDownload(chapterUrl, fileKeyName, fileName);
                        } else {
                            GeneralTools.showToast(mContext, mContext.getString(R.string.net_down_setting_error));
                        }
                    }
                });

                // Shown only for finished downloads. After the user confirms, the download record,
                // the file and the progress key are all removed.
                holder.chapterRecycleBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(mContext);
                        builder.setTitle(R.string.dialog_general_title);
                        builder.setMessage(R.string.is_delete_downfile);
                        builder.setOnPositiveClickListener(R.string.dialog_btn_yes, new MPSAlertInterface.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(Dialog dialog) {
                                dialog.dismiss();
                                String fileName = getDownloadFileName(chapterUrl);

                                cancelDownload(chapterUrl, fileKeyName, fileName);
                            }
                        });
                        builder.setOnNegativeClickListener(R.string.dialog_btn_no, null);
                        builder.create().show();
                    }
                });

				// Tapping an in-progress download asks for confirmation, then goes through the
				// same cancelDownload path as deleting a finished file.
				holder.chapterDownloadProgress.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(mContext);
						builder.setTitle(R.string.dialog_general_title);
						builder.setMessage(R.string.is_cancel_downfile);
						builder.setOnPositiveClickListener(R.string.dialog_btn_yes, new MPSAlertInterface.PositiveClickListener() {
							@Override
							public void onPositiveClick(Dialog dialog) {
								dialog.dismiss();
								String fileName = getDownloadFileName(chapterUrl);

								cancelDownload(chapterUrl, fileKeyName, fileName);
							}
						});
						builder.setOnNegativeClickListener(R.string.dialog_btn_no, null);
						builder.create().show();
					}
				});

				// media_type picks the target: 1 opens a document, 100 a plan task, and any other
				// value plays video.
				holder.chapterLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(1 == chapterType) {
							openPDFDocument(chapterId, chapterOrder, chapterUrl, chapterRatio);
						} else if(100 == chapterType) {
							openPlanTask(chapterId, chapterOrder, chapterUrl, chapterRatio);
						} else {
                            // 跳转视频之前 判断是否已经下载完成
                            int downloadTag = mProgressPref.getInt(fileKeyName, 0);

                            String fileName;

                            fileName = getDownloadFileName(chapterUrl);

                            // A local path is used only when progress reached 100 and the file is
                            // still on disk. The default here is 0, so a missing key, or a deleted
                            // file, falls back to streaming chapterUrl.
                            if (downloadTag == 100 && isMeidaExisted(fileName)) {
                                File videoFile = new File(Environment.getExternalStorageDirectory(), MEDIA_SAVE_PATH + fileName);
                                String localVideoPath = videoFile.getAbsolutePath();
                                openVideo(chapterId, chapterOrder, localVideoPath, mCourseThumb, "local", chapterRatio);
                            } else {
                                openVideo(chapterId, chapterOrder, chapterUrl, mCourseThumb, "network", chapterRatio);
                            }
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return view;
	}

    /**
     * 开始下载
     */
    private void startDownload(String url, final String fileKeyName, final String fsFileName) {
        // The file name is the URL's last path segment, so two chapters whose URLs end in the same
        // segment share one local file.
        final File target = new File(Environment.getExternalStorageDirectory(), MEDIA_SAVE_PATH + fsFileName);

        try {
            mDownloadManager.addNewDownload(url, fileKeyName,
                    target.getAbsolutePath(), true, false,
                    new RequestCallBack<File>() {

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            // 在这里进行加密

                            EncryptUtil.encryptVideo(target.getAbsolutePath());
                            // The file is encrypted in place once the transfer finishes, and its
                            // status is then recorded as not decrypted.
                            GeneralTools.setDecryptedStatus(mContext, target.getAbsolutePath(), false);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // A failed transfer is handled like a user cancel: its record, partial
                            // file and progress key are cleared, so the row shows the download
                            // button again.
                            cancelDownload(url, fileKeyName, fsFileName);
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            super.onLoading(total, current, isUploading);

                            // Percentage in integer arithmetic, for example 512 of 2048 bytes
                            // gives 25. It is capped so the stored value never passes 100, which
                            // getView treats as finished.
                            int progress = (int)(current * 100 / total);

                            if(progress > 100) {
                                progress = 100;
                            }

                            // Each loading callback persists the value and refreshes the list, and
                            // that is how the row's progress view advances.
                            mProgressPref.edit().putInt(fileKeyName, progress).commit();

                            notifyDataSetChanged();
                        }
                    });
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消下载
     * @param url
     * @param fileKeyName
     * @param fsFileName
     */
    private void cancelDownload(String url, String fileKeyName, String fsFileName) {
        try {
			// The manager entry is found by the same name and URL pair used in startDownload, then
			// the file and the preferences key are removed. Removing the key makes getView read -1
			// and show the download button.
			int index = mDownloadManager.getDownloadInfoIndex(fileKeyName, url);
            mDownloadManager.removeDownload(index);

            File file = new File(Environment.getExternalStorageDirectory(), MEDIA_SAVE_PATH + fsFileName);
            file.delete();

            mProgressPref.edit().remove(fileKeyName).commit();
			notifyDataSetChanged();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断文件是否存在。如果存在表示已经下载（这里下载是指从网上下载完成,我们记录下载进度进行加密并存储到本地）。否表示没有下载。
     * @param videoUrl
     * @return
     */
    public boolean isMeidaExisted(String videoUrl) {

        // Strips any path up to the last "/". Given a bare file name, lastIndexOf returns -1, so
        // the whole name is kept. For example, "v.mp4" checks media/v.mp4.
        String fsFileName = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);

        File file = new File(Environment.getExternalStorageDirectory(), MEDIA_SAVE_PATH + fsFileName);

        return file.exists();
    }

    private String getDownloadFileName(String url) {
        String fileName = null;

        try {
            fileName = url.substring(url.lastIndexOf("/") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileName;
    }

	private void openPDFDocument(final String chapterId, final int chapterOrder, final String pdfBaseUrl, final int currentRatio) {
		// Both the URL and the chapter id are needed, because the id becomes the cache key and the
		// viewer's pdf_id.
		if (GeneralTools.isAnyEmpty(pdfBaseUrl, chapterId)) {
			PDFOpenHelper.showDialog(mContext, R.string.pdf_params_null);
			return;
		}
		openIMGDocument(chapterId, chapterOrder, pdfBaseUrl, currentRatio);
	}

	private void openIMGDocument(final String chapterId, final int chapterOrder, final String pdfBaseUrl, final int currentRatio) {
		if (GeneralTools.isEmpty(pdfBaseUrl)) {
			Toast.makeText(mContext, R.string.invalid_url, Toast.LENGTH_SHORT).show();
			return;
		}
		// 获取配置文件成功的回调
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The success listener also handles the offline path: the error listener calls it
				// with null when no network response arrived.
				mDialog.dismiss();

				// 保存配置到本地
				SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(mContext);
				if (response != null) {
					// The fetched config is cached in the default preferences under the chapter
					// id, so a later offline open can rebuild the same PDFGkp.
					prefer.edit().putString(chapterId, response.toString()).commit();
					PDFGkp gkp = new Gson().fromJson(response.toString(), PDFGkp.class);
					Intent intent = new Intent(mContext, MPSPDFImgPager.class);
					intent.putExtra("pdf_id", chapterId);
					intent.putExtra("pdf_gkp", gkp);
					intent.putExtra("pdf_update_ratio_flag", true);
					intent.putExtra("pdf_current_ratio", currentRatio);
					intent.putExtra("pdf_water_mark", Preferences.getString("account_name", ""));
					intent.putExtra("courseId", mCourseId);
					// sectionId is parsed from the chapter id, so the id must be a decimal integer
					// for the viewer to start.
					intent.putExtra("sectionId", Integer.parseInt(chapterId));
					intent.putExtra("sectionOrder", chapterOrder);
					intent.putExtra("just_startbucks_course_detail", true);
					mContext.startActivity(intent);
				} else {
					// Offline path: the config cached by an earlier successful fetch is used. With
					// none cached, an invalid-URL toast is shown.
					String gkpData = prefer.getString(chapterId, ""); // 获取本地PDF文件配置参数，之前请求的后台数据
					if (!TextUtils.isEmpty(gkpData)) {// 如果本地有配置文件
						PDFGkp gkp = new Gson().fromJson(gkpData, PDFGkp.class); // json反序列化
						Intent intent = new Intent(mContext, MPSPDFImgPager.class);
						intent.putExtra("pdf_id", chapterId);
						intent.putExtra("pdf_gkp", gkp);
						intent.putExtra("pdf_update_ratio_flag", true);
						intent.putExtra("pdf_current_ratio", currentRatio);
						intent.putExtra("pdf_water_mark", Preferences.getString("account_name", ""));
						intent.putExtra("courseId", mCourseId);
						intent.putExtra("sectionId", Integer.parseInt(chapterId));
						intent.putExtra("sectionOrder", chapterOrder);
						intent.putExtra("just_startbucks_course_detail", true);
						mContext.startActivity(intent);
					} else {// 如果本地没有配置文件，则提示地址无效
						GeneralTools.showToast(mContext, R.string.invalid_url);
					}
				}

			}
		};

		// 获取配置文件失败的回调
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				// With no network response the locally cached config is used. 401 and 403 show the
				// token-expiry alert; any other status opens the PDF directly from pdfBaseUrl.
				if (error == null || error.networkResponse == null) {
					success.onResponse(null);
				} else {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {// token过期
						LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
					} else {
						// 获取配置失败，以PDF角色打开不在线观看的PDF文件
						PDFParams params = new PDFParams(pdfBaseUrl, null, null,
								false, chapterId, true, false);
						params.setCurrentRatio(currentRatio);
						PDFOpenHelper.openDocument(mContext, params, false, null,
								PDFConfig.Direct.None);
					}
				}
			}
		};
		// 发送请求,超时时间约3分钟
		mRequestHelper.getJSONObject4Get(pdfBaseUrl + ".gkp", AppConfig.HTTP_TIMEOUT, false, success, error);
	}

	private void openPlanTask(final String user_task_id, final int chapterOrder, String url, final int currentRatio) {
		// The wait dialog stays up until one of the two listeners below dismisses it, or until the
		// user cancels, which aborts the request.
		mDialog.show();
		Response.Listener<String> success = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				mDialog.dismiss();
				if (response != null) {
					// The page count is the length of the "result" array. If parsing fails, the
					// count stays 0 and the preview still opens with the raw response.
					int total_page = 0;
					try {
						JSONObject result = new JSONObject(response);
						JSONArray task = result.optJSONArray("result");
						total_page = task.length();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 有效
					Intent intent = new Intent(mContext, MobileTaskNewPreviewPager.class);
					intent.putExtra("title_res_id", R.string.plantask_see_title);
					// The raw response text goes to the preview as net_conf, so the preview does
					// its own parsing.
					intent.putExtra("net_conf", response);
					intent.putExtra("update_ratio_able", true);
					intent.putExtra("usertask_id", user_task_id);
					intent.putExtra("current_ratio", currentRatio);
					intent.putExtra("total_page", total_page);
					intent.putExtra("courseId", mCourseId);
					intent.putExtra("sectionId", Integer.parseInt(user_task_id));
					intent.putExtra("sectionOrder", chapterOrder);
					intent.putExtra("just_startbucks_course_detail", true);
					mContext.startActivity(intent);
				} else {
					// 无效
					GeneralTools.showToast(mContext, R.string.plantask_comment_conf_invalid);
				}
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				// Without a network response a config-invalid toast is shown. 401 and 403 show the
				// token-expiry alert, and other statuses only close the dialog.
				if (error == null || error.networkResponse == null) {
					GeneralTools.showToast(mContext, R.string.plantask_comment_conf_invalid);
				} else {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {// token过期
						LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
					}
				}
			}
		};
		// Unlike the document config request, this one uses a fixed timeout of 5000 rather than
		// AppConfig.HTTP_TIMEOUT.
		mRequestHelper.getStringObject4Get(url, 5000, false, success, error);

	}

	/**
	 * play_type is "local" when online_url is an absolute file path, and "network" when it is the
	 * chapter URL. The chapter id must parse as an integer for sectionId.
	 */
	private void openVideo(String chapter_id, int chapterOrder, String online_url, String thumb, String play_type, int currentRatio) {
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putString("video_url", online_url);
		data.putString("play_type", play_type);
		// The id is sent with a fixed "123;" prefix, while sectionId carries the plain numeric id.
		data.putString("user_task_id", "123;" + chapter_id);
		data.putInt("current_ratio", currentRatio);
		data.putString("big_cover", thumb);
		data.putBoolean("update_ratio_able", true);
		data.putInt("courseId", mCourseId);
		data.putInt("sectionId", Integer.parseInt(chapter_id));
		data.putInt("sectionOrder", chapterOrder);
		// This flag goes straight on the intent and the rest goes in the bundle. Both end up as
		// extras of the same intent.
		intent.putExtra("just_startbucks_course_detail", true);
		intent.putExtras(data);
		intent.setClass(mContext, MPSVideoPlayerPager.class);
		mContext.startActivity(intent);
	}

	/**
	 * Caches one row's child views so that rebinding a recycled row needs no more view lookups.
	 */
	final class ViewHolder {
		RelativeLayout chapterLayout;
		ImageView chapterRatio;
        ImageView chapterDownloadBtn;
        ImageView chapterRecycleBtn;
		PinProgressView chapterDownloadProgress;
		TextView chapterTitle;
	}
}
