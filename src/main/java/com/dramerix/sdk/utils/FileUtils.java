/*
 * Writes to shared external storage. download queues a URL with the system DownloadManager, which
 * fetches it in the background and notifies on completion. saveImage writes a bitmap as a PNG
 * under Pictures.
 */
package com.dramerix.sdk.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

    /**
     * Hands the page's download to the system's download manager, into Downloads
     */
    public static void download(String url) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is named after the URL's last path segment, e.g. .../files/pack.zip is saved as
        // Downloads/pack.zip.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        DownloadManager manager = (DownloadManager) ToolUtil.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    /**
     * Saves the image as a PNG file in the pictures folder
     */
    public static void saveImage(Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The millisecond timestamp gives each screenshot a new name, so earlier screenshots are
        // not overwritten.
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            LogUtil.i("screenshot saved: " + file);
        } catch (Exception e) {
            LogUtil.e("screenshot save error: " + e.getMessage());
        }
    }
}
