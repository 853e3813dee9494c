/*
 * Shows one image and, in edit mode, lets the user crop it and return the cropped file. A local
 * path is decoded and rotated by the angle GKImageUtils reports. Without a local path, net_url is
 * passed to MPSImageLoader. The crop button starts Crop with a new timestamped PNG target.
 * onActivityResult shows the output, sets isCrop and enables save and previous. Previous reloads
 * local_url and clears that state. Save returns the cropped path as "img_path" only when a crop
 * has succeeded.
 */
package com.ralrano.model.mobiletask;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrano.app.BaseActivity;
import com.ralrano.model.crop.Crop;
import com.ralrano.phone.R;
import com.ralrano.utils.GKImageUtils;
import com.ralrano.utils.MPSImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import uk.co.senab.photoview.PhotoView;

/**
 * 定型头像编辑和本地图片编辑界面
 */
public class PhotoImagePager extends BaseActivity implements View.OnClickListener {

	private TextView tv_crop;// 裁剪按钮
	private TextView tv_save;// 保存按钮
	private TextView tv_prvous;// 上一步按钮
	private String local_url;// 本地图片路径
	private LinearLayout bottom_ly;// 包含保存和上一步按钮父容器
	private PhotoView iv_photo1;// 填充图片控件
	/**
	 * Path of the most recent crop target. It is set before each crop starts and read when the
	 * crop returns and on save.
	 */
	private String IMAGE_FILE_LOCATION;// 裁剪后图片本地路径
	/**
	 * The bitmap decoded from a local file, which onDestroy recycles.
	 */
	private Bitmap bitmap;
	/**
	 * Set only after a crop returns RESULT_OK and cleared by previous. It decides whether save
	 * returns a path and which file the next crop uses as its source.
	 */
	private boolean isCrop=false;
    private ImageView img_back;
    private View line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view_pager);
		bottom_ly = (LinearLayout) findViewById(R.id.ll_bottom);
		iv_photo1 = (PhotoView) findViewById(R.id.iv_photo1);
		tv_crop = (TextView) findViewById(R.id.tv_crop);
		tv_prvous = (TextView) findViewById(R.id.tv_prevous);
		tv_save = (TextView) findViewById(R.id.tv_save);
		img_back = (ImageView) findViewById(R.id.iv_back);
		line=findViewById(R.id.edit_top_line);
		tv_crop.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		img_back.setOnClickListener(this);
		tv_prvous.setOnClickListener(this);
		
		boolean is_edit = getIntent().getBooleanExtra("is_edit", false);
		local_url = getIntent().getStringExtra("local_url");

		// When both extras are present, the local path wins and net_url is ignored.
		if (!TextUtils.isEmpty(this.local_url)) {
			try {
				bitmap = decodeFile(local_url);
				int angle = GKImageUtils.getImageRoateDegree(local_url);
				// Rotation is skipped when decoding returned null, for example when the file is
				// not an image, or when the angle is 0.
				if(bitmap!=null&&angle!=0){
					bitmap=GKImageUtils.rotateImage(angle, bitmap);
				}
				iv_photo1.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			String url = getIntent().getStringExtra("net_url");
			// In this branch bitmap stays null, so onDestroy has nothing to recycle.
			MPSImageLoader.showHttpImage(url, iv_photo1);
		}
		// Cropping, save and previous appear only when the caller sets is_edit; otherwise the
		// screen only shows the image.
		if (is_edit) {
			tv_crop.setVisibility(View.VISIBLE);
			bottom_ly.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		} else {
			tv_crop.setVisibility(View.GONE);
			bottom_ly.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}

	}

	
	/**
	 * Opens the file, decodes it and closes the stream in finally, even when decoding fails. A
	 * missing file throws FileNotFoundException to the caller, while a failed close is only
	 * logged.
	 */
	private static Bitmap decodeFile(String path) throws FileNotFoundException {
		FileInputStream in = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if(bitmap!=null){
			bitmap.recycle();
			bitmap=null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		if (v == tv_crop) {//裁剪
			File folder = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/gikoo_temp/");
			// The crop target directory must exist before Crop writes into it.
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// After a successful crop, the last output becomes the new source, so crops build on
			// each other and previous returns to that image.
			if(isCrop){
				local_url=IMAGE_FILE_LOCATION;
			}
			// The millisecond timestamp gives each crop its own file, for example
			// gikoo_temp/<millis>.png.
			IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/gikoo_temp/"
					+ System.currentTimeMillis()
					+ ".png";
			Crop.of(Uri.fromFile(new File(local_url)),
					Uri.fromFile(new File(IMAGE_FILE_LOCATION))).start(this);

		} else if (v == img_back) {
			finish();
		} else if (v == tv_save) {//完成
			// Without a completed crop, save closes without a result, so the caller sees
			// RESULT_CANCELED.
			if(isCrop){
				Intent intent = new Intent();
				intent.putExtra("img_path", IMAGE_FILE_LOCATION);
				setResult(RESULT_OK, intent);
			}
			finish();
		} else if (v == tv_prvous) { //上一步
			// Undo drops the crop state and disables save and previous until another crop
			// succeeds.
			isCrop=false;
			tv_prvous.setEnabled(false);
			tv_save.setEnabled(false);
			try {
				bitmap = decodeFile(local_url);
				int angle = GKImageUtils.getImageRoateDegree(local_url);
				if(bitmap!=null&&angle!=0){
					bitmap=GKImageUtils.rotateImage(angle, bitmap);
				}
				iv_photo1.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 6709: 裁剪请求码
		if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
			try {
				// Reads the file Crop wrote to the target path chosen in onClick.
				bitmap = decodeFile(IMAGE_FILE_LOCATION);
				int angle = GKImageUtils.getImageRoateDegree(IMAGE_FILE_LOCATION);
				if(bitmap!=null&&angle!=0){
					bitmap=GKImageUtils.rotateImage(angle, bitmap);
				}
				iv_photo1.setImageBitmap(bitmap);
				isCrop=true;
				tv_save.setEnabled(true);
				tv_prvous.setEnabled(true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

	}

}
