/*
 * Lets the user gather image and video items, each held in a map under "item_image", show them in
 * a drag grid, and send them with a title to a preview screen. Items arrive from a local resource
 * picker (request 1 for images, 3 for video) and from the per-item editors (request 2), which
 * either replace or remove the entry at mCurrentSelect. On leaving, the list and title are written
 * as JSON to the "MediaSave.pref" preferences under the account name plus task id, and initViews
 * reloads that draft when the screen opens. When the preview returns RESULT_OK, its refUrl is
 * handed back to this screen's caller and the screen closes.
 */
package com.ralrano.model.mobiletask;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrano.adapters.MobileTaskDragNewAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.model.exam.MPSSelectLocalResourcePager;
import com.ralrano.modules.SDCardChildBean;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.Preferences;

import ralrano.core.R;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.draggridview.DragGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新的随手拍编辑界面
 */
public class MobileTaskNewEditPager extends BaseActivity implements View.OnClickListener {

	private ImageView mBack;
	private TextView mPageTitle;
	private TextView mPreviewBtn;

	private DragGridView mDragGridView;
	private MobileTaskDragNewAdapter mDragAdapter;
	/**
	 * Backing list shared with the grid adapter; each entry maps "item_image" to an
	 * SDCardChildBean. The adapter holds this same instance, so it is changed in place and
	 * followed by notifyDataSetChanged rather than replaced after the adapter exists.
	 */
	private List<HashMap<String, Object>> mDragDatas;
	private LinearLayout mDataLayout, mEmptyLayout;

	private Button mAddBtn; // 添加资源按钮
	private LinearLayout mBottomLayout; // 选择资源布局
	// 选择资源
	private LinearLayout mAddImage;
	private LinearLayout mAddVideo;
	private TextView mCanel;
	private View mAddBg; // 添加资源背景
	private TextView  mBgTv;// 资源数量提示
	/**
	 * Index into mDragDatas of the item last sent to an editor; a request 2 result replaces or
	 * removes the entry at this index, so it must be set before each editor launch.
	 */
	private int mCurrentSelect = 0;
	private EditText mEditText; // 标题栏
	/**
	 * Filled only by resumeSaveJsonStr while a saved draft is loaded; initViews reads it
	 * afterwards to refill the title field.
	 */
	private String mTitleStr; // 保存的标题

