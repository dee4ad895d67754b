/*
 * Handles taps on the update screen. For the download frame, the current label decides the step.
 * "Download" starts a DownloadService job into downloadDir, "Install" hands the downloaded package
 * to the system installer, and any other label such as "Downloading..." is ignored. Every other
 * action finishes the app's activities.
 */
package com.lorriLio.store;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public final class UpdateClickListener implements View.OnClickListener {
    public final UpdateActivity activity;
    public final int action;

    public UpdateClickListener(UpdateActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                if (activity.actionText.getText().toString().equals("Download")) {
                    // The label changes before the download starts, so a second tap sees
                    // "Downloading..." and does nothing.
                    activity.actionText.setText("Downloading...");
                    String[] links = new String[]{activity.getIntent().getStringExtra("Link"), activity.getIntent().getStringExtra("Link"), activity.getIntent().getStringExtra("Link")};
                    File downloadFolder = new File(activity.downloadDir);
                    // The target folder is created, with any missing parents, before the download
                    // is started.
                    if (!downloadFolder.exists()) downloadFolder.mkdirs();
                    DownloadService.startDownload(activity, activity.downloadDir, activity.fileName, links, activity.getIntent().getStringExtra("Link"), false);
                } else if (activity.actionText.getText().toString().equals("Install")) {
                    String filePath = activity.downloadDir.concat(activity.fileName);
                    File file = new File(filePath);
                    if (file.exists()) {
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        // The authority is the package name plus ".provider". The read grant lets
                        // the installer open the content URI, and NEW_TASK is needed because the
                        // activity is started from the application context.
                        Uri fileUri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getApplicationContext().getPackageName() + ".provider", file);
                        install.setDataAndType(fileUri, "application/vnd.android.package-archive");
                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            activity.getApplicationContext().startActivity(install);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Log.e("TAG", "Error in opening the file!");
                        }
                    } else Toast.makeText(activity.getApplicationContext(), "Failed To Install Package", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity.
                activity.finishAffinity();
                break;
        }
    }
}
