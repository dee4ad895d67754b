package com.lorriLio.store;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.unity3d.ads.UnityAds;

import util.MessageUtils;
import app.signing.PackageSignatures;
import androidx.core.content.ContextCompat;
import storage.FileChecker;
import androidx.core.content.pm.PackageInfoCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Runs one of several UI actions chosen by mode. The target must be the type that mode casts to,
 * or run() throws ClassCastException. Modes 0, 1, 4, 7 and the default are created by UiLauncher
 * and DelayedTask.
 */
public final class ActionRunnable implements Runnable {
    public final int mode;
    public final Object target;

    public ActionRunnable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        // Mode 8, created by UiLauncher, has no case of its own and lands in default.
        switch (mode) {
            case 0:
                // UiLauncher
                {
                    UiLauncher launcher = (UiLauncher) target;
                    try {
                        // Updates only when the screen's title equals the "Name" saved with the
                        // download. Once the -1 or -2 branch clears the prefs, the stored name no
                        // longer matches a non-empty title, so later status messages are ignored.
                        if (((DownloadActivity) launcher.activity).titleTextView.getText().toString().equals(((DownloadActivity) launcher.activity).downloadedPrefs.getString("Name", ""))) { // Check if current app matches Preference
                            // proceed to update UI if names match
                            String progressString = StatusNotifier.INSTANCE.message;

                            int progress;
                            try {
                                progress = Integer.parseInt(progressString);
                            } catch (NumberFormatException e) {
                                android.util.Log.e("DownloadActivity", "Error parsing progress value: " + progressString, e); // Log the specific parsing error
                                progress = -999; // Assign a distinct error value
                            }

                            // The shared status string encodes the state: 0 to 100 is a
                            // percentage, -1 and -2 end the download, and a value that fails to
                            // parse becomes -999. Any other value, such as -999, -3 or 101,
                            // matches no branch and leaves the UI as it was.
                            if (progress >= 0 && progress <= 100) {
                                // Download is in progress
                                ((DownloadActivity) launcher.activity).statusText.setText(progress + " %");
                                ((DownloadActivity) launcher.activity).progressBar.setProgress(progress);
                                // At 100 the bar is filled first, then the percent text is
                                // replaced by "Install" and delayedStart runs. Below 100, values
                                // 51 to 99 use white text and 0 to 50 use black.
                                if (progress == 100) {
                                    // Download completed
                                    ((DownloadActivity) launcher.activity).statusText.setText("Install");
                                    ((DownloadActivity) launcher.activity).progressLayout.setVisibility(View.GONE);
                                    ((DownloadActivity) launcher.activity).statusText.setTextColor(ContextCompat.getColor((DownloadActivity) launcher.activity, android.R.color.white));

                                    ((DownloadActivity) launcher.activity).delayedStart();
                                } else {
                                    // Update text color based on progress and ensure progressLayout is visible
                                    if (progress > 50) {
                                        ((DownloadActivity) launcher.activity).statusText.setTextColor(Color.WHITE);
                                    } else {
                                        ((DownloadActivity) launcher.activity).statusText.setTextColor(Color.BLACK);
                                    }
                                    // A new download can follow a finished one, so the layout
                                    // hidden at 100, -1 or -2 is shown again.
                                    if (((DownloadActivity) launcher.activity).progressLayout.getVisibility() == View.GONE) {
                                        ((DownloadActivity) launcher.activity).progressLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else if (progress == -1) {
                                ((DownloadActivity) launcher.activity).statusText.setText("Download");
                                ((DownloadActivity) launcher.activity).progressBar.setProgress(100); // Visually complete
                                ((DownloadActivity) launcher.activity).progressLayout.setVisibility(View.GONE);
                                ((DownloadActivity) launcher.activity).statusText.setTextColor(ContextCompat.getColor((DownloadActivity) launcher.activity, android.R.color.white));
                                ((DownloadActivity) launcher.activity).downloadedPrefs.edit().clear().apply(); // This marks the download as no longer active.

                                ((DownloadActivity) launcher.activity).delayedStart();

                            } else if (progress == -2) {
                                ((DownloadActivity) launcher.activity).statusText.setText("Download");
                                ((DownloadActivity) launcher.activity).progressBar.setProgress(100);
                                ((DownloadActivity) launcher.activity).progressLayout.setVisibility(View.GONE);
                                ((DownloadActivity) launcher.activity).statusText.setTextColor(ContextCompat.getColor((DownloadActivity) launcher.activity, android.R.color.white));
                                ((DownloadActivity) launcher.activity).downloadedPrefs.edit().clear().apply(); // This marks the download as no longer active.

                                ((DownloadActivity) launcher.activity).delayedStart();
                            }
                        } else {
                            android.util.Log.d("DownloadActivity", "Current app (" + ((DownloadActivity) launcher.activity).titleTextView.getText().toString() + ") does not match Preference name (" + ((DownloadActivity) launcher.activity).downloadedPrefs.getString("Name", "") + "). Not updating UI from CLSProgressUtils.");
                        }
                    } catch (Exception e) {
                        // General catch to prevent crashes from UI thread issues
                        android.util.Log.e("DownloadActivity", "Error updating UI from CLSProgressUtils listener: " + e.getMessage(), e);
                    }

                    break;
                }
            case 1:
                // DownloadDialogListener
                {
                    // In mode 1 the target is the DelayedTask, and its owner is the listener.
                    DownloadDialogListener listener = (DownloadDialogListener) ((DelayedTask) target).owner;
                    // Acts only if the dialog is still shown when the timer fires. It then hides
                    // loading, reports the ad failure and starts the download anyway.
                    if (listener.activity.dialogShown) {
                        listener.activity.showLoading(false);
                        MessageUtils.showToast(listener.activity.getApplicationContext(), "Failed To Load AD");
                        listener.activity.startDownload();
                    }

                    break;
                }
            case 2:
                // UiUpdateTimerTask - refresh the install state of the target package
                {
                    UiUpdateTimerTask timerTask = (UiUpdateTimerTask) this.target;

                    DownloadActivity activity = timerTask.activity;

                    // Check if download is active
                    if (!activity.isDownloadActive) {
                        PackageManager pm = activity.getPackageManager();
                        boolean isAppInstalled = false;
                        try {
                            // Only whether the lookup throws matters here. NameNotFoundException
                            // means the package is not installed.
                            pm.getPackageInfo("com.epicgames.fortnite", PackageManager.GET_ACTIVITIES);
                            isAppInstalled = true;
                        } catch (PackageManager.NameNotFoundException e) {
                            isAppInstalled = false;
                        }

                        if (!isAppInstalled) {
                            // concat adds no separator, so downloadDirectory must already end with
                            // one. The "FileName" extra must be present, because concat(null)
                            // throws.
                            if (!FileChecker.exists(activity.downloadDirectory.concat(activity.getIntent().getStringExtra("FileName")))) {
                                activity.statusText.setText("Download");
                                activity.mainText.setVisibility(View.GONE);
                            } else {
                                activity.statusText.setText("Install");
                                activity.mainText.setVisibility(View.GONE);
                            }
                        } else {
                            // Initialize Signing Library
                            PackageSignatures packageSignatures = new PackageSignatures();
                            // These are the four-letter text "null", not null references. Equals
                            // calls on these fields therefore do not throw before real values are
                            // loaded.
                            packageSignatures.appLabel = "null";
                            packageSignatures.versionName = "null";
                            packageSignatures.packageName = "null";
                            packageSignatures.splitNames = new ArrayList<>();
                            packageSignatures.splitSourceDirs = new ArrayList<>();
                            packageSignatures.splitPublicSourceDirs = new ArrayList<>();
                            packageSignatures.signatureHash = "null";
                            packageSignatures.requestedPermissions = new ArrayList<>();
                            packageSignatures.grantedPermissions = new ArrayList<>();
                            packageSignatures.deniedPermissions = new ArrayList<>();
                            packageSignatures.activityNames = new ArrayList<>();
                            packageSignatures.activities = new ArrayList<>();
                            packageSignatures.activityDetails = new HashMap<>();
                            packageSignatures.serviceNames = new ArrayList<>();
                            packageSignatures.components = new ArrayList<>();
                            packageSignatures.serviceDetails = new HashMap<>();
                            packageSignatures.receiverNames = new ArrayList<>();
                            packageSignatures.receiverDetails = new HashMap<>();
                            packageSignatures.providerNames = new ArrayList<>();
                            packageSignatures.tempInstalled = false;

                            // Link The Context Now
                            packageSignatures.context = activity;
                            activity.packageSignatures = packageSignatures;
                            activity.packageSignatures.packageName = "com.epicgames.fortnite";
                            activity.packageSignatures.installed = true;
                            activity.packageSignatures.loadPackageInfo(0);

                            // Set ApplicationInfo
                            try { String noFilePath = "null"; if (!activity.packageSignatures.installed) activity.packageSignatures.applicationInfo.sourceDir = noFilePath; } catch (Throwable th) {}
                            // These only take effect when installed is false at this point.
                            // installed was set to true just before the first load.
                            try { String noFilePath = "null"; if (!activity.packageSignatures.installed) activity.packageSignatures.applicationInfo.publicSourceDir = noFilePath; } catch (Throwable th) {}
                            try {
                                activity.packageSignatures.applicationInfo.loadIcon(activity.getPackageManager());
                                // Icon loaded but not used in this code.
                            } catch (Throwable th) { }
                            try {
                                activity.packageSignatures.appLabel = String.valueOf(activity.packageSignatures.applicationInfo.loadLabel(activity.getPackageManager()));
                            } catch (Throwable th) { }
                            try {
                                activity.packageSignatures.versionName = activity.packageSignatures.packageInfo.versionName;
                            } catch (Throwable th) { }
                            int sdkInt = PackageSignatures.SDK_INT;
                            try {
                                // The long version code needs API 28. Older releases read the int
                                // versionCode field, which is also the fallback if the call fails.
                                if (sdkInt >= 28) {
                                    PackageInfoCompat.getLongVersionCode(activity.packageSignatures.packageInfo);
                                } else {
                                    int code = activity.packageSignatures.packageInfo.versionCode;
                                }
                                // Version code loaded but not used in this code.
                            } catch (Throwable th) {
                                int code = activity.packageSignatures.packageInfo.versionCode;
                            }
                            try {
                                // Unlike the reads around it, a failure here is rethrown, so a
                                // missing packageInfo ends this run instead of being skipped.
                                activity.packageSignatures.packageName = activity.packageSignatures.packageInfo.packageName;
                            } catch (Throwable th) {
                                throw new RuntimeException(new Exception(th));
                            }
                            try {
                                int targetSdk = activity.packageSignatures.applicationInfo.targetSdkVersion;
                                // Target SDK version loaded but not used in this code.
                            } catch (Throwable th) { }
                            try {
                                int min = activity.packageSignatures.applicationInfo.minSdkVersion;
                                // Min SDK version loaded but not used in this code.
                            } catch (Throwable th) { }
                            try {
                                String dir = activity.packageSignatures.applicationInfo.dataDir;
                                // Data dir loaded but not used in this code.
                            } catch (Throwable th) { }
                            try {
                                String manage = activity.packageSignatures.applicationInfo.manageSpaceActivityName;
                                // Manage space activity name loaded but not used in this code.
                            } catch (Throwable th) { }
                            try {
                                String cls = activity.packageSignatures.applicationInfo.className;
                                // Class name loaded but not used in this code.
                            } catch (Throwable th) { }
                            try {
                                int uid = activity.packageSignatures.applicationInfo.uid;
                                // UID loaded but not used in this code.
                            } catch (Throwable th) { }

                            // Set PackageInfo
                            if (!activity.packageSignatures.installed) { activity.packageSignatures.installed = true; activity.packageSignatures.tempInstalled = true; }
                            // installed is forced to true here and restored from tempInstalled
                            // once the split lists are read. The two steps must stay paired, or
                            // the signature step below would read the wrong source.
                            try { activity.packageSignatures.loadPackageInfo(0); } catch (Throwable th) { }
                            try {
                                String publicSourceDir = activity.packageSignatures.applicationInfo.publicSourceDir;
                                // Public source dir loaded but not used in this code.
                            } catch (Throwable th) { }
                            try {
                                String sourceDir = activity.packageSignatures.applicationInfo.sourceDir;
                                // Source dir loaded but not used in this code.
                            } catch (Throwable th) { }
                            try {
                                String version = activity.packageSignatures.packageInfo.versionName;
                                // Version loaded but not used in this code.
                            } catch (Throwable th) { }
                            try {
                                if (sdkInt >= 28) {
                                    PackageInfoCompat.getLongVersionCode(activity.packageSignatures.packageInfo);
                                } else {
                                    int code = activity.packageSignatures.packageInfo.versionCode;
                                }
                                // Version code loaded but not used in this code.
                            } catch (Throwable th) {
                                int code = activity.packageSignatures.packageInfo.versionCode;
                            }
                            try {
                                int targetSdk = activity.packageSignatures.applicationInfo.targetSdkVersion;
                                // Target SDK version loaded but not used in this code.
                            } catch (Throwable th) { }
                            try {
                                int min = activity.packageSignatures.applicationInfo.minSdkVersion;
                                // Min SDK version loaded but not used in this code.
                            } catch (Throwable th) { }
                            try {
                                Objects.toString(activity.packageSignatures.applicationInfo.loadLabel(activity.getPackageManager()));
                                // Label loaded but not used in this code.
                            } catch (Throwable th) { }

                            // Set SplitPackages
                            try { activity.packageSignatures.splitNames = new ArrayList<>(); for (String s : activity.packageSignatures.applicationInfo.splitNames) { activity.packageSignatures.splitNames.add(s); } } catch (Throwable th) { }
                            try { activity.packageSignatures.splitSourceDirs = new ArrayList<>(); for (String s : activity.packageSignatures.applicationInfo.splitSourceDirs) { activity.packageSignatures.splitSourceDirs.add(s); } } catch (Throwable th) { }
                            try { activity.packageSignatures.splitPublicSourceDirs = new ArrayList<>(); for (String s : activity.packageSignatures.applicationInfo.splitPublicSourceDirs) { activity.packageSignatures.splitPublicSourceDirs.add(s); } } catch (Throwable th) { }
                            // Reset Package Variables
                            if (activity.packageSignatures.tempInstalled) { activity.packageSignatures.tempInstalled = false; activity.packageSignatures.installed = false; }

                            // Signing hashes of the installed package or of the archive
                            try {
                                // installed chooses between the signature of the installed package
                                // and that of the archive. Only the SHA256 result is kept in
                                // signatureHash, and it is what is compared against expHashString.
                                if (activity.packageSignatures.installed) {
                                    activity.packageSignatures.getInstalledSignature("SHA1", activity.packageSignatures.packageName);
                                    activity.packageSignatures.signatureHash = activity.packageSignatures.getInstalledSignature("SHA256", activity.packageSignatures.packageName);
                                } else {
                                    activity.packageSignatures.getArchiveSignature("SHA1");
                                    activity.packageSignatures.signatureHash = activity.packageSignatures.getArchiveSignature("SHA256");
                                }
                            } catch (Throwable th) { }
                            try {
                                if (!activity.packageSignatures.installed) {
                                    String archiveSha1 = activity.packageSignatures.getArchiveSignature("SHA1");
                                    String installedSha1 = activity.packageSignatures.getInstalledSignature("SHA1", activity.packageSignatures.packageName);
                                    String archiveSha256 = activity.packageSignatures.getArchiveSignature("SHA256");
                                    String installedSha256 = activity.packageSignatures.getInstalledSignature("SHA256", activity.packageSignatures.packageName);
                                    if (!archiveSha1.equals(installedSha1)) {
                                        archiveSha256.equals(installedSha256);
                                    }
                                }
                            } catch (Throwable th) { }

                            // Request Permissions
                            try {
                                // Each section below reloads packageInfo with a single flag, so
                                // packageInfo only holds the data for the latest flag. Every
                                // section has its own try, so a failure in one still lets the
                                // others run.
                                activity.packageSignatures.loadPackageInfo(PackageManager.GET_PERMISSIONS);
                                activity.packageSignatures.requestedPermissions = new ArrayList<>();
                                activity.packageSignatures.grantedPermissions = new ArrayList<>();
                                if (activity.packageSignatures.packageInfo.requestedPermissions != null) { for (String s : activity.packageSignatures.packageInfo.requestedPermissions) { activity.packageSignatures.requestedPermissions.add(s); } }
                                // requestedPermissionsFlags is indexed in step with
                                // requestedPermissions. A set REQUESTED_PERMISSION_GRANTED bit
                                // puts the name in grantedPermissions, and a clear bit puts it in
                                // deniedPermissions.
                                if (activity.packageSignatures.packageInfo.requestedPermissionsFlags != null) { for (int i = 0; i < activity.packageSignatures.packageInfo.requestedPermissions.length; i++) { if ((activity.packageSignatures.packageInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) == 0) { activity.packageSignatures.deniedPermissions.add(activity.packageSignatures.packageInfo.requestedPermissions[i]); } else { activity.packageSignatures.grantedPermissions.add(activity.packageSignatures.packageInfo.requestedPermissions[i]); } } }
                            } catch (Throwable th) { }
                            // Define Activities
                            try {
                                activity.packageSignatures.loadPackageInfo(PackageManager.GET_ACTIVITIES);
                                activity.packageSignatures.activityNames = new ArrayList<>();
                                if (activity.packageSignatures.packageInfo.activities != null) {
                                    for (ActivityInfo activityInfo : activity.packageSignatures.packageInfo.activities) {
                                        activity.packageSignatures.activityNames.add(activityInfo.name);
                                        // A new map for each activity keeps every entry in the
                                        // activities list separate. Reusing one map would leave
                                        // every entry showing the last activity.
                                        activity.packageSignatures.activityDetails = new HashMap<>();
                                        activity.packageSignatures.activityDetails.put("name", activityInfo.name);
                                        activity.packageSignatures.activityDetails.put("isEnabled", String.valueOf(activityInfo.enabled));
                                        activity.packageSignatures.activityDetails.put("isExported", String.valueOf(activityInfo.exported));
                                        switch (activityInfo.screenOrientation) {
                                            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                                                activity.packageSignatures.activityDetails.put("orientation", "portrait");
                                                break;
                                            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                                                activity.packageSignatures.activityDetails.put("orientation", "landscape");
                                                break;
                                            default:
                                                activity.packageSignatures.activityDetails.put("orientation", "undefined");
                                                break;
                                        }
                                        activity.packageSignatures.activities.add(activity.packageSignatures.activityDetails);
                                    }
                                }
                            } catch (Throwable th) {}
                            // Define Services
                            try {
                                activity.packageSignatures.loadPackageInfo(PackageManager.GET_SERVICES);
                                activity.packageSignatures.serviceNames = new ArrayList<>();
                                if (activity.packageSignatures.packageInfo.services != null) {
                                    for (ServiceInfo s : activity.packageSignatures.packageInfo.services) {
                                        activity.packageSignatures.serviceNames.add(s.name);
                                        activity.packageSignatures.serviceDetails = new HashMap<>();
                                        activity.packageSignatures.serviceDetails.put("name", s.name);
                                        activity.packageSignatures.serviceDetails.put("isEnabled", String.valueOf(s.enabled));
                                        activity.packageSignatures.serviceDetails.put("isExported", String.valueOf(s.exported));
                                        activity.packageSignatures.serviceDetails.put("process", s.processName);
                                        // Services and receivers both go into the same components
                                        // list. Providers only record their names.
                                        activity.packageSignatures.components.add(activity.packageSignatures.serviceDetails);
                                    }
                                }
                            } catch (Throwable th) { }
                            // Define Receivers
                            try {
                                activity.packageSignatures.loadPackageInfo(PackageManager.GET_RECEIVERS);
                                activity.packageSignatures.receiverNames = new ArrayList<>();
                                if (activity.packageSignatures.packageInfo.receivers != null) {
                                    for (ActivityInfo receiver : activity.packageSignatures.packageInfo.receivers) {
                                        activity.packageSignatures.receiverNames.add(receiver.name);
                                        activity.packageSignatures.receiverDetails = new HashMap<>();
                                        activity.packageSignatures.receiverDetails.put("name", receiver.name);
                                        activity.packageSignatures.receiverDetails.put("isEnabled", String.valueOf(receiver.enabled));
                                        activity.packageSignatures.receiverDetails.put("isExported", String.valueOf(receiver.exported));
                                        activity.packageSignatures.receiverDetails.put("process", receiver.processName);
                                        activity.packageSignatures.components.add(activity.packageSignatures.receiverDetails);
                                    }
                                }
                            } catch (Throwable th) { }
                            // Define Providers
                            try {
                                activity.packageSignatures.loadPackageInfo(PackageManager.GET_PROVIDERS);
                                activity.packageSignatures.providerNames = new ArrayList<>();
                                if (activity.packageSignatures.packageInfo.providers != null) {
                                    for (ProviderInfo provider : activity.packageSignatures.packageInfo.providers) {
                                        activity.packageSignatures.providerNames.add(provider.name);
                                    }
                                }
                            } catch (Throwable th) { }
                            // Reset Metadata, Splits, Activities, Etc
                            activity.packageSignatures.loadPackageInfo(0);

                            // This reload with flag 0 is not inside a try, so a failure here ends
                            // the refresh before the UI is updated.
                            activity.installedLabel = activity.packageSignatures.appLabel;
                            activity.installedVersion = activity.packageSignatures.versionName;
                            // A null hash becomes "" so the equals call cannot throw. expHashString
                            // itself must be non-null.
                            String signatureHash = activity.packageSignatures.signatureHash == null ? "" : activity.packageSignatures.signatureHash;

                            // If the hash does not match, the warning and "Uninstall" are shown
                            // whatever the app label is.
                            if (activity.expHashString.equals(signatureHash)) {

                                // Labels are compared exactly. An app with a matching hash but any
                                // other label leaves statusText unchanged.
                                if (activity.installedLabel.equals("Fortnite")) {
                                    if (activity.titleTextView.getText().toString().equals(activity.installedLabel)) {
                                        // version check
                                        if (activity.installedVersion.equals(activity.getIntent().getStringExtra("Version"))) {
                                            // The title matches the label and the installed
                                            // version equals the "Version" extra, so the app is
                                            // current. Only this path enables scanLayout.
                                            activity.statusText.setText("Open");
                                            activity.scanLayout.setEnabled(true);
                                            activity.statusText.setTextColor(Color.WHITE);
                                        } else {
                                            if (FileChecker.exists(activity.downloadDirectory.concat(activity.getIntent().getStringExtra("FileName")))) {
                                                activity.statusText.setText("Install");
                                            } else {
                                                activity.statusText.setText("Update");
                                            }
                                        }
                                    } else {
                                        if (FileChecker.exists(activity.downloadDirectory.concat(activity.getIntent().getStringExtra("FileName")))) {
                                            activity.statusText.setText("Install");
                                        } else {
                                            activity.statusText.setText("Download");
                                        }
                                    }
                                } else if (activity.installedLabel.equals("VoiD FX")) {
                                    if (activity.titleTextView.getText().toString().equals(activity.installedLabel)) {
                                        // version check
                                        if (activity.installedVersion.equals(activity.getIntent().getStringExtra("Version"))) {
                                            activity.statusText.setText("Open");
                                            activity.scanLayout.setEnabled(true);
                                            activity.statusText.setTextColor(Color.WHITE);
                                        } else {
                                            if (FileChecker.exists(activity.downloadDirectory.concat(activity.getIntent().getStringExtra("FileName")))) {
                                                activity.statusText.setText("Install");
                                            } else {
                                                activity.statusText.setText("Update");
                                            }
                                        }
                                    } else {
                                        if (FileChecker.exists(activity.downloadDirectory.concat(activity.getIntent().getStringExtra("FileName")))) {
                                            activity.statusText.setText("Install");
                                        } else {
                                            activity.statusText.setText("Download");
                                        }
                                    }
                                }
                            } else {
                                activity.mainText.setVisibility(View.VISIBLE);
                                activity.statusText.setText("Uninstall");
                            }
                        }
                    } else {
                        // While a download is active, this tick skips the install check and clears
                        // the flag, so the next tick runs the full refresh.
                        activity.isDownloadActive = false;
                    }

                    break;
                }
            case 3:
                // UiUpdateTimerTask
                ((UiUpdateTimerTask) this.target).activity.manageDetails(true);
                break;
            case 4:
                // DelayedTask
                if (!UnityAds.isInitialized()) {
                    // If Unity Ads has not initialized by the time this timer fires, the progress
                    // view is hidden and the status is set to "Failed".
                    DelayedTask task = (DelayedTask) target;
                    ((HomeActivity) task.owner).setProgressVisible(false);
                    ((HomeActivity) task.owner).adsStatus = "Failed";
                }
                break;
            case 5:
                // ConfigPollTask
                ConfigPollTask pollTask = (ConfigPollTask) target;
                // homeStarted stops repeated ticks from starting HomeActivity more than once. It is
                // set before finish() runs.
                if (!pollTask.activity.homeStarted) {
                    pollTask.activity.launchIntent.setClass(pollTask.activity.getApplicationContext(), HomeActivity.class);
                    pollTask.activity.launchIntent.putExtra("values", pollTask.configJson);
                    pollTask.activity.startActivity(pollTask.activity.launchIntent);
                    pollTask.activity.homeStarted = true;
                    pollTask.activity.finish();
                }

                break;
            case 6:
                // Periodically refresh the remaining time display.
                PremiumActivity premiumActivity = (PremiumActivity) target;
                if (premiumActivity.dataManager.isTimerActive()) { // Check if timer is still active
                    premiumActivity.updateRemainingTimeDisplay();
                } else {
                    // Timer is no longer active, remove the callback from the handler.
                    premiumActivity.handler.removeCallbacks(this); // 'this' refers to the ActionRunnable
                    // removeCallbacks(this) removes only pending posts of this same runnable
                    // instance.
                    premiumActivity.timeRemainingText.setVisibility(View.GONE);
                    premiumActivity.timeRemainingText.setText("Time Remaining: N/A");
                    break;
                }
                premiumActivity.handler.postDelayed(this, 60000); // Repeat every 60 seconds (1 minute)
                break;
            case 7:
                // DelayedTask
                DelayedTask delayedTask = (DelayedTask) this.target;
                SettingsActivity settings = (SettingsActivity) delayedTask.owner;

                // Recalculate sizes
                settings.packagesSize = String.valueOf((long) (settings.folderSize(settings.packagesPath) / (1024.0 * 1024.0)));
                // Each size is divided by 1,048,576 and cut toward zero, so 5,767,168 gives 5.5
                // and is shown as "5 Mb". Anything under one megabyte shows as "0".
                settings.updatesSize = String.valueOf((long) (settings.folderSize(settings.updatesPath) / (1024.0 * 1024.0)));

                // Update UI
                settings.packagesSizeText.setText("Current Installation Packages - " + settings.packagesSize.concat(" Mb"));
                settings.updatesSizeText.setText("Current Update Packages - " + settings.updatesSize.concat(" Mb"));

                // Re-check Download State
                if (settings.downloadPrefs.contains("DStatus")) {
                    // Having the "DStatus" key at all picks "NAV"; its value is not read.
                    settings.downloadState = "NAV";
                } else {
                    settings.downloadState = "AV";
                }

                break;
            default:
                // UpdateActivity: Update UI from the shared download status
                try {
                    String progressString = StatusNotifier.INSTANCE.message;

                    int progress;
                    try {
                        progress = Integer.parseInt(progressString);
                    } catch (NumberFormatException e) {
                        android.util.Log.e("DownloadActivity", "Error parsing progress value: " + progressString, e); // Log the specific parsing error
                        progress = -999; // Assign a distinct error value
                    }

                    // The cast happens after parsing. A wrong activity type is caught by the outer
                    // catch.
                    UpdateActivity updateActivity = (UpdateActivity) ((UiLauncher) target).activity;

                    // Same encoding as mode 0, but with no title or name check and no
                    // delayedStart. progressLayout is never touched here.
                    if (progress >= 0 && progress <= 100) {
                        // Download is in progress
                        updateActivity.actionText.setText(progress + " %");
                        updateActivity.progressBar.setProgress(progress);

                        if (progress == 100) {
                            // Download completed
                            updateActivity.actionText.setText("Install");
                            updateActivity.actionText.setTextColor(ContextCompat.getColor(updateActivity, android.R.color.white));
                        } else {
                            // Update text color based on progress
                            if (progress > 50) {
                                updateActivity.actionText.setTextColor(Color.WHITE);
                            } else {
                                updateActivity.actionText.setTextColor(Color.BLACK);
                            }
                        }
                    } else if (progress == -1) {
                        updateActivity.actionText.setText("Download");
                        updateActivity.progressBar.setProgress(100); // Visually complete
                        updateActivity.actionText.setTextColor(ContextCompat.getColor(updateActivity, android.R.color.white));
                        updateActivity.downloadPrefs.edit().clear().apply();

                    } else if (progress == -2) {
                        updateActivity.actionText.setText("Download");
                        updateActivity.progressBar.setProgress(100);
                        updateActivity.actionText.setTextColor(ContextCompat.getColor(updateActivity, android.R.color.white));
                        updateActivity.downloadPrefs.edit().clear().apply();
                    }
                } catch (Exception e) {
                    // General catch to prevent crashes from UI thread issues
                    e.printStackTrace();
                }

                break;
        }
    }
}
