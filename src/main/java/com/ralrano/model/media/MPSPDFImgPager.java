/*
 * An Android activity that shows a document as a swipeable series of page images, tracks how far
 * the reader got and, on leaving, may submit that progress as a percentage. Intent extras set the
 * task and document ids, the page-list entity, whether progress is recorded, the prior progress
 * and the share options. Each page is loaded from a local file under PDFTools.SAVE_DIR when
 * present, or else downloaded on a background task and saved there, then decoded through a shared
 * temp file. Page changes update hasReadPage and submitRatio and store the current page in
 * SharedPreferences per document. On back, onBackFinish either submits through LogicUtils, sends a
 * PUT request or just finishes, and a successful submit notifies the registered list listeners.
 */
package com.ralrano.model.media;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.OnCourseDetailRefreshListener;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.listeners.OnSubmitCustomRatioCallback;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.model.home.MPSHomeSearchPager;
import com.ralrano.model.main.MPSClassCourseFragment;
import com.ralrano.model.openclass.SBCourseCatalogFragment;
import com.ralrano.model.task.MPSTaskFragment;
import com.ralrano.model.task.MPSTaskFragmentForHomeinns;
import com.ralrano.model.task.MPSTaskFragmentForLvmi;
import com.ralrano.model.task.TaskSearchPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.services.NetStateService;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.SharedDialog;

import gikoomlp.core.pdf.PDFGkp;
import gikoomlp.core.pdf.PDFTools;
import gikoomlp.core.pdf.PDFViewPager;
import gikoomlp.core.pdf.PDFWaterMark;
import gikoomlp.core.pdf.viewer.PDFView;
import gikoomlp.core.pdf.viewer.PDFViewAttacher;

import ralrano.core.R;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.share.ReportParams;
import ralrano.core.share.ShareModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * pdf文档相关配置和view
 */
public class MPSPDFImgPager extends BaseActivity {
	/**
	 * Passed to AppConfig.getRequestHelper so the helper is created under this activity's name.
	 */
	private static final String TAG = MPSPDFImgPager.class.getSimpleName();
	public static final String PDF_TASK_ID = "pdf_task_id";						//pdf文档所属任务的任务id
	public static final String PDF_ID = "pdf_id";
	public static final String PDF_ENTITY = "pdf_gkp";							//PDF的gkp对象
	public static final String PDF_UPDATE_RATIO_FLAG = "pdf_update_ratio_flag"; //是否需要记录最新进度
	public static final String PDF_CURRENT_RATIO = "pdf_current_ratio";			//当前任务或课件的进度
	public static final String PDF_WATER_MARK = "pdf_water_mark";
	public static final String PDF_TASK_IS_FIRE = "pdf_task_is_fire";			//是否是自由任务
	public static final String PDF_NOTICE_ID = "pdf_notice_id";					//分享统计用的通知id
	public static final String PDF_SHARE_ABLE = "pdf_share_able";				//是否可以分享
	public static final String PDF_SHARE_ENTITY = "pdf_share_entity";			//分享实体
	/**
	 * The document id is appended to this key, so each document keeps its own last page.
	 */
	private static final String HISTORY_PDF_PAGE = "pdf_history_page";			//记录当前page的key
	/**
	 * This key holds a single id, the most recently opened document, so the saved page is restored
	 * only when reopening that same document.
	 */
	private static final String HISTORY_PDF_FN = "pdf_history_fn";				//文档id的key
	private static final String HISTORY_PREF_NAME = "pdf_history.pref";			//history文件
	private ViewPager mViewPager = null;
	/**
	 * Percentage from 0 to 100 that only grows in caculatePDFRatio; onBackFinish may raise it to
	 * currentRatio.
	 */
	private int submitRatio = 0;				//需要提交的进度值
	/**
	 * Static, so shared across instances; initData overwrites it from preferences each time.
	 */
	private static String historyFn = null; 		//记录上次文档的id
	private static int historyPage = 0; 			//记录进入文档上次看的page页面位置

