/*
 * Shows a swipeable pager of images in one of two modes chosen by intent extras. With isPreview
 * set and isCheckAnswer unset the URLs come from the imgList string list; otherwise they come from
 * the image list of a serialized QuestionEntity, and the delete button is shown unless isPreview
 * is set. One ImageView per URL is built up front and kept in mImageViews, which the adapter
 * serves by position. Deleting removes the view and the image entry at the same index, so the two
 * lists must stay aligned, and returns the remaining entries to the caller with result code 4.
 */
package com.ralrano.model.media;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ralrano.app.BaseActivity;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.QuestionEntity;

import java.util.ArrayList;
import java.util.List;

public class MPSImagesShowPager extends BaseActivity {
    /**
     * Intent extra key under which the delete result returns the remaining image list.
     */
    public static final String IMAGE_REFRESH_DATA = "image_refresh_data";

    private ViewPager mViewPager;
    /**
     * Prebuilt pages, one per image, in pager order; the adapter reads its count and pages from
     * here.
     */
    private ArrayList<View> mImageViews = new ArrayList<View>();
    private ImageButton mDeleteBtn;
    private ImageView mBackBtn;
    private ViewPagerAdapter mAdapter;
    private ArrayList<String> mImgeList = new ArrayList<String>();

    boolean mIsPreview;
    boolean mIsCheckAnswer;

    private QuestionEntity mQuestionEntity;
    private List<QuestionEntity.imageUrl> mImageUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_shower);
        initUI();
    }

    @SuppressWarnings("deprecation")
    private void initUI() {
        mViewPager = (ViewPager) findViewById(R.id.images_show);
        mDeleteBtn = (ImageButton) findViewById(R.id.delete_btn);
        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(GKUtils.isFastDoubleClick())
                    return;
                MPSImagesShowPager.this.finish();
            }
        });
        Intent intent = getIntent();
        mIsPreview = intent.getBooleanExtra("isPreview", false);
        mIsCheckAnswer = getIntent().getBooleanExtra("isCheckAnswer", false);
        // In this mode mImageUrls stays null, so only the other mode may delete.
        if (mIsPreview && !mIsCheckAnswer) {
            mImgeList = getIntent().getStringArrayListExtra("imgList");
            for (int i = 0; i < mImgeList.size(); i++) {
                mImageViews.add(getImageView(mImgeList.get(i)));
            }
        } else {
            mQuestionEntity = (QuestionEntity) getIntent()
                    .getSerializableExtra("question_entity");
            mImageUrls = mQuestionEntity.getImageUrls();
            for (int i = 0; i < mImageUrls.size(); i++) {
                mImageViews.add(getImageView(mImageUrls.get(i).getImageUrl()));
            }
        }
        // Preview hides delete even when the QuestionEntity list is used.
        if (mIsPreview == true) {
            // 预览界面是没有删除功能的
            mDeleteBtn.setVisibility(View.GONE);
        }

        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(GKUtils.isFastDoubleClick())
                    return;
                int index = mViewPager.getCurrentItem();
                // The view list is cut before notifyDataSetChanged so the adapter reports the new
                // count.
                mImageViews.remove(index);
                mAdapter.notifyDataSetChanged();
                // Picks the page to show after removal; e.g. with 3 images, deleting index 0
                // leaves index 0 (the former second image), while deleting index 2 moves to index
                // 1.
                if(index<mImageViews.size()-1){
                    mViewPager.setCurrentItem(index);
                }else{
                    mViewPager.setCurrentItem(index-1);
                }

                // --- 删除对应的图片实体
                mImageUrls.remove(index);

                // --- 使用问题实体返回刷新的list
                QuestionEntity entity = new QuestionEntity();
                // A new entity carries only the image list back to the caller.
                entity.setImageUrls(mImageUrls);

                Intent intent = new Intent();
                intent.putExtra(IMAGE_REFRESH_DATA, entity);
                // The result is set on each delete, so the latest list is returned whenever the
                // activity finishes.
                MPSImagesShowPager.this.setResult(4, intent);

                // After the last image is deleted there is nothing left to show, so the activity
                // closes.
                if (mImageUrls.size() == 0) {
                    MPSImagesShowPager.this.finish();
                }
            }
        });
        mAdapter = new ViewPagerAdapter();
        mViewPager.setAdapter(mAdapter);
    }

    private View getImageView(String url) {
        ImageView img = new ImageView(this);
        // Loading runs through MPSImageLoader; the view is returned at once and filled when the
        // image arrives.
        MPSImageLoader.showHttpImage(url, img);
        return img;
    }

    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The prebuilt view is added as is, so destroyItem must detach it before it can be
            // shown again.
            container.addView(mImageViews.get(position));
            return mImageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed, so after a delete the pager rebuilds all pages instead
            // of keeping the removed one.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
