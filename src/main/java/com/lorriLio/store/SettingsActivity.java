/*
 * Shows the settings screen, where each row (notifications, clearing packages, clearing updates,
 * purchase, back) gets a SettingsClickListener with its own action code. loadSettings picks a
 * display mode, builds the Packages/ and Updates/ paths and starts a repeating DelayedTask on the
 * shared timer. The clear actions then read those paths and the size strings through this
 * activity's public fields. showConfirmDialog stores each dialog it creates in dialog, which the
 * listeners and clear tasks later dismiss. onResume keeps the notification switch in step with the
 * system, and onDestroy cancels the timer.
 */
package com.lorriLio.store;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.LinkedList;
import java.util.Timer;
import java.util.WeakHashMap;

import androidx.core.content.ContextCompat;
import insets.WindowInsetsListener;
import app.savedstate.BaseActivity;
import storage.FileChecker;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.ViewCompat;

public class SettingsActivity extends BaseActivity {
    /**
     * Holds only the most recently shown confirm dialog; the cancel button and the clear tasks
     * dismiss whatever is stored here.
     */
    public AlertDialog dialog;
    /**
     * One timer serves the whole activity, so cancelling it in onDestroy stops every task
     * scheduled on it.
     */
    public final Timer timer = new Timer();
    /**
     * The task currently repeating on timer, kept so that loadSettings can cancel it before it
     * schedules another.
     */
    public DelayedTask sizeTask;
    public SharedPreferences downloadPrefs;
    public SharedPreferences appPrefs;
    /**
     * Set by folderSize to the path it was last asked to measure.
     */
    public File selectedFile;
    public ScrollView scrollView;
    public LinearLayout settingsLayout;
    public CustomSwitch notificationSwitch;
    public CustomSwitch animationSwitch;
    /**
     * The click handling reads these size strings: "0" means nothing to clear, and any other value
     * appears in the clear toast followed by " Mb".
     */
    public String packagesSize = "";
    public String updatesSize = "";
    /**
     * When this equals "NAV", clearing packages is refused with a wait message.
     */
    public String downloadState = "";
    /**
     * Both paths are empty until loadSettings runs, and end in a slash after that.
     */
    public String packagesPath = "";
    public String updatesPath = "";
    public LinearLayout sectionLayout;
    public LinearLayout notificationsRow;
    public LinearLayout clearPackagesRow;
    public LinearLayout clearUpdatesRow;
    public LinearLayout purchaseRow;
    public ImageView backButton;
    public TextView packagesSizeText;
    public TextView updatesSizeText;

    /**
     * Back closes the screen through finishAfterTransition, the same way the back button row
     * (action 5) does.
     */
    @Override public void onBackPressed() { ActivityCompat.finishAfterTransition(this); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        scrollView = findViewById(R.id.ScrollViewLayout);
        settingsLayout = findViewById(R.id.MainLayout);

        sectionLayout = findViewById(R.id.SectionLayout);
        TextView deleteText = findViewById(R.id.Delete);
        notificationsRow = findViewById(R.id.NotificationsTextLayout);
        TextView notificationsText = findViewById(R.id.NotificationsText);
        LinearLayout animationRow = findViewById(R.id.AnimationTextLayout);
        TextView animationText = findViewById(R.id.AnimationText);

        clearPackagesRow = findViewById(R.id.PackagesTextLayout);
        clearUpdatesRow = findViewById(R.id.UpdatesTextLayout);
        TextView storageText = findViewById(R.id.Storage);
        purchaseRow = findViewById(R.id.Purchase);
        backButton = findViewById(R.id.BackButton);
        TextView settingsTitle = findViewById(R.id.Settings);

        ImageView notificationsIcon = findViewById(R.id.NotificationsIcon);
        LinearLayout notificationsSwitchLayout = findViewById(R.id.NotificationsSwitchLayout);
        notificationSwitch = findViewById(R.id.NSwitch);
        TextView notificationsTextView = findViewById(R.id.NotificationsTextView);
        TextView notificationsStatusView = findViewById(R.id.NotificationsStatusView);

        ImageView animationIcon = findViewById(R.id.AnimationIcon);
        LinearLayout animationSwitchLayout = findViewById(R.id.AnimationSwitchLayout);
        animationSwitch = findViewById(R.id.ASwitch);
        TextView animationTextView = findViewById(R.id.AnimationTextView);
        TextView animationStatusView = findViewById(R.id.AnimationStatusView);

        ImageView packagesIcon = findViewById(R.id.PackagesIcon);
        LinearLayout clearPackagesLayout = findViewById(R.id.ClearPackagesLayout);
        TextView packagesText = findViewById(R.id.PackagesTV);
        packagesSizeText = findViewById(R.id.PackagesSizeTV);

        ImageView updatesIcon = findViewById(R.id.UpdatesIcon);
        LinearLayout clearUpdatesLayout = findViewById(R.id.ClearUpdatesLayout);
        TextView updatesText = findViewById(R.id.UpdatesTV);
        updatesSizeText = findViewById(R.id.UpdatesSizeTV);

        ImageView infoIcon = findViewById(R.id.InfoIcon);
        LinearLayout versionLayout = findViewById(R.id.PLV);
        TextView versionTitle = findViewById(R.id.Version);
        TextView versionText = findViewById(R.id.VersionText);

        // Both preference files are private to the app; only appPrefs is read in this class, for
        // the "Animation" flag.
        downloadPrefs = getSharedPreferences("DownloadPrefs", Context.MODE_PRIVATE);
        appPrefs = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);

