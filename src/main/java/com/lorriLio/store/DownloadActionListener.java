package com.lorriLio.store;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import util.AdAnalytics;

import java.io.File;

public final class DownloadActionListener implements View.OnClickListener {
    public final int mode;
    public final DownloadActivity activity;

    public DownloadActionListener(DownloadActivity downloadActivity, int i) {
        this.mode = i;
        this.activity = downloadActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                this.activity.onBackPressed();
                return;
            case 1:
                DownloadActivity downloadActivity = this.activity;
                downloadActivity.launchIntent.setClass(downloadActivity.getApplicationContext(), FaqActivity.class);
                downloadActivity.startActivity(downloadActivity.launchIntent);
                return;
            case 2:
                DownloadActivity downloadActivity_btn = this.activity;
                String str_gameId_btn = "com.epicgames.fortnite";

                if (downloadActivity_btn.statusText.getText().toString().equals("Open")) {
                    downloadActivity_btn.startActivity(downloadActivity_btn.getPackageManager().getLaunchIntentForPackage(str_gameId_btn));
                }
                if (downloadActivity_btn.statusText.getText().toString().equals("Install")) {
                    String str_path_btn = downloadActivity_btn.downloadDirectory.concat(downloadActivity_btn.getIntent().getStringExtra("FileName"));
                    if (new File(str_path_btn).exists()) {
                         Intent intent_btn = new Intent(Intent.ACTION_VIEW);
                         Context context_btn = downloadActivity_btn.getApplicationContext();
                         File file_btn = new File(str_path_btn);
                         Uri uri_btn = FileProvider.getUriForFile(
                            context_btn,
                            context_btn.getApplicationContext().getPackageName() + ".provider",
                            file_btn);
                         intent_btn.setDataAndType(uri_btn, "application/vnd.android.package-archive");
                         intent_btn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                         intent_btn.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                         try {
                        downloadActivity_btn.getApplicationContext().startActivity(intent_btn);
                         } catch (ActivityNotFoundException activityNotFoundException1_btn) {
                        activityNotFoundException1_btn.printStackTrace();
                        Log.e("TAG", "Error in opening the file!");
                    }
                    } else {
                         Toast.makeText(downloadActivity_btn.getApplicationContext(), "Failed To Install Package", Toast.LENGTH_LONG).show();
                    }
                }
                if (downloadActivity_btn.statusText.getText().toString().equals("Uninstall")) {
                     Uri uri_btn_uninstall = Uri.parse("package:" + str_gameId_btn);
                     Intent intent_btn_uninstall = new Intent(Intent.ACTION_DELETE, uri_btn_uninstall);
                     downloadActivity_btn.startActivityForResult(intent_btn_uninstall, 1);
                }
                if (downloadActivity_btn.statusText.getText().toString().equals("Download") || downloadActivity_btn.statusText.getText().toString().equals("Update")) {
                    if (!downloadActivity_btn.downloadedPrefs.contains("Name") || downloadActivity_btn.downloadedPrefs.getString("DStatus", "").equals("Complete") || downloadActivity_btn.downloadedPrefs.getString("DStatus", "").equals("Failed") || downloadActivity_btn.downloadedPrefs.getString("DStatus", "").equals("Cancelled")) {
                        if (downloadActivity_btn.downloadedPrefs.getString("DStatus", "").equals("Complete") || downloadActivity_btn.downloadedPrefs.getString("DStatus", "").equals("Failed") || downloadActivity_btn.downloadedPrefs.getString("DStatus", "").equals("Cancelled")) {
                            downloadActivity_btn.downloadedPrefs.edit().clear().apply();
                        }
                        if (downloadActivity_btn.assetSource.equals("Failed")) {
                            downloadActivity_btn.showDialog("Failed To Load AD", "Please Try Disabling Any DNS Or VPN And Try Again.", "Exit", "Null");
                        } else if (downloadActivity_btn.canNotification){
                            if (downloadActivity_btn.downloadConfig.isAdFree() || downloadActivity_btn.assetSource.equals("Disabled")) {
                                downloadActivity_btn.startDownload(); // Use the DownloadActivity's startDownload method
                            } else {
                                downloadActivity_btn.showDialog("Action Required", "Please Watch An Ad To Proceed", "Load AD", "Cancel");
                            }
                        } else {
                             AlertDialog.Builder builder_btn = new AlertDialog.Builder(downloadActivity_btn);
                             AlertDialog alertDialog_btn = builder_btn.create();
                             View alertDialogView_btn = downloadActivity_btn.getLayoutInflater().inflate(R.layout.custom_dialog, (ViewGroup) null);
                             alertDialog_btn.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                             alertDialog_btn.setView(alertDialogView_btn);
                             LinearLayout linearLayout_btn = alertDialogView_btn.findViewById(R.id.parent_linear_layout);
                             TextView dTitle_btn = alertDialogView_btn.findViewById(R.id.dialog_title_text);
                             TextView dText_btn = alertDialogView_btn.findViewById(R.id.dialog_main_text);
                             TextView leftButton_btn = alertDialogView_btn.findViewById(R.id.button_left);
                             TextView rightButton_btn = alertDialogView_btn.findViewById(R.id.button_right);
                             GradientDrawable borderDrawable0_btn = new GradientDrawable();
                             borderDrawable0_btn.setCornerRadius(15);
                             borderDrawable0_btn.setColor(-15592942);
                             linearLayout_btn.setBackground(borderDrawable0_btn);
                             GradientDrawable borderDrawable1_btn = new GradientDrawable();
                             borderDrawable1_btn.setCornerRadius(15);
                             borderDrawable1_btn.setColor(-15131930);
                             leftButton_btn.setBackground(borderDrawable1_btn);
                             GradientDrawable borderDrawable2_btn = new GradientDrawable();
                             borderDrawable2_btn.setCornerRadius(15);
                             borderDrawable2_btn.setColor(-14803426);
                             rightButton_btn.setBackground(borderDrawable2_btn);
                             dTitle_btn.setText("Warning");
                             dText_btn.setText("Notifications Are Disabled. Downloading In Background May Not Work.");
                             leftButton_btn.setText("Continue Anyway");
                             rightButton_btn.setText("Open Settings");
                             leftButton_btn.setOnClickListener(new WarningDialogListener(downloadActivity_btn, alertDialog_btn, 0));
                             rightButton_btn.setOnClickListener(new WarningDialogListener(downloadActivity_btn, alertDialog_btn, 1));
                             Window window_btn = alertDialog_btn.getWindow();
                             if (window_btn != null) {
                                DisplayMetrics displayMetrics_btn = Resources.getSystem().getDisplayMetrics();
                                int width_btn = (int) (displayMetrics_btn.widthPixels * 0.9);
                                int height_btn = -2;
                                window_btn.setLayout(width_btn, height_btn);
                                WindowManager.LayoutParams layoutParams_btn = window_btn.getAttributes();
                                layoutParams_btn.gravity = Gravity.BOTTOM;
                                layoutParams_btn.y = 50;
                                window_btn.setAttributes(layoutParams_btn);
                                window_btn.setBackgroundDrawableResource(R.drawable.button_border);
                                layoutParams_btn.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                                layoutParams_btn.dimAmount = 0.7F;
                                window_btn.setAttributes(layoutParams_btn);
                                window_btn.setElevation(20f);
                             }
                             alertDialog_btn.setCancelable(false);
                             alertDialog_btn.show();
                        }
                    } else {
                         AdAnalytics.showToast(downloadActivity_btn.getApplicationContext(), "Another download is already in progress. Please wait or cancel it.");
                    }
                }
                return;
            default:
                this.activity.showDialog("Are You Sure?", "This Will Cancel The Current Download", "Confirm", "No");
                return;
        }
    }
}
