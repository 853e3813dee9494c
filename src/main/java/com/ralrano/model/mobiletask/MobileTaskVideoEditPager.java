/*
 * Lets the user edit the description of one captured video item, with the video playable on the
 * same screen, and returns the outcome to the calling activity. The item comes from the intent's
 * "image_data_bundle" extra. Save, or the save choice in the leave dialog, returns RESULT_OK with
 * the updated bean under "edit_data". Deleting returns RESULT_OK with "is_delete" set, and leaving
 * without saving finishes with no result set. A TextWatcher caps the description at 500
 * characters, and all videos are released whenever the activity pauses.
 */
package com.ralrano.model.mobiletask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.ralrano.modules.SDCardChildBean;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.utils.ThumbnailTools;
import com.ralrano.utils.ThumbnailTools.LoadThumbnailCallBack;

import ralrano.core.R;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;

public class MobileTaskVideoEditPager extends AppCompatActivity implements OnClickListener{
	private SDCardChildBean mBean;
	
	private EditText mTextEdit;
	private JZVideoPlayerStandard jzVideoPlayerStandard;
	private ImageView mBack;
	private TextView mSave,mDeleteTV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.ralrano.phone.R.layout.plantask_video_edit_pager);
		initDatas();
	}
	private void initDatas(){
		// Reads the bean nested inside a bundle extra; if a caller omits "image_data_bundle",
		// getBundleExtra returns null and startup fails.
		mBean = (SDCardChildBean) getIntent().getBundleExtra("image_data_bundle").getParcelable("image_data");
		mSave = (TextView)findViewById(com.ralrano.phone.R.id.btn_save);
		mSave.setOnClickListener(this);
		mSave.setBackgroundColor(AppColorConfig.MOBILE_TEXT_BG);
		
		mBack = (ImageView)findViewById(com.ralrano.phone.R.id.plan_back);
		
		mTextEdit = (EditText) findViewById(com.ralrano.phone.R.id.question_input_edit);
		// The watcher is attached before the initial text is set, so a stored description longer
		// than 500 characters is trimmed as it loads.
		mTextEdit.addTextChangedListener(tw);
		mTextEdit.setText(mBean.getDescription());
		// Places the cursor at the end of the loaded description.
		mTextEdit.setSelection(mTextEdit.length());
		
		
		mBack.setOnClickListener(this);
		jzVideoPlayerStandard = (JZVideoPlayerStandard) findViewById(com.ralrano.phone.R.id.videoplayer);
		jzVideoPlayerStandard.setUp(mBean.getRealPath() ,0, "");
		// A non-null bitmap returned at once is shown immediately; otherwise the callback sets the
		// poster when the thumbnail is ready.
		Bitmap bitmap = ThumbnailTools.getInstance().loadImageThumbnail(ThumbnailTools.ThumbnailType.Video,
				mBean.getRealPath(), 750, 400, new LoadThumbnailCallBack() {
					@Override
					public void onLoad(Bitmap bp, String imgUrl) {
						if (bp != null) {
							jzVideoPlayerStandard.thumbImageView.setImageBitmap(bp);
						}
					}
		});
		if(bitmap != null){
			jzVideoPlayerStandard.thumbImageView.setImageBitmap(bitmap);
		}
		mDeleteTV = (TextView) findViewById(com.ralrano.phone.R.id.delete_page);
		mDeleteTV.setOnClickListener(this);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Enforces the 500-character limit on the description field and shows the limit toast when
	 * input goes beyond it.
	 */
	TextWatcher tw = new TextWatcher() {
		private int startEdit;
		private int endEdit;
		private CharSequence temp;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Keeps the sequence passed in before the change, for the second check in
			// afterTextChanged.
			temp = s;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Excess text is cut from the end: pasting until the field holds 520 characters
			// removes characters 500 to 519. The deletion fires this watcher again, and that pass
			// sees 500 characters and deletes nothing.
			if(s.length() > 500){
				s.delete(500, s.length());
				Toast limitToast = Toast.makeText(MobileTaskVideoEditPager.this, getString(R.string.answer_subjective_tips_limit), Toast.LENGTH_SHORT);
				limitToast.setGravity(Gravity.CENTER, 0, 0);
				limitToast.show();
			}
			try {
				startEdit = mTextEdit.getSelectionStart();
				endEdit = mTextEdit.getSelectionEnd();
				if(temp.length() > 500){
					Toast toast = Toast.makeText(MobileTaskVideoEditPager.this, getString(R.string.answer_subjective_tips_limit), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					s.delete(startEdit-1, endEdit);
					int temp = endEdit;
					mTextEdit.setText(s);
					mTextEdit.setSelection(temp);                        
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private void backToHome(){
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
		builder.setTitle(R.string.dialog_general_title);
		builder.setMessage("您还未保存本页内容，要保存后再返回吗?");
		builder.setOnPositiveClickListener("保存", new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				// Saving here stores the trimmed text and returns the same result as the Save
				// button before closing.
				mBean.setDescription(mTextEdit.getText().toString().trim());
				Intent intent = new Intent();
				intent.putExtra("edit_data", mBean);
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		});
		builder.setOnNegativeClickListener(R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {
			@Override
			public void onNegativeClick(Dialog dialog) {
				// Cancel closes without calling setResult, so the caller sees RESULT_CANCELED and
				// no bean is sent back.
				finish();
			}
		});
		builder.create().show();
	}
	@Override
	public void onClick(View v) {
		if(v == mBack){
			backToHome();
		}else if(v == mSave){
			// Surrounding whitespace is trimmed before the description is stored on the bean.
			mBean.setDescription(mTextEdit.getText().toString().trim());
			Intent intent = new Intent();
			intent.putExtra("edit_data", mBean);
			setResult(Activity.RESULT_OK,intent);
			finish();
		}else if (v == mDeleteTV) {
			MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
			builder.setTitle(R.string.dialog_general_title);
			builder.setMessage("您要删除本页所有内容吗?");
			builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
				@Override
				public void onPositiveClick(Dialog dialog) {
					dialog.dismiss();
					Intent intent = new Intent();
					// Only the flag is returned; the caller decides what deleting the item means.
					intent.putExtra("is_delete", true);
					setResult(Activity.RESULT_OK,intent);
					finish();
				}
			});
			builder.setOnNegativeClickListener(R.string.dialog_btn_cancel,null);
			builder.create().show();
		}
	}
	
	@Override
	public void onBackPressed() {
		// When the player consumes the back press, the leave dialog is not shown.
		if (JZVideoPlayer.backPress()) {
            return;
        }

		backToHome();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops and releases every player so the video does not keep playing after the activity
		// leaves the foreground.
		JZVideoPlayer.releaseAllVideos();
	}
}