        // On API 35 and later the window draws behind the system bars and a WindowInsetsListener
        // on the content view receives the insets. Older versions let the system fit the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            View decorView = findViewById(android.R.id.content);
            if (decorView != null) {
                WindowInsetsListener
                        windowInsetsListener = new WindowInsetsListener(this, 8);
                ViewCompat.setOnApplyWindowInsetsListener(decorView, windowInsetsListener);
            }
        } else WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

        // Action codes: 1 opens the system notification settings, 2 clears packages, 3 clears
        // updates, 4 opens the purchase page, 5 goes back.
        notificationsRow.setOnClickListener(new SettingsClickListener(this, 1));
        clearPackagesRow.setOnClickListener(new SettingsClickListener(this, 2));
        clearUpdatesRow.setOnClickListener(new SettingsClickListener(this, 3));
        purchaseRow.setOnClickListener(new SettingsClickListener(this, 4));
        backButton.setOnClickListener(new SettingsClickListener(this, 5));

        // loadSettings comes last because it uses the views and preferences assigned above.
        FirebaseApp.initializeApp(this);
        loadSettings();
    }

    /**
     * Walks the folder tree breadth first with a queue. It adds File.length() for every entry it
     * lists, subfolders included, and queues each subfolder; the starting folder's own length is
     * not added. A missing path gives 0, and a plain file gives its own length, e.g. a 2048 byte
     * file returns 2048.0. Folders whose listFiles returns null are skipped rather than failing.
     */
    public final double folderSize(String path) {
        selectedFile = new File(path);
        if (!selectedFile.exists()) return 0;

        if (!selectedFile.isDirectory()) return selectedFile.length();

        long length = 0;
        final LinkedList<File> files = new LinkedList<>();
        files.add(selectedFile);

        while(!files.isEmpty()) {
            final File currentFile = files.remove(0);
            if (!currentFile.exists()) continue;

            final File[] list = currentFile.listFiles();
            if (list == null || list.length == 0) continue;

            for(File file : list) {
                length += file.length();
                if (file.isDirectory()) files.add(file);
            }
        }
        return length;
    }

    /**
     * The positive button runs proceedAction through a DismissClickListener, and the negative
     * button dismisses the dialog via action 0. Each call replaces the dialog field with the new
     * dialog.
     */
    public final void showConfirmDialog(String title, String message, Runnable proceedAction) {
        dialog = new AlertDialog.Builder(this).create();
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_settings_confirm, null);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setView(dialogView);

        LinearLayout linearLayout = dialogView.findViewById(R.id.PopUpLayout);
        TextView titleView = dialogView.findViewById(R.id.UserName);
        TextView messageView = dialogView.findViewById(R.id.PopUpInfo);
        TextView positiveButton = dialogView.findViewById(R.id.PopUpConfirmButton);
        TextView negativeButton = dialogView.findViewById(R.id.PopUpCancelButton);

        // Colours are ARGB with full alpha: a dark panel, a blue confirm button and a grey cancel
        // button, each with 15 px corners.
        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setCornerRadius(15);
        defaultDrawable.setColor(0xFF121212);
        linearLayout.setBackground(defaultDrawable);

        GradientDrawable rectDrawable = new GradientDrawable();
        rectDrawable.setCornerRadius(15);
        rectDrawable.setColor(0xFF191AE6);
        positiveButton.setBackground(rectDrawable);

        GradientDrawable roundedDrawable = new GradientDrawable();
        roundedDrawable.setCornerRadius(15);
        roundedDrawable.setColor(0xFF1E1E1E);
        negativeButton.setBackground(roundedDrawable);

        positiveButton.setVisibility(View.VISIBLE);
        titleView.setText(title);
        messageView.setText(message);

        // Informational messages only get a single "Ok" button
        if (message.contains("Download") || message.contains("Found")) {
            // The check is case sensitive. "No Installation Packages Found." and "Please Wait For
            // The Current Download To Finish." take this branch, while "This Will Delete All
            // Installation Packages." gets Confirm and Cancel.
            negativeButton.setVisibility(View.GONE);
            positiveButton.setText("Ok");
        } else {
            positiveButton.setText("Confirm");
            negativeButton.setText("Cancel");
        }

        positiveButton.setOnClickListener(new DismissClickListener(proceedAction, 2));
        negativeButton.setOnClickListener(new SettingsClickListener(this, 0));

        Window window = dialog.getWindow();
        if (window != null) {
            // The width is 90% of the full screen width, e.g. 1080 px gives 972, and the height
            // follows the content.
            int screenWidth = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.9);
            window.setLayout(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);

            WindowManager.LayoutParams params = window.getAttributes();
            // Anchored to the bottom edge and lifted 50 px above it.
            params.gravity = android.view.Gravity.BOTTOM;
            params.y = 50;
            window.setAttributes(params);

            // This drawable replaces the transparent background set when the dialog was created.
            window.setBackgroundDrawableResource(R.drawable.settings_dialog_background);

            // The dim flag and the 0.7 dim level only take effect through the second setAttributes
            // call below.
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.7f;
            window.setAttributes(params);

            window.setElevation(20);
        }

        // Back presses and outside taps leave the dialog open, so only its buttons close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reloads on request code 1000 whatever grantResults contain.
        if (requestCode == 1000) loadSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Above API 32 notifications depend on the POST_NOTIFICATIONS runtime permission, while
        // older versions only have the per-app enabled flag. Checking on every resume picks up
        // changes made in the system screen that the notifications row opens.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            int permission = ContextCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.POST_NOTIFICATIONS);
            if (permission == PackageManager.PERMISSION_GRANTED) notificationSwitch.setChecked(true);
            else notificationSwitch.setChecked(false);
        } else {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.getApplicationContext());
            if (notificationManager.areNotificationsEnabled()) notificationSwitch.setChecked(true);
            else notificationSwitch.setChecked(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the repeating task so it does not keep running after the activity is gone.
        timer.cancel();
    }

    public final void loadSettings() {
        Display display = getWindowManager().getDefaultDisplay();
        Display.Mode[] modes = display.getSupportedModes();
        // Prefer the display mode with the highest refresh rate
        float highestRefreshRate = 60.0f;
        for (Display.Mode mode : modes)
            if (mode.getRefreshRate() > highestRefreshRate) highestRefreshRate = mode.getRefreshRate();

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Because the search starts at 60, a mode id is set only when some mode reaches at least
        // 60 Hz. With 60 and 120 Hz modes the 120 Hz id is chosen. If every mode is below 60,
        // modeId stays 0, which asks for no preference.
        int modeId = 0;
        for (Display.Mode mode : modes) {
            if (mode.getRefreshRate() == highestRefreshRate) {
                modeId = mode.getModeId();
                break;
            }
        }
        layoutParams.preferredDisplayModeId = modeId;
        getWindow().setAttributes(layoutParams);

        settingsLayout.setTransitionName("Settings");
        // The switch only mirrors the state; taps go to the row, which opens the system settings.
        notificationSwitch.setClickable(false);
        notificationSwitch.setFocusable(false);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);

        // Both branches end the paths in "Packages/" and "Updates/": a base of "/x" and a base of
        // "/x/" both give "/x/Packages/".
        if (FileChecker.getBasePath(getApplicationContext()).endsWith("/")) {
            packagesPath = FileChecker.getBasePath(getApplicationContext()).concat("Packages/");
            updatesPath = FileChecker.getBasePath(getApplicationContext()).concat("Updates/");
        } else {
            packagesPath = FileChecker.getBasePath(getApplicationContext()).concat("/Packages/");
            updatesPath = FileChecker.getBasePath(getApplicationContext()).concat("/Updates/");
        }

        DelayedTask timerTask = new DelayedTask(SettingsActivity.this, 2);
        // A repeated load replaces the running size refresh instead of adding another.
        if (sizeTask != null) sizeTask.cancel();
        sizeTask = timerTask;
        // The first run comes after 100 ms, then one every 500 ms until the task is cancelled.
        timer.scheduleAtFixedRate(timerTask, 100, 500);

        // Only the exact string "True" checks the switch; a missing key reads as "" and leaves it
        // off.
        if (appPrefs.getString("Animation", "").equals("True")) animationSwitch.setChecked(true);
        else animationSwitch.setChecked(false);
    }
}
