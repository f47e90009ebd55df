// Stand-in for the app-update library (com.example.library): asks with a dialog built on the given
// layout, then hands the new version's URL to the system DownloadManager.
package com.example.library.utils;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.example.library.entity.AppUpdate;

public class UpdateManager {

    public void startUpdate(Context context, AppUpdate appUpdate) {
        if (appUpdate.isSilentMode()) {
            download(context, appUpdate);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(appUpdate.getNewVersionCode())
                .setMessage(appUpdate.getUpdateInfo())
                .setView(appUpdate.getUpdateResourceId())
                .setCancelable(appUpdate.getForceUpdate() != 1)
                .setPositiveButton("立即更新", (dialog, which) -> download(context, appUpdate));
        if (appUpdate.getForceUpdate() != 1) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    private void download(Context context, AppUpdate appUpdate) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(appUpdate.getNewVersionUrl()))
                .setTitle(appUpdate.getNewVersionCode())
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "update.apk");
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
