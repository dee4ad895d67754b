/*
 * Routes clicks on the download screen by the mode fixed at construction: 0 goes back, 1 opens
 * FaqActivity, 2 acts on the status button, and any other value asks to confirm cancelling. The
 * status branch reads the activity's statusText, its downloadedPrefs record and its ad settings.
 * It then opens, installs or uninstalls the fixed package, or it starts a new download. A new
 * download may have to pass through the ad-gate dialog or a notification warning dialog first, and
 * the buttons of both dialogs hand control back to DownloadActivity.
 */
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

import util.MessageUtils;

import java.io.File;

public final class DownloadActionListener implements View.OnClickListener {
    public final int mode;
    public final DownloadActivity activity;

    /**
     * One instance is made per clickable view, so the mode alone picks the branch in onClick.
     */
    public DownloadActionListener(DownloadActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                this.activity.onBackPressed();
                return;
            case 1:
                // This reuses the activity's shared launchIntent and only changes its target
                // class, so any extras already on it go along to FaqActivity.
                activity.launchIntent.setClass(activity.getApplicationContext(), FaqActivity.class);
                activity.startActivity(activity.launchIntent);
                return;
            case 2:
                String packageName = "com.epicgames.fortnite";

                // The label on statusText decides the action. These are separate checks, and since
                // the label holds a single value, at most one of them runs per click.
                if (activity.statusText.getText().toString().equals("Open")) {
                    activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(packageName));
                }
                if (activity.statusText.getText().toString().equals("Install")) {
                    // The directory string is joined to the FileName extra with no separator
                    // added, so downloadDirectory must already end with one for this path to name
                    // the file.
                    String path = activity.downloadDirectory.concat(activity.getIntent().getStringExtra("FileName"));
                    if (new File(path).exists()) {
                         Intent installIntent = new Intent(Intent.ACTION_VIEW);
                         Context context = activity.getApplicationContext();
                         File file = new File(path);
                         // The authority is the package name plus ".provider", and it has to match
                         // the FileProvider declared for the app, or no content URI can be built.
                         Uri uri = FileProvider.getUriForFile(
                            context,
                            context.getApplicationContext().getPackageName() + ".provider",
                            file);
                         installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                         // The install intent is started from the application context rather than
                         // an activity, so it needs NEW_TASK. The read-permission flag lets the
                         // installer open the content URI.
                         installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                         installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                         try {
                        activity.getApplicationContext().startActivity(installIntent);
                         } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Log.e("TAG", "Error in opening the file!");
                    }
                    } else {
                         Toast.makeText(activity.getApplicationContext(), "Failed To Install Package", Toast.LENGTH_LONG).show();
                    }
                }
                if (activity.statusText.getText().toString().equals("Uninstall")) {
                     Uri packageUri = Uri.parse("package:" + packageName);
                     Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                     // Request code 1 marks this uninstall when its result comes back to the
                     // activity.
                     activity.startActivityForResult(uninstallIntent, 1);
                }
                if (activity.statusText.getText().toString().equals("Download") || activity.statusText.getText().toString().equals("Update")) {
                    // A new download is allowed only when no "Name" is stored or DStatus is
                    // Complete, Failed or Cancelled. Any other stored status, with a Name present,
                    // counts as a download still in progress and leads to the toast below.
                    if (!activity.downloadedPrefs.contains("Name") || activity.downloadedPrefs.getString("DStatus", "").equals("Complete") || activity.downloadedPrefs.getString("DStatus", "").equals("Failed") || activity.downloadedPrefs.getString("DStatus", "").equals("Cancelled")) {
                        // A finished, failed or cancelled record is cleared so that its old
                        // entries are gone before the new download writes its own.
                        if (activity.downloadedPrefs.getString("DStatus", "").equals("Complete") || activity.downloadedPrefs.getString("DStatus", "").equals("Failed") || activity.downloadedPrefs.getString("DStatus", "").equals("Cancelled")) {
                            activity.downloadedPrefs.edit().clear().apply();
                        }
                        // An asset source of "Failed" offers only an Exit dialog, and the user
                        // never reaches the download.
                        if (activity.assetSource.equals("Failed")) {
                            activity.showDialog("Failed To Load AD", "Please Try Disabling Any DNS Or VPN And Try Again.", "Exit", "Null");
                        } else if (activity.canNotification){
                            // Ad-free configs, and an asset source of "Disabled", skip the ad.
                            // Every other case must pass through the "Load AD" dialog, which
                            // DownloadDialogListener handles.
                            if (activity.downloadConfig.isAdFree() || activity.assetSource.equals("Disabled")) {
                                activity.startDownload(); // Use the DownloadActivity's startDownload method
                            } else {
                                activity.showDialog("Action Required", "Please Watch An Ad To Proceed", "Load AD", "Cancel");
                            }
                        } else {
                             // This branch runs when notifications are not allowed. The warning
                             // dialog's buttons lead either into the same ad gate
                             // (WarningDialogListener mode 0) or to the notification settings
                             // (mode 1).
                             AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                             AlertDialog alertDialog = builder.create();
                             View dialogView = activity.getLayoutInflater().inflate(R.layout.custom_dialog, null);
                             alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                             alertDialog.setView(dialogView);
                             LinearLayout parentLayout = dialogView.findViewById(R.id.parent_linear_layout);
                             TextView titleText = dialogView.findViewById(R.id.dialog_title_text);
                             TextView messageText = dialogView.findViewById(R.id.dialog_main_text);
                             TextView leftButton = dialogView.findViewById(R.id.button_left);
                             TextView rightButton = dialogView.findViewById(R.id.button_right);
                             GradientDrawable parentDrawable = new GradientDrawable();
                             parentDrawable.setCornerRadius(15);
                             parentDrawable.setColor(-15592942);
                             parentLayout.setBackground(parentDrawable);
                             GradientDrawable leftDrawable = new GradientDrawable();
                             leftDrawable.setCornerRadius(15);
                             leftDrawable.setColor(-15131930);
                             leftButton.setBackground(leftDrawable);
                             GradientDrawable rightDrawable = new GradientDrawable();
                             rightDrawable.setCornerRadius(15);
                             rightDrawable.setColor(-14803426);
                             rightButton.setBackground(rightDrawable);
                             titleText.setText("Warning");
                             messageText.setText("Notifications Are Disabled. Downloading In Background May Not Work.");
                             leftButton.setText("Continue Anyway");
                             rightButton.setText("Open Settings");
                             leftButton.setOnClickListener(new WarningDialogListener(activity, alertDialog, 0));
                             rightButton.setOnClickListener(new WarningDialogListener(activity, alertDialog, 1));
                             Window window = alertDialog.getWindow();
                             if (window != null) {
                                DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                                // The dialog takes 90% of the screen width; for example, a 1080 px
                                // wide display gives 972 px.
                                int width = (int) (displayMetrics.widthPixels * 0.9);
                                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                window.setLayout(width, height);
                                WindowManager.LayoutParams layoutParams = window.getAttributes();
                                // With gravity BOTTOM, y is measured up from the bottom edge, so
                                // the dialog sits 50 px above it.
                                layoutParams.gravity = Gravity.BOTTOM;
                                layoutParams.y = 50;
                                window.setAttributes(layoutParams);
                                window.setBackgroundDrawableResource(R.drawable.button_border);
                                // The flag and dimAmount are changed after the first setAttributes
                                // call, so the second call below is the one that applies the 0.7
                                // dim.
                                layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                                layoutParams.dimAmount = 0.7F;
                                window.setAttributes(layoutParams);
                                window.setElevation(20f);
                             }
                             // The dialog cannot be dismissed by back or an outside tap, so the
                             // user has to pick one of its two buttons.
                             alertDialog.setCancelable(false);
                             alertDialog.show();
                        }
                    } else {
                         MessageUtils.showToast(activity.getApplicationContext(), "Another download is already in progress. Please wait or cancel it.");
                    }
                }
                return;
            default:
                // The "Confirm" button of this dialog is what DownloadDialogListener turns into a
                // cancel request to DownloadService.
                this.activity.showDialog("Are You Sure?", "This Will Cancel The Current Download", "Confirm", "No");
                return;
        }
    }
}
