/*
 * Left pane that lists pages in a draggable grid and starts capture flows that add media. It keeps
 * the entity list across view recreation, builds a new adapter on each view, and asks the host
 * activity to show the checked page's UGTRightFragment. Grid taps leave delete mode, open the add
 * menu from the last cell, or check a page, and a long press enters delete mode. The menu's result
 * starts camera, gallery or video capture; a camera photo is resized into the checked fragment and
 * a gallery pick goes to an AsyncTask.
 */
package com.ralrano.model.ugt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralrano.model.media.MPSVideoCapturePager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;

import ralrano.core.component.draggridview.DragGridView;
import ralrano.core.imgresizer.ImageResizer;
import ralrano.core.utils.EncryptUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UGTLeftFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Request codes routed in onActivityResult; the menu's result starts one of the other three.
	 */
	private static final int POPMENU_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int GALLERY_REQUEST_CODE = 2;
	private static final int VIDEO_REQUEST_CODE = 3;
	
	/**
	 * Null when the host activity does not implement the bridge, and then no page is shown.
	 */
	private UGTActionBridgeInterface mBridgeIf;
	private DragGridView mDragGridView;
	private LinearLayout mRootLayout;
	/**
	 * Owned by the fragment instance, so it outlives view recreation; initViews puts the add
	 * button last.
	 */
	private List<UGTDragEntity> mDragItems = new ArrayList<UGTDragEntity>();
	private UGTDragAdapter mDragAdapter;
	/**
	 * Target file handed to the camera and read back when CAMERA_REQUEST_CODE returns.
	 */
	private File mCameraFile;
	
	@Override
	public void onAttach(Activity activity) {
		if (activity != null && activity instanceof UGTActionBridgeInterface) {
			mBridgeIf = (UGTActionBridgeInterface) activity;
		}
		
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Inflated once per fragment without a parent so onCreateView can return the same view
		// every time.
		mRootLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.ugt_left_fragment, null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view kept from an earlier onCreateView may still sit in its old container; adding a
		// view that has a parent throws, so it is detached first.
		ViewGroup parent = (ViewGroup) mRootLayout.getParent();
		if (parent != null) {
			parent.removeView(mRootLayout);
		}
		
		return mRootLayout;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		initViews();
	}
	
	private void initViews() {
		mDragGridView = (DragGridView) getView().findViewById(R.id.ugt_drag_gridview);
		// Marks the last cell, the add button, as disabled in the grid.
		mDragGridView.setDisableItems(DragGridView.DisableItems.Last);
		mDragGridView.setOnItemClickListener(this);
		mDragGridView.setOnItemLongClickListener(this);
		
		// add default one view items
		if (mDragItems.isEmpty()) {
			// The first page gets a new UGTRightFragment; the second entry has none and serves as
			// the add cell.
			UGTDragEntity entity = new UGTDragEntity();
			String className = UGTRightFragment.class.getCanonicalName();
			entity.setFragment((UGTRightFragment) Fragment.instantiate(getActivity(), className));
			mDragItems.add(entity);
			mDragItems.add(new UGTDragEntity()); // the last one is add button
		}
		
		// A new adapter per view resets delete mode and the checked position to 0, while
		// mDragItems keeps its order.
		mDragAdapter = new UGTDragAdapter(getActivity(), mDragItems, mDragGridView);
		mDragGridView.setAdapter(mDragAdapter);
		
		if (null != mBridgeIf) {
			// The checked position starts at 0, so this shows the first page's fragment.
			mBridgeIf.bridgeFragmentShow(mDragAdapter.getCheckedFragment());
		}
	}
	
	/**
	 * Order matters: while delete mode is on, any tap only leaves it, before the add cell or page
	 * checks are reached.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// 判断是否在删除模式下
		if (mDragAdapter.isInDelelteMode()) {
			// 若删除模式,关闭删除模式
			mDragAdapter.toggleDeleteMode();
			return;
		}
		
		// 若不在删除模式下
		if (position == mDragAdapter.getCount() - 1) {
			// last item: add
			final Intent intent = new Intent(getActivity(), UGTPopMenuPager.class);
			// The menu answers under POPMENU_REQUEST_CODE with an index extra.
			startActivityForResult(intent, POPMENU_REQUEST_CODE);
			return;
		}
		
		// 若是普通点击
		mDragAdapter.setCheckedPosition(position);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int postion, long id) {
		// 判断为长按触发
		if (!mDragAdapter.isInDelelteMode()) {
			// 若非删除模式,触发删除模式
			mDragAdapter.toggleDeleteMode();
		}
		
		// Returning true consumes the long press, so no click follows it.
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case POPMENU_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				// Index 0 starts the camera, 1 the gallery, 2 video capture; -1 when the extra is
				// absent, which starts nothing.
				int index = data.getIntExtra("index", -1);
				if (index == 0) {
					// 启动系统拍照
					final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					
					File path = new File(Environment.getExternalStoragePublicDirectory
							(Environment.DIRECTORY_PICTURES), "UGT");

					if (!path.exists()) {
						path.mkdirs();
					}
					// The name comes from getMD5String of the app token, so it repeats for the
					// same token and a later photo replaces the earlier file.
					String file = EncryptUtil.getMD5String(AppConfig.getToken()) + ".jpg";
					mCameraFile = new File(path.getAbsolutePath() + "/" + file);
					
					// With EXTRA_OUTPUT the camera writes the full image to mCameraFile instead of
					// returning it in data.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
					startActivityForResult(intent, CAMERA_REQUEST_CODE);
				} else if (index == 1) {
		        	// 启动系统相册选图片、视频
			        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			        intent.setType("*/*");
			        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"});
			        startActivityForResult(
			                Intent.createChooser(intent, "Choose a picture or video"), GALLERY_REQUEST_CODE);
				} else if (index == 2) {
					// 启动视频录制
					startActivityForResult(new Intent(getActivity(), MPSVideoCapturePager.class), VIDEO_REQUEST_CODE);
				}
			}
			break;
		case CAMERA_REQUEST_CODE:
			if (resultCode != Activity.RESULT_OK) {
				break;
			}
			UGTRightFragment fragment = mDragAdapter.getCheckedFragment();
			// wh[0] is the width and wh[1] the height of the checked page's view; the photo is
			// resized to fit them.
			int[] wh = fragment.getViewWidthAndHeight();
			Bitmap bm = ImageResizer.resize(mCameraFile, wh[0], wh[1]);
			fragment.setBitmap(bm);
			break;
		case GALLERY_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK && data != null) {
				loadAsync(data.getData());
			}
			break;
		case VIDEO_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK && data != null) {
				// get video info
				String videoPath = data.getStringExtra("video-path");
				String videoThumb = data.getStringExtra("video-thumb");
				long videoDuration = data.getLongExtra("video-duration", 0);
				// The video result is only logged here.
				Log.v("tbp", "videoPath:" + videoPath + " ,videoThumb:" + videoThumb + ",videoDuration:" + videoDuration);
			}
			break;
		}
	}
	
	private void loadAsync(Uri uri) {
		DownloadAsync async = new DownloadAsync();
		async.execute(uri);
	}
	
	/**
	 * Shows a cancelable progress dialog around the background load; cancelling the dialog cancels
	 * the task.
	 */
	class DownloadAsync extends AsyncTask<Uri, Void, android.graphics.Bitmap> implements DialogInterface.OnCancelListener {
		private Uri mUri;
		ProgressDialog mProgress;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			mProgress = new ProgressDialog(getActivity());
			mProgress.setIndeterminate(true);
			mProgress.setCancelable(true);
			mProgress.setMessage("Loading image...");
			mProgress.setOnCancelListener(this);
			mProgress.show();
		}
		
		@Override
		protected android.graphics.Bitmap doInBackground(Uri... uri) {
			// Kept so onPostExecute can name the Uri in its failure toast.
			mUri = uri[0];
			Log.v("tbp","------------mUri:" + mUri);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			
			// Dismisses only while the dialog still has a window.
			if (mProgress.getWindow() != null) {
				mProgress.dismiss();
			}
			
			if (result == null) {
				Toast.makeText(getActivity(), "Failed to load image " + mUri, Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			// cancel(true) may interrupt doInBackground; onPostExecute is then skipped and
			// onCancelled runs instead.
			cancel(true);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
