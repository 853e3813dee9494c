/*
 * Lets the user pick one local .mp4 from external storage, preview it, and upload it, then returns
 * the hosted URL to the caller. On creation it checks that storage is mounted. If it is not, a
 * one-button alert closes the activity. Otherwise a background task walks the whole storage tree
 * to fill mVideos, then binds a grid adapter whose selection callback enables the preview and
 * confirm buttons and records the position. Confirm first fetches an upload token over HTTP, then
 * hands the file to the upload helper, whose callbacks drive the progress dialog.
 */
package com.ralrano.model.admin.create;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.SuperCreateVideoAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.model.media.MPSVideoPlayerPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKSDCardUtils;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.QiNiuUploadHelper;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSProgressDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.EncryptUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SuperCreateAddVideoPager extends BaseActivity implements View.OnClickListener {
	private static final String TAG = SuperCreateAddVideoPager.class.getSimpleName();
	private VolleyRequestHelper mRequestHelper;
	private MPSProgressDialog mProgressDialog;
	/**
	 * Shown only while the upload-token request is pending; cancelling it calls cancelRequest on
	 * mRequestHelper.
	 */
	private MPSWaitDialog mUploadDialog;

	// View
	private TextView mTitleLeftBtn;
	private TextView mTitleRightBtn;
	private Button mConfirmBtn;
	private GridView mVideoGrid;

	// Data
	private List<VideoInfo> mVideos = new ArrayList<VideoInfo>();
	/**
	 * Loading dialog, shown from the scan's onPreExecute until its onPostExecute.
	 */
	private MPSWaitDialog mDialog;
	private SuperCreateVideoAdapter mVideoAdapter;
	/**
	 * Index into mVideoAdapter of the chosen video, -1 until the adapter first reports a
	 * selection; preview and confirm return early while it is -1.
	 */
	private int mVideoSelectPos = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_super_create_add_video);
		initViews();
	}

	protected void initViews() {
		int title = ralrano.core.R.string.plantask_album_loading;
		mDialog = new MPSWaitDialog(SuperCreateAddVideoPager.this, title, true, null);
		mProgressDialog = new MPSProgressDialog(this, false, null);
		int waitMsg = ralrano.core.R.string.aq_wait_msg;
		// The cancel listener reads mRequestHelper when it runs, not when it is built, so
		// assigning the helper a few lines below still works.
		mUploadDialog = new MPSWaitDialog(this, waitMsg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mTitleLeftBtn = (TextView) findViewById(R.id.titlebar_left_btn);
		mTitleRightBtn = (TextView) findViewById(R.id.titlebar_right_btn);
		mConfirmBtn = (Button) findViewById(R.id.add_video_confirm_btn);
		mVideoGrid = (GridView) findViewById(R.id.add_video_grid);
		
		mTitleLeftBtn.setOnClickListener(this);
		mTitleRightBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);

		// 判断SDCard是否存在
		boolean sdCardExist = GKSDCardUtils.isSDCardAvailable();
		// Without storage the scan never runs, so mVideoAdapter stays null and mVideoSelectPos
		// stays -1; the early returns in onClick keep preview and confirm from touching the
		// adapter.
		if (!sdCardExist) {
			MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(SuperCreateAddVideoPager.this);
			builder.setTitle(ralrano.core.R.string.dialog_general_title);
			builder.setMessage(ralrano.core.R.string.sdcard_unmount);
			builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
					new MPSAlertInterface.PositiveClickListener() {
						@Override
						public void onPositiveClick(Dialog dialog) {
							dialog.dismiss();
							SuperCreateAddVideoPager.this.finish();
						}
			});
			builder.create().show();
		} else {
			// The recursive scan can be slow on a full card, so it runs in an AsyncTask off the
			// main thread.
			GetGroupDataThread dataThread = new GetGroupDataThread();
			dataThread.execute();
		}
	}

	@Override
	public void onBackPressed() {
		// Going back still reports RESULT_OK, with an empty "refUrl"; the caller tells a real
		// upload apart by the URL being non-empty.
		Intent backData = new Intent();
		backData.putExtra("refUrl", "");
		setResult(RESULT_OK, backData);
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}

	@Override
	public void onClick(View v) {
		// A second tap within the utility's double-click window is dropped, so one press cannot
		// start two uploads or two previews.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		if (v == mTitleLeftBtn) {
			Intent backData = new Intent();
			backData.putExtra("refUrl", "");
			setResult(RESULT_OK, backData);
			finish();
			overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
		} else if (v == mTitleRightBtn) { // 视频预览
			if (mVideoSelectPos == -1) {
				return;
			}
			Intent intent = new Intent(this, MPSVideoPlayerPager.class);
			// The path is read from the adapter at the recorded position and played as a local
			// file.
			intent.putExtra("video_url", mVideoAdapter.getItem(mVideoSelectPos).getVideoPath());
			intent.putExtra("play_type", "local");
			intent.putExtra("task_is_fire", false);
			intent.putExtra("update_ratio_able", false);
			intent.putExtra("should_encrypt_video", false);
			startActivity(intent);
		} else if (v == mConfirmBtn) {
			if (mVideoSelectPos == -1) {
				return;
			}
			uploadVideo();
		}
	}

	/**
	 * 上传视频
	 */
	private void uploadVideo() {
		// Two steps: this wait dialog covers the token request, and the progress dialog covers the
		// file upload that starts only once a token response with a "detail" object arrives.
		mUploadDialog.show();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mUploadDialog.dismiss();
				// The selection is read when the token arrives, not when confirm was pressed.
				final String path = mVideoAdapter.getItem(mVideoSelectPos).getVideoPath();
				// The stored name is the MD5 of the token and the time plus the local extension, so
				// each upload has its own name, e.g. "/x/a.MP4" gives hash + ".MP4". Listed paths
				// always end in .mp4 in some case, so lastIndexOf never returns -1 here.
				String savedFileName = EncryptUtil.getMD5String(AppConfig.getToken() + System.currentTimeMillis()) + path.substring(path.lastIndexOf("."));
				// A response without a "detail" object only dismisses the wait dialog; no upload
				// starts and the page stays open.
				if (response != null && response.optJSONObject("detail") != null) {
					JSONObject detail = response.optJSONObject("detail");
					String upToken = detail.optString("token");
					QiNiuUploadHelper.getInstance().upload(path, savedFileName, upToken, new QiNiuUploadHelper.UploadCallback() {
						@Override
						public void onStart() {
							// Progress is shown as a percentage against a max of 100, e.g. a
							// callback value of 42 shows the bar at 42 and the tip "42%".
							mProgressDialog.show();
							mProgressDialog.setMax(100);
							mProgressDialog.setProgress(0);
							mProgressDialog.setProgressTip(0 + "%");
						}

						@Override
						public void onProgress(int progress) {
							mProgressDialog.setProgress(progress);
							mProgressDialog.setProgressTip(progress + "%");
						}

						@Override
						public void onError() {
							// On failure the page stays open with the selection intact, so confirm
							// can be pressed again.
							mProgressDialog.dismiss();
							GeneralTools.showToast(SuperCreateAddVideoPager.this, ralrano.core.R.string.upload_video_failed);
						}

						@Override
						public void onCompletion(String url) {
							mProgressDialog.dismiss();
							GeneralTools.showToast(SuperCreateAddVideoPager.this, ralrano.core.R.string.upload_success);
							Intent intent = new Intent();
							// The returned URL goes back as "refUrl", the same key the back paths
							// fill with an empty string.
							intent.putExtra("refUrl", url);
							setResult(RESULT_OK, intent);
							finish();
							overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
						}

						@Override
						public void onCancelled() {
						}
					});
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed token request only toasts; the user stays on the page and can retry.
				mUploadDialog.dismiss();
				GeneralTools.showToast(SuperCreateAddVideoPager.this, ralrano.core.R.string.obtain_update_token_failed);
			}
		};
		// GET to the host's "util/uptoken/" path with the app-wide timeout; the response listener
		// above expects the token under detail.token.
		mRequestHelper.getJSONObject4Get(AppConfig.getHost() + "util/uptoken/", AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}

	/**
	 * Runs the storage scan once per activity creation. The scan appends straight into the field
	 * mVideos, so running it again would add every file a second time.
	 */
	class GetGroupDataThread extends AsyncTask<Void, Void, List<VideoInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}

		@Override
		protected List<VideoInfo> doInBackground(Void... params) {
			getSdCardVideos(mVideos, Environment.getExternalStorageDirectory());
			return mVideos;
		}

		@Override
		protected void onPostExecute(List<VideoInfo> result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			if (result != null) {
				// The adapter gets the same list object the scan filled; its callback toggles both
				// buttons together and records the position only on selection.
				mVideoAdapter = new SuperCreateVideoAdapter(SuperCreateAddVideoPager.this, mVideos, new SuperCreateVideoAdapter.OnSelectedListener() {
					@Override
					public void onSelected(int position, boolean selected) {
						if (selected) {
							mConfirmBtn.setEnabled(true);
							mTitleRightBtn.setEnabled(true);
							mVideoSelectPos = position;
						} else {
							mConfirmBtn.setEnabled(false);
							mTitleRightBtn.setEnabled(false);
						}
					}
				});
				mVideoGrid.setAdapter(mVideoAdapter);
			}
		}
	}

	/** Video Item */
	public class VideoInfo {
		/**
		 * Absolute path of a matched .mp4, as set by getSdCardVideos.
		 */
		private String videoPath;
		private String videoThumbPath;
		
		public String getVideoPath() {
			return videoPath;
		}

		public void setVideoPath(String videoPath) {
			this.videoPath = videoPath;
		}

		public String getVideoThumbPath() {
			return videoThumbPath;
		}

		public void setVideoThumbPath(String videoThumbPath) {
			this.videoThumbPath = videoThumbPath;
		}
	}

	/**
	 * 获取SDCard中所有的视频文件
	 */
	private void getSdCardVideos(final List<VideoInfo> folders, File rootFile) {
		// listFiles is called only for its filter callback. Matches are added to the list as a
		// side effect, and the returned array is ignored. The extension is the text after the
		// last dot, so "a.b.mp4" is listed. Every directory is descended into, whatever its
		// name.
		rootFile.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				// Worked cases: "clip.MP4" yields ".MP4", which matches because the comparison
				// ignores case; "notes" has no dot and is skipped. A directory named "a.b" fails
				// the first test because it is a directory, so it reaches the else branch and is
				// scanned.
				String name = pathname.getName();
				int i = name.lastIndexOf('.');
				if (i != -1 && !pathname.isDirectory()) {
					name = name.substring(i);
					if (name.equalsIgnoreCase(".mp4")) {
						VideoInfo item = new VideoInfo();
						item.setVideoPath(pathname.getAbsolutePath());
						folders.add(item);
						// The returned boolean only shapes the discarded array; the add above is
						// what records the match.
						return true;
					}
				} else if (pathname.isDirectory()) { // 递归扫描文件夹
					// Recursion adds the nested matches to the same list, so files deeper in the
					// tree come right after their parent directory's position in the listing
					// order.
					getSdCardVideos(folders, pathname);
				}
				return false;
			}
		});
	}

}
