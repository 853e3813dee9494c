/*
 * Lets the user pick one PDF from external storage and upload it, then hands the resulting URL
 * back to the caller. If the SD card is missing, an alert closes the screen. Otherwise
 * GetGroupDataThread walks the storage tree into mPdfs and builds the adapter, whose selection
 * callback sets mPdfSelectPos and enables preview and confirm. Confirm first requests an upload
 * token from the host, then passes file, key and token to QiNiuUploadHelper. Every exit path sets
 * RESULT_OK with a "refUrl" extra, which is empty unless an upload completed.
 */
package com.ralrano.model.admin.create;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.SuperCreatePDFAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.model.media.MPSPDFPager;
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

public class SuperCreateAddPDFPager extends BaseActivity implements View.OnClickListener {
	private static final String TAG = SuperCreateAddPDFPager.class.getSimpleName();
	/**
	 * Filled on the background thread by the recursive scan, then passed as the same list instance
	 * to the adapter; rows are added in traversal order.
	 */
	private List<PDFInfo> mPdfs  = new ArrayList<PDFInfo>();
	private SuperCreatePDFAdapter mPDFAdapter;
	private MPSWaitDialog mDialog;
	/**
	 * Shown only in the second upload stage, after a token arrives; mDialog covers the scan and
	 * mUploadDialog the token request.
	 */
	private MPSProgressDialog mProgressDialog;
	
	/**
	 * Cancelling this dialog cancels the pending token request through mRequestHelper.
	 */
	private MPSWaitDialog mUploadDialog;
	private VolleyRequestHelper mRequestHelper;

	private TextView mTitleLeftBtn;
	private TextView mTitleRightBtn;
	private Button mConfirmBtn;
	private ListView mPdfList;
	
