package com.nortatro.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.app.ActivityCompat;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a picked image scaled down to a bounding size. When reading it needs the storage
 * permission, the permission is asked for and the image is decoded once it is granted.
 */
public class ImagePicker {
    private static final int REQUEST_READ_STORAGE = 2;

    private final Activity activity;
    private Uri pendingUri;
    private int pendingWidth, pendingHeight;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns null while the permission request is pending.
     */
    public Bitmap decodeBitmap(Uri uri, int maxWidth, int maxHeight) throws IOException {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                    && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (SecurityException e) {
            pendingUri = uri;
            pendingWidth = maxWidth;
            pendingHeight = maxHeight;
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
            return null;
        }
    }

    /**
     * Returns the image whose decoding waited for the permission, or null.
     */
    public Bitmap handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_READ_STORAGE || pendingUri == null
                || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Uri uri = pendingUri;
        pendingUri = null;
        try {
            return decodeBitmap(uri, pendingWidth, pendingHeight);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
