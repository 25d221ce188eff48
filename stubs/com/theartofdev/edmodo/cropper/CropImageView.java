// Stand-in for the image cropper library (not served): a View that shows an image fitted to it,
// with a crop window over it (drag inside to move it, drag a corner to resize it), and cuts the
// window's part out of the image.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * This is a plain View that draws the image and the crop window itself, while the library's
 * CropImageView is a FrameLayout holding an image view and a separate crop overlay view.
 */
public class CropImageView extends View {

    /**
     * Told on the main thread when setImageUriAsync finished; error is null on success.
     */
    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    /**
     * The outcome of a crop: the cropped bitmap and/or where it was saved, or the error.
     */
    public static class CropResult {
        private final Bitmap mBitmap;
        private final Uri mUri;
        private final Exception mError;

        public CropResult(Bitmap bitmap, Uri uri, Exception error) {
            mBitmap = bitmap;
            mUri = uri;
            mError = error;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public Uri getUri() {
            return mUri;
        }

        public Exception getError() {
            return mError;
        }
    }

    /**
     * Images are decoded down to at most this many pixels a side.
     */
    private static final int MAX_DECODE_SIZE = 2048;

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_MOVE = 1;
    private static final int TOUCH_LEFT_TOP = 2;
    private static final int TOUCH_RIGHT_TOP = 3;
    private static final int TOUCH_LEFT_BOTTOM = 4;
    private static final int TOUCH_RIGHT_BOTTOM = 5;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mShadePaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGuidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap mBitmap;
    /**
     * The crop window in bitmap pixels.
     */
    private final RectF mCrop = new RectF();
    private final RectF mViewRect = new RectF();
    private float mScale;
    private float mOffsetX;
    private float mOffsetY;

    private int mTouchMode = TOUCH_NONE;
    private float mLastX;
    private float mLastY;
    private Uri mLoadingUri;
    private OnSetImageUriCompleteListener mOnSetImageUriCompleteListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShadePaint.setColor(0x99000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(dp(1.5f));
        mGuidePaint.setColor(0x88FFFFFF);
        mGuidePaint.setStrokeWidth(dp(0.7f));
        mCornerPaint.setColor(Color.WHITE);
        mCornerPaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setStrokeWidth(dp(3));
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        mOnSetImageUriCompleteListener = listener;
    }

    /**
     * Shows bitmap with the crop window over the middle 80% of it.
     */
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (bitmap != null) {
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            mCrop.set(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.9f);
        } else {
            mCrop.setEmpty();
        }
        invalidate();
    }