	private RelativeLayout pageLayout = null;
	private TextView pageText = null;
	private Animation animationIn = null;
	private Animation animationOut = null;
	/**
	 * Whether the share button is treated as shown; a tap toggles it, and a page change or the
	 * delayed focus handler clears it.
	 */
	private boolean isShow = true;
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;
	private ImageView pdfBackBtn = null;
	private String taskId = null; //任务id
	private String pdfId = null; //pdf文档所属的任务id
	private PDFGkp pdfGkp = null;
	private boolean updateRatioAble = false; //根据这个值判断是否需要记录当前进度
	private int currentRatio = 0;		//当前任务或课件的进度值
	/**
	 * Highest 1-based page number reached so far, used as the numerator of the progress
	 * percentage.
	 */
	private int hasReadPage = 0;		//已经读完的page页面，根据这个值来判断pdf文档的进度
	private boolean shareable = false;	//根据这个值判断是否显示分享按钮
	private ShareModel model = null;
	private ImageView shareBtn = null;
	private SharedDialog shareDialog = null;
	private ReportParams reportParams; 	//作用于分享的比例统计
	private String noticeId; 			//分享统计用的通知id
	/**
	 * Stays 0 when the entity or its page list is missing or empty; caculatePDFRatio divides by
	 * it.
	 */
	private int itemSize = 0;			//PDFGkp的items的长度
	private Toast mCurrentToast = null; //当前吐司
	private boolean mIsFireTask; 		//是否为临时任务
	private SharedPreferences historyPref = null; //记录上一份历史文件