	private String mDescription;
	private String mTaskId;
	private String mUsertask, mUsertaskId; // 个人待完成跳转
	private String mRatioTaskId; // 新随手拍id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.ralrano.phone.R.layout.plantask_edit_new);
		// Extras are read before initViews because buildSaveKey uses mTaskId to find the saved
		// draft.
		mRatioTaskId = getIntent().getStringExtra("ratio_task_id");
		mDescription = getIntent().getStringExtra("description");
		mTaskId = getIntent().getStringExtra("taskId");
		mUsertask = getIntent().getStringExtra("usertask");
		mUsertaskId = getIntent().getStringExtra("usertaskId");
		initViews();
		initListeners();
	}

	protected void initViews() {
		mEditText = (EditText) findViewById(com.ralrano.phone.R.id.question_input_edit);
		mEditText.addTextChangedListener(tw);
		mBack = (ImageView) findViewById(com.ralrano.phone.R.id.plan_back);
		mPageTitle = (TextView) findViewById(com.ralrano.phone.R.id.plan_title);
		mPreviewBtn = (TextView) findViewById(com.ralrano.phone.R.id.plan_preview_btn);
		mDragGridView = (DragGridView) findViewById(com.ralrano.phone.R.id.plan_drag_gridview);
		mDataLayout = (LinearLayout) findViewById(com.ralrano.phone.R.id.edit_layout);
		mEmptyLayout = (LinearLayout) findViewById(com.ralrano.phone.R.id.empty_layout);

		mBottomLayout = (LinearLayout) findViewById(com.ralrano.phone.R.id.add_layout);
		mAddBtn = (Button) findViewById(com.ralrano.phone.R.id.btn_add);
		mAddBtn.setBackgroundColor(AppColorConfig.MOBILE_TEXT_BG);
		mAddImage = (LinearLayout) findViewById(com.ralrano.phone.R.id.add_image);
		mAddVideo = (LinearLayout) findViewById(com.ralrano.phone.R.id.add_video);
		mCanel = (TextView) findViewById(com.ralrano.phone.R.id.add_canel);
		mBgTv  =   (TextView) findViewById(com.ralrano.phone.R.id.tv_bg);
		mAddBg = findViewById(com.ralrano.phone.R.id.add_bg);
		mAddBtn.setOnClickListener(this);
		mAddImage.setOnClickListener(this);
		mAddVideo.setOnClickListener(this);
		mCanel.setOnClickListener(this);
		mAddBg.setOnClickListener(this);

		// 获取本地保存数据
		SharedPreferences settings = getSharedPreferences("MediaSave.pref", MODE_PRIVATE);
		// The key is the account name followed by the task id, e.g. account "a" and task "7" give
		// "a7"; a null task id is appended as the text "null".
		String jsonStr = settings.getString(buildSaveKey(), null);
		if (!GeneralTools.isEmpty(jsonStr)) {
			mDragDatas = resumeSaveJsonStr(jsonStr);
			// An empty list, which is also what resumeSaveJsonStr returns when parsing fails, is
			// replaced by a fresh list and the layouts keep their layout-file visibility.
			if (mDragDatas.size() > 0) {
				mDataLayout.setVisibility(View.VISIBLE);
				mEmptyLayout.setVisibility(View.GONE);
				mPreviewBtn.setEnabled(true);
				mBgTv.setText(getString(R.string.mobile_task_pager, mDragDatas.size()));
			} else {
				mDragDatas = new ArrayList<HashMap<String, Object>>();
			}
		} else {
			mDragDatas = new ArrayList<HashMap<String, Object>>();
		}
		// Only a loaded draft sets mTitleStr, so the title is restored only then, with the cursor
		// placed after the last character.
		if (!TextUtils.isEmpty(mTitleStr)) {
			mEditText.setText(mTitleStr);
			mEditText.setSelection(mEditText.length());
		}
		// The delete callback removes by adapter position; when the list becomes empty it swaps to
		// the empty layout and disables preview, and the count label is refreshed in every case.
		mDragAdapter = new MobileTaskDragNewAdapter(this, mDragDatas, mDragGridView,
				new MobileTaskDragNewAdapter.DeleteListener() {
					@Override
					public void deleteItem(int position) {
						mDragDatas.remove(position);
						mDragAdapter.notifyDataSetChanged();
						if (mDragDatas.size()==0) {
							mDataLayout.setVisibility(View.GONE);
							mEmptyLayout.setVisibility(View.VISIBLE);
							mPreviewBtn.setEnabled(false);
						}
						mBgTv.setText(getString(R.string.mobile_task_pager, mDragDatas.size()));
					}

				});
		mDragGridView.setAdapter(mDragAdapter);
	}

	protected void initListeners() {
		mBack.setOnClickListener(this);
		mPreviewBtn.setOnClickListener(this);
		mDragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Remembers the tapped index so the editor's request 2 result is written back to
				// this same entry.
				mCurrentSelect = position;
				SDCardChildBean item = (SDCardChildBean) ((HashMap<String, Object>) parent.getItemAtPosition(position))
						.get("item_image");
				Intent intent = new Intent(MobileTaskNewEditPager.this, MobileTaskImageEditPager.class);
				// 类型1为视频
				if (item.getType() == 1) {
					intent = new Intent(MobileTaskNewEditPager.this, MobileTaskVideoEditPager.class);
				}
				Bundle bundle = new Bundle();
				bundle.putParcelable("image_data", item);
				intent.putExtra("image_data_bundle", bundle);
				startActivityForResult(intent, 2);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 0 returns from preview, 1 from the image picker, 2 from an item editor, 3
		// from the video picker.
		switch (requestCode) {
			case 0: // 预览点击返回
				if (resultCode == Activity.RESULT_OK) {
					// The preview's refUrl is forwarded unchanged as this screen's own result
					// before it finishes.
					final String refUrl = data.getStringExtra("refUrl");
					// 将数据回填
					Intent mIntent = new Intent();
					mIntent.putExtra("refUrl", refUrl);
					setResult(Activity.RESULT_OK, mIntent);
					finish();
					overridePendingTransition(com.ralrano.phone.R.anim.v4_anim_zoomin_100p_3s,
							com.ralrano.phone.R.anim.v4_anim_right_out_3s);
				}
				break;
			case 1: // 选择图片
				if (resultCode == Activity.RESULT_OK) { // 选择回来的数据处理
					try {
						List<SDCardChildBean> selectedPictures = data.getParcelableArrayListExtra("selected_media");
						// A null or empty selection changes nothing, so layouts and the preview
						// button stay as they were.
						if (selectedPictures != null && selectedPictures.size() > 0) {
							mDataLayout.setVisibility(View.VISIBLE);
							mEmptyLayout.setVisibility(View.GONE);
							for (SDCardChildBean childBean : selectedPictures) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("item_image", childBean);
								mDragDatas.add(map);
							}
							mDragAdapter.notifyDataSetChanged();
							// With exactly one pick that item is the last list entry, so
							// mCurrentSelect points at it before the image editor opens; with
							// several picks no editor is opened.
							if (selectedPictures.size() == 1) {
								// 只选了一张时直接进入编辑
								mCurrentSelect = mDragDatas.size()-1;
								Intent intent = new Intent(this, MobileTaskImageEditPager.class);
								Bundle bundle = new Bundle();
								bundle.putParcelable("image_data", selectedPictures.get(0));
								intent.putExtra("image_data_bundle", bundle);
								startActivityForResult(intent, 2);
							}
							mPreviewBtn.setEnabled(true);
							mBgTv.setText(getString(R.string.mobile_task_pager, mDragDatas.size()));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 2: // 编辑返回
				if (resultCode == Activity.RESULT_OK) { // 选择回来的数据处理
					// A delete flag removes the entry at mCurrentSelect; otherwise an "edit_data"
					// bean, when present, replaces that entry in place so its grid position is
					// kept. A result without either leaves the list untouched.
					boolean isDelete = data.getBooleanExtra("is_delete", false);
					if (isDelete) {
						mDragDatas.remove(mCurrentSelect);
						mDragAdapter.notifyDataSetChanged();
						mBgTv.setText(getString(R.string.mobile_task_pager, mDragDatas.size()));
						if (mDragDatas.size()==0) {
							mDataLayout.setVisibility(View.GONE);
							mEmptyLayout.setVisibility(View.VISIBLE);
							mPreviewBtn.setEnabled(false);
						}
					} else {
						SDCardChildBean selectedPicture = data.getParcelableExtra("edit_data");
						if (selectedPicture!=null) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_image", selectedPicture);
							mDragDatas.set(mCurrentSelect, map);
							mDragAdapter.notifyDataSetChanged();
							mPreviewBtn.setEnabled(true);
							mBgTv.setText(getString(R.string.mobile_task_pager, mDragDatas.size()));
						}
					}
				}
				break;
			case 3: // 录像回来
				if (resultCode == Activity.RESULT_OK) { 
					try {
						// The video is appended, becomes the current selection and opens straight
						// in the video editor, so that editor's result arrives as request 2 for
						// the new last index.
						SDCardChildBean childBean = data.getParcelableExtra("video");
						if (childBean!=null) {
							mDataLayout.setVisibility(View.VISIBLE);
							mEmptyLayout.setVisibility(View.GONE);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_image", childBean);
							mDragDatas.add(map);
							mDragAdapter.notifyDataSetChanged();
							mPreviewBtn.setEnabled(true);
							mCurrentSelect = mDragDatas.size()-1;
							mBgTv.setText(getString(R.string.mobile_task_pager, mDragDatas.size()));
							Intent intent = new Intent(this, MobileTaskVideoEditPager.class);
							Bundle bundle = new Bundle();
							bundle.putParcelable("image_data", childBean);
							intent.putExtra("image_data_bundle", bundle);
							startActivityForResult(intent, 2);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// When GKUtils.isFastDoubleClick reports true, the click is dropped before any branch
		// runs.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		if (v == mBack) {
			// Saving the draft before finish is what lets initViews restore the list and title
			// next time for the same account and task.
			saveAsJsonStr();
			finish();
		} else if (v == mPreviewBtn) {
			// An empty title blocks the preview and shows a one-button dialog instead.
			if (mEditText.getText().toString().length() == 0) {
				MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
				builder.setTitle(R.string.dialog_general_title);
				builder.setMessage("请先写好你的随手拍标题吧");
				builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				return;
			}
			//保存至预览
			List<SDCardChildBean> selectList = new ArrayList<SDCardChildBean>();
			// The preview gets the beans in current grid order, after any drag reordering,
			// unwrapped from their maps.
			for (int i = 0; i < mDragDatas.size(); i++) {
				selectList.add((SDCardChildBean) mDragDatas.get(i).get("item_image"));
			}
			// 显示预览页面
			Intent intent = new Intent(this, MobileTaskNewPreviewPager.class);
			// The cast holds because selectList was created as an ArrayList.
			intent.putParcelableArrayListExtra("selected_media", (ArrayList<? extends Parcelable>) selectList);
			intent.putExtra("title", mEditText.getText().toString());
			intent.putExtra("description", mDescription);
			intent.putExtra("taskId", mTaskId);
			intent.putExtra("usertask", mUsertask);
			intent.putExtra("usertaskId", mUsertaskId);
			intent.putExtra("title_res_id", R.string.plantask_preview_title);
			intent.putExtra("super_create", getIntent().getBooleanExtra("super_create", false));
			intent.putExtra("ratio_task_id", mRatioTaskId);
			// Request 0, so the preview's result is handled by the refUrl branch of
			// onActivityResult.
			startActivityForResult(intent, 0);
		} else if (v == mAddBtn) {
			// Slides the picker sheet up and fades the dim background from 0 to 1 over 300 ms;
			// setListener(null) clears the end listener that setAddLayoutGone may have left on the
			// animator, so this fade-in cannot end by hiding the background.
			Animation animation = AnimationUtils.loadAnimation(this, com.ralrano.phone.R.anim.bottom_up);
			mBottomLayout.setAnimation(animation);
			mBottomLayout.setVisibility(View.VISIBLE);
			mAddBg.setAlpha(0.0f);
			mAddBg.setVisibility(View.VISIBLE);
			mAddBg.animate().alpha(1f).setDuration(300).setListener(null);
		} else if (v == mAddImage) {
			setAddLayoutGone();
			Intent intent = new Intent(this, MPSSelectLocalResourcePager.class);
			startActivityForResult(intent, 1);
		} else if (v == mAddVideo) {
			setAddLayoutGone();
			Intent intent = new Intent(this, MPSSelectLocalResourcePager.class);
			// The "isVideo" extra marks this launch, and its result is read as request 3, a single
			// "video" bean.
			intent.putExtra("isVideo", true);
			startActivityForResult(intent, 3);
		} else if (v == mAddBg) {
			setAddLayoutGone();
		} else if (v == mCanel) {
			setAddLayoutGone();
		}
	}

	/**
	 * Slides the sheet down and fades the background to 0 over 300 ms, hiding it only when the
	 * fade ends so it stays visible while fading.
	 */
	private void setAddLayoutGone() {
		Animation animation = AnimationUtils.loadAnimation(this, com.ralrano.phone.R.anim.bottom_down);
		mBottomLayout.setAnimation(animation);
		mBottomLayout.setVisibility(View.GONE);
		mAddBg.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mAddBg.setVisibility(View.GONE);
			}
		});
	}

	// 文字输入限制
	TextWatcher tw = new TextWatcher() {
		private CharSequence temp;
		private int startEdit;
		private int endEdit;

		@Override
		public void afterTextChanged(Editable s) {
			// Excess is trimmed first, e.g. pasting up to 25 characters deletes positions 20 to 24
			// and leaves 20.
			if (s.length() > 20) {
				s.delete(20, s.length());
				Toast limitToast = Toast.makeText(MobileTaskNewEditPager.this, getString(R.string.answer_subjective_tips_limit), Toast.LENGTH_SHORT);
				limitToast.setGravity(Gravity.CENTER, 0, 0);
				limitToast.show();
			}
			try {
				startEdit = mEditText.getSelectionStart();
				endEdit = mEditText.getSelectionEnd();
				if (temp.length() > 20) {
					Toast toast = Toast.makeText(MobileTaskNewEditPager.this, getString(R.string.answer_subjective_tips_limit), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					s.delete(startEdit - 1, endEdit);
					int tempSelection = endEdit;
					mEditText.setText(s);
					mEditText.setSelection(tempSelection);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Keeps the text as it was before the change, which afterTextChanged checks as a
			// second length guard.
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
	};


	/**
	 * 构造保存json数据
	 */
	private String buildSaveJsonStr(List<HashMap<String, Object>> selectList) {
		// Produces {"title": ..., "array": [...]} with one object per entry holding folder, type,
		// real, audio and thumbnail paths, description and the two lengths; on a JSON exception
		// the trace is printed and whatever was built so far is returned.
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < selectList.size(); i++) {
				JSONObject obj = new JSONObject();
				SDCardChildBean item = (SDCardChildBean) mDragDatas.get(i).get("item_image");
				obj.put("folder", item.getFolder());
				obj.put("type", item.getType());
				obj.put("realPath", item.getRealPath());
				obj.put("audioPath", item.getAudioPath());
				obj.put("description", item.getDescription());
				obj.put("thumbPath", item.getThumbPath());
				obj.put("audolenth", item.getAudoLenth());
				obj.put("videolenth", item.getVideoLenth());
				array.put(obj);
			}
			json.put("title", mEditText.getText().toString());
			json.put("array", array);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 恢复保存的json数据
	 */
	private List<HashMap<String, Object>> resumeSaveJsonStr(String jsonStr) {
		// Reverses buildSaveJsonStr: opt readers give an empty string or 0 for missing fields, and
		// a parse error returns the entries rebuilt up to that point, possibly none.
		List<HashMap<String, Object>> selectList = new ArrayList<HashMap<String, Object>>();
		try {
			JSONObject json = new JSONObject(jsonStr);
			// Side effect on the activity: initViews relies on this being set before it checks
			// mTitleStr.
			mTitleStr = json.optString("title");
			JSONArray array = json.optJSONArray("array");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				SDCardChildBean item = new SDCardChildBean();
				item.setFolder(obj.optString("folder"));
				item.setType(obj.optInt("type"));
				item.setRealPath(obj.optString("realPath"));
				item.setAudioPath(obj.optString("audioPath"));
				item.setDescription(obj.optString("description"));
				item.setThumbPath(obj.optString("thumbPath"));
				item.setVideoLenth(obj.optInt("videolenth"));
				item.setAudoLenth(obj.optInt("audolenth"));
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("item_image", item);
				selectList.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return selectList;
	}

	/**
	 * 本地保存数据
	 */
	private void saveAsJsonStr() {
		String jsonStr = buildSaveJsonStr(mDragDatas);
		SharedPreferences settings = getSharedPreferences("MediaSave.pref", MODE_PRIVATE);
		// commit writes synchronously, so the draft is stored before the following finish.
		settings.edit().putString(buildSaveKey(), jsonStr).commit();
	}

	/**
	 * 保存的key
	 */
	private String buildSaveKey() {
		// Drafts are kept per account and task, so the same task under another account starts
		// empty.
		return Preferences.getString("account_name", "") + mTaskId;
	}
	@Override
	public void onBackPressed() {
		// System back saves the draft the same way as the on-screen back button.
		saveAsJsonStr();
		finish();
	}
}