    /**
     * Decodes the image at uri (content:// or file://) on a background thread, then shows it and
     * tells the OnSetImageUriCompleteListener.
     */
    public void setImageUriAsync(final Uri uri) {
        // The image is decoded on a plain thread and shown as decoded, with no EXIF rotation,
        // while the library turns a loaded image upright from its EXIF orientation.
        mLoadingUri = uri;
        final Context context = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    bitmap = decode(context, uri);
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final Exception failure = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri != mLoadingUri) {
                            return;
                        }
                        mLoadingUri = null;
                        if (result != null) {
                            setImageBitmap(result);
                        }
                        if (mOnSetImageUriCompleteListener != null) {
                            mOnSetImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, failure);
                        }
                    }
                });
            }
        }, "CropImageView-decode").start();
    }

    /**
     * The part of the image under the crop window, or null when no image is shown.
     */
    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(mCrop.left));
        int top = Math.max(0, Math.round(mCrop.top));
        int right = Math.min(mBitmap.getWidth(), Math.round(mCrop.right));
        int bottom = Math.min(mBitmap.getHeight(), Math.round(mCrop.bottom));
        // The crop is cut straight from the shown bitmap, with no rotation, flip or output size,
        // while the library's getCroppedImage overloads can also resize the result.
        return Bitmap.createBitmap(mBitmap, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    private static Bitmap decode(Context context, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        int sample = 1;
        while (bounds.outWidth / sample > MAX_DECODE_SIZE || bounds.outHeight / sample > MAX_DECODE_SIZE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new IOException("not an image: " + uri);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    /**
     * Fits the image into the view, centred.
     */
    private boolean updateLayout() {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float availableW = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableH = getHeight() - getPaddingTop() - getPaddingBottom();
        mScale = Math.min(availableW / mBitmap.getWidth(), availableH / mBitmap.getHeight());
        mOffsetX = getPaddingLeft() + (availableW - mBitmap.getWidth() * mScale) / 2;
        mOffsetY = getPaddingTop() + (availableH - mBitmap.getHeight() * mScale) / 2;
        return mScale > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!updateLayout()) {
            return;
        }
        canvas.save();
        canvas.translate(mOffsetX, mOffsetY);
        canvas.scale(mScale, mScale);
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        canvas.restore();

        float imageRight = mOffsetX + mBitmap.getWidth() * mScale;
        float imageBottom = mOffsetY + mBitmap.getHeight() * mScale;
        RectF r = mViewRect;
        r.set(mOffsetX + mCrop.left * mScale, mOffsetY + mCrop.top * mScale,
                mOffsetX + mCrop.right * mScale, mOffsetY + mCrop.bottom * mScale);

        canvas.drawRect(mOffsetX, mOffsetY, imageRight, r.top, mShadePaint);
        canvas.drawRect(mOffsetX, r.bottom, imageRight, imageBottom, mShadePaint);
        canvas.drawRect(mOffsetX, r.top, r.left, r.bottom, mShadePaint);
        canvas.drawRect(r.right, r.top, imageRight, r.bottom, mShadePaint);

        for (int i = 1; i < 3; i++) {
            float x = r.left + r.width() * i / 3;
            float y = r.top + r.height() * i / 3;
            canvas.drawLine(x, r.top, x, r.bottom, mGuidePaint);
            canvas.drawLine(r.left, y, r.right, y, mGuidePaint);
        }
        canvas.drawRect(r, mBorderPaint);

        float c = Math.min(dp(16), Math.min(r.width(), r.height()) / 2);
        canvas.drawLine(r.left, r.top, r.left + c, r.top, mCornerPaint);
        canvas.drawLine(r.left, r.top, r.left, r.top + c, mCornerPaint);
        canvas.drawLine(r.right, r.top, r.right - c, r.top, mCornerPaint);
        canvas.drawLine(r.right, r.top, r.right, r.top + c, mCornerPaint);
        canvas.drawLine(r.left, r.bottom, r.left + c, r.bottom, mCornerPaint);
        canvas.drawLine(r.left, r.bottom, r.left, r.bottom - c, mCornerPaint);
        canvas.drawLine(r.right, r.bottom, r.right - c, r.bottom, mCornerPaint);
        canvas.drawLine(r.right, r.bottom, r.right, r.bottom - c, mCornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!updateLayout()) {
            return false;
        }
        // Touches are worked in bitmap pixels.
        float x = (event.getX() - mOffsetX) / mScale;
        float y = (event.getY() - mOffsetY) / mScale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchMode = touchModeAt(x, y);
                mLastX = x;
                mLastY = y;
                if (mTouchMode != TOUCH_NONE && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return mTouchMode != TOUCH_NONE;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode != TOUCH_NONE) {
                    moveCrop(x - mLastX, y - mLastY);
                    mLastX = x;
                    mLastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchMode = TOUCH_NONE;
                return true;
            default:
                return true;
        }
    }

    /**
     * Only the four corners and the inside of the window can be grabbed here, while the library
     * also lets a single edge be dragged on its own.
     */
    private int touchModeAt(float x, float y) {
        float slop = dp(24) / mScale;
        boolean nearLeft = Math.abs(x - mCrop.left) <= slop;
        boolean nearRight = Math.abs(x - mCrop.right) <= slop;
        boolean nearTop = Math.abs(y - mCrop.top) <= slop;
        boolean nearBottom = Math.abs(y - mCrop.bottom) <= slop;
        if (nearLeft && nearTop) {
            return TOUCH_LEFT_TOP;
        } else if (nearRight && nearTop) {
            return TOUCH_RIGHT_TOP;
        } else if (nearLeft && nearBottom) {
            return TOUCH_LEFT_BOTTOM;
        } else if (nearRight && nearBottom) {
            return TOUCH_RIGHT_BOTTOM;
        } else if (mCrop.contains(x, y)) {
            return TOUCH_MOVE;
        }
        return TOUCH_NONE;
    }

    /**
     * Moves the window or one corner by dx/dy bitmap pixels, keeping the window inside the image
     * and at least 40dp on screen.
     */
    private void moveCrop(float dx, float dy) {
        float w = mBitmap.getWidth();
        float h = mBitmap.getHeight();
        float min = Math.min(dp(40) / mScale, Math.min(w, h));
        RectF c = mCrop;
        if (mTouchMode == TOUCH_MOVE) {
            dx = Math.max(-c.left, Math.min(w - c.right, dx));
            dy = Math.max(-c.top, Math.min(h - c.bottom, dy));
            c.offset(dx, dy);
            return;
        }
        if (mTouchMode == TOUCH_LEFT_TOP || mTouchMode == TOUCH_LEFT_BOTTOM) {
            c.left = Math.max(0, Math.min(c.right - min, c.left + dx));
        } else {
            c.right = Math.min(w, Math.max(c.left + min, c.right + dx));
        }
        if (mTouchMode == TOUCH_LEFT_TOP || mTouchMode == TOUCH_RIGHT_TOP) {
            c.top = Math.max(0, Math.min(c.bottom - min, c.top + dy));
        } else {
            c.bottom = Math.min(h, Math.max(c.top + min, c.bottom + dy));
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
