/*
 * Shows one downloadable package described by intent extras and hands its download to
 * DownloadService. The state of the current download lives in the "DownloadPrefs" preferences as
 * "Name" and "DStatus". A download counts as running while "Name" exists and "DStatus" is not
 * "Complete", "Failed" or "Cancelled"; onResume and startDownload both apply that rule. onCreate
 * binds the views, wires the click listeners and calls setupScreen. onPostCreate registers a
 * UiLauncher with StatusNotifier, which onDestroy removes again. One shared Timer runs the delayed
 * UI tasks and is cancelled when the activity is destroyed.
 */
package com.lorriLio.store;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import insets.WindowInsetsListener;
import util.MessageUtils;
import androidx.activity.result.ActivityResultLauncher;
import app.savedstate.BaseActivity;
import androidx.core.app.ActivityCompat;
import app.tasks.DispatchRunnable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.WindowCompat;
import storage.FileChecker;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.Timer;

public class DownloadActivity extends BaseActivity {
    /**
     * Each showDialog call replaces this dialog, so the field only refers to the one built most
     * recently.
     */
    public AlertDialog alertDialog;
    public ConfigManager downloadConfig;

    public LinearLayout contentLl;
    public ScrollView mainCont;
    public ImageView backBtn, optionBtn;
    public LinearLayout animLl;
    public TextView mainText;
    public FrameLayout scanLayout;
    public LinearLayout progressLayout, imgCont, descCont3;
    public ImageView imageView;
    public TextView titleTextView, sizeTextView;
    public ProgressBar progressBar;
    public TextView statusText, descText3, versionTextView, timeTextView;

    /**
     * downloadedPrefs holds the current download's "Name" and "DStatus", and startDownload wipes
     * it; storedPrefs only provides the "Animation" flag read in setupScreen.
     */
    public SharedPreferences downloadedPrefs, storedPrefs;

    public ProgressDialog loadingDialog;
    /**
     * Set in onPostCreate and cleared in onDestroy, so it is non-null only while it is registered
     * with StatusNotifier.
     */
    public UiLauncher listener;
    public ActivityResultLauncher startForResult;

    /**
     * Shared by delayedStart and the animated branch of setupScreen; a Timer cannot take new tasks
     * once cancelled, so it is only cancelled in onDestroy.
     */
    public final Timer timer = new Timer();

    public String expHashString = "";
    public String lastUrl = "";
    /**
     * Filled by setupScreen; startDownload relies on it having run first, otherwise it would
     * create and pass an empty path.
     */
    public String downloadDirectory = "";
    public String pendingFileName = "";
    public String assetSource = "";

    /**
     * Recomputed on every onResume, so a permission granted while the activity is in the
     * background is picked up on return.
     */
    public boolean canNotification = false;
    public boolean dialogShown = false;
    public boolean isDownloadActive = false;
    public app.signing.PackageSignatures packageSignatures;
    public String installedLabel;
    public String installedVersion;

