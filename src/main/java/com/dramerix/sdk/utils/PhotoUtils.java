package com.dramerix.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image from the album for the page's file chooser
 */
public class PhotoUtils {

    private static final int REQUEST_ALBUM = 2001;
    private final Activity activity;
    private Uri photoUri;

    private PhotoUtils(Activity activity) {
        this.activity = activity;
    }

    public static PhotoUtils getInstance(Activity activity) {
        return new PhotoUtils(activity);
    }

    public void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Whether this result is a picked image; keeps its uri
     */
    public boolean isSuccess(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_ALBUM || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return false;
        }
        photoUri = data.getData();
        return true;
    }

    /**
     * The picked image's file: its own for a file uri, else a copy in the cache
     */
    public String getPhotoPath() throws Exception {
        if ("file".equals(photoUri.getScheme())) {
            return photoUri.getPath();
        }
        File file = new File(activity.getCacheDir(), "album_" + System.currentTimeMillis());
        try (InputStream in = activity.getContentResolver().openInputStream(photoUri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file.getPath();
    }
}
