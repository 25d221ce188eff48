/*
 * Shows a swipeable full-screen image pager. entryGallery puts a list of URLs and a start index
 * into the intent. addContent reads them back, then either finishes on a missing or empty list or
 * builds a ViewPager in which each page loads one URL into a zoomable PhotoView. An indicator
 * shows the current page over the total. A tap zooms a photo out or closes the gallery, and a long
 * press offers to save the image. onDestroy unbinds drawables from the root view.
 */
package com.ralrelia.jewelryshopper.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.listener.OnChooseListener;
import com.ralrelia.jewelryshopper.photoview.PhotoView;
import com.ralrelia.jewelryshopper.photoview.PhotoViewAttacher;
import com.ralrelia.jewelryshopper.util.ImageUtil;
import com.ralrelia.jewelryshopper.widget.MenuDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.List;

public class GalleryActivity extends TranslucentStatusBarActivity {

    private View mRootView;
    private TextView mIndicatorText;
    private ViewPager mViewPager;

    /**
     * Set once in addContent from the intent; the adapter and the indicator read the same list.
     */
    private List<String> mUrls;
    private int mPosition;

    /**
     * The list must also be Serializable, e.g. an ArrayList; otherwise the cast throws, the catch
     * logs it, and nothing opens.
     */
    public static void entryGallery(Context context, List<String> list, int position) {
        try {
            Intent intent = new Intent(context, GalleryActivity.class);
            // The extra keys used here must match the ones read back in addContent.
            intent.putExtra("com.ralrelia.jewelryshop.Data", (Serializable) list);
            intent.putExtra("number", position);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("GalleryActivity", "Failed to start the gallery", e);
        }
    }

    @Override
    protected void addContent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mUrls = (List) intent.getSerializableExtra("com.ralrelia.jewelryshop.Data");
        // A missing start index opens the first page.
        mPosition = intent.getIntExtra("number", 0);

        // checkIllegal returns true for a usable list, so a false result closes the activity
        // before any view is looked up.
        if (!checkIllegal()) {
            finish();
        } else {
            initView();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.viewpage_image;
    }

    private void initView() {
        mRootView = findViewById(R.id.parent_view);
        mIndicatorText = (TextView) findViewById(R.id.tv_indicator);
        mViewPager = (ViewPager) findViewById(R.id.vp);
        mViewPager.setAdapter(new MyPagerAdapter(this, mUrls));
        // The page-change listener is attached only afterwards, so the indicator for the start
        // page is set here directly.
        mViewPager.setCurrentItem(mPosition);
        showIndicator(mPosition);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void showIndicator(int position) {
        // Shows a 1-based page number: position 0 of 4 URLs reads 1/4.
        mIndicatorText.setText(String.format("%s/%s", position + 1, mUrls.size()));
    }

    private boolean checkIllegal() {
        return mUrls != null && mUrls.size() > 0;
    }

    /**
     * Shared by all pages. A tap on a zoomed-in photo animates back to the minimum scale, and a
     * tap at the minimum scale closes the gallery. Taps on views that are not PhotoViews do
     * nothing.
     */
    private PhotoViewAttacher.OnViewTapListener mOnViewTapListener = new PhotoViewAttacher.OnViewTapListener() {
        @Override
        public void onViewTap(View view, float x, float y) {
            if (view instanceof PhotoView) {
                PhotoView photoView = (PhotoView) view;
                if (photoView.getScale() > photoView.getMinimumScale()) {
                    photoView.setScale(photoView.getMinimumScale(), true);
                } else {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unbinds drawables from the whole view tree before the parent's teardown, then requests a
        // garbage collection, which the runtime may ignore.
        ApplicationDelegate.unbindDrawables(mRootView);
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    class MyPagerAdapter extends PagerAdapter {

        private Context mContext = null;
        private List<String> mUrls;

        public MyPagerAdapter(Context context, List<String> urls) {
            mContext = context;
            mUrls = urls;
        }

        @Override
        public int getCount() {
            // Returns 0 for a null list, although addContent has already finished the activity in
            // that case.
            return mUrls == null ? 0 : mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is the inflated view itself, exactly as instantiateItem
            // returns it.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching to the container, so that addView below adds the page
            // exactly once.
            View contentview = LayoutInflater.from(mContext).inflate(R.layout.photo_viewpager_item, container, false);
            PhotoView photoView = (PhotoView) contentview.findViewById(R.id.photoview);
            ProgressBar progressBar = (ProgressBar) contentview.findViewById(R.id.progress);
            final String imageURL = mUrls.get(position);
            // Each load gets its own listener bound to this page's progress bar, so only that page
            // shows its loading state.
            ImageLoader.getInstance()
                    .displayImage(imageURL, photoView, ApplicationDelegate.getDisplayImageOptionsWithoutLoading(), new MyImageLoadingListener(progressBar));
            photoView.setOnViewTapListener(mOnViewTapListener);
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Fetches the bitmap synchronously, from cache or the network, on the thread
                    // that handles the long click. A null result shows no dialog, and returning
                    // true marks the long press as handled.
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imageURL);
                    if (bitmap != null) {
                        showSaveDialog(bitmap);
                    }
                    return true;
                }
            });
            container.addView(contentview);
            return contentview;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After the page is removed, the drawable and background callbacks are cleared so they
            // no longer refer to the removed view.
            container.removeView((View) object);
            View photoView = ((View) object).findViewById(R.id.photoview);
            if (photoView != null && photoView instanceof ImageView) {
                Drawable drawable = ((ImageView) photoView).getDrawable();
                if (drawable != null) {
                    drawable.setCallback(null);
                }
                Drawable bg = photoView.getBackground();
                if (bg != null) {
                    bg.setCallback(null);
                }
            }
        }
    }

    /**
     * Shows the page's progress bar when loading starts, and hides it when loading completes,
     * fails or is cancelled.
     */
    private static class MyImageLoadingListener implements ImageLoadingListener {
        private ProgressBar mProgressBar;

        public MyImageLoadingListener(ProgressBar progressBar) {
            mProgressBar = progressBar;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a one-item menu dialog. Choosing the item saves the bitmap to the device gallery, and
     * the confirmation toast appears only when savePhotoToGallery reports success.
     */
    protected void showSaveDialog(final Bitmap bitmap) {
        Context activity = this;
        MenuDialog.getInstance(this).show("\u4fdd\u5b58\u56fe\u7247\u5230\u76f8\u518c", new OnChooseListener() {
            @Override
            public void onChoose(String menu) {
                if (ImageUtil.savePhotoToGallery(activity, bitmap)) {
                    showToast(getString(com.ralrelia.jewelryshopper.R.string.label_save_image_to_gallery));
                }
            }
        });
    }

}