    public final Intent launchIntent = new Intent();
    public final UnityAdListener apiHandler = new UnityAdListener(this);
    public final AdLoadListener adClientListener = new AdLoadListener(this);

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops any pending UiUpdateTimerTask so none runs against a destroyed activity.
        timer.cancel();
        if (listener != null) {
            // Removing the listener stops the singleton StatusNotifier from keeping a reference to
            // this activity.
            StatusNotifier.INSTANCE.listeners.remove(listener);
            listener = null;
        }
    }

    @Override
    public final void onBackPressed() {
        // The description and the scan and main views are cleared or hidden before the exit
        // transition starts.
        descText3.setText("");
        scanLayout.setVisibility(View.INVISIBLE);
        mainText.setVisibility(View.INVISIBLE);
        ActivityCompat.finishAfterTransition(DownloadActivity.this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        contentLl = findViewById(R.id.content_ll);
        mainCont = findViewById(R.id.main_cont);
        backBtn = findViewById(R.id.back_btn);
        LinearLayout assetCont = findViewById(R.id.asset_cont);
        optionBtn = findViewById(R.id.option_btn);
        animLl = findViewById(R.id.anim_ll);
        LinearLayout detailsLl = findViewById(R.id.details_ll);
        mainText = findViewById(R.id.main_text);
        scanLayout = findViewById(R.id.scan_layout);
        progressLayout = findViewById(R.id.out_ll);
        imgCont = findViewById(R.id.img_cont);
        descCont3 = findViewById(R.id.desc_cont3);
        imageView = findViewById(R.id.image_view);
        LinearLayout infoLl = findViewById(R.id.info_ll);
        titleTextView = findViewById(R.id.t_name);
        sizeTextView = findViewById(R.id.size_text);
        progressBar = findViewById(R.id.progress);
        statusText = findViewById(R.id.prog_text);
        TextView labelText = findViewById(R.id.label_text);
        descText3 = findViewById(R.id.desc_txt);
        versionTextView = findViewById(R.id.ver_txt);
        timeTextView = findViewById(R.id.up_txt);

        downloadedPrefs = getSharedPreferences("DownloadPrefs", Context.MODE_PRIVATE);
        storedPrefs = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);

        // On API 35 and above the window draws behind the system bars and the insets listener
        // applies the padding; below that the system still fits the decor to the bars.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            View mainView = findViewById(android.R.id.content);
            if (mainView != null) {
                ViewCompat.setOnApplyWindowInsetsListener(mainView, new WindowInsetsListener(this, 3));
            }
        } else {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        }

        // A single listener class serves all four views, and the integer tells it which view was
        // clicked.
        backBtn.setOnClickListener(new DownloadActionListener(this, 0));
        optionBtn.setOnClickListener(new DownloadActionListener(this, 1));
        scanLayout.setOnClickListener(new DownloadActionListener(this, 2));
        progressLayout.setOnClickListener(new DownloadActionListener(this, 3));

        FirebaseApp.initializeApp(this);

        setupScreen();
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        listener = new UiLauncher(this, 0);
        StatusNotifier.INSTANCE.listeners.add(listener);
        // Runs after onCreate, so every view that setupScreen bound already exists when the
        // runnable is dispatched.
        runOnUiThread(new DispatchRunnable(this, 15));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 1000 rebuilds the screen whatever the grant result was, because setupScreen does
        // not depend on the permission.
        if (requestCode == 1000) {
            setupScreen();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // From API 33 notifications need a runtime permission.
        if (Build.VERSION.SDK_INT > 32) {
            canNotification = ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
        } else {
            // Below API 33 the app-level notification setting is the only gate.
            Context appContext = getApplicationContext();
            NotificationManagerCompat nmCompat = NotificationManagerCompat.from(appContext);
            if (nmCompat.areNotificationsEnabled()) {
                canNotification = true;
            } else {
                canNotification = false;
            }
        }
        String status = downloadedPrefs.getString("DStatus", "");
        // A download that is still running keeps the screen as it is
        if (downloadedPrefs.contains("Name") && !status.equals("Complete") && !status.equals("Failed") && !status.equals("Cancelled")) {
            return;
        }
        // Reached when there is no "Name" or its status is terminal. For example, "Complete"
        // schedules the task 1000 ms later, while an unfinished status with a stored "Name"
        // returns above.
        delayedStart();
    }

    public final void setupScreen() {
        final String basePath = FileChecker.getBasePath(getApplicationContext());
        // Avoids a doubled slash: a base of "/a" and a base of "/a/" both give "/a/Packages/".
        if (basePath.endsWith("/")) {
            downloadDirectory = basePath + "Packages/";
        } else {
            downloadDirectory = basePath + "/Packages/";
        }
        assetSource = getIntent().getStringExtra("AS");

        // Request the display mode with the highest refresh rate
        Display.Mode[] modes = getWindowManager().getDefaultDisplay().getSupportedModes();
        // Starts at 60, so only modes faster than 60 Hz can raise it. With modes of 60 and 120 Hz,
        // the 120 Hz mode is chosen.
        float maxRefreshRate = 60;
        for (Display.Mode displayMode : modes) {
            if (displayMode.getRefreshRate() > maxRefreshRate) {
                maxRefreshRate = displayMode.getRefreshRate();
            }
        }
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Stays 0 when no mode has exactly the maximum rate, for example if every mode is 50 Hz; a
        // preferredDisplayModeId of 0 means no preference.
        int modeId = 0;
        for (Display.Mode displayMode : modes) {
            if (displayMode.getRefreshRate() == maxRefreshRate) {
                modeId = displayMode.getModeId();
                break;
            }
        }
        layoutParams.preferredDisplayModeId = modeId;
        getWindow().setAttributes(layoutParams);

        // Gives animLl the shared-element name that transitions use to match it.
        animLl.setTransitionName("Animate");
        Glide
                .with(getApplicationContext())
                .load(Uri.parse(getIntent().getStringExtra("Img")))
                .into(imageView);

        downloadConfig = ConfigManager.getInstance(this);

        Resources res = getResources();
        Drawable drawable = res.getDrawable(R.drawable.custom_progress_2);
        progressBar.setProgressDrawable(drawable);

        expHashString = "A40DA80A59D170CAA950CF15C18C454D47A39B26989D8B640ECD745BA71BF5DC";

        mainCont.setVerticalScrollBarEnabled(false);
        mainCont.setHorizontalScrollBarEnabled(false);
        mainCont.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Both cards get the same 40 px rounded dark background, and each card needs its own
        // GradientDrawable instance.
        float cornerRadius = 40;
        GradientDrawable shape1 = new GradientDrawable();
        shape1.setCornerRadius(cornerRadius);
        shape1.setColor(0xFF202020);
        imgCont.setBackground(shape1);

        GradientDrawable shape2 = new GradientDrawable();
        shape2.setCornerRadius(cornerRadius);
        shape2.setColor(0xFF202020);
        descCont3.setBackground(shape2);

        imgCont.setElevation(10f);
        mainText.setVisibility(View.GONE);

        descCont3.setElevation(10f);

        float radius = 8;
        // A 1 px white outline with a transparent fill frames the progress area.
        GradientDrawable outLine = new GradientDrawable();
        outLine.setCornerRadius(radius);
        outLine.setStroke(1, Color.WHITE);
        outLine.setColor(Color.TRANSPARENT);
        progressLayout.setBackground(outLine);

        String anim = storedPrefs.getString("Animation", "");
        // With animation on, a timer task (mode 1) takes over 500 ms later; otherwise the details
        // are filled at once with no transition.
        if (anim.equals("True")) {
            timer.schedule(new UiUpdateTimerTask(this, 1), 500);
        }
        else {
            manageDetails(false);
        }
    }

    public final void manageDetails(boolean trans) {
        // The "Name" extra picks the title and which extra holds the version: "Version" for the
        // first name, "BVersion" for any other name.
        if (getIntent().getStringExtra("Name").equals("Fortnite")) {
            titleTextView.setText("Fortnite");
            versionTextView.setText("Version - ".concat(getIntent().getStringExtra("Version")));
        } else {
            titleTextView.setText("VoiD FX");
            versionTextView.setText("Version - ".concat(getIntent().getStringExtra("BVersion")));
        }
        sizeTextView.setText(getIntent().getStringExtra("Size"));
        descText3.setText(getIntent().getStringExtra("Description"));
        timeTextView.setText("Updated On - ".concat(getIntent().getStringExtra("Updated")));
        // Only the animated path asks TransitionManager to animate the next layout change inside
        // animLl, over 500 ms.
        if (trans) {
            TransitionSet transition = new AutoTransition();
            transition.setDuration(500);
            TransitionManager.beginDelayedTransition(animLl, transition);
        }
    }

    /**
     * Both labels also go to DownloadDialogListener (0 for accept, 1 for cancel), so the click
     * handler can act on the button text.
     */
    public final void showDialog(String title, String msg, String acceptLabel, String cancelLabel) {
        alertDialog = new AlertDialog.Builder(this).create();
        final LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_layout, null);

        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.setView(dialogView);

        LinearLayout titleBar = dialogView.findViewById(R.id.title_bar);
        LinearLayout twoBtn = dialogView.findViewById(R.id.two_btn);
        TextView titleText = dialogView.findViewById(R.id.title_txt);
        TextView messageText = dialogView.findViewById(R.id.desc_txt);
        TextView acceptBtn = dialogView.findViewById(R.id.btn_farfetched);
        TextView cancelBtn = dialogView.findViewById(R.id.btn_maybe);

        float cornerRadius = 15;
        GradientDrawable shape1 = new GradientDrawable();
        shape1.setCornerRadius(cornerRadius);
        shape1.setColor(0xFF121212);
        titleBar.setBackground(shape1);
        GradientDrawable shape2 = new GradientDrawable();
        shape2.setCornerRadius(cornerRadius);
        shape2.setColor(0xFF191AE6);
        acceptBtn.setBackground(shape2);
        GradientDrawable shape3 = new GradientDrawable();
        shape3.setCornerRadius(cornerRadius);
        shape3.setColor(0xFF1E1E1E);
        cancelBtn.setBackground(shape3);

        acceptBtn.setVisibility(View.VISIBLE);
        twoBtn.setVisibility(View.VISIBLE);

        titleText.setText(title);
        messageText.setText(msg);
        acceptBtn.setText(acceptLabel);

        // The literal string "Null" as cancelLabel produces a single-button dialog.
        if (cancelLabel.equals("Null")) {
            cancelBtn.setVisibility(View.GONE);
        } else {
            cancelBtn.setText(cancelLabel);
            cancelBtn.setVisibility(View.VISIBLE);
        }

        if (cancelLabel.equals("Null")) {
            cancelBtn.setVisibility(View.GONE);
        }

        acceptBtn.setOnClickListener(new DownloadDialogListener(this, acceptLabel, 0));
        cancelBtn.setOnClickListener(new DownloadDialogListener(this, cancelLabel, 1));

        Window window = alertDialog.getWindow();
        if (window != null) {
            // The dialog is 90% of the screen width, so a 1080 px screen gives 972 px, and it is
            // pinned 50 px above the bottom.
            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            window.setLayout((int) (screenWidth * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);

            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.y = 50;
            window.setAttributes(params);

            window.setBackgroundDrawableResource(R.drawable.dialog_background);

            // The flags are changed after the first setAttributes, so a second call is needed for
            // the 0.7 dim to apply.
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.7f;
            window.setAttributes(params);

            window.setElevation(20f);
        }

        // Not cancelable, so the dialog only closes through its button listeners.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public final void showLoading(boolean show) {
        if (show) {
            // The dialog is built once and reused on later calls.
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            loadingDialog.show();
            // The content view is replaced after show, which swaps the dialog's standard progress
            // layout for loading_layout.
            loadingDialog.setContentView(R.layout.loading_layout);
        } else {
            // Hiding before the dialog was ever created does nothing.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    public final void startDownload() {
        String status = downloadedPrefs.getString("DStatus", "");
        // The same running-download rule as onResume, so a second download cannot overwrite the
        // state of an unfinished one.
        if (downloadedPrefs.contains("Name")) {
            if (!status.equals("Complete") && !status.equals("Failed") && !status.equals("Cancelled")) {
                MessageUtils.showToast(getApplicationContext(), "Another download is already in progress. Please wait or cancel it.");
                return;
            }
        }
        // Old keys are cleared before "Name" is written. A "Name" extra matching neither value
        // leaves no "Name" key, so later checks see no running download.
        downloadedPrefs.edit().clear().apply();
        if (getIntent().getStringExtra("Name").equals("Fortnite")) {
            downloadedPrefs.edit().putString("Name", "Fortnite").apply();
        } else if (getIntent().getStringExtra("Name").equals("VoiD FX")) {
            downloadedPrefs.edit().putString("Name", "VoiD FX").apply();
        }
        // Three alternative links, a premium link and the ad-free flag from ConfigManager all go
        // to DownloadService; any of the extras may be null.
        final String[] links = new String[3];
        links[0] = getIntent().getStringExtra("Link");
        links[1] = getIntent().getStringExtra("Link2");
        links[2] = getIntent().getStringExtra("Link3");
        final String premiumLink = getIntent().getStringExtra("P_Link");
        String fileName = getIntent().getStringExtra("FileName");

        File targetDirectory = new File(downloadDirectory);
        // The result of mkdirs is not checked, so a failed creation only surfaces inside
        // DownloadService.
        if (!targetDirectory.exists()) {
            targetDirectory.mkdirs();
        }
        DownloadService.startDownload(this, downloadDirectory, fileName, links, premiumLink, downloadConfig.isAdFree());
    }

    public final void delayedStart() {
        // Mode 0 of UiUpdateTimerTask runs on the shared timer one second later; it is scheduled
        // from onResume whenever no download is running.
        UiUpdateTimerTask updateTimer = new UiUpdateTimerTask(this, 0);
        timer.schedule(updateTimer, 1000);
    }
}
