/*
 * Glide target that, once a bitmap has loaded, writes it to filePath with the configured format
 * and quality. It then asks the media scanner to index the file, notifies the optional callback,
 * and, depending on action, opens a share chooser or a "set as" chooser. Both chooser paths expose
 * the file through a FileProvider content URI, grant read permission to the receiving app and
 * declare image/jpeg. An IOException while writing skips everything after it: the scan, the
 * callback and the chooser.
 */
package com.nortatro.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageDownloadTask extends SimpleTarget<Bitmap> {

    String filePath;
    Bitmap.CompressFormat format;
    int quality;
    Context context;
    SaveCallback callback;
    int action;

    /**
     * Defaults to JPEG at quality 100, which matches the image/jpeg type that both chooser intents
     * declare.
     */
    public ImageDownloadTask(String filePath, Context context, int action, SaveCallback callback) {
        this(filePath, Bitmap.CompressFormat.JPEG, 100, context, action, callback);
    }

    public ImageDownloadTask(String filePath, Bitmap.CompressFormat format, int quality, Context context, int action, SaveCallback callback) {
        this.filePath        = filePath;
        this.format         = format;
        this.quality        = quality;
        this.context        = context;
        this.action         = action;
        this.callback       = callback;
    }


    /**
     * Asks the system media scanner to index the file asynchronously; the completion listener only
     * logs the path and the resulting URI.
     */
    public void scanMedia(File file) {
        MediaScannerConnection.scanFile(context,
                new String[] { file.toString() }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    /*
                     *   (non-Javadoc)
                     * @see android.media.MediaScannerConnection.OnScanCompletedListener#onScanCompleted(java.lang.String, android.net.Uri)
                     */
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }

    /**
     * The file is fully written and closed before the scan, the callback or a chooser runs, so
     * none of them sees a partial file.
     */
    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        try {
            // Opening the stream creates or truncates the file. A missing parent directory throws
            // FileNotFoundException, an IOException, which the catch below handles.
            FileOutputStream out = new FileOutputStream(filePath);
            resource.compress(format, quality, out);
            out.flush();
            out.close();

            scanMedia(new File(filePath));
            if(callback != null) {
                callback.onSaved();
            }
            // Any other action value, such as ACTION_NONE, only saves the file.
            if(action == ACTION_SHARE) {
                shareImage();
            } else if(action == ACTION_SET_AS) {
                openSetAsChooser();
            }
        } catch (IOException e) {
            e.printStackTrace();
            logError(e);
        }
    }

    public void logError(Exception e) {
        System.out.println("Error:" + e);
    }

    public void shareImage() {
        System.out.println("onFileSaved");

        // The authority must match a FileProvider declared in the app manifest, and filePath must
        // lie in a directory that provider shares; otherwise getUriForFile throws
        // IllegalArgumentException, which the IOException catch in onResourceReady does not
        // handle.
        Uri photoURI = FileProvider.getUriForFile(context, "com.nortatro.topwallpapers.provider", new File(filePath));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        context.startActivity(Intent.createChooser(shareIntent, "Share"));

    }

    public void openSetAsChooser() {
        System.out.println("onFileSaved");

        Uri photoURI = FileProvider.getUriForFile(context, "com.nortatro.topwallpapers.provider",
                new File(filePath));
        // ACTION_ATTACH_DATA with the image as data lets the user pick an app that can use the
        // image.
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(photoURI, "image/jpeg");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("mimeType", "image/jpeg");
        context.startActivity(Intent.createChooser(intent, "Set as:"));
    }

    /**
     * Values for the action argument; onResourceReady compares them with ==.
     */
    public static int ACTION_NONE = 0;
    public static int ACTION_SHARE = 1;
    public static int ACTION_SET_AS = 2;

    /**
     * Called after a successful save, before any chooser opens.
     */
    public interface SaveCallback {
        void onSaved();
    }
}