	/**
	 * Adapter index of the chosen PDF; -1 means nothing chosen yet, and onClick ignores preview
	 * and confirm while it holds -1.
	 */
	private int mPdfSelectPos = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_super_create_add_pdf);
		
		initViews();
	}

	protected void initViews() {
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.plantask_album_loading, true,
				null);
		mProgressDialog = new MPSProgressDialog(this, false, null);
		// The cancel listener reads mRequestHelper only when it fires, by which time the next
		// statement has assigned it.
		mUploadDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		
		mRequestHelper = AppConfig.getRequestHelper(TAG);

		mTitleLeftBtn = (TextView) findViewById(R.id.titlebar_left_btn);
		mTitleRightBtn = (TextView) findViewById(R.id.titlebar_right_btn);
		mConfirmBtn = (Button) findViewById(R.id.add_pdf_confirm_btn);
		mPdfList = (ListView) findViewById(R.id.add_pdf_list);
		
		mTitleLeftBtn.setOnClickListener(this);
		mTitleRightBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
		
		if (!GKSDCardUtils.isSDCardAvailable()) {// SD卡不可用时处理
			MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
			builder.setTitle(ralrano.core.R.string.dialog_general_title);
			builder.setMessage(ralrano.core.R.string.sdcard_unmount);
			builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
					new MPSAlertInterface.PositiveClickListener() {

						@Override
						public void onPositiveClick(Dialog dialog) {
							dialog.dismiss();
							finish();
						}
					});
			builder.create().show();
		} else {
			// The scan runs only when storage is available, so the list is never built after the
			// unmount alert.
			new GetGroupDataThread().execute();
		}
	}
	
	/**
	 * Back leaves with RESULT_OK and an empty "refUrl", the same result as the left title button,
	 * so the caller sees no URL rather than a cancel.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("refUrl", "");
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,
				R.anim.v4_anim_right_out_3s);
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped before any branch runs.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}

		if (v == mTitleLeftBtn) {
			Intent intent = new Intent();
			intent.putExtra("refUrl", "");
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
		} else if (v == mTitleRightBtn && mPdfSelectPos != -1) {
			//预览
			PDFInfo info = mPDFAdapter.getItem(mPdfSelectPos);
			File file = new File(info.getPdfPath());
			// setClass makes the ACTION_VIEW intent explicit, so the file Uri opens in MPSPDFPager
			// and not in another app.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
			intent.setClass(this, MPSPDFPager.class);
			startActivity(intent);
		} else if (v == mConfirmBtn && mPdfSelectPos != -1) {
			uploadPDF();
		}
	}
	
	/**
	 * Runs in two stages: a GET for an upload token, then the file upload. The file is read from
	 * mPdfSelectPos when the token response arrives, so that selection decides what is sent.
	 */
	private void uploadPDF() {
		mUploadDialog.show();
		
		Response.Listener<JSONObject> reqListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				mUploadDialog.dismiss();
				PDFInfo info = mPDFAdapter.getItem(mPdfSelectPos);
				String filePath = info.getPdfPath();
				// The key is the MD5 of the session token and the time plus the file's extension
				// from the last dot, so each upload has its own key. For example,
				// "/sdcard/a/report.PDF" gives md5(token + time) + ".PDF".
				String saveKey = EncryptUtil.getMD5String(AppConfig.getToken() + System.currentTimeMillis())
						+ filePath.substring(filePath.lastIndexOf("."));
				// A null response or one without "detail" leaves both dialogs closed and starts no
				// upload.
				if (null != json && null != json.optJSONObject("detail")) {
					// optString yields an empty string when "detail" has no "token", and the
					// upload is still attempted with it.
					final String token = json.optJSONObject("detail").optString("token");
					QiNiuUploadHelper.getInstance().upload(filePath, saveKey, token,
							new QiNiuUploadHelper.UploadCallback() {

								@Override
								public void onStart() {
									// The bar runs 0 to 100 as a percentage; a callback of 42 sets
									// the value 42 and the tip "42%".
									mProgressDialog.show();
									mProgressDialog.setMax(100);
									mProgressDialog.setProgress(0);
									mProgressDialog.setProgressTip("0%");
								}
								
								@Override
								public void onError() {
									mProgressDialog.dismiss();
									GeneralTools.showToast(SuperCreateAddPDFPager.this,
											ralrano.core.R.string.upload_pdf_failed);
								}

								@Override
								public void onProgress(int percent) {
									mProgressDialog.setProgress(percent);
									mProgressDialog.setProgressTip(percent + "%");
								}

								@Override
								public void onCompletion(String refUrl) {
									// On success the returned refUrl becomes the activity result
									// and the screen closes with the same animation as back.
									mProgressDialog.dismiss();
									GeneralTools.showToast(SuperCreateAddPDFPager.this,
											ralrano.core.R.string.upload_success);
									Intent intent = new Intent();
									intent.putExtra("refUrl", refUrl);
									setResult(RESULT_OK, intent);
									finish();
									overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,
											R.anim.v4_anim_right_out_3s);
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
				// A failed token request ends the flow with a toast; no upload is started.
				mUploadDialog.dismiss();
				GeneralTools.showToast(SuperCreateAddPDFPager.this,
						ralrano.core.R.string.obtain_update_token_failed);
			}
		};
		mRequestHelper.getJSONObject4Get(AppConfig.getHost() + "util/uptoken/", AppConfig.HTTP_TIMEOUT, true, reqListener, errorListener);
	}
	
	//获取所有的Pdf文件
	private void getSdCardPDF(final List<PDFInfo> list, File dirFile) {
		    // Matches are collected into the list by the filter itself as a side effect.
		    // Directories are scanned depth-first from inside accept, so the whole subtree is
		    // walked before the next sibling.
		    dirFile.listFiles(new FileFilter() {
		        @Override
		        public boolean accept(File pathname) {
		            String name = pathname.getName();
		            // The suffix is taken from the last dot. "a.pdf", "a.PDF" or "a.b.pdf"
		            // matches.
		            int i = name.lastIndexOf('.');
		            // A plain file without a dot is skipped. A directory, dotted or not, falls
		            // through to the recursive branch.
		            if (i != -1 && !pathname.isDirectory()) {
		                name = name.substring(i);
		                if (name.equalsIgnoreCase(".pdf")) {
							PDFInfo info = new PDFInfo();
							info.setPdfName(pathname.getName());
							info.setPdfPath(pathname.getAbsolutePath());
							// The byte length is turned into display text by GeneralTools before
							// it is stored.
							info.setPdfSize(GeneralTools.getFormatFileSize(pathname.length()));
							list.add(info);
							return true;
		                }
		            }
		            else if (pathname.isDirectory()) {
		            	getSdCardPDF(list, pathname);
		            }
		            return false;
		        }
		    });
	}
	
	/**
	 * One row per found file. Path, name and size are all set during the scan before the row is
	 * added to the list.
	 */
	public class PDFInfo {
		private String pdfPath;
		private String pdfName;
		private String pdfSize;
		
		public String getPdfPath() {
			return pdfPath;
		}
		
		public void setPdfPath(String path) {
			this.pdfPath = path;
		}
		
		public String getPdfName() {
			return pdfName;
		}
		
		public void setPdfName(String name) {
			this.pdfName = name;
		}
		
		public String getPdfSize() {
			return pdfSize;
		}
		
		public void setPdfSize(String size) {
			this.pdfSize = size;
		}
	}
	
	/**
	 * onPreExecute shows the loading dialog on the UI thread, doInBackground walks external
	 * storage, and onPostExecute dismisses the dialog and builds the adapter back on the UI
	 * thread.
	 */
	class GetGroupDataThread extends AsyncTask<Void, Void, List<PDFInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}

		@Override
		protected List<PDFInfo> doInBackground(Void... params) {
			// The scan appends to the existing mPdfs rather than to a new list.
			getSdCardPDF(mPdfs, Environment.getExternalStorageDirectory());
			return mPdfs;
		}

		@Override
		protected void onPostExecute(List<PDFInfo> result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			if (null != result) {
				mPDFAdapter = new SuperCreatePDFAdapter(SuperCreateAddPDFPager.this, mPdfs, new SuperCreatePDFAdapter.OnSelectedListener() {
					
					@Override
					public void onSelected(int position, boolean isSelected) {
						// Selecting enables both buttons and records the position; deselecting
						// only disables the buttons.
						if (isSelected) {
							mConfirmBtn.setEnabled(true);
							mTitleRightBtn.setEnabled(true);
							mPdfSelectPos = position;
						} else {
							mConfirmBtn.setEnabled(false);
							mTitleRightBtn.setEnabled(false);
						}
					}
				});
				mPdfList.setAdapter(mPDFAdapter);
			}
		}

	}
}
