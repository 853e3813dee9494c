/*
 * Shows an image with a crop frame and saves the framed part. The source Uri's file path is
 * decoded, downsampled by powers of two so its longer side is at most MAX_SIDE, and turned
 * upright. When done, the frame, in that bitmap's pixels, is cut out and written to the output
 * path, PNG for a ".png" name and JPEG otherwise. The output Uri comes back in the result, and a
 * load or save failure gives RESULT_CANCELED.
 */
package com.ralrano.model.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.ralrano.phone.R;
import com.ralrano.utils.GKImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The crop screen started by Crop: shows the source image (turned upright) with a crop frame;
 * "done" writes the framed part to the output Uri and returns RESULT_OK.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

    /** Longest side the source is decoded to. */
    private static final int MAX_SIDE = 2048;

    private CropImageView mImageView;
    private Bitmap mBitmap;
    private Uri mSaveUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_activity);
        mImageView = (CropImageView) findViewById(R.id.crop_image);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);

        Uri source = getIntent().getData();
        // The caller must supply this; saveCrop writes to its path.
        mSaveUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only the Uri's path is read, so the source has to name a file on disk.
        mBitmap = source == null ? null : decode(source.getPath());
        if (mBitmap == null) {
            Log.e("Cannot load source " + source);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mImageView.setImageBitmap(mBitmap);
    }

    private static Bitmap decode(String path) {
        if (path == null || !new File(path).exists()) return null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        while (Math.max(o.outWidth, o.outHeight) / sample > MAX_SIDE) sample *= 2;
        // Fresh options so the second decode returns pixels instead of only bounds.
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        Bitmap bm = BitmapFactory.decodeFile(path, o);
        int angle = GKImageUtils.getImageRoateDegree(path);
        // Rotates after the decode, so the frame and getCropRect work in the upright bitmap's
        // pixels.
        if (bm != null && angle != 0) bm = GKImageUtils.rotateImage(angle, bm);
        return bm;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.btn_done) {
            saveCrop();
        }
    }

    private void saveCrop() {
        Rect r = mImageView.getCropRect();
        // getCropRect clamps to the bitmap and keeps each side at least 1 pixel, so this cut stays
        // in range.
        Bitmap cropped = Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
        boolean png = mSaveUri.getPath().toLowerCase().endsWith(".png");
        try {
            File out = new File(mSaveUri.getPath());
            // Creates missing folders on the output path.
            if (out.getParentFile() != null) out.getParentFile().mkdirs();
            OutputStream os = new FileOutputStream(out);
            try {
                // The 90 quality applies to JPEG; PNG is lossless.
                cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, os);
            } finally {
                os.close();
            }
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, mSaveUri));
        } catch (Exception e) {
            Log.e("Cannot save cropped image", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the pixel memory once the screen is gone.
        if (mBitmap != null) mBitmap.recycle();
    }
}
