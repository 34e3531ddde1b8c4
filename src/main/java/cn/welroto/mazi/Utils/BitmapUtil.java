/*
 * Decodes picture files at a reduced size and turns a picked file's Uri into a file-system path.
 * getSmallBitmap reads only the image header first, then decodes with a power-of-two sample size.
 * getImageAbsolutePath sorts Uris by scheme and document provider and, where a lookup is needed,
 * asks getDataColumn for the MediaStore DATA value.
 */
package cn.welroto.mazi.Utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class BitmapUtil {

    /**
     * 按接近指定宽高的大小解码图片文件，缩小倍数取2的幂.
     * Returns null when the file cannot be decoded.
     */
    public static Bitmap getSmallBitmap(String filePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels; they stay
        // at or below zero when the file is missing or is not an image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        // The largest power of two that still leaves both sides at least the requested size.
        int inSampleSize = 1;
        // Example: a 4000x3000 file asked for 1000x1000 goes from 1 to 2 (2000x1500) and stops
        // before 4, because 3000 / 4 = 750 is below 1000. Math.max treats a zero or negative size
        // as 1, so the loop still ends.
        while (options.outWidth / (inSampleSize * 2) >= Math.max(width, 1)
                && options.outHeight / (inSampleSize * 2) >= Math.max(height, 1)) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        // Bounds-only mode must be switched off again, or the second decode would return no
        // Bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 获取用户选择的图片或文件的文件路径.
     * file:// gives its path; content:// is looked up in the MediaStore DATA column, documents of
     * the media and external-storage providers included. Returns null when no path is known.
     */
    public static String getImageAbsolutePath(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }

        if (DocumentsContract.isDocumentUri(activity, uri)) {
            // Document ids look like "image:42" or "primary:DCIM/a.jpg".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if (split.length < 2) {
                return null;
            }
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume is mapped: "primary:DCIM/a.jpg" becomes the external
                // storage directory plus "/DCIM/a.jpg", and any other volume gives null.
                return "primary".equalsIgnoreCase(split[0])
                        ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // For "image:42" the part after the colon, 42, is the _ID looked up in the
                // external images table.
                return getDataColumn(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
            return null;
        }
        // Content Uris that are not documents are queried directly for their DATA column.
        return getDataColumn(activity, uri, null, null);
    }

    private static String getDataColumn(Activity activity, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // getColumnIndex is -1 when the provider has no DATA column, and moveToFirst is false
            // on an empty result; both give null.
            if (index >= 0 && cursor.moveToFirst()) {
                return cursor.getString(index);
            }
            return null;
        } finally {
            // The finally block closes the cursor on every path, the early returns included.
            cursor.close();
        }
    }
}
