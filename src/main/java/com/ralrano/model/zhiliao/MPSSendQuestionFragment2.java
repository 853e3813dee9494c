/*
 * Runs the text-entry step for posting a question or a reply: the user types text and inserts
 * gallery images, each shown in the EditText as an ImageSpan over its path or URL text. On submit,
 * images that still lack a remote URL are uploaded one at a time with a token fetched from the
 * server; the path keys in the text are then replaced by img tags and the content is sent by POST,
 * or by PUT when editing. When editing existing content, the HTML is split into segments and
 * rebuilt in the field through a chain of handler messages, with each image downloaded on a
 * background thread. The host activity must implement SendQuestionCallback, which supplies the
 * title, the selected mavens and groups and the edit state, and receives fragment switches and
 * completion. mImageSelectedList is the shared state: each entry's key text must stay in the
 * field, or the entry is pruned before upload.
 */
package com.ralrano.model.zhiliao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.modules.LocalImageSelectEntity;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.QiNiuUploadHelper;
import com.ralrano.utils.ThumbnailTools;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSProgressDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.EncryptUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提问填写页
 */
public class MPSSendQuestionFragment2 extends Fragment implements
		View.OnClickListener {

	/**
	 * Also passed to AppConfig.getRequestHelper in initViews to obtain this page's request helper.
	 */
	public static final String TAG = "MPSSendQuestionFragment2";

	/**
	 * 回调引用
	 */
	private MPSSendQuestionFragment1.SendQuestionCallback mSendCallback;

	/**
	 * 根布局
	 */
	private RelativeLayout mRootLayout;

	/**
	 * request helper
	 */
	private VolleyRequestHelper mRequestHelper;

	/**
	 * 上传文件进度对话框
	 */
	private MPSProgressDialog mProgressDialog;

	/**
	 * 等待对话框
	 */
	private MPSWaitDialog mDialog;

	/**
	 * 标题左按钮
	 */
	private TextView mTitleLeftBtn;

	/**
	 * 标题中间按钮
	 */
	private TextView mTitleCenterText;

	/**
	 * 标题右按钮
	 */
	private TextView mTitleRightBtn;

	/**
	 * 添加照片句柄
	 */
	private TextView mAddImageBtn;

	/**
	 * Holds the question or reply text; every inserted image is stored here as its path or URL
	 * text under an ImageSpan, and that text is the key that getDescription and
	 * caculateSelectedList look for.
	 */
	private EditText mInputEdit;

	private InputMethodManager mInputManager;

	/**
	 * One entry per inserted image. The key is the local URL, or the remote URL when the local one
	 * is empty (images restored from edited content are added with a null local URL). The remote
	 * URL is filled in once the upload completes.
	 */
	private List<LocalImageSelectEntity> mImageSelectedList = new ArrayList<LocalImageSelectEntity>();

	/**
	 * Attempts already retried for the current image. It is reset on each new image and when a
	 * token arrives, and onError retries only while it is below 2, so each image gets at most
	 * three attempts.
	 */
	private int mReUploadCount = 0;

	/**
	 * Comes from the callback in onCreate, or is set to true by changeMavenStatus; outside reply
	 * mode it makes the right title button go to the next step instead of submitting.
	 */
	private boolean mMavenExisted;

	/**
	 * Taken from the callback in onCreate; chooses PUT to the question's own URL over POST, and
	 * changes the success and failure messages.
	 */
	boolean mIsEditQuestion; // 是否为编辑提问
	/**
	 * Read from preferences in initViews; when no maven exists, a true value sends the right
	 * button to fragment 3.
	 */
	private boolean mSelectOrgPermisson; // 是否勾选了指定机构

	/**
	 * Set from the "reply_mode" argument; replies are posted to the discuss endpoints, and the
	 * left button finishes the activity instead of switching fragments.
	 */
	private boolean mReplyMode = false;// 是否是回复模式

	/**
	 * From the "reply_id" argument and sent as the "plane" parameter of every reply; stays -1 when
	 * the argument is absent.
	 */
	private int mReply_id = -1;

	/**
	 * From "reply_edit"; when true, a reply is sent by PUT using mRelayEditID, and the success
	 * dialog hands the description back to the caller.
	 */
	boolean mIsEditReplay;

	private String mReplayContent;

	/**
	 * Segments of the edited content after splitting on newlines and break tags; handler case 1
	 * walks them, using arg1 as the index.
	 */
	String[] contentList;

	/**
	 * The cast happens before super.onAttach, so a host without the callback fails at attach with
	 * a message that names the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		try {
			this.mSendCallback = (MPSSendQuestionFragment1.SendQuestionCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement SendQuestionCallback");
		}
		super.onAttach(activity);
	}

	/**
	 * The layout is inflated here, not in onCreateView, so the same view and its text survive view
	 * recreation. The arguments are read before initViews because initViews uses mReplyMode and
	 * mMavenExisted to pick the title texts. initViews must also run before the first message is
	 * sent, because it creates mHandler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mRootLayout = (RelativeLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.v4_send_question_frg2, null);
		this.mInputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		Bundle bundle = getArguments();
		if (bundle != null) {
			mReplyMode = bundle.getBoolean("reply_mode", false);
			mIsEditReplay = bundle.getBoolean("reply_edit", false);
			mReply_id = bundle.getInt("reply_id", -1);

			if (mIsEditReplay) {
				mRelayEditID = bundle.getString("reply_edit_id");
				mReplayContent = bundle.getString("reply_content");
			}
		}
		// mSendCallback was set in onAttach, which runs before onCreate.
		mIsEditQuestion = mSendCallback.isEditQuestion();

		if (mSendCallback != null) {
			mMavenExisted = mSendCallback.isMavenExisted();
		}

		initViews();
		String contentStr;
		// Content that contains "<img" is rebuilt asynchronously segment by segment; plain text is
		// set directly, with the cursor moved to the end.
		if (mIsEditQuestion) {
			JSONObject questionJSON = mSendCallback.getQuestionJson();
			contentStr = questionJSON.optString("content");
			if (!TextUtils.isEmpty(contentStr)) { // content存在的话
				if (contentStr.contains("<img")) {
					// The split removes each whole break tag, for example "<br/>" or "<br>".
					contentList = contentStr.split("\n|<br[^>]*>");
					// what 1 with arg1 0 starts the rebuild at the first segment.
					final Message msg = new Message();
					msg.what = 1;
					msg.arg1 = 0;
					mHandler.sendMessage(msg);
				} else {
					mInputEdit.setText(contentStr);
					mInputEdit.setSelection(mInputEdit.length());
				}
			}
		} else {
			// A reply being edited goes through the same rebuild, but only when it has content.
			if (mIsEditReplay && !TextUtils.isEmpty(mReplayContent)) {
				contentStr = mReplayContent;
				if (contentStr.contains("<img")) {
					contentList = contentStr.split("\n|<br[^>]*>");
					final Message msg = new Message();
					msg.what = 1;
					msg.arg1 = 0;
					mHandler.sendMessage(msg);
				} else {
					mInputEdit.setText(contentStr);
					mInputEdit.setSelection(mInputEdit.length());
				}
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Because mRootLayout is kept across view destruction, it may still belong to a previous
		// container; adding a view that already has a parent throws IllegalStateException, so it
		// is detached first.
		ViewGroup parent = (ViewGroup) this.mRootLayout.getParent();
		if (parent != null) {
			parent.removeView(this.mRootLayout);
		}

		return this.mRootLayout;
	}

	/**
	 * Creates the dialogs, binds the title bar and input views, sets the click listeners and
	 * creates mHandler.
	 */
	protected void initViews() {
		this.mRequestHelper = AppConfig.getRequestHelper(TAG);
		this.mProgressDialog = new MPSProgressDialog(getActivity(), false, null);
		this.mDialog = new MPSWaitDialog(getActivity(),
				ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {
					@Override
					public void onCancel() {
						MPSSendQuestionFragment2.this.mRequestHelper.cancelRequest();
					}
				});

		this.mTitleLeftBtn = (TextView) this.mRootLayout
				.findViewById(R.id.titlebar_left_btn);
		this.mTitleLeftBtn.setTextColor(AppColorConfig.TEXT_COLOR);
		this.mTitleCenterText = (TextView) this.mRootLayout
				.findViewById(R.id.titlebar_center_text);
		this.mTitleRightBtn = (TextView) this.mRootLayout
				.findViewById(R.id.titlebar_right_btn);

		// Together with mReplyMode and mMavenExisted this picks the right button text: submit in
		// reply mode or when neither a maven nor the permission exists, and "next" otherwise.
		mSelectOrgPermisson = Preferences.getBoolean("ask_selectorg_permisson",
				false);

		if (mReplyMode) {
			this.mTitleRightBtn.setText(ralrano.core.R.string.mps_qa_input_submit);
		} else {
			if (!mMavenExisted && !mSelectOrgPermisson) { // 所有都没有的那情况下 为发送问题
				this.mTitleRightBtn.setText(ralrano.core.R.string.mps_qa_input_submit);
			} else {
				this.mTitleRightBtn.setText(ralrano.core.R.string.super_create_next);
			}
		}

		this.mAddImageBtn = (TextView) this.mRootLayout
				.findViewById(R.id.create_add_file_btn);

		this.mInputEdit = (EditText) this.mRootLayout
				.findViewById(R.id.create_input_edit);

		this.mInputEdit.setLongClickable(false);
		// On ACTION_DOWN the field becomes unfocusable, and only an ACTION_MOVE makes it focusable
		// again and requests focus. Returning false lets the EditText still handle every event
		// itself.
		this.mInputEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					MPSSendQuestionFragment2.this.mInputEdit.setFocusable(false);
					MPSSendQuestionFragment2.this.mInputEdit
							.setFocusableInTouchMode(false);
					break;
				case MotionEvent.ACTION_MOVE:
					MPSSendQuestionFragment2.this.mInputEdit.setFocusable(true);
					MPSSendQuestionFragment2.this.mInputEdit
							.setFocusableInTouchMode(true);
					MPSSendQuestionFragment2.this.mInputEdit.requestFocus();
					break;
				}

				return false;
			}
		});

		if (mReplyMode) {
			this.mTitleCenterText.setText(ralrano.core.R.string.zhiliao_add_reply);
			this.mInputEdit.setHint("");
		}

		this.mTitleLeftBtn.setOnClickListener(this);
		this.mTitleRightBtn.setOnClickListener(this);

		this.mAddImageBtn.setOnClickListener(this);

		// Created in initViews on the main thread, so handleMessage can touch views. Case 1
		// handles one segment per message and then posts the next index, which keeps the images in
		// order. For example, "Hi<br/><img src=...>" splits into "Hi" and the img tag: arg1 0 sets
		// "Hi", arg1 1 starts a download, case 2 inserts the image and posts arg1 2, and the chain
		// stops because 2 equals the length.
		mHandler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (msg.arg1 < contentList.length) {// 还在获取imgeSpan
						if (contentList[msg.arg1].contains("<img")) {
							ArrayList<String> picturesUrl = GeneralTools
									.getCompleteUrl(contentList[msg.arg1]);
							// A segment with no usable URL is skipped, so the chain still moves
							// on.
							if (picturesUrl != null && picturesUrl.size() != 0) {
								returnBitmap(picturesUrl.get(0), msg.arg1);// 下载图片后插入
							} else {
								final Message temMessage = new Message();
								temMessage.what = 1;
								temMessage.arg1 = msg.arg1 + 1;
								mHandler.sendMessage(temMessage);
							}

						} else {
							String appendString = contentList[msg.arg1];
							// Empty segments, such as those between two consecutive breaks, add
							// nothing but still advance the index.
							if (!TextUtils.isEmpty(appendString)) {
								// The first segment replaces the text; later ones are inserted at
								// the cursor, which the setSelection below keeps at the end.
								if (msg.arg1 == 0) {
									mInputEdit.setText(appendString);
								} else {
									Editable appendEditable = mInputEdit
											.getText();
									appendEditable.insert(
											mInputEdit.getSelectionStart(),
											appendString);
									mInputEdit.setText(appendEditable);
								}
								mInputEdit.setSelection(mInputEdit.length());
							}
							final Message temMessage = new Message();
							temMessage.what = 1;
							temMessage.arg1 = msg.arg1 + 1;
							mHandler.sendMessage(temMessage);
						}
					}
					break;
				case 2:
					// A non-null bitmap is registered with its remote URL and a null local path,
					// so it counts as already uploaded, and then it is shown over its URL text.
					// Case 2 always posts the next index, even when the download failed.
					if (mBitmap != null) {
						addNewSelectedImage(null, 0, (String) msg.obj);
						insertIntoEditText(mBitmap, (String) msg.obj);
					}
					final Message temMessage = new Message();
					temMessage.what = 1;
					temMessage.arg1 = msg.arg1 + 1;
					mHandler.sendMessage(temMessage);
					break;
				default:
					break;
				}
			}
		};

	}

	@Override
	public void onResume() {
		super.onResume();
		showKeyboard();
	}

	/**
	 * Called once a maven exists; outside reply mode the right button changes from submit to
	 * "next".
	 */
	public void changeMavenStatus() {
		mMavenExisted = true;
		if (mReplyMode) {
			this.mTitleRightBtn.setText(ralrano.core.R.string.mps_qa_input_submit);
		} else {
			this.mTitleRightBtn.setText(ralrano.core.R.string.super_create_next);
		}
	}

	/**
	 * Id of the reply being edited, from the "reply_edit_id" argument; it becomes part of the PUT
	 * URL in submitEditReply.
	 */
	private String mRelayEditID;
	/**
	 * Written by the download thread and read by handler case 2. Downloads run one at a time,
	 * because the next one starts only after case 2 has handled the previous.
	 */
	private Bitmap mBitmap = null;
	Handler mHandler;

	/**
	 * Downloads on a new thread and reports back through mHandler with what 2, arg1 as the segment
	 * index and obj as the URL. On a failure it reports with no bitmap, so the rebuild goes on
	 * without this image.
	 */
	private void returnBitmap(final String url, final int arg1) {
		new Thread() {

			public void run() {
				super.run();
				// Clearing the previous bitmap means a failed download leaves null, so case 2
				// skips the insertion.
				if (mBitmap != null) {
					mBitmap = null;
				}
				URL myFileUrl = null;
				try {
					myFileUrl = new URL(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				try {
					HttpURLConnection conn = (HttpURLConnection) myFileUrl
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					mBitmap = BitmapFactory.decodeStream(is);
					is.close();

					// Each axis is scaled separately to 480x320. For example, 1200x800 gives 0.4
					// and 0.4, so the proportions stay the same, while 800x800 gives 0.6 and 0.4,
					// so the result is 480x320 with changed proportions.
					int width = mBitmap.getWidth();
					int height = mBitmap.getHeight();

					int newWidth = 480;
					int newHeight = 320;

					// 计算缩放比例
					float scaleWidth = ((float) newWidth) / width;
					float scaleHeight = ((float) newHeight) / height;

					// 取得想要缩放的matrix参数
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);

					// 得到新的图片
					mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height,
							matrix, true);

					final Message message = new Message();
					message.what = 2;
					message.arg1 = arg1;
					message.obj = url;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					mBitmap = null;
					final Message message = new Message();
					message.what = 2;
					message.arg1 = arg1;
					message.obj = url;
					mHandler.sendMessage(message);
				}
			}
		}.start();

	}

	/**
	 * Raises the factor by one until the width fits and then keeps raising it until the height
	 * fits, using integer division. Example: a 1000x3000 image with a 480x320 request gives 3
	 * after the width loop (333 ≤ 480), then 10 after the height loop (3000/9 = 333 > 320, 3000/10
	 * = 300), so 10 is returned.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		while ((width / inSampleSize) > reqWidth) {
			inSampleSize++;
		}

		while ((height / inSampleSize) > reqHeight) {
			inSampleSize++;
		}
		return inSampleSize;
	}

	/**
	 * Called from onResume; the field takes focus first so the forced soft input attaches to it.
	 */
	private void showKeyboard() {

		if (this.mInputEdit != null && this.mInputManager != null) {

			this.mInputEdit.requestFocus();
			this.mInputManager.showSoftInput(MPSSendQuestionFragment2.this.mInputEdit,
					InputMethodManager.SHOW_FORCED);
		}
	}

	/**
	 * Uses the field's window token, so it has an effect only while the field is attached; called
	 * before submitting and before opening the picker.
	 */
	private void hiddleKeyboard() {

		if (this.mInputEdit != null && this.mInputManager != null) {

			this.mInputManager.hideSoftInputFromWindow(
					this.mInputEdit.getWindowToken(), 0);
		}
	}

	/**
	 * Fast double clicks are dropped first. The left button leaves the page, the right button
	 * submits or moves to the next step, and the add button opens the image picker.
	 */
	@Override
	public void onClick(View flag) {

		if (GKUtils.isFastDoubleClick()) {
			return;
		}

		if (flag == MPSSendQuestionFragment2.this.mTitleLeftBtn) {

			// In reply mode this page is the whole activity, so it finishes with the same
			// animation the success dialog uses; otherwise the host switches back to fragment 0.
			if (mReplyMode) {
				getActivity().finish();
				getActivity().overridePendingTransition(
						R.anim.v4_anim_zoomin_100p_3s,
						R.anim.v4_anim_bottom_out_3s);
			} else {
				if (MPSSendQuestionFragment2.this.mSendCallback != null) {
					MPSSendQuestionFragment2.this.mSendCallback
							.onFragmentSwitch(0);
				}
			}

		} else if (flag == MPSSendQuestionFragment2.this.mTitleRightBtn) {
			hiddleKeyboard();

			if (mReplyMode) {
				if (MPSSendQuestionFragment2.this.mSendCallback != null) {
					MPSSendQuestionFragment2.this.mSendCallback
							.submitQuestionOrReply();
				}
			} else {
				// A maven takes priority: with mavens present, fragment 2 is shown even when org
				// selection is allowed; fragment 3 is shown only with the permission and no maven.
				if (mMavenExisted || mSelectOrgPermisson) { // 有专家或可指定机构
					if (mMavenExisted) { // 专家存在
						if (MPSSendQuestionFragment2.this.mSendCallback != null) {
							MPSSendQuestionFragment2.this.mSendCallback
									.onFragmentSwitch(2);
						}
					} else { // 用户勾选了 指定机构
						if (MPSSendQuestionFragment2.this.mSendCallback != null) {
							MPSSendQuestionFragment2.this.mSendCallback
									.onFragmentSwitch(3);
						}
					}
				} else {
					if (MPSSendQuestionFragment2.this.mSendCallback != null) {
						MPSSendQuestionFragment2.this.mSendCallback
								.submitQuestionOrReply();
					}
				}
			}
		} else if (flag == MPSSendQuestionFragment2.this.mAddImageBtn) {

			// 判断是否超过最大图片数
			final List<ImageBean> list = caculateSelectedList();
			if (list != null && list.size() >= 8) {

				MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
						getActivity());
				builder.setTitle(ralrano.core.R.string.dialog_general_title);
				builder.setMessage(ralrano.core.R.string.super_course_pictures_max);
				builder.setOnPositiveClickListener(
						ralrano.core.R.string.dialog_btn_confirm, null);
				MPSAlert1BDialog dialog = builder.create(); // 创建
				dialog.show(); // 显示
				return;
			}

			hiddleKeyboard();

			// Started on the activity, so the result reaches the activity's onActivityResult under
			// MPSSendQuestionPager.ADD_IMAGE_CODE, not this fragment.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			getActivity().startActivityForResult(intent, MPSSendQuestionPager.ADD_IMAGE_CODE);
		}

	}

	/**
	 * 提交问题或回答
	 */
	public void submitQuestionOrReply() {

		// With pending images, the token request starts 300 ms later on a Handler of the calling
		// thread's looper, and the final upload's onCompletion builds and sends the parameters.
		// Without pending images, the parameters are built and sent here right away.
		final List<ImageBean> list = caculateSelectedList();
		if (list != null && list.size() > 0) { // 有图片要上传

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getUploadImagesToken(list);
				}
			}, 300);

		} else { // 没有图片要上传

			// An empty reply only shows a toast and sends nothing.
			if (mReplyMode) {
				Map<String, Object> params = new HashMap<String, Object>();
				String description = getDescription();
				if (TextUtils.isEmpty(description)) {
					Toast.makeText(getActivity(), "请填写回答内容", Toast.LENGTH_SHORT)
							.show();
				} else {
					params.put("content", description);
					params.put("plane", mReply_id);

					if (mIsEditReplay) {
						submitEditReply(params);
					} else {
						submitReply(params);
					}
				}
			} else {
				// 组织请求参数
				Map<String, Object> params = new HashMap<String, Object>();

				// "title" comes from the callback, "content" is added only when non-empty,
				// "subjects" is a JSON array of maven ids, and "groups" is added when the
				// preference allows it.
				if (this.mSendCallback != null) {

					params.put("title", this.mSendCallback.getQuestionTitle());
				}

				if (!GeneralTools.isEmpty(getDescription())) {
					params.put("content", getDescription());
				}

				JSONArray array = new JSONArray();
				if (this.mSendCallback != null) {
					List<JSONObject> selectedMavens = this.mSendCallback
							.getSelectedMavens();
					if (selectedMavens != null && selectedMavens.size() > 0) {
						for (JSONObject maven : selectedMavens) {
							// optInt puts 0 for a maven without an "id".
							array.put(maven.optInt("id"));
							Log.e("问答", "选中分类 " + maven.optInt("id"));
						}
					}
				}
				if (array.length() > 0) {
					params.put("subjects", array);
				}

				boolean isCanSelOrg = Preferences.getBoolean(
						"ask_selectorg_permisson", false);

				if (isCanSelOrg) {
					putSelectedGroups(params);
				}

				submitQuestion(params);
			}

		}

	}

	/**
	 * Collects group ids with optInt, which gives 0 for a missing "id", and leaves out the
	 * "groups" key entirely when none are selected.
	 */
	private void putSelectedGroups(Map<String, Object> params) {
		JSONArray groups = new JSONArray();
		if (this.mSendCallback != null) {
			List<JSONObject> selectedGroups = this.mSendCallback
					.getSelectedGroups();
			if (selectedGroups != null && selectedGroups.size() > 0) {
				for (JSONObject group : selectedGroups) {
					groups.put(group.optInt("id"));
				}
			}
		}
		if (groups.length() > 0) {
			params.put("groups", groups);
		}
	}

	/**
	 * 获取发表问题或回答描述
	 * 
	 * @return String
	 */
	private String getDescription() {
		// Replaces each image key in the text with an img tag pointing at its remote URL. For
		// example, key "/sdcard/a.jpg" becomes <img src="<remote>" width="100%"/>. The key is
		// quoted as a literal pattern to test for presence, and the replacement is literal too. Call
		// this only after uploads finish, since it reads remote URLs.
		String inputStr = this.mInputEdit.getText().toString();

		if (this.mImageSelectedList != null && this.mImageSelectedList.size() > 0) {

			for (int i = 0; i < this.mImageSelectedList.size(); i++) {
				String key = this.mImageSelectedList.get(i).getLocalImageUrl();

				if (TextUtils.isEmpty(key)) {
					key = this.mImageSelectedList.get(i).getRemoteImageUrl();
				}

				Pattern pat = Pattern.compile(Pattern.quote(key));
				Matcher matcher = pat.matcher(inputStr);
				while (matcher.find()) {
					inputStr = inputStr
							.replace(
									key,
									"<img src=\""
											+ this.mImageSelectedList.get(i)
													.getRemoteImageUrl()
											+ "\" width=\"100%\"/>");

				}
			}
		}

		return inputStr;
	}

	/**
	 * 添加一个选中的图片<LocalImageSelectEntity>
	 */
	public void addNewSelectedImage(String localUrl, int isThem, String remoteUrl) {

		// isThem equal to 1 marks the local file as a thumbnail, which is deleted once it is
		// uploaded or pruned. The entry's key is localUrl, or remoteUrl when localUrl is empty.
		final LocalImageSelectEntity bean = new LocalImageSelectEntity();
		bean.setLocalImageUrl(localUrl);
		bean.setRemoteImageUrl(remoteUrl);
		bean.setIsThumbnail(isThem);
		this.mImageSelectedList.add(bean);
	}

	/**
	 * 显示图片在编辑框中
	 */
	public void insertIntoEditText(Bitmap bmp, String localImagePath) {
		// The key string goes into the text covered by an ImageSpan of the bitmap, so the user
		// sees the image while the text keeps the key. Example: text "abc" with the cursor at 3
		// and the path "/p.jpg" becomes "abc\n/p.jpg\n" with the span over characters 4 to 10.
		// Empty text gets only the trailing newline.
		Bitmap bitmap = bmp;
		SpannableString ss = new SpannableString(localImagePath);
		ImageSpan span = new ImageSpan(getActivity(), bitmap);
		ss.setSpan(span, 0, localImagePath.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		Editable e = mInputEdit.getText();
		int s = mInputEdit.getSelectionStart();
		if (e.length() > 0) {
			e.insert(s, "\n");
			e.insert(s + "\n".length(), ss);
			e.insert(s + "\n".length() + ss.length(), "\n");
			mInputEdit.setText(e);
			mInputEdit.setSelection(mInputEdit.length());
		} else {
			e.insert(s, ss);
			e.insert(s + ss.length(), "\n");
			mInputEdit.setText(e);
			mInputEdit.setSelection(mInputEdit.length());
		}

	}

	/**
	 * 检查选中的图片 删除没有添加到内容中的图片
	 */
	private List<ImageBean> caculateSelectedList() {

		// Works in two passes. The first collects the indexes whose key is no longer in the text,
		// deleting their thumbnail files. The second returns beans for the remaining entries
		// without a remote URL, each holding its index in the pruned list. Example: [A found, B
		// missing, C found and not uploaded] leaves [A, C] and returns one bean (1, C's path).
		// Exceptions are printed and the list built so far is returned.
		final String inputStr = this.mInputEdit.getText().toString(); // 输入编辑框内容
		List<ImageBean> list = new ArrayList<ImageBean>();

		try {

			// 删除不存在于内容中的图片
			if (this.mImageSelectedList != null) {

				List<Integer> arr = new ArrayList<Integer>();

				for (int i = 0; i < this.mImageSelectedList.size(); i++) {
					String key = this.mImageSelectedList.get(i)
							.getLocalImageUrl();

					if (TextUtils.isEmpty(key)) {
						key = this.mImageSelectedList.get(i).getRemoteImageUrl();
					}

					// Quoting makes characters such as '.' in a path match literally.
					Pattern pat = Pattern.compile(Pattern.quote(key));
					Matcher matcher = pat.matcher(inputStr);

					if (!matcher.find()) {
						arr.add(i);

						final String localPath = this.mImageSelectedList.get(i)
								.getLocalImageUrl();
						if (this.mImageSelectedList.get(i).getIsThumbnail() == 1) {
							ThumbnailTools.getInstance()
									.deleteFile(localPath);
						}
					}

				}

				// 从后往前删除，避免下标错位
				for (int i = arr.size() - 1; i >= 0; i--) {
					// intValue() selects remove(int), by position; remove(Integer) would call
					// remove(Object) and search for an equal element instead.
					this.mImageSelectedList.remove(arr.get(i).intValue());
				}

				String key, remoteUrl;

				for (int i = 0; i < this.mImageSelectedList.size(); i++) {

					LocalImageSelectEntity bean = this.mImageSelectedList
							.get(i);
					key = bean.getLocalImageUrl();
					remoteUrl = bean.getRemoteImageUrl();

					// Entries that already have a remote URL, whether uploaded earlier or restored
					// from edited content, need no upload.
					if (GeneralTools.isEmpty(remoteUrl)) {
						list.add(new ImageBean(i, key));
					}
				} // end of for
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取图片上传token
	 * 
	 * @param list
	 *            , 等待上传的图片
	 */
	private void getUploadImagesToken(final List<ImageBean> list) {

		// GETs util/uptoken/. When the response has a "detail" object, its "token" starts the
		// uploads from index 0, with the progress maximum at 100 per image; for example, 3 images
		// give a max of 300 and the tip "0% [1/3]". A missing detail or a request error shows a
		// toast, and nothing is submitted.
		this.mDialog.show();

		final Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				MPSSendQuestionFragment2.this.mDialog.dismiss();

				if (response != null && response.optJSONObject("detail") != null) {

					final JSONObject detail = response.optJSONObject("detail");
					final String token = detail.optString("token");

					MPSSendQuestionFragment2.this.mProgressDialog.show();
					MPSSendQuestionFragment2.this.mProgressDialog
							.setMax(list.size() * 100);
					MPSSendQuestionFragment2.this.mProgressDialog.setProgress(0);
					MPSSendQuestionFragment2.this.mProgressDialog.setProgressTip("0% [1/"
							+ list.size() + "]");

					MPSSendQuestionFragment2.this.mReUploadCount = 0;
					uploadImages(token, list, 0); // 从第0个图片开始上传
				} else {

					GeneralTools.showToast(getActivity(),
							ralrano.core.R.string.super_get_upload_failed);
				}
			}
		};

		final Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MPSSendQuestionFragment2.this.mDialog.dismiss();
				GeneralTools.showToast(getActivity(),
						ralrano.core.R.string.super_get_upload_failed);
			}
		};

		final int timeoutMs = AppConfig.HTTP_TIMEOUT; // 超时180秒

		final String url = AppConfig.getHost() + "util/uptoken/";

		this.mRequestHelper.getJSONObject4Get(url, timeoutMs, true, success,
				error);
	}

	/**
	 * The upload key is MD5(app token + index + current time) followed by the local file's
	 * extension, so each upload has its own key. localPath must contain a '.'.
	 */
	private void uploadImages(final String token, final List<ImageBean> list,
			final int index) {

		// Uploads chain through callbacks: completion moves on to index + 1 and an error repeats
		// the same index.
		ImageBean bean = list.get(index);
		// index1 is the position in mImageSelectedList, while index is the position in list;
		// completion writes the remote URL through index1, so mImageSelectedList must not change
		// during the upload.
		final int index1 = bean.getSelectedIndex();
		final String localPath = bean.getLocalPath();

		final String key = EncryptUtil.getMD5String(AppConfig.getToken()
				+ index + System.currentTimeMillis())
				+ localPath.substring(localPath.lastIndexOf("."));

		QiNiuUploadHelper.getInstance().upload(localPath, key, token,
				new QiNiuUploadHelper.UploadCallback() {

					@Override
					public void onStart() {}

					@Override
					public void onProgress(int progress) {

						// Progress for each image runs from 0 to 100 on top of the images already
						// done. Example: with 3 images, index 1 at 50 gives p = 150 and round(150
						// × 100 / 300) = 50, shown as "50% [2/3]".
						final int p = index * 100 + progress;

						MPSSendQuestionFragment2.this.mProgressDialog
								.setProgress(p);
						final int tmp = Math.round(p * 1.0f * 100f
								/ (list.size() * 100));
						MPSSendQuestionFragment2.this.mProgressDialog
								.setProgressTip(tmp + "% [" + (index + 1) + "/"
										+ list.size() + "]");
					}

					@Override
					public void onCompletion(String remoteUrl) {

						// Storing the remote URL lets getDescription put it in the img tag and
						// keeps the image out of later pending lists.
						final LocalImageSelectEntity item = MPSSendQuestionFragment2.this.mImageSelectedList
								.get(index1);
						item.setRemoteImageUrl(remoteUrl);

						if (item.getIsThumbnail() == 1) {
							ThumbnailTools.getInstance().deleteFile(
									item.getLocalImageUrl());
						}

						if (index < list.size() - 1) { // 还有文件需要上传
							final int _index = index + 1;
							MPSSendQuestionFragment2.this.mReUploadCount = 0;
							uploadImages(token, list, _index);
						} else { // 图片全部上传完成
							MPSSendQuestionFragment2.this.mProgressDialog
									.dismiss();

							// Builds the same parameters as submitQuestionOrReply, except that
							// here groups are added only for new questions.
							if (mReplyMode) {
								
								Map<String, Object> params = new HashMap<String, Object>();
								String description = getDescription();
								if (TextUtils.isEmpty(description)) {
									Toast.makeText(getActivity(), "请填写回答内容",
											Toast.LENGTH_SHORT).show();
								} else {
									params.put("content", description);
									params.put("plane", mReply_id);

									if (mIsEditReplay) {
										submitEditReply(params);
									} else {
										submitReply(params);
									}
								}
							} else {

								// 组织请求参数
								Map<String, Object> params = new HashMap<String, Object>();

								if (MPSSendQuestionFragment2.this.mSendCallback != null) {

									params.put("title",
											MPSSendQuestionFragment2.this.mSendCallback
													.getQuestionTitle());
								}

								if (!GeneralTools
										.isEmpty(getDescription())) {
									params.put("content",
											getDescription());
								}

								JSONArray array = new JSONArray();
								if (MPSSendQuestionFragment2.this.mSendCallback != null) {
									List<JSONObject> selectedMavens = MPSSendQuestionFragment2.this.mSendCallback
											.getSelectedMavens();
									if (selectedMavens != null && selectedMavens.size() > 0) {
										for (JSONObject maven : selectedMavens) {
											array.put(maven.optInt("id"));
											GeneralTools.dazhi("gaoshou------"
													+ maven.optInt("id"));
										}
									}
								}
								if (array.length() > 0) {
									params.put("subjects", array);
								}

								boolean isCanSelOrg = Preferences.getBoolean(
										"ask_selectorg_permisson", false);

								if (isCanSelOrg && !mIsEditQuestion) {
									putSelectedGroups(params);
								}

								submitQuestion(params);
							}

						}

					}

					@Override
					public void onError() {
						// Counts 0 and 1 lead to a retry, so the third failure ends the chain with
						// a toast and nothing is submitted. Images that already finished keep
						// their remote URLs, so the next submit uploads only the rest.
						if (MPSSendQuestionFragment2.this.mReUploadCount < 2) { // 当前图片尝试次数是否超过2次
							MPSSendQuestionFragment2.this.mReUploadCount += 1;
							uploadImages(token, list, index);
						} else { // 超过两次, 提示上传图片错误
							GeneralTools.showToast(getActivity(),
									ralrano.core.R.string.super_pic_upload_error);
							MPSSendQuestionFragment2.this.mReUploadCount = 0;
							MPSSendQuestionFragment2.this.mProgressDialog
									.dismiss();
						}
					}

					@Override
					public void onCancelled() {}

				});
	}

	/**
	 * 提交回复
	 */
	private void submitReply(
			final Map<String, Object> params) {
		// POSTs the JSON parameters to social/plane/discuss/ on the v2 host. A "40201" code in the
		// response shows an input-error alert and keeps the page; any other success shows the
		// success dialog. On error, 401 and 403 show the token-expired alert, and any other
		// failure offers a retry.
		this.mDialog.show();

		final Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				MPSSendQuestionFragment2.this.mDialog.dismiss();

				if (response != null) {
					String code = response.optString("code");
					if ("40201".equals(code)) {
						final MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
								getActivity());
						builder.setTitle(ralrano.core.R.string.dialog_general_title);
						builder.setMessage(ralrano.core.R.string.send_question_input_error2);
						builder.setOnPositiveClickListener(
								ralrano.core.R.string.dialog_btn_confirm, null);
						final MPSAlert1BDialog dialog = builder.create(); // 创建
						dialog.show(); // 显示
						return;
					}
				}

				showDialogWhenReplySubmitSuccessed();

			}
		};

		final Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				MPSSendQuestionFragment2.this.mDialog.dismiss();

				if (error != null && error.networkResponse != null) {
					int status = error.networkResponse.statusCode;

					if (status == 401 || status == 403) {

						LogicUtils.getInstance()
								.showAlertAfterTokenExpired(getActivity());

						return;
					}
				}

				showDialogWhenReplySubmitFailed(params);
			}
		};

		final int timeoutMs = AppConfig.HTTP_TIMEOUT;

		final String host = AppConfig.getHostV2();

		final String url = host + "social/plane/discuss/";

		this.mRequestHelper.getJSONObject4PostWithJsonParam(url, params,
				timeoutMs, true, success, error);
	}

	/**
	 * 提交编辑回复
	 */
	private void submitEditReply(
			final Map<String, Object> params) {
		// Same handling as submitReply, but sends the parameters by PUT to
		// social/plane/owner/discuss/<mRelayEditID>/.
		this.mDialog.show();

		final Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				MPSSendQuestionFragment2.this.mDialog.dismiss();

				if (response != null) {
					String code = response.optString("code");
					if ("40201".equals(code)) {
						final MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
								getActivity());
						builder.setTitle(ralrano.core.R.string.dialog_general_title);
						builder.setMessage(ralrano.core.R.string.send_question_input_error2);
						builder.setOnPositiveClickListener(
								ralrano.core.R.string.dialog_btn_confirm, null);
						final MPSAlert1BDialog dialog = builder.create(); // 创建
						dialog.show(); // 显示
						return;
					}
				}

				showDialogWhenReplySubmitSuccessed();

			}
		};

		final Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				MPSSendQuestionFragment2.this.mDialog.dismiss();

				if (error != null && error.networkResponse != null) {
					int status = error.networkResponse.statusCode;

					if (status == 401 || status == 403) {

						LogicUtils.getInstance()
								.showAlertAfterTokenExpired(getActivity());

						return;
					}
				}

				showDialogWhenReplySubmitFailed(params);
			}
		};

		final int timeoutMs = AppConfig.HTTP_TIMEOUT;

		final String host = AppConfig.getHostV2();

		final String url = host + "social/plane/owner/discuss/" + mRelayEditID
				+ "/";

		this.mRequestHelper.getJSONObject4Put(url, params, timeoutMs, true,
				success, error);
	}

	/**
	 * 回复提交成功对话框
	 */
	private void showDialogWhenReplySubmitSuccessed() {

		// Confirming sets RESULT_OK and finishes the activity; when editing a reply, the result
		// also carries a "description" extra.
		final MPSAlert1BDialog.Builder builder1 = new MPSAlert1BDialog.Builder(
				getActivity());
		// 弹出对话框，
		builder1.setTitle(ralrano.core.R.string.dialog_general_title);
		builder1.setMessage(ralrano.core.R.string.mps_reply_question_success);
		builder1.setOnPositiveClickListener(
				ralrano.core.R.string.dialog_btn_confirm,
				new MPSAlertInterface.PositiveClickListener() {

					@Override
					public void onPositiveClick(Dialog dialog) {

						if (mIsEditReplay) {
							Intent intent = new Intent();
							// getDescription runs again at click time on the current text, after
							// the uploads have filled in the remote URLs.
							intent.putExtra("description", getDescription());
							getActivity().setResult(Activity.RESULT_OK, intent);
						} else {
							getActivity().setResult(Activity.RESULT_OK);
						}

						dialog.dismiss();
						getActivity().finish();
						getActivity().overridePendingTransition(
								R.anim.v4_anim_zoomin_100p_3s,
								R.anim.v4_anim_bottom_out_3s);

					}

				});
		final MPSAlert1BDialog dialog1 = builder1.create();
		dialog1.show();

	}

	/**
	 * 回复提交失败对话框
	 */
	private void showDialogWhenReplySubmitFailed(final Map<String, Object> params) {

		// Retry resends the same params map, so the content is not rebuilt from the field; cancel
		// only closes the dialog.
		final MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
				getActivity());
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.mps_reply_question_failed);
		builder.setOnPositiveClickListener(
				ralrano.core.R.string.mps_send_question_again,
				new MPSAlertInterface.PositiveClickListener() {

					@Override
					public void onPositiveClick(Dialog dialog) {

						dialog.dismiss();
						if (mIsEditReplay) {
							submitEditReply(params);
						} else {
							submitReply(params);
						}
					}
				});
		builder.setOnNegativeClickListener(
				ralrano.core.R.string.dialog_btn_cancel, null);

		final MPSAlert2BDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * 提交提问或者编辑提问
	 */
	private void submitQuestion(final Map<String, Object> params) {

		// An edit PUTs to social/plane/<question id>/ and a new question POSTs to social/plane/.
		// The "40201" code check applies only to new questions; any other success, and every edit
		// success, shows the success dialog.
		this.mDialog.show();

		final Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				MPSSendQuestionFragment2.this.mDialog.dismiss();

				if (!mIsEditQuestion) {
					if (response != null) {
						String code = response.optString("code");
						if ("40201".equals(code)) {
							final MPSAlert1BDialog.Builder builder1 = new MPSAlert1BDialog.Builder(
									getActivity());
							// 弹出对话框，
							builder1.setTitle(ralrano.core.R.string.dialog_general_title);
							builder1.setMessage(ralrano.core.R.string.send_question_input_error2);
							builder1.setOnPositiveClickListener(
									ralrano.core.R.string.dialog_btn_confirm, null);
							builder1.create().show();
							return;
						}
					}
				}

				showDialogWhenQuesSubmitSuccessed();

			}
		};

		final Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				MPSSendQuestionFragment2.this.mDialog.dismiss();

				if (error != null && error.networkResponse != null) {
					int status = error.networkResponse.statusCode;

					if (status == 401 || status == 403) {

						LogicUtils.getInstance()
								.showAlertAfterTokenExpired(getActivity());

						return;
					}
				}

				showDialogWhenQuesSubmitFailed(params);
			}
		};

		final int timeoutMs = AppConfig.HTTP_TIMEOUT;

		final String host = AppConfig.getHostV2();

		final String url = host + "social/plane/";
		if (this.mIsEditQuestion) {
			final String _url = url
					+ mSendCallback.getQuestionJson().optString("id") + "/";
			this.mRequestHelper.getJSONObject4Put(_url, params, timeoutMs,
					true, success, error);
		} else {

			this.mRequestHelper.getJSONObject4PostWithJsonParam(url, params,
					timeoutMs, true, success, error);
		}

	}

	/**
	 * 提问提交成功对话框
	 */
	private void showDialogWhenQuesSubmitSuccessed() {

		// The message depends on mIsEditQuestion; confirming tells the host through
		// onSendCompleted.
		final MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
				getActivity());
		// 弹出对话框，
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		if (mIsEditQuestion) {
			builder.setMessage(ralrano.core.R.string.mps_edit_question_success);
		} else {
			builder.setMessage(ralrano.core.R.string.mps_send_question_success);
		}
		builder.setOnPositiveClickListener(
				ralrano.core.R.string.dialog_btn_confirm,
				new MPSAlertInterface.PositiveClickListener() {

					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();

						if (MPSSendQuestionFragment2.this.mSendCallback != null) {
							MPSSendQuestionFragment2.this.mSendCallback
									.onSendCompleted();
						}

					}

				});
		final MPSAlert1BDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * 问题提交失败对话框
	 */
	private void showDialogWhenQuesSubmitFailed(final Map<String, Object> params) {

		// Retry calls submitQuestion again with the same params; cancel leaves the page as it is.
		final MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
				getActivity());
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		if (mIsEditQuestion) {
			builder.setMessage(ralrano.core.R.string.mps_edit_question_failed);
		} else {
			builder.setMessage(ralrano.core.R.string.mps_send_question_failed);
		}
		builder.setOnPositiveClickListener(
				ralrano.core.R.string.mps_send_question_again,
				new MPSAlertInterface.PositiveClickListener() {

					@Override
					public void onPositiveClick(Dialog dialog) {

						dialog.dismiss();
						submitQuestion(params);
					}
				});
		builder.setOnNegativeClickListener(
				ralrano.core.R.string.dialog_btn_cancel, null);

		final MPSAlert2BDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * 图片信息
	 */
	class ImageBean {

		/**
		 * Index into mImageSelectedList as it stood when caculateSelectedList built this bean;
		 * uploadImages writes the remote URL back through it.
		 */
		private int selectedIndex;
		/**
		 * File to upload; its extension, taken from the last '.', ends the upload key.
		 */
		private String localPath;

		public ImageBean(int selectedIndex, String localPath) {
			this.selectedIndex = selectedIndex;
			this.localPath = localPath;
		}

		public int getSelectedIndex() {
			return selectedIndex;
		}

		public String getLocalPath() {
			return localPath;
		}

	}
}
