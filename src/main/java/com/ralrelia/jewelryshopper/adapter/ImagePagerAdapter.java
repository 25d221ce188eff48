/*
 * Concrete image pager whose instances can be pooled. obtain takes an adapter from a shared pool
 * of up to 10 or creates one, then gives it a context. recycle clears its data, listener and
 * context and returns it to the pool, after which the caller must not use it. Setting media
 * objects also builds a parallel list of URLs, which the click listener receives along with the
 * tapped position.
 */
package com.ralrelia.jewelryshopper.adapter;

import android.content.Context;
import android.support.v4.util.Pools;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.listener.OnPageClickListener;
import com.ralrelia.jewelryshopper.model.MediaObject;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends AbstractImagePagerAdapter {

    static final String TAG = ImagePagerAdapter.class.getSimpleName();

    /**
     * Holds at most 10 released adapters; the pool's release throws if an instance already in the
     * pool is released again.
     */
    private static final Pools.SynchronizedPool<ImagePagerAdapter> sPool =
            new Pools.SynchronizedPool<>(10);

    private List<String> mImageUrls;
    private List<MediaObject> mMediaObjects;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
    private OnPageClickListener mOnPageClickListener;

    private ImagePagerAdapter() {
        super();
    }

    public ImagePagerAdapter(Context context) {
        super(context);
    }

    private void setContext(Context context) {
        mContext = context;
    }

    /**
     * The list is kept by reference, not copied, so recycle later clears the caller's list in
     * place. The URLs are rebuilt only for a non-empty list, taken from each object's url field.
     */
    public void setMediaObjects(List<MediaObject> mediaObjects) {
        mMediaObjects = mediaObjects;
        if (mMediaObjects != null && mMediaObjects.size() > 0) {
            mImageUrls = new ArrayList<>(mMediaObjects.size());
            for (int i = 0; i < mMediaObjects.size(); i++) {
                mImageUrls.add(mMediaObjects.get(i).url);
            }
        }
    }

    public void setScaleType(ImageView.ScaleType type) {
        mScaleType = type;
    }

    @Override
    protected View getImageView(Context context, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_product_info_image, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.pager_imageview);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPageClickListener != null) {
                    // Passes the whole URL list, so the listener sees every page's URL plus the
                    // index that was tapped.
                    mOnPageClickListener.onPageClick(mImageUrls, position);
                }
            }
        });
        setImageScale(imageView);
        return view;
    }

    protected List<MediaObject> getMediaObjects() {
        return mMediaObjects;
    }

    private void setImageScale(ImageView imageView) {
        imageView.setScaleType(mScaleType);
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        mOnPageClickListener = listener;
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    protected void reset() {
        super.reset();
        if (mImageUrls != null) {
            mImageUrls.clear();
            mImageUrls = null;
        }
        if (mMediaObjects != null) {
            mMediaObjects.clear();
            mMediaObjects = null;
        }
        mOnPageClickListener = null;
    }

    /**
     * Pooled instances come from the private constructor and get their context only here.
     */
    public static ImagePagerAdapter obtain(Context context) {
        ImagePagerAdapter instance = sPool.acquire();
        if (instance == null) {
            instance = new ImagePagerAdapter();
        }

        instance.setContext(context);
        return instance;
    }

    public void recycle() {
        // Reset runs before release, so a pooled adapter keeps no context, lists or listener.
        reset();
        sPool.release(this);
    }

}
