/*
 * Captures the activity's decor view by drawing it into a new ARGB bitmap of the same size.
 */
package com.dramerix.sdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class ScreenUtils {

    /**
     * The activity's window as a bitmap
     *
     * @param hasStatusBar false leaves the status bar out
     */
    public static Bitmap screenShot(Activity activity, boolean hasStatusBar) {
        View view = activity.getWindow().getDecorView();
        // createBitmap throws if the view has not been laid out yet, because its width or height
        // is then 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        if (hasStatusBar) return bitmap;
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        // The visible frame's top is where the status bar ends; e.g. top 72 on a 1080x2340 view
        // keeps rows 72 to 2339, a 1080x2268 bitmap.
        return Bitmap.createBitmap(bitmap, 0, frame.top, bitmap.getWidth(), bitmap.getHeight() - frame.top);
    }
}
