/*
 * First-run guide that pages through three full-screen images with a circle indicator. The enter
 * button, bound by NormalGuideFragment_ViewBinding, is shown only on the last page; both it and
 * the ignore link store the guide flag in AppPref, open the home page and close this screen. Pages
 * are ImageViews built on demand and loaded through ImageLoader from drawable URIs, and each
 * page's drawables are unbound when the pager drops it or the fragment is destroyed.
 */
package com.ralrelia.jewelryshopper.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.activity.MainActivity;
import com.ralrelia.jewelryshopper.base.material.BaseNewFragment;
import com.ralrelia.jewelryshopper.base.material.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.db.AppPref;
import com.ralrelia.jewelryshopper.widget.CirclePageIndicator;
import com.ralrelia.jewelryshopper.widget.PageIndicator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NormalGuideFragment extends BaseNewFragment {
    private static final String TAG = "NormalGuideFragment";
    private GuidePageAdapter mGuidePageAdapter;
    /**
     * Set by NormalGuideFragment_ViewBinding from R.id.btn_enter and cleared again by its unbind.
     */
    @BindView(R.id.btn_enter)
    View mStartText;

    public static void enter(Context context) {
        Bundle bundle = new Bundle();
        CommonFragmentActivity.start(context, NormalGuideFragment.class.getName(), bundle);
    }

    @Override
    public String getTransactionTag() {
        return TAG;
    }

    @Override
    protected void initView() {
        super.initView();
        ViewPager viewPager = (ViewPager) mRootView.findViewById(R.id.pager);

        // 设置适配器
        mGuidePageAdapter = new GuidePageAdapter(getActivity());
        viewPager.setAdapter(mGuidePageAdapter);

        PageIndicator indicator = (CirclePageIndicator) mRootView
                .findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        // The listener is handed to the indicator after it has been attached to the pager, and it
        // drives the enter button's visibility.
        indicator.setOnPageChangeListener(mOnPageChangeListener);

        mStartText.setOnClickListener(mStartClickListener);
        // Skipping the guide has the same effect as finishing it.
        mRootView.findViewById(R.id.tv_ignore).setOnClickListener(mStartClickListener);
        // Hides the status bar while the guide is on screen.
        mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected boolean isHeaderVisible() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_normal_guide;
    }

    /**
     * Shared by the enter button and the ignore link: after the flag is saved, the home page is
     * started and onBackPressed leaves the guide.
     */
    private View.OnClickListener mStartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The seen flag is stored under the guide key that its readers use.
            AppPref.addConfigInfo(AppPref.PREFERENCE_KEY_GUIDE, true);
            getActivity().startActivity(MainActivity.getHomePageIntent(getActivity(), null));
            onBackPressed();
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager
            .OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int
                positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // With three images, the button shows only at position 2, the last index, and is
            // hidden again when the user swipes back.
            if (position == mGuidePageAdapter.getCount() - 1) {
                mStartText.setVisibility(View.VISIBLE);
            } else {
                mStartText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private class GuidePageAdapter extends PagerAdapter {
        private Context mContext;
        /**
         * Page order follows this array, and its length is the page count.
         */
        private int[] mDrawables = new int[]{
                R.mipmap.ic_normal_guide_two,
                R.mipmap.ic_normal_guide_three,
                R.mipmap.ic_normal_guide_four,
        };

        public GuidePageAdapter(Context context) {
            super();
            mContext = context;
        }

        @Override
        public int getCount() {
            return mDrawables.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == (View) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            String imgUri = String.format("drawable://%d", mDrawables[position]);
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).bitmapConfig
                    (Bitmap.Config.ARGB_8888);
            ImageLoader.getInstance().displayImage(imgUri, imageView, builder.build());
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page the pager drops is unbound through ApplicationDelegate before it is
            // detached, the same treatment the whole root gets in onDestroy.
            ApplicationDelegate.unbindDrawables(((View) object));
            container.removeView((View) object);
        }
    }

    @Override
    public void onDestroy() {
        // The root views are unbound before the base teardown, and a garbage collection is
        // requested afterwards.
        ApplicationDelegate.unbindDrawables(mRootView);
        super.onDestroy();
        Runtime.getRuntime().gc();
    }
}
