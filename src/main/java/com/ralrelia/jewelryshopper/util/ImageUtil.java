package com.ralrelia.jewelryshopper.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.ralrelia.jewelryshopper.ShopConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的解码、合成、保存，以及给其他应用读取的文件Uri
 */
public class ImageUtil {

    /**
     * From Android 7 a file:// Uri may not leave the app, so the file goes through the app's
     * FileProvider ("<package>.fileprovider").
     */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * WeChat's timeline screen reads only media store Uris from Android 7 on, so the image is
     * registered there. Falls back to the FileProvider Uri when the media store refuses it.
     */
    public static Uri getTimelineUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                return uri;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getUriForFile(context, file);
    }

    /**
     * Saves the bitmap as a JPEG in the app's image folder and asks the media scanner to add it to
     * the gallery. False when it could not be written.
     */
    public static boolean savePhotoToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        String dir = ShopConfiguration.getInstance().getImageFolder();
        String name = System.currentTimeMillis() + ".jpg";
        try {
            if (!savePic(dir, name, bitmap, 100)) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        File file = new File(dir, name);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }

    /**
     * Writes the bitmap as a JPEG at the given quality to dir/fileName, creating dir if needed.
     */
    public static boolean savePic(String dir, String fileName, Bitmap bitmap, int quality) throws IOException {
        if (bitmap == null) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(new File(folder, fileName));
        try {
            boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return success;
        } finally {
            out.close();
        }
    }

    /**
     * Largest power of two that keeps both sides at or above the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes the file at about reqWidth x reqHeight. Null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes a local image, keeping one pixel in sampleSize along each side (1 keeps the full
     * size).
     */
    public static Bitmap getLocalAlbumImg(String path, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize < 1 ? 1 : sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Draws the QR code into the bottom right corner of a copy of the image, sized to a fifth of
     * the image's shorter side. Null when the image is null.
     */
    public static Bitmap compositeImage(Bitmap src, Bitmap qrCode) {
        if (src == null) {
            return null;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        if (qrCode != null) {
            int size = Math.min(width, height) / 5;
            int margin = size / 10;
            Rect dst = new Rect(width - size - margin, height - size - margin, width - margin, height - margin);
            canvas.drawBitmap(qrCode, null, dst, null);
        }
        return result;
    }
}
