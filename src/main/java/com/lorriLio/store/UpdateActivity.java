/*
 * Shows one update's version, changelog and size, taken from the launching intent, and lets the
 * user download or install it. The storage permission check decides whether loadUpdateInfo runs at
 * once or after the permission result. loadUpdateInfo sets fileName and downloadDir, which
 * onResume and UpdateClickListener join into the package file path. progressListener stays
 * registered with StatusNotifier for the life of the activity. onResume switches the label between
 * "Install" and "Download" depending on whether that file is on disk.
 */
package com.lorriLio.store;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import java.util.WeakHashMap;

import androidx.core.content.ContextCompat;
import insets.WindowInsetsListener;
import app.savedstate.BaseActivity;
import storage.FileChecker;
import app.tasks.DispatchRunnable;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

public class UpdateActivity extends BaseActivity {
    public LinearLayout rootLayout;
    public ProgressBar progressBar;
    public UiLauncher progressListener;
    public SharedPreferences downloadPrefs;
    public FrameLayout downloadFrame;
    public TextView sizeText;
    public TextView actionButton;
    /**
     * Together with downloadDir this gives the package path; both stay empty until loadUpdateInfo
     * runs.
     */
    public String fileName = "";
    public String downloadDir = "";
    /**
     * The label text acts as state: "Download", "Downloading..." or "Install" decides what a tap
     * on downloadFrame does.
     */
    public TextView actionText;
    public TextView changelogText;
    public TextView versionText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        rootLayout = findViewById(R.id.MainLayout);
        ImageView icon = findViewById(R.id.PackageIcon);
        LinearLayout titleLayout = findViewById(R.id.TitleLayout);
        LinearLayout sizeTextLayout = findViewById(R.id.SizeTextLayout);
        downloadFrame = findViewById(R.id.DownloadFrame);
        actionButton = findViewById(R.id.ActionButton);
        LinearLayout changelogLayout = findViewById(R.id.ChangelogLayout);
        versionText = findViewById(R.id.UpdateVersion);
        changelogText = findViewById(R.id.Changelog);
        TextView downloadSize = findViewById(R.id.DownloadSize);
        sizeText = findViewById(R.id.TextSize);
        progressBar = findViewById(R.id.DownloadProgress);
        actionText = findViewById(R.id.DownloadText);
        downloadPrefs = getSharedPreferences("DownloadPrefs", Context.MODE_PRIVATE);

        // On API 35 and later the window draws behind the system bars, with a WindowInsetsListener
        // on the content view. Older versions fit the system windows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            View decorView = findViewById(android.R.id.content);
            if (decorView != null) {
                WindowInsetsListener windowInsetsListener = new WindowInsetsListener(this, 9);
                ViewCompat.setOnApplyWindowInsetsListener(decorView, windowInsetsListener);
            }
        } else {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        }

        // downloadFrame downloads or installs (action 0), and actionButton finishes the task's
        // activities (action 1).
        downloadFrame.setOnClickListener(new UpdateClickListener(this, 0));
        actionButton.setOnClickListener(new UpdateClickListener(this, 1));
        FirebaseApp.initializeApp(this);
        // If the permission is missing, loadUpdateInfo waits for the result with request code
        // 1000. Otherwise it runs now, before the first onResume.
        if (ContextCompat.checkSelfPermission(UpdateActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(UpdateActivity.this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
        } else loadUpdateInfo();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The listener is added here and removed in onDestroy, so the shared StatusNotifier list
        // does not keep it once the activity is gone.
        progressListener = new UiLauncher(UpdateActivity.this, 1);
        StatusNotifier.INSTANCE.listeners.add(progressListener);
        runOnUiThread(new DispatchRunnable(UpdateActivity.this, 21));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StatusNotifier.INSTANCE.listeners.remove(progressListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs on request code 1000 whether or not the permission was granted.
        if (requestCode == 1000) loadUpdateInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A file on disk means the download is complete, so the bar is filled and the label offers
        // Install. If the permission was requested, the first resume may come before
        // loadUpdateInfo, while both strings are still empty.
        if (FileChecker.exists(downloadDir.concat(fileName))) {
            progressBar.setProgress(100);
            actionText.setText("Install");
        } else if (actionText.getText().toString().equals("Install") && !actionText.getText().toString().contains("%")) {
            progressBar.setProgress(0);
            actionText.setText("Download");
        }
    }

    public final void loadUpdateInfo() {
        Display display = getWindowManager().getDefaultDisplay();
        Display.Mode[] modes = display.getSupportedModes();
        // Prefer the display mode with the highest refresh rate
        float highestRefreshRate = 60.0f;
        for (Display.Mode mode : modes) if (mode.getRefreshRate() > highestRefreshRate) highestRefreshRate = mode.getRefreshRate();

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // A mode id is chosen only when some mode reaches 60 Hz. For example, 60 and 90 Hz modes
        // give the 90 Hz id, while modes that are all below 60 leave 0, meaning no preference.
        int modeId = 0;
        for (Display.Mode mode : modes) {
            if (mode.getRefreshRate() == highestRefreshRate) {
                modeId = mode.getModeId();
                break;
            }
        }

        layoutParams.preferredDisplayModeId = modeId;
        getWindow().setAttributes(layoutParams);

        // Intent extras drive the screen: "Name" is the file name, and "Version", "New" and "Size"
        // fill the texts. For example, Version "2.1" shows "Version - 2.1".
        fileName = getIntent().getStringExtra("Name");

        // Either branch ends in "Updates/", built the same way as the updates path that
        // SettingsActivity clears.
        if (FileChecker.getBasePath(getApplicationContext()).endsWith("/"))
            this.downloadDir = FileChecker.getBasePath(getApplicationContext()).concat("Updates/");
        else this.downloadDir = FileChecker.getBasePath(getApplicationContext()).concat("/Updates/");

        versionText.setText("Version - ".concat(getIntent().getStringExtra("Version")));
        changelogText.setText(getIntent().getStringExtra("New"));
        sizeText.setText("Size - ".concat(getIntent().getStringExtra("Size")));

        ConfigManager.getInstance(UpdateActivity.this);
        Resources resources = getResources();
        Drawable drawable = resources.getDrawable(R.drawable.update_progress);
        progressBar.setProgressDrawable(drawable);
    }
}
