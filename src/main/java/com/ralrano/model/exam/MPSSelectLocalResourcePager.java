/*
 * Lets the user pick up to nine local photos and videos, or a single short MP4 video, from the
 * device media store, and returns the choice to the caller. onCreate reads how many items were
 * already chosen and any earlier selection. A background thread then groups images by bucket into
 * mFolderList and posts to the Handler, which builds the folder list and starts loading the grid.
 * Each folder's items are queried on another thread, cached in mImageListMap by folder index and
 * delivered to the Handler tagged with that index. Selection lives both in each bean's chose flag
 * and in mSelectList; the two are matched by file path whenever lists are rebuilt, and the
 * complete button mirrors the selection size.
 */
package com.ralrano.model.exam;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrano.app.BaseActivity;
import com.ralrano.model.mobiletask.LocalVideoPreviewPager;
import com.ralrano.model.mobiletask.PhotoImageChoosePager;
import com.ralrano.modules.SDCardChildBean;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.persistence.Constants;
import com.ralrano.phone.R;
import com.ralrano.utils.GKSDCardUtils;
import com.ralrano.utils.GKThumbUtils;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LocalImageLoader;
import com.ralrano.views.ImageViewCustom;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.EncryptUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Photo mode shows a grid with a folder dropdown; video mode (the isVideo extra) hides the
 * dropdown arrow and ignores taps on the folder header.
 */
