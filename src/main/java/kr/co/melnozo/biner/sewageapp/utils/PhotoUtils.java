/*
 * Groups bitmap and media helpers around one Context, which is used for its ContentResolver. An
 * image URI can be decoded, its file path looked up to read the EXIF orientation, rotated with
 * setRotateAngle, stamped with text and written as JPEG. Most I/O errors are printed and turned
 * into null, 0 or a skipped write; the MediaStore query in getImageContentUri is not wrapped.
 */
package kr.co.melnozo.biner.sewageapp.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap and file helpers for the site photos: date tag, JPEG save, EXIF rotation and MediaStore
 * look-ups.
 */
public class PhotoUtils {
    private final Context context;

    public PhotoUtils(Context context) {
        this.context = context;
    }

    // Draws the text at the bottom right of a mutable copy, white with a dark shadow so it reads on
    // any photo.
    public Bitmap addDateOnBitmap(Bitmap src, String text) {
        // Canvas needs a mutable bitmap and a decoded one may be immutable, so the text goes onto
        // an ARGB_8888 copy and the source stays unchanged.
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Text size and margin scale with width: a photo 2000 px wide gets 100 px text placed 50
        // px in from the right and bottom edges.
        paint.setTextSize(result.getWidth() / 20f);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);

        float margin = result.getWidth() / 40f;
        // With right alignment, x marks the end of the text and y its baseline, so descenders can
        // reach into the margin.
        canvas.drawText(text, result.getWidth() - margin, result.getHeight() - margin, paint);
        return result;
    }

    public void saveBitmap(String path, Bitmap bmp) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Any file already at the path is overwritten. An IOException on open, write or close
            // is printed and the method returns normally.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Bitmap decodeUriBitmap(Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // decodeStream gives null for data it can't decode, just as the catch does on an
            // IOException, so callers must check for null.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // The MediaStore data column holds the file path; a file:// URI is its own path.
    public String getFilePathFromContentUri(Uri contentUri) {
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Falls back to the URI's own path when the query finds no row, returns no cursor or
        // rejects the column.
        return path != null ? path : contentUri.getPath();
    }

    // Finds the MediaStore entry of the file, or adds one when the file is not indexed yet.
    public Uri getImageContentUri(File file) {
        String filePath = file.getAbsolutePath();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{filePath}, null)) {
            // The first row matching the absolute path supplies the id, which is appended to the
            // external images URI.
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, filePath);
        // Inserting only the DATA column registers the path. The returned URI is whatever the
        // resolver's insert gives back.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public int getRotateAngle(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Only the three pure rotations map to angles. A missing tag defaults to normal, and
            // mirrored orientations also fall through to 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public Bitmap setRotateAngle(int degrees, Bitmap bmp) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // filter true smooths the resampled pixels, and a 90 or 270 degree rotation swaps width
        // and height in the result.
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }
}
