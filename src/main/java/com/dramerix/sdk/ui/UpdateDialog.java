/*
 * Shows an update prompt as soon as it is constructed; the object keeps nothing afterwards. An
 * optional update gets a later button and can be cancelled, while a must update has only the
 * update button and ignores back presses and outside touches.
 */
package com.dramerix.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dramerix.sdk.utils.ResourceUtil;

/**
 * 更新提示: shows itself; a must update can't be dismissed
 */
public class UpdateDialog {

    public UpdateDialog(final Activity activity, final String downloadUrl, String content, final boolean mustUpdate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(ResourceUtil.getString("wan_update_title"))
                .setMessage(content)
                .setCancelable(!mustUpdate)
                .setPositiveButton(ResourceUtil.getString("wan_update_now"), null);
        if (!mustUpdate) {
            builder.setNegativeButton(ResourceUtil.getString("wan_update_later"), null);
        }
        final AlertDialog dialog = builder.show();
        // set after show, so that the update button leaves a must update on screen
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a must update the dialog stays up, so a user coming back from the download
                // page is still blocked.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                if (!mustUpdate) {
                    dialog.dismiss();
                }
            }
        });
    }
}