	/**
	 * 提交进度
	 */
	private void submitRatio() {
		// Shown here and dismissed in both listeners below; each listener also finishes the
		// activity, so the screen closes whatever the outcome.
		mDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("ratio", String.valueOf(submitRatio));

		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				if (response != null) {
					//提交进度成功，刷新主页面
					OnTaskRefreshListener taskRefreshListener = (OnTaskRefreshListener) MPSHomeSearchPager.listeners.getListener();
					if (taskRefreshListener != null) taskRefreshListener.onTaskRefresh();

					// Task lists are refreshed only when a task id came with the intent; free
					// tasks get the new ratio pushed with pdfId, the others are reloaded by
					// taskId.
					if (!GeneralTools.isEmpty(taskId)) {
						//提交进度成功，刷新 任务 listView
						OnSingleTaskChangedListener singleTaskChangedListener = (OnSingleTaskChangedListener) MPSTaskFragment.listeners.getListener();
						if (singleTaskChangedListener != null) {
							if (mIsFireTask) singleTaskChangedListener.onSingleTaskConfigChanged(false, true, submitRatio, pdfId);
							else singleTaskChangedListener.onSingleTaskChanged(taskId);
						}
						//提交进度成功，刷新定制任务 listView
						OnSingleTaskChangedListener taskChangedListenerForHomeinns = (OnSingleTaskChangedListener) MPSTaskFragmentForHomeinns.listeners.getListener();
						if (taskChangedListenerForHomeinns != null) {
							if (mIsFireTask) taskChangedListenerForHomeinns.onSingleTaskConfigChanged(false, true, submitRatio, pdfId);
							else taskChangedListenerForHomeinns.onSingleTaskChanged(taskId);
						}
						//提交进度成功，刷新定制任务 listView
						OnSingleTaskChangedListener singleTaskChangedListener_lvmi = (OnSingleTaskChangedListener) MPSTaskFragmentForLvmi.listeners.getListener();
						if (singleTaskChangedListener_lvmi != null) {
							if (mIsFireTask) singleTaskChangedListener_lvmi.onSingleTaskConfigChanged(false, true, submitRatio, pdfId);
							else singleTaskChangedListener_lvmi.onSingleTaskChanged(taskId);
						}
						//提交进度成功，刷新 mooc 主页面 listView
						OnSingleTaskChangedListener singleTaskChangedListener_mooc = (OnSingleTaskChangedListener) MPSClassCourseFragment.listeners.getListener();
						if (singleTaskChangedListener_mooc != null) {
							if (mIsFireTask) singleTaskChangedListener_mooc.onSingleTaskConfigChanged(false, true, submitRatio, pdfId);
							else singleTaskChangedListener_mooc.onSingleTaskChanged(taskId);
						}
						//提交进度成功，刷新 任务搜索页面
						OnSingleTaskChangedListener singleTaskChangedListener_taskSearch = (OnSingleTaskChangedListener) TaskSearchPager.listeners.getListener();
						if (singleTaskChangedListener_taskSearch != null) {
							if (mIsFireTask) singleTaskChangedListener_taskSearch.onSingleTaskConfigChanged(false, true, submitRatio, pdfId);
							else singleTaskChangedListener_taskSearch.onSingleTaskChanged(taskId);
						}
					}
					// Only reached on a non-null response; a cached ratio from an earlier failed
					// submit for this document is dropped.
					NetStateService.removePendingRatio(pdfId); //提交成功，移除缓存的待提交进度
				}

				MPSPDFImgPager.this.finish();
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				// Keeps the ratio keyed by pdfId in NetStateService so it can be submitted later.
				NetStateService.putPendingRatio(pdfId, submitRatio); //提交失败，缓存这个进度以便之后再提交
				Toast.makeText(MPSPDFImgPager.this, "进度提交失败！", Toast.LENGTH_SHORT).show();
				MPSPDFImgPager.this.finish();
			}
		};

		// PUT to the user-task endpoint for this document, with the percentage as the single
		// "ratio" parameter.
		mRequestHelper.getJSONObject4Put(AppConfig.getHost() + "notification/user-task/" + pdfId + "/", params, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_view_pager);
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Cancelling the wait dialog cancels the helper's outstanding request, so neither listener
		// of submitRatio then closes the screen.
		mDialog = new MPSWaitDialog(this, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});

		Intent intent = getIntent();
		//------------接收数据---------------
		taskId = intent.getStringExtra(PDF_TASK_ID);
		mIsFireTask = intent.getBooleanExtra(PDF_TASK_IS_FIRE, false);
		pdfId = intent.getStringExtra(PDF_ID);
		// May be null, in which case initData adds no adapter and no pages are shown.
		pdfGkp = (PDFGkp) intent.getSerializableExtra(PDF_ENTITY);
		updateRatioAble = intent.getBooleanExtra(PDF_UPDATE_RATIO_FLAG, false);
		Log.e("更新测试", "是否需要更新 " + updateRatioAble);
		currentRatio = intent.getIntExtra(PDF_CURRENT_RATIO, 0);
		shareable = intent.getBooleanExtra(PDF_SHARE_ABLE, false);
		noticeId = intent.getStringExtra(PDF_NOTICE_ID);
		model = (ShareModel) intent.getSerializableExtra(PDF_SHARE_ENTITY);

		//------------分享---------------
		reportParams = new ReportParams();
		reportParams.setReportUrl(AppConfig.getHost() + "social/sharenotice/");
		reportParams.setId(noticeId); 												//将分享的id存储下来
		reportParams.setToken(Preferences.getString("token", ""));

		//------------控件---------------
		mViewPager = (PDFViewPager) findViewById(R.id.view_pager); //ViewPager
		pageLayout = (RelativeLayout) findViewById(R.id.pdf_page_layout); //退出和分享的view
		pageText = (TextView) findViewById(R.id.pdf_page_number); //显示 1/10
		pdfBackBtn = (ImageView) findViewById(R.id.pdf_back_btn);
		pdfBackBtn.setImageResource(com.ralrano.phone.R.drawable.ic_v5_red_back);
		pdfBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		shareBtn = (ImageView) findViewById(R.id.pdf_share_btn);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GKUtils.isFastDoubleClick()) {
					return;
				} else {
					shareDialog = new SharedDialog(MPSPDFImgPager.this, model, reportParams, "notice", null, null);
					shareDialog.show();
				}
			}
		});

		// The share button is shown only when sharing is allowed; a few package builds also swap
		// in a blue icon.
		if (shareable) {
			shareBtn.setVisibility(View.VISIBLE);
			if (AppConfig.getPackage().equals(AppConfig.PKG_BASE) || AppConfig.getPackage().equals(AppConfig.SUNWAH_PACKAGE)
					|| AppConfig.getPackage().equals(AppConfig.FINSCHOOL_PACKAGE)) {
				shareBtn.setImageResource(R.drawable.share_do_blue_selector);
			}
		} else {
			shareBtn.setVisibility(View.GONE);
		}

		animationIn = AnimationUtils.loadAnimation(this, com.ralrano.phone.R.anim.pdf_page_up);
		animationOut = AnimationUtils.loadAnimation(this, com.ralrano.phone.R.anim.pdf_page_down);
		// initData runs before the page listener is attached, so its setCurrentItem jump fires no
		// onPageSelected; that is why initData sets the page text and progress itself.
		initData();
		initViewPagerListener();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		//------------水印---------------
		String realName = Preferences.getString("real_name", "");
		String accountName = Preferences.getString("account_name", "");
		if (GeneralTools.isEmpty(realName)) {
			realName = accountName;
		}

		PDFWaterMark pdfWaterMark = new PDFWaterMark(this);
		// In this mode the text is "account-org", cut by width: Chinese characters count 2, others
		// 1, and once the count passes 26 the string is cut before that character and "..." is
		// added. With 14 Chinese characters the count reaches 28 at index 13, giving the first 13
		// plus "...".
		if (AppConfig.isMIHasWaterMark()) {
			String orgName = Preferences.getString("user_org_name", "");
			String finalName = accountName + "-" + orgName;
			int len = 0;
			for (int i = 0; i < finalName.length(); i++) {
				boolean isChinese = GeneralTools.isChinese(finalName.charAt(i));
				if (isChinese) len += 2;
				else len += 1;

				if (len > 26) {
					finalName = finalName.substring(0, i) + "...";
					break;
				}
			}
			pdfWaterMark.setMarkText(finalName);
		} else {
			pdfWaterMark.setMarkText(realName);
		}

		FrameLayout watermarkLayout = (FrameLayout) findViewById(R.id.watermark_layout); //添加水印到这个布局中
		watermarkLayout.addView(pdfWaterMark);

		//------------获取data、data大小--------------
		if (pdfGkp != null) {
			List<PDFGkp.PdfUrl> listPdfUrl = pdfGkp.getGkp().getDetail();
			// The adapter is set only for a non-empty list; an offscreen limit of 1 keeps one page
			// built on each side of the visible one.
			if (listPdfUrl != null && listPdfUrl.size() > 0) {
				itemSize = listPdfUrl.size(); //数据长度
				PDFPagerAdapter pagerAdapter = new PDFPagerAdapter(pdfGkp, new PDFTapListener());
				mViewPager.setAdapter(pagerAdapter);
				mViewPager.setOffscreenPageLimit(1);
			}

			//------------记录上一份保存的历史文件---------------
			historyPref = getSharedPreferences(HISTORY_PREF_NAME, MODE_PRIVATE);
			historyFn = historyPref.getString(HISTORY_PDF_FN, ""); //获取保存的文档值，默认为""
			// historyFn defaults to "", and equals returns false for a null pdfId, so then the
			// document starts from the first page.
			if (historyFn.equals(pdfId)) {
				//如果上一次看了文档，则可以跳转到上次看的文档进行查阅
				historyPage = historyPref.getInt(HISTORY_PDF_PAGE + pdfId, 0);
				mViewPager.setCurrentItem(historyPage);
				if (itemSize != 0) {
					// historyPage + 1 is added as an int before string concatenation, so index 4
					// prints "5", not "41".
					pageText.setText(historyPage + 1 + "/" + itemSize);
					hasReadPage = historyPage + 1;
					caculatePDFRatio();
				} else {
					// With no pages the corrupt-document toast is shown and no progress is
					// computed.
					Toast.makeText(this, R.string.pdf_corrupt, Toast.LENGTH_SHORT).show();
				}
			} else {
				//如果没有看过文档，则直接从头开始
				mViewPager.setCurrentItem(0);
				if (itemSize != 0) {
					pageText.setText("1/" + itemSize);
					hasReadPage = 1;
					caculatePDFRatio();
				} else {
					Toast.makeText(this, R.string.pdf_corrupt, Toast.LENGTH_SHORT).show();
				}
			}
			//这里就是记录这次打开的文档,用于下次作为保存的文档值
			historyPref.edit().putString(HISTORY_PDF_FN, pdfId).commit();
		}
	}

	/**
	 * 滑动ViewPager的监听
	 */
	private void initViewPagerListener() {
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// State 0 is the idle state, so the edge toasts appear only once a swipe has
				// settled; in a one-page document the second toast replaces the first through
				// showToast.
				if (state == 0) {
					if (mViewPager.getCurrentItem() == 0)
						showToast(getResources().getString(R.string.pdf_first_page));
					if (mViewPager.getCurrentItem() == itemSize - 1)
						showToast(getResources().getString(R.string.pdf_last_page));
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

			@Override
			public void onPageSelected(int position) {
				// A first/last page toast still on screen is cancelled when the page changes.
				if (mCurrentToast != null) mCurrentToast.cancel();
				pageText.setText((position + 1) + "/" + itemSize);
				// The first page change hides the share button if it is still showing.
				if (isShow) {
					if (shareable) shareBtn.setVisibility(View.GONE);
					isShow = false;
				}

				//这里就是记录这个文档的当前页,用于下次作为跳转的页面
				historyPref.edit().putInt(HISTORY_PDF_PAGE + pdfId, position).commit();

				// Progress only moves forward: in a 10-page document, reaching page 3 and then
				// going back to page 1 keeps hasReadPage at 3 and the ratio at 30.
				int currentItem = position + 1;
				if (currentItem > hasReadPage) {
					hasReadPage = currentItem; //获取当前读完页的最后一页
					caculatePDFRatio();
				}
			}
		});
	}

	/**
	 * 获取图片
	 * @param path
	 * @return
	 */
	public byte[] downloadImage(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			// 5-second connect timeout.
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			InputStream inStream = conn.getInputStream();
			// Returns the bytes only for status 200; for other non-error codes the stream is
			// closed and null returned, while status codes of 400 and above make getInputStream
			// throw.
			if (conn.getResponseCode() == 200) {
				return readStream(inStream);
			}
			inStream.close();
			return null;
		} finally {
			// The connection is disconnected on every path, including exceptions.
			conn.disconnect();
		}
	}

	/**
	 * 根据输入流获取图片数据
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Copies the stream in 1 KB chunks until read returns -1, then closes both streams, so the
		// caller must not reuse inStream.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}

		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * 适配不同手机不同的尺寸
	 * OutOfMemoryError异常时增大采样率，最多尝试5次
	 * @return
	 */
	private Bitmap getScaleBitmap() {
		Bitmap bitmap = null;
		int sampleSize = 1;
		// Up to five attempts; each OutOfMemoryError raises the sample size by one. Example:
		// failures at sizes 1 and 2 make the third try decode at one third of the width and
		// height. A null result without an error retries at the same size and ends in null.
		for (int attempt = 0; bitmap == null && attempt != 5; attempt++) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			try {
				// Always decodes the same temp file, so it must follow PDFTools.createTempBitmap
				// for the page being shown.
				bitmap = BitmapFactory.decodeFile(PDFTools.SAVE_DIR + "temp.pdf", options);
			} catch (OutOfMemoryError e) {
				sampleSize += 1;
			}
		}
		return bitmap;
	}

	/**
	 * 显示toast
	 * @param text
	 */
	private void showToast(CharSequence text) {
		// Cancelling the previous toast keeps at most one page toast visible.
		if (mCurrentToast != null) {
			mCurrentToast.cancel();
		}

		mCurrentToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		mCurrentToast.show();
	}

	/**
	 * bitmap转byte数组
	 * @param bitmap
	 * @return
	 */
	public static byte[] bitmapToByteArray(Bitmap bitmap) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect; any exception, such as a
			// null bitmap, yields null.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			return baos.toByteArray();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 计算进度
	 */
	 private void caculatePDFRatio() {
		 int ratio = 0;
		 try {
			 // Integer division rounds down: 3 of 7 pages gives 300 / 7 = 42. With itemSize 0 the
			 // ArithmeticException is caught and the ratio stays 0.
			 ratio = hasReadPage * 100 / itemSize;
		 } catch (Exception e) {
			 e.printStackTrace();
		 }

		 // submitRatio is only raised, never lowered, by page changes.
		 if (submitRatio < ratio) {
			 submitRatio = ratio; //返回的过程中需要提交的最新进度
		 }
	 }

	/**
	 * 返回关闭并处理课件返回的业务逻辑
	 */
	protected void onBackFinish() {
		Log.e("更新测试", "返回 是否需要更新 " + updateRatioAble);
		// When progress recording is off, back only closes the screen.
		if (updateRatioAble) {
			if (AppConfig.isHasOpenClass()) {
				// Here the submitted value is raised to at least the prior progress, so it never
				// goes below currentRatio.
				if (submitRatio < currentRatio) submitRatio = currentRatio;
				final int courseId = getIntent().getIntExtra("courseId", 0);
				final int sectionId = getIntent().getIntExtra("sectionId", 0);
				final int sectionOrder = getIntent().getIntExtra("sectionOrder", 0);
				boolean isFromCourseDetail = getIntent().getBooleanExtra("just_startbucks_course_detail", false);
				// Course-detail entry submits course, section and ratio through LogicUtils,
				// refreshes the catalog listener on success and finishes on either outcome.
				if (isFromCourseDetail) {
					mDialog.show();
					LogicUtils logicUtils = LogicUtils.getInstance();
					Map<String,Object> params = new HashMap<String, Object>();
					params.put("course", courseId);
					params.put("section_id", sectionId);
					params.put("section_order", sectionOrder);
					params.put("ratio", submitRatio);

					logicUtils.submitCustomRatio(params, new OnSubmitCustomRatioCallback() {
						@Override
						public void onSubmitSuccess() {
							mDialog.dismiss();
							OnCourseDetailRefreshListener listener = (OnCourseDetailRefreshListener) SBCourseCatalogFragment.listeners.getListener();
							if (listener != null) {
								listener.onCourseDetailRefresh();
							}

							MPSPDFImgPager.this.finish();
						}

						@Override
						public void onSubmitFailed() {
							mDialog.dismiss();
							Toast.makeText(MPSPDFImgPager.this, "进度提交失败！", Toast.LENGTH_SHORT).show();
							MPSPDFImgPager.this.finish();
						}
					});
				} else {
					// Submits when progress is equal to or above the prior value; with
					// currentRatio 60 and 40 percent read it just finishes.
					if (submitRatio >= currentRatio) {
						submitRatio();
					} else {
						finish();
					}
				}
			} else {
				if (submitRatio >= currentRatio) {
					submitRatio();
				} else {
					finish();
				}
			}
		} else {
			finish();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Each focus change while isShow is set schedules hiding the share button 1.5 seconds
		// later on the main thread.
		if (isShow) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (shareable){
						shareBtn.setVisibility(View.GONE);
					}
					isShow = false;
				}
			}, 1500);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A share dialog that is open is dismissed and a new one with the same model and params is
		// shown.
		if(shareDialog != null && shareDialog.isShowing()){
			shareDialog.dismiss();
			shareDialog = new SharedDialog(this, model, reportParams,
					"notice", null, null);
			shareDialog.show();
		}
	}

	@Override public void onBackPressed() {
		// Both the hardware back key and the back image route here, so leaving always goes through
		// the progress logic.
		onBackFinish();
	}


	/**
	 * PDF的点击监听
	 */
	interface OnPDFTapListener {
		void showPage();
	}

	/**
	 * Each tap flips isShow and shows or hides the share button when sharing is allowed.
	 */
	class PDFTapListener implements OnPDFTapListener {
		@Override public void showPage() {
			if (isShow) {
				if (shareable) shareBtn.setVisibility(View.GONE);
				isShow = false;
			} else {
				if (shareable) shareBtn.setVisibility(View.VISIBLE);
				isShow = true;
			}
		}
	}


	/**
	 * 图片ViewPager的适配器
	 */
	class PDFPagerAdapter extends PagerAdapter {
		private PDFGkp pdfGkp;
		private OnPDFTapListener pdfTapListener;

		public PDFPagerAdapter(PDFGkp pdfGkp, OnPDFTapListener pdfTapListener) {
			this.pdfGkp = pdfGkp;
			this.pdfTapListener = pdfTapListener;
		}

		@Override public int getCount() {
			List<PDFGkp.PdfUrl> listPdfUrl = pdfGkp.getGkp().getDetail();
			if (listPdfUrl != null) {
				return listPdfUrl.size();
			}
			return 0;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PDFView pdfView = new PDFView(container.getContext()); //自定义图片类(核心)
			try {
				// A placeholder image is shown until the page bitmap is set; an OutOfMemoryError
				// here leaves the view blank.
				pdfView.setImageResource(com.ralrano.phone.R.drawable.pdf_load_default); //加载中的图片
			} catch (OutOfMemoryError error) { }
			pdfView.setOnViewTapListener(new PDFViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					if (pdfTapListener != null) pdfTapListener.showPage();
				}
			});

			String pre = pdfGkp.getGkp().getPre();
			String fn = pdfGkp.getGkp().getDetail().get(position).getFn();
			// The page URL is the entity's prefix, a slash and the page's file name, which is also
			// the local cache name.
			String url = pre + "/" + fn; //从pdfEntity中获取pre + fn，从而获取图片

			container.addView(pdfView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			File file = new File(PDFTools.SAVE_DIR + fn);
			// A page already saved under SAVE_DIR is copied to the temp file and decoded on the
			// main thread; otherwise it is downloaded in the background.
			if (file.exists()) {
				PDFTools.createTempBitmap(fn); //从外部存储目录下copy图片到内存存储目录下
				try {
					pdfView.setImageBitmap(getScaleBitmap());
				} catch (OutOfMemoryError e) { }
			} else new DownloadImageTask(pdfView, url, fn).execute();
			return pdfView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is its own key object, so destroyItem can remove it directly.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 请求图片
	 */
	class DownloadImageTask extends AsyncTask<Void, byte[], byte[]> {
		private PDFView pdfView;
		private String imageUrl;
		private String imageFn;

		public DownloadImageTask(PDFView pdfView, String imageUrl, String imageFn) {
			this.pdfView = pdfView;
			this.imageUrl = imageUrl;
			this.imageFn = imageFn;
		}

		@Override protected byte[] doInBackground(Void... voids) {
			byte[] data = null;
			try {
				// Any exception leaves data null, so the placeholder stays.
				data = downloadImage(imageUrl);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(byte[] data) {
			if (data != null) {
				// Saving under the page's file name means a later instantiateItem for this page
				// finds it locally instead of downloading again.
				PDFTools.saveBitmap(data, imageFn);
				PDFTools.createTempBitmap(imageFn); //该方法就是复制图片
				try {
					pdfView.setImageBitmap(getScaleBitmap());
				} catch (OutOfMemoryError e) { }
			}
		}
	}
}