public class MPSSelectLocalResourcePager extends BaseActivity implements
		View.OnClickListener {

	/**
	 * 拍照requestCode
	 */
	private static final int CAMERA_WITH_DATA = 0;

	private final static int VIDEO_CAPTURE = 1;

	private ImageView mBack;
	private ImageView mArrow;
	private TextView mTitle;
	ContentResolver mContentResolver;
	/**
	 * Holds the folder-grouping cursor while the folder thread runs; that thread's finally block
	 * closes it and sets it back to null.
	 */
	private Cursor mCursor;
	LayoutInflater mInflater;

	private GridView mGridView = null;
	private Button mCompleteBtn;// 完成
	private LinearLayout mLayout_cancel;
	private MPSWaitDialog mDialog;
	private ListView mCategoryList;
	private LinearLayout mLayout_head_category;
	private FrameLayout mLayout_listview;
	private String mTaskPhotoPath;

	/**
	 * The list shown in the grid. Its beans are the same objects as those in mImageListMap, so
	 * flag changes made on the grid carry into the cache.
	 */
	private ArrayList<SDCardChildBean> mImageList = new ArrayList<SDCardChildBean>();

	/**
	 * Index 0 is always the synthetic All entry; each index from 1 is one media bucket, in cursor
	 * order.
	 */
	private ArrayList<ImageFolderBean> mFolderList = new ArrayList<ImageFolderBean>();

	// Written by the load threads, of which two can run at once.
	private ConcurrentHashMap<Integer, ArrayList<SDCardChildBean>> mImageListMap = new ConcurrentHashMap<Integer, ArrayList<SDCardChildBean>>();

	/**
	 * Created on the first message 15 and reused after that.
	 */
	private MyImageAdapter mImageAdapter = null;
	private LocalImageLoader mImageLoader;// 异步加载图片类
	private int mCanSelectNum = 0;// 可以选择的数量

	/**
	 * Replaced by the caller's choose_data list when that extra is present.
	 */
	private ArrayList<SDCardChildBean> mSelectList = new ArrayList<SDCardChildBean>();// 被选择图片的集合
	/**
	 * Created when the folder load posts message 2.
	 */
	private ImageFolderAdapter mFolderAdapter;
	private int mFolderImageWidth = 0;
	private String mFolderName = "";// 点击文件夹的名字

	private boolean mLoadImageFlag = true;

	/**
	 * Holds the running instance from onCreate until onDestroy clears it.
	 */
	public static MPSSelectLocalResourcePager mActivity;

	/**
	 * Index into mFolderList of the folder shown; 0 means All. Load threads copy it when they
	 * start, and the Handler compares their results against it.
	 */
	private int mSelectFolder = 0;
	/**
	 * Height in pixels for the folder list; onCreate replaces it with two thirds of the screen
	 * height after a 20 dp margin.
	 */
	private int mCategory_height = 480;

	private int mChoosedCount = 0;// 已选文件数量
	private boolean mIsChoseVideo = false;// 是否是选择视频

	/**
	 * Column order matters: the loaders read path, id, description and size by indices 0 to 3.
	 */
	private static final String[] STORE_IMAGES = { MediaStore.Images.Media.DATA,
			MediaStore.Images.Media._ID, MediaStore.Images.Media.DESCRIPTION,
			MediaStore.Images.Media.SIZE };

	/**
	 * Same first four columns as STORE_IMAGES, plus duration in milliseconds at index 4.
	 */
	private static final String[] STORE_VIDEO = { MediaStore.Video.Media.DATA,
			MediaStore.Video.Media._ID, MediaStore.Video.Media.DESCRIPTION,
			MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION };

	/**
	 * Grid position of the video opened in preview; that video is returned when the preview
	 * reports RESULT_OK.
	 */
	private int mClickPositon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_local_resorce_page);
		mActivity = this;
		mDialog = new MPSWaitDialog(this,
				ralrano.core.R.string.aq_wait_msg, false,
				new MPSWaitDialog.OnDialogCancelListener() {

					@Override
					public void onCancel() {
					}
				});

		mChoosedCount = getIntent().getIntExtra("has_choosed_count", 0);
		mIsChoseVideo = getIntent().getBooleanExtra("isVideo", false);
		// getParcelableArrayListExtra returns null when the extra is absent, hence the fallback to
		// an empty list.
		mSelectList = getIntent().getParcelableArrayListExtra("choose_data");
		if (mSelectList == null) {
			mSelectList = new ArrayList<SDCardChildBean>();
		}
		// The overall limit is nine. For example, with has_choosed_count 3 the user can add 6 more
		// here, and with 9 or more nothing can be added.
		mCanSelectNum = 9 - mChoosedCount;

		mContentResolver = this.getContentResolver();
		mInflater = LayoutInflater.from(this);
		mImageLoader = LocalImageLoader.getInstance(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mFolderImageWidth = GeneralTools.dip2px(getApplicationContext(), 90);
		// Example: heightPixels 1920 and density 3 give (1920 - 60) * 2 / 3 = 1240 pixels.
		mCategory_height = (int) ((dm.heightPixels - 20 * dm.density) * 2 / 3);
		init();
	}

	/**
	 * Binds views and listeners and sets the complete button from any earlier selection. It then
	 * either shows the no-storage alert or starts the folder load.
	 */
	private void init() {
		mTitle = (TextView) this.findViewById(R.id.select_title_tv);
		mBack = (ImageView) this.findViewById(R.id.select_back_img);
		mArrow = (ImageView) this.findViewById(R.id.iv_arrow);
		if (mIsChoseVideo) {
			mArrow.setVisibility(View.GONE);
		}
		mLayout_cancel = (LinearLayout) this
				.findViewById(R.id.selsect_complete_layout);
		mCompleteBtn = (Button) this.findViewById(R.id.btn_save);
		TextView tv_complete = (TextView) this
				.findViewById(R.id.textView_complete);
		tv_complete.setTextColor(AppColorConfig.MOBILE_TEXT_BG);
		mCompleteBtn.setOnClickListener(this);
		// A non-empty earlier selection enables the button at once and shows its count in the
		// label.
		if (mSelectList.size() > 0) {
			mCompleteBtn.setText("完成(已选" + mSelectList.size() + ")");
			mCompleteBtn.setEnabled(true);
		} else {
			mCompleteBtn.setText("完成");
			mCompleteBtn.setEnabled(false);
		}
		mLayout_head_category = (LinearLayout) this
				.findViewById(R.id.selsect_chose_layout);
		mLayout_head_category.setOnClickListener(this);
		mCategoryList = (ListView) findViewById(R.id.listView1);

		mCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped folder's name and index are recorded before getImageListData, which
				// snapshots both when it starts.
				mFolderName = mFolderList.get(position).name;

				mSelectFolder = position;
				if (mFolderAdapter != null) {
					mFolderAdapter.notifyDataSetChanged();
				}

				if (mSelectFolder == 0) {
					mTitle.setText(GeneralTools
							.isZh(MPSSelectLocalResourcePager.this) ? "全部"
							: "All");
				} else {
					mTitle.setText(mFolderName);
				}

				// Loads or reuses the folder's list on a background thread; the grid updates when
				// the Handler receives message 15.
				getImageListData();

				// Hides the dropdown and re-enables the grid, which was disabled while the list
				// covered it.
				mLayout_listview.setAnimation(AnimationUtils.loadAnimation(
						MPSSelectLocalResourcePager.this, R.anim.push_down_in));
				mLayout_listview.setVisibility(View.GONE);
				mGridView.setEnabled(true);
			}
		});
		mLayout_listview = (FrameLayout) findViewById(R.id.layout_listview);

		mBack.setOnClickListener(this);
		mGridView = (GridView) this.findViewById(R.id.selsect_list_gv);
		mLayout_cancel.setOnClickListener(this);
		// The dropdown starts hidden; tapping its background closes it through onClick.
		mLayout_listview.setVisibility(View.GONE);
		mLayout_listview.setFocusable(false);
		mLayout_listview.setClickable(false);
		mLayout_listview.setOnClickListener(this);
		// Without mounted external storage nothing is loaded, and the alert's confirm button
		// closes the activity.
		if (!GKSDCardUtils.isSDCardAvailable()) {
			MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
					this);
			builder.setTitle(ralrano.core.R.string.dialog_general_title);
			builder.setMessage(ralrano.core.R.string.sdcard_unmount);
			builder.setOnPositiveClickListener(
					ralrano.core.R.string.dialog_btn_confirm,
					new MPSAlertInterface.PositiveClickListener() {

						@Override
						public void onPositiveClick(Dialog alertDialog) {
							alertDialog.dismiss();
							finish();
						}
					});
			MPSAlert1BDialog alert1BDialog = builder.create();
			alert1BDialog.show();
		} else {
			initThreadSelectPic();
		}

	}

	/**
	 * Sizes the folder list, installs the grid tap handler and starts the folder query.
	 */
	private void initThreadSelectPic() {
		// Full width, with height limited to mCategory_height so the list covers at most two
		// thirds of the screen.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, mCategory_height);
		mCategoryList.setLayoutParams(lp);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Video mode opens a single-video preview with request code 77. Photo mode opens a
				// pager over the whole current list and selection with request code 66, starting
				// at the tapped position.
				if (mIsChoseVideo) {
					mClickPositon = position;
					Intent intent = new Intent(MPSSelectLocalResourcePager.this,
							LocalVideoPreviewPager.class);
					intent.putExtra("video_url",
							mImageList.get(position).getRealPath());
					intent.putExtra("video_lenth",
							mImageList.get(position).getVideoLenth());
					intent.putExtra("video_size",
							mImageList.get(position).getSize());
					startActivityForResult(intent, 77);
				} else {
					Intent intent = new Intent(MPSSelectLocalResourcePager.this,
							PhotoImageChoosePager.class);
					intent.putParcelableArrayListExtra("image_all", mImageList);
					intent.putParcelableArrayListExtra("image_choose",
							mSelectList);
					intent.putExtra("click_positon", position);
					startActivityForResult(intent, 66);
				}
			}
		});
		getImageFolderData();
	}

	/**
	 * Starts the camera app with a fixed output file under the public images directory; the result
	 * of checkSDCard decides between launching it and showing a toast.
	 */
	private void takePhoto() {
		final int checkSDCard = GKSDCardUtils.checkSDCard();
		if (checkSDCard == 0) {
			File _file = new File(Constants.GIKOO_PUBLIC_DIR + "images/");
			if (!_file.exists()) {
				_file.mkdirs();
			}
			// The file name is the MD5 of the token plus .jpg, so every capture made with the same
			// token writes to the same path.
			String filename = EncryptUtil.getMD5String(AppConfig.getToken())
					+ ".jpg";
			// 照相后的文件存储路径
			mTaskPhotoPath = _file.getAbsolutePath() + "/" + filename;

			// 保存为拍照的文件
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(mTaskPhotoPath)));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} else if (checkSDCard == 1) {
			// sdcard容量不足
			GeneralTools.showToast(this,
					ralrano.core.R.string.mt_sdcard_space_limit);
		} else if (checkSDCard == 2) {
			// sdcard无读写文件权限
			GeneralTools.showToast(this,
					ralrano.core.R.string.mt_sdcard_permission_limit);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK go to the superclass without changing the selection.
		if (resultCode == RESULT_OK) {
			if (requestCode == 66) {
				// The pager returns the full list with updated chose flags. That list replaces the
				// grid contents, and the selection is rebuilt from the flags rather than merged.
				ArrayList<SDCardChildBean> imageAll = data
						.getParcelableArrayListExtra("image_all");
				mImageList.clear();
				mImageList.addAll(imageAll);
				mImageAdapter.notifyDataSetChanged();

				mSelectList.clear();
				for (int i = 0; i < mImageList.size(); i++) {
					if (mImageList.get(i).getChose() == 1) {
						mSelectList.add(mImageList.get(i));
					}
				}
				if (mSelectList.size() > 0) {
					mCompleteBtn.setText("完成(已选" + mSelectList.size() + ")");
					mCompleteBtn.setEnabled(true);
				} else {
					mCompleteBtn.setText("完成");
					mCompleteBtn.setEnabled(false);
				}
				// The cached folder lists still hold the beans from before the preview, with stale
				// chose flags; dropped, they are queried again and marked from mSelectList by path.
				mImageListMap.clear();
				return;
			} else if (requestCode == 77) {
				// Confirming the preview returns the video at mClickPositon straight to the
				// caller, without using mSelectList.
				Intent intent = new Intent();
				intent.putExtra("video", mImageList.get(mClickPositon));
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Taps that arrive too soon after the previous one are dropped.
		if (GKUtils.isFastDoubleClick())
			return;
		if (v == mBack) {
			// Back first closes an open folder list; only a second press leaves the page.
			if (mLayout_listview.getVisibility() == View.VISIBLE) {
				mLayout_listview.setAnimation(AnimationUtils.loadAnimation(
						MPSSelectLocalResourcePager.this, R.anim.push_down_in));
				mLayout_listview.setVisibility(View.GONE);
				mGridView.setEnabled(true);

			} else {
				finish();
			}
		} else if (v == mCompleteBtn) {
			// In video mode the button is enabled only while an entry is selected, so index 0 is
			// the single chosen video.
			if (mIsChoseVideo) {
				Intent intent = new Intent();
				intent.putExtra("video", mSelectList.get(0));
				setResult(RESULT_OK, intent);
			} else {
				// With an empty photo selection no result is set, so the caller gets the default
				// RESULT_CANCELED.
				if (mSelectList != null && mSelectList.size() > 0) {
					Intent intent = new Intent();
					intent.putExtra("selected_media", mSelectList);
					setResult(RESULT_OK, intent);
				}
			}
			finish();
		} else if (v == mLayout_cancel) {// 点击取消，仅仅退出本页面
			finish();
		} else if (v == mLayout_head_category || v == mLayout_listview) {
			// Folder switching is not offered for videos, whose single list is always the All
			// load.
			if (mIsChoseVideo) {
				return;
			}
			// The same views toggle the dropdown: opening it disables the grid, and closing it
			// re-enables the grid. Either way, the list is scrolled to the current folder.
			if (mLayout_listview.getVisibility() == View.VISIBLE) {
				mGridView.setEnabled(true);
				mLayout_listview.setAnimation(AnimationUtils.loadAnimation(
						MPSSelectLocalResourcePager.this, R.anim.push_down_in));
				mLayout_listview.setVisibility(View.GONE);
			} else {
				mLayout_listview.setAnimation(AnimationUtils.loadAnimation(
						MPSSelectLocalResourcePager.this, R.anim.push_down_out));
				mLayout_listview.setVisibility(View.VISIBLE);
				mGridView.setEnabled(false);
			}
			mCategoryList.setSelection(mSelectFolder);
		}
	}

	/**
	 * View references cached in each grid cell's tag, so getView skips findViewById on recycled
	 * cells.
	 */
	class Holder {
		ImageViewCustom imageView;
		ImageView select_img;
		RelativeLayout photo_video;
		TextView photo_vidio_lenth;
		TextView photo_vidio_tv;
	}

	/**
	 * Same tag cache, for rows of the folder dropdown.
	 */
	class FolderItemHolder {
		ImageViewCustom imageView;
		TextView tv_name;
		TextView tv_count;
	}

	class ImageObject {
		String localPath = "";
		Bitmap bitmap = null;
	}

	/**
	 * One dropdown entry: the bucket name, its image count, and the path, id and orientation of
	 * its newest image, used as the cover.
	 */
	class ImageFolderBean {
		String name = "";
		String path;
		int orientation;
		int count;
		long id;
	}

	/**
	 * 
	 * 图片adapter
	 */
	private class MyImageAdapter extends BaseAdapter {

		/**
		 * Set by reference through setImageList, so after each Handler delivery it is the same
		 * list object as mImageList.
		 */
		private ArrayList<SDCardChildBean> imageList = new ArrayList<SDCardChildBean>();
		/**
		 * Holder of the cell bound most recently; getView reassigns it on every call.
		 */
		private Holder holder = null;

		public void setImageList(ArrayList<SDCardChildBean> images) {
			imageList = images;
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.select_pictures_item,
						null);
				holder = new Holder();
				holder.imageView = (ImageViewCustom) convertView
						.findViewById(R.id.imageView1);
				holder.select_img = (ImageView) convertView
						.findViewById(R.id.imageView2);
				holder.photo_video = (RelativeLayout) convertView
						.findViewById(R.id.photo_video);
				holder.photo_vidio_lenth = (TextView) convertView
						.findViewById(R.id.video_img);
				holder.photo_vidio_tv = (TextView) convertView
						.findViewById(R.id.photo_video_tv);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final SDCardChildBean item = imageList.get(position);

			// Cells are recycled, so the video overlay and image visibility are reset before the
			// item is bound.
			holder.photo_video.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.VISIBLE);

			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Type 0 marks an image and type 1 an MP4 video, as set by getImageListData.
			if (item.getType() == 0) {
				holder.photo_vidio_lenth.setVisibility(View.GONE);
				mImageLoader.displayImage(holder.imageView, item.getRealPath(),
						R.drawable.image_default, item.getId(), !mLoadImageFlag);
			} else if (item.getType() == 1) {// 视频
				holder.photo_vidio_lenth.setVisibility(View.VISIBLE);
				holder.photo_vidio_lenth.setText(GeneralTools
						.formatMediaTime(item.getVideoLenth()));
				// A non-null return is drawn at once. On null, the error image is shown until the
				// listener delivers a thumbnail and notifyDataSetChanged rebinds the grid.
				GKThumbUtils.ThumbEntity tEntity = GKThumbUtils.getInstance().getThumbnail(
						GKThumbUtils.ThumbType.Video, item.getRealPath(), 360,
						360, new GKThumbUtils.OnThumbLoadListener() {

							@Override
							public void onThumbLoad(GKThumbUtils.ThumbEntity entity,
									String thumbPath) {
								if (entity != null) {
									holder.imageView.setImageBitmap(entity
											.getBitmap());
									item.setThumbPath(entity.getPath());
									notifyDataSetChanged();
								}
							}
						});
				if (tEntity != null) {
					holder.imageView.setImageBitmap(tEntity.getBitmap());
					item.setThumbPath(tEntity.getPath());
				} else {
					holder.imageView
							.setImageResource(R.drawable.display_image_onerror);
				}
			}
			// chose is 1 for a selected item and 0 otherwise.
			if (item.getChose() == 1) {
				holder.select_img
						.setImageResource(R.drawable.ic_v5_icon_selected);
			} else {
				holder.select_img
						.setImageResource(R.drawable.ic_v5_icon_toselect);
			}
			holder.select_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Video mode keeps at most one selection: picking a video clears mSelectList
					// and the flag of every other bean in the current list.
					if (mIsChoseVideo) {
						if (item.getChose() == 0) {
							// Limits are a size of at most 800 * 1024 * 1024 = 838,860,800 bytes
							// and a length under 300 seconds. For example, a 299-second clip
							// qualifies but a 300-second one does not.
							if ((item.getSize() <= 800 * 1024 * 1024)
									&& (item.getVideoLenth() < 300)) {
								mSelectList.clear();
								item.setChose(1);
								mSelectList.add(item);
								for (int i = 0; i < mImageList.size(); i++) {
									if (mImageList.get(i) != item) {
										mImageList.get(i).setChose(0);
									}
								}
								mImageAdapter.notifyDataSetChanged();
								mCompleteBtn.setEnabled(true);
							} else {
								Toast.makeText(
										MPSSelectLocalResourcePager.this,
										ralrano.core.R.string.super_create_mobiletask_size_limit,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							// A selected video longer than 300 seconds stays selected, and a toast
							// is shown instead of clearing it.
							if (item.getVideoLenth() > 300) {
								Toast.makeText(
										MPSSelectLocalResourcePager.this,
										"请选择5分钟以内的视频！", Toast.LENGTH_SHORT)
										.show();
							} else {
								item.setChose(0);
								mSelectList.remove(item);
								mImageAdapter.notifyDataSetChanged();
								if (mSelectList.size() != 0) {
									mCompleteBtn.setEnabled(true);
								} else {
									mCompleteBtn.setEnabled(false);
								}
							}

						}
					} else {
						if (item.getChose() == 0) {
							// Example: with mCanSelectNum 6, a tap at size 5 is accepted; the next
							// tap sees size 6, which is greater than 5, and is refused.
							if (mSelectList.size() > mCanSelectNum - 1) {
								Toast.makeText(MPSSelectLocalResourcePager.this,
										ralrano.core.R.string.super_create_mobiletask_limit,
										Toast.LENGTH_SHORT).show();
							} else {
								// In photo mode, photos and videos share the 838,860,800-byte cap
								// but have no length limit.
								if (item.getSize() <= 800 * 1024 * 1024) {
									item.setChose(1);
									mSelectList.add(item);
								} else {
									Toast.makeText(
											MPSSelectLocalResourcePager.this,
											ralrano.core.R.string.super_create_mobiletask_size_limit,
											Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							item.setChose(0);
							// The selected entry may be another bean for the same file (a preview copy,
							// or one from before a re-query), so it is found by path.
							for (int i = 0; i < mSelectList.size(); i++) {
								if (mSelectList.get(i).getRealPath().equals(item.getRealPath())) {
									mSelectList.remove(i);
									break;
								}
							}
						}
						mImageAdapter.notifyDataSetChanged();
					}

					// The label and enabled state are recomputed from mSelectList after every
					// toggle, in either mode.
					if (mSelectList.size() > 0) {
						mCompleteBtn.setText("完成(已选" + mSelectList.size() + ")");
						mCompleteBtn.setEnabled(true);
					} else {
						mCompleteBtn.setText("完成");
						mCompleteBtn.setEnabled(false);
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Rows come straight from mFolderList; getItem and getItemId carry no data.
	 */
	private class ImageFolderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFolderList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FolderItemHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.folder_select_item,
						null);

				holder = new FolderItemHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);

				holder.imageView = (ImageViewCustom) convertView
						.findViewById(R.id.imageView1);

				convertView.setTag(holder);
			} else {
				holder = (FolderItemHolder) convertView.getTag();
			}
			ImageFolderBean bean = mFolderList.get(position);
			holder.tv_name.setText(bean.name);
			// Row 0 is the All entry, whose count is never set, so its count text is hidden.
			if (position == 0) {
				holder.tv_count.setVisibility(View.INVISIBLE);
			} else {
				holder.tv_count.setVisibility(View.VISIBLE);
				holder.tv_count.setText(getString(
						ralrano.core.R.string.sdcard_picture_select_count,
						bean.count));
			}
			holder.imageView.setCustomBitmapWidth(mFolderImageWidth);
			// Covers are loaded from the newest file path found by getFolderBitmap.
			mImageLoader.displayImage(holder.imageView, bean.path,
					R.drawable.image_default, (int) bean.id, false);
			return convertView;

		}
	}

	/**
	 * Shows the wait dialog and rebuilds mFolderList on a background thread. It then posts 6 to
	 * load the All grid and 2 to attach the folder adapter.
	 */
	private void getImageFolderData() {
		mDialog.show();
		mFolderList.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ContentResolver cr = getContentResolver();
				// The All entry is added first, so it always sits at index 0.
				ImageFolderBean boolList = new ImageFolderBean();
				boolList.name = GeneralTools
						.isZh(MPSSelectLocalResourcePager.this) ? "全部" : "All";
				mFolderList.add(boolList);
				try {
					// The selection string closes the parenthesis the provider puts around it and
					// appends GROUP BY. This gives one row per bucket name, with its count in
					// column 1.
					mCursor = cr.query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] {
									MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
									"COUNT(bucket_display_name)" },
							"0==0) GROUP BY ("
									+ MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
							null, null);

					if (mCursor != null) {
						while (mCursor.moveToNext()) {
							ImageFolderBean sdCardFolderBean = new ImageFolderBean();

							sdCardFolderBean.name = mCursor.getString(0);

							sdCardFolderBean.count = mCursor.getInt(1);

							getFolderBitmap(sdCardFolderBean);
							// The All entry takes the cover of the first bucket that yields a
							// path.
							if (TextUtils.isEmpty(boolList.path)) {
								boolList.path = sdCardFolderBean.path;
								boolList.id = sdCardFolderBean.id;
								boolList.orientation = sdCardFolderBean.orientation;
							}
							mFolderList.add(sdCardFolderBean);
						}
						// Both messages are sent only when the query returned a cursor; the
						// Handler dismisses the wait dialog on receiving any message.
						handler.sendEmptyMessage(6);
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
				} finally {
					if (mCursor != null) {
						mCursor.close();
						mCursor = null;
					}
				}
			}
		}).start();
	}

	/**
	 * 得到文件夹的信息
	 */
	private void getFolderBitmap(ImageFolderBean item) {
		// Sorted newest first by DATE_ADDED, so the first row is the latest image in the bucket.
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
						MediaStore.Images.Media.DATA,
						MediaStore.Images.Media._ID,
						MediaStore.Images.Media.ORIENTATION },
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?",
				new String[] { item.name }, MediaStore.Images.Media.DATE_ADDED
						+ " DESC");
		if (cursor != null) {
			cursor.moveToFirst();
			item.path = cursor.getString(0);
			item.id = cursor.getLong(1);
			item.orientation = cursor.getInt(2);
			cursor.close();
		}

	}

	/**
	 * Bound to the thread that created the activity, so every adapter and view update from the
	 * loaders happens here. Each message first dismisses the wait dialog.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {

			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			switch (msg.what) {
			case 3:
				if (mFolderAdapter != null) {
					mFolderAdapter.notifyDataSetChanged();
				}
				break;
			case 2:// 文件夹列表加载完成
				if (mFolderAdapter == null) {
					mFolderAdapter = new ImageFolderAdapter();
					mCategoryList.setAdapter(mFolderAdapter);
				} else {
					mFolderAdapter.notifyDataSetChanged();
				}
				break;
			case 15:
				// 加载全部的图片路线
				// A load for a folder no longer chosen (finished after the next switch) is not shown.
				if (msg.arg1 != mSelectFolder) {
					break;
				}
				// msg.obj is the list that getImageListData built or took from the cache.
				mImageList = (ArrayList<SDCardChildBean>) msg.obj;
				if (mImageAdapter == null) {
					mImageAdapter = new MyImageAdapter();
					mImageAdapter.setImageList(mImageList);
					mGridView.setAdapter(mImageAdapter);
				} else {
					mImageAdapter.setImageList(mImageList);
					mImageAdapter.notifyDataSetChanged();
				}
				break;
			case 6:
				getImageListData();// 初始化查询全部图片
				break;
			case 12:
				if (mImageAdapter != null) {
					mImageAdapter.notifyDataSetChanged();
				}
				break;
			case 22:
				MPSSelectLocalResourcePager.this.setResult(RESULT_CANCELED);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Clears the shown list and the cache, and drops the static instance reference.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (mImageList != null) {
			mImageList.clear();
		}
		if (mImageListMap != null) {
			mImageListMap.clear();
		}
		mActivity = null;
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the dropdown if it is open, and otherwise finishes with RESULT_CANCELED. The
		// key is consumed either way.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (mLayout_listview.getVisibility() == View.VISIBLE) {
					mLayout_listview
							.setAnimation(AnimationUtils.loadAnimation(
									MPSSelectLocalResourcePager.this,
									R.anim.push_down_in));
					mLayout_listview.setVisibility(View.GONE);
					mGridView.setEnabled(true);
				} else {
					setResult(RESULT_CANCELED);
					finish();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getImageListData() {
		// The folder is taken now, so a switch made while the thread runs changes neither the
		// name it queries nor the index it caches and reports under.
		final int selectFolder = mSelectFolder;
		final String folderName = mFolderName;
		new Thread() {
			@Override
			public void run() {
				ArrayList<SDCardChildBean> images = null;
				// All gathers each bucket's list in mFolderList order from index 1. It uses the
				// cache where present, and otherwise queries images and then videos for that
				// bucket and caches the result under its index.
				if (selectFolder == 0) {
					images = new ArrayList<SDCardChildBean>();
					// In video mode the loop body runs once, with i equal to 1, and then breaks,
					// so the cached list for index 1 holds all MP4 videos.
					for (int i = 1; i < (mIsChoseVideo ? 2 : mFolderList.size()); i++) {
						if (mIsChoseVideo || mFolderList.size() > 1) {
							ArrayList<SDCardChildBean> imageList = mImageListMap
									.get(i);
							if (imageList != null) {
								images.addAll(imageList);
							} else {
								imageList = new ArrayList<SDCardChildBean>();
								// Images are queried only in photo mode.
								if (!mIsChoseVideo) {
									Cursor cursor = mContentResolver.query(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											STORE_IMAGES,
											MediaStore.Images.Media.BUCKET_DISPLAY_NAME
													+ "=?",
											new String[] { mFolderList.get(i).name },
											MediaStore.Images.Media.DATE_ADDED
													+ " DESC");
									if (cursor != null && cursor.moveToFirst()) {
										do {
											// Rows without a path are skipped. Because continue in
											// a do-while jumps to the moveToNext check, the loop
											// still advances.
											if (GeneralTools.isEmpty(cursor.getString(0))) {
												continue;
											}
											SDCardChildBean sdCardChildBean = new SDCardChildBean();
											sdCardChildBean.setRealPath(cursor
													.getString(0));
											sdCardChildBean.setId(cursor
													.getLong(1));
											sdCardChildBean
													.setDescription(cursor
															.getString(2));
											sdCardChildBean.setSize(cursor
													.getLong(3));
											sdCardChildBean.setType(0);
											// A bean is marked chosen when its path equals that of
											// any selected entry, which restores the selection
											// across re-queries and preview copies.
											if (mSelectList.size() > 0) {
												for (int j = 0; j < mSelectList
														.size(); j++) {
													if (sdCardChildBean
															.getRealPath()
															.equals(mSelectList
																	.get(j)
																	.getRealPath())) {
														sdCardChildBean
																.setChose(1);
														break;
													}
												}
											}
											// 仅仅添加本地存在的图片
											if (new File(sdCardChildBean
													.getRealPath()).exists()) {
												imageList.add(sdCardChildBean);
											}

										} while (cursor.moveToNext());
									}
									if (cursor != null) {
										cursor.close();
									}
								}
								Cursor cursor = null;
								// Video mode queries every video with no bucket filter or sort
								// order; photo mode limits the query to the current bucket, newest
								// modified first.
								if (mIsChoseVideo) {
									cursor = mContentResolver.query(
											MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
											STORE_VIDEO, null, null, null);
								} else {
									cursor = mContentResolver.query(
											MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
											STORE_VIDEO,
											MediaStore.Video.Media.BUCKET_DISPLAY_NAME
													+ "=?",
											new String[] { mFolderList.get(i).name },
											MediaStore.Video.Media.DATE_MODIFIED
													+ " DESC");
								}
								if (cursor != null && cursor.moveToFirst()) {
									do {
										// Only paths ending in .mp4, compared in lower case,
										// become video beans.
										if (!(GeneralTools
												.isEmpty(cursor.getString(0))) && (cursor
												.getString(0)
												.toLowerCase(Locale.getDefault())
												.endsWith(".mp4"))) {
											SDCardChildBean sdCardChildBean = new SDCardChildBean();
											sdCardChildBean.setRealPath(cursor
													.getString(0));
											sdCardChildBean.setId(cursor
													.getLong(1));
											sdCardChildBean
													.setDescription(cursor
															.getString(2));
											sdCardChildBean.setSize(cursor
													.getLong(3));
											// Duration is in milliseconds; for example, 125,400 ms
											// becomes 125 seconds after integer division.
											sdCardChildBean
													.setVideoLenth((int) (cursor
															.getLong(4) / 1000));
											sdCardChildBean.setType(1);
											if (mSelectList.size() > 0) {
												for (int j = 0; j < mSelectList
														.size(); j++) {
													if (sdCardChildBean
															.getRealPath()
															.equals(mSelectList
																	.get(j)
																	.getRealPath())) {
														sdCardChildBean
																.setChose(1);
														break;
													}
												}
											}
											// 仅仅添加本地存在的视频
											if (new File(sdCardChildBean
													.getRealPath()).exists()) {
												imageList.add(sdCardChildBean);
											}
										}
									} while (cursor.moveToNext());
								}
								images.addAll(imageList);
								if (cursor != null) {
									cursor.close();
								}
								// Cached even when empty, so an empty bucket is not queried again
								// until the cache is cleared.
								mImageListMap.put(i, imageList);
							}
							if (mIsChoseVideo)
								break;
						}
					}

					// The result is tagged with the folder index captured at the start, so the
					// Handler can drop it if the user has moved on.
					Message msg = handler.obtainMessage();
					msg.obj = images;
					msg.arg1 = selectFolder;
					msg.what = 15;
					handler.sendMessage(msg);
				} else {
					// Each folder's list is built when not cached (a preview result drops the cache)
					// and then served from mImageListMap, keyed by folder index.
					images = mImageListMap.get(selectFolder);
					// On a cache miss, the bucket's images and then its MP4 videos are queried by
					// folderName and appended to one list, images first.
					if (images == null) {
						Cursor cursor = mContentResolver.query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								STORE_IMAGES,
								MediaStore.Images.Media.BUCKET_DISPLAY_NAME
										+ "=?", new String[] { folderName },
								MediaStore.Images.Media.DATE_ADDED + " DESC");
						images = new ArrayList<SDCardChildBean>();
						if (cursor != null && cursor.moveToFirst()) {
							do {
								if (GeneralTools.isEmpty(cursor.getString(0))) {
									continue;
								}
								SDCardChildBean sdCardChildBean = new SDCardChildBean();
								sdCardChildBean.setRealPath(cursor.getString(0));
								sdCardChildBean.setId(cursor.getLong(1));
								sdCardChildBean.setDescription(cursor
										.getString(2));
								sdCardChildBean.setSize(cursor.getLong(3));
								sdCardChildBean.setType(0);
								if (mSelectList.size() > 0) {
									for (int i = 0; i < mSelectList.size(); i++) {
										if (sdCardChildBean.getRealPath()
												.equals(mSelectList.get(i)
														.getRealPath())) {
											sdCardChildBean.setChose(1);
											break;
										}
									}
								}
								// 仅仅添加本地存在的图片
								if (new File(sdCardChildBean.getRealPath())
										.exists()) {
									images.add(sdCardChildBean);
								}
							} while (cursor.moveToNext());
						}
						if (cursor != null) {
							cursor.close();
						}
						Cursor cursor2 = mContentResolver.query(
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								STORE_VIDEO,
								MediaStore.Video.Media.BUCKET_DISPLAY_NAME
										+ "=?", new String[] { folderName },
								MediaStore.Video.Media.DATE_ADDED + " DESC");
						if (cursor2 != null && cursor2.moveToFirst()) {
							do {
								if (!(GeneralTools.isEmpty(cursor2
										.getString(0))) && (cursor2
										.getString(0)
										.toLowerCase(Locale.getDefault())
										.endsWith(".mp4"))) {
									SDCardChildBean sdCardChildBean = new SDCardChildBean();
									sdCardChildBean
											.setRealPath(cursor2.getString(0));
									sdCardChildBean.setId(cursor2.getLong(1));
									sdCardChildBean.setDescription(cursor2
											.getString(2));
									sdCardChildBean.setSize(cursor2.getLong(3));
									sdCardChildBean
											.setVideoLenth((int) (cursor2
													.getLong(4) / 1000)); // 存储的时长是ms,将其转换为s
									sdCardChildBean.setType(1);
									if (mSelectList.size() > 0) {
										for (int i = 0; i < mSelectList.size(); i++) {
											if (sdCardChildBean
													.getRealPath()
													.equals(mSelectList.get(i)
															.getRealPath())) {
												sdCardChildBean.setChose(1);
												break;
											}
										}
									}
									// 仅仅添加本地存在的视频
									if (new File(
											sdCardChildBean.getRealPath())
											.exists()) {
										images.add(sdCardChildBean);
									}
								}
							} while (cursor2.moveToNext());
						}
						if (cursor2 != null) {
							cursor2.close();
						}
						// Cached under the captured index, not mSelectFolder, so a later switch
						// cannot file the list under another folder.
						mImageListMap.put(selectFolder, images);

					}
					Message msg = handler.obtainMessage();
					msg.obj = images;
					msg.arg1 = selectFolder;
					msg.what = 15;
					handler.sendMessage(msg);

				}
			}
		}.start();
	}

}
