/*
 * Splash activity that prepares the window, preferences and Firebase, then starts the config fetch
 * through the shared ConfigManager instance and attaches LaunchStateCallback as its listener.
 * onCreate does all of the setup in one pass: it looks up the layout views, handles insets
 * according to the API level, picks a preferred display mode, fills in preference defaults, reads
 * the version name and requests the messaging token. The two dialog helpers build bottom-anchored,
 * non-cancelable sheets with rounded dark backgrounds. showVersionDialog takes its text from
 * versionList, and showConfirmDialog hands a caller-supplied Runnable to
 * DialogButtonClickListener.
 */
package com.lorriLio.store;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import app.savedstate.BaseActivity;
import insets.WindowInsetsListener;
import listeners.TaskCompleteListener;
import androidx.core.view.WindowCompat;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.WeakHashMap;

/**
 * Splash screen. It sets up the window and preferences, starts Firebase, and hands control to
 * ConfigManager's config fetch. LaunchStateCallback then receives the result.
 */
public class MainActivity extends BaseActivity {

    public LinearLayout loadingLayout;
    public final Timer timer = new Timer();
    public TextView versionText;
    /**
     * Stays empty when the package lookup in onCreate fails, because the catch only prints the
     * stack trace.
     */
    public String versionName = "";
    public LinearLayout bannerLayout;
    public SharedPreferences downloadPrefs;
    public SharedPreferences appPrefs;

    public Boolean homeStarted = false;
    /**
     * Raw list read by showVersionDialog, which casts entry 3 to a HashMap and reads its "Version"
     * key, so it must hold at least four map entries before that dialog opens.
     */
    public ArrayList versionList = new ArrayList<>();
    public final Intent launchIntent = new Intent();
    /**
     * Comes from ConfigManager.getInstance; onCreate calls fetchConfig on it and only afterwards
     * assigns its listener.
     */
    public ConfigManager dataManager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_main);

        loadingLayout = findViewById(R.id.loadingLayout);
        ImageView spOne = findViewById(R.id.spOne);
        versionText = findViewById(R.id.versionText);
        bannerLayout = findViewById(R.id.bannerLayout);

        // DownloadPrefs is wiped on every launch further down, while AppPrefs persists and only
        // has missing defaults filled in.
        downloadPrefs = getSharedPreferences("DownloadPrefs", MODE_PRIVATE);
        appPrefs = getSharedPreferences("AppPrefs", MODE_PRIVATE);

        // From API 35 the window is laid out edge to edge, so decor fitting is switched off and
        // insets on the content root go to WindowInsetsListener; lower levels keep the system's
        // own fitting.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            View rootView = findViewById(android.R.id.content);
            if (rootView != null) {
                WindowInsetsListener insetsListener = new WindowInsetsListener(this, 6);
                ViewCompat.setOnApplyWindowInsetsListener(rootView, insetsListener);
            }
        } else {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        }

        FirebaseApp.initializeApp(this);
        FirebaseAnalytics.getInstance(this);

        // Use the display mode with the highest refresh rate
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        Display display = getWindowManager().getDefaultDisplay();
        Display.Mode[] supportedModes = display.getSupportedModes();
        // Starting at 60 means modes at or below 60 Hz never raise the maximum: with modes of 60,
        // 90 and 120 Hz the maximum becomes 120, but on a panel offering only 50 Hz nothing
        // matches in the next loop and the id stays 0.
        float maxRefreshRate = 60f;
        for (Display.Mode mode : supportedModes) {
            if (mode.getRefreshRate() > maxRefreshRate) {
                maxRefreshRate = mode.getRefreshRate();
            }
        }
        // The first mode whose rate equals the maximum wins; the exact float comparison works
        // because maxRefreshRate was copied from one of these same values.
        int highestModeId = 0;
        for (Display.Mode mode : supportedModes) {
            if (mode.getRefreshRate() == maxRefreshRate) {
                highestModeId = mode.getModeId();
                break;
            }
        }
        // A preferredDisplayModeId of 0 states no preference, which leaves the choice of mode to
        // the system.
        layoutParams.preferredDisplayModeId = highestModeId;
        getWindow().setAttributes(layoutParams);

        bannerLayout.setVisibility(View.GONE);

        // The Animation default is written only when the key is absent, so a stored value is never
        // overwritten; commit writes it synchronously, unlike the apply below.
        if (!appPrefs.contains("Animation")) {
            appPrefs.edit().putString("Animation", "True").commit();
        }

        // Every launch discards all DownloadPrefs entries, and apply writes the cleared state in
        // the background.
        downloadPrefs.edit().clear().apply();

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The token arrives later in TaskCompleteListener, so this request does not hold up the
        // rest of onCreate.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TaskCompleteListener(27));

        dataManager = ConfigManager.getInstance(this);
        dataManager.fetchConfig();
        dataManager.listener = new LaunchStateCallback(this, 3);
    }

    @SuppressLint("SetTextI18n")
    public final void showVersionDialog() {

        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = this.getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.version_alert, null);

        // The dialog is created first and the inflated view set afterwards, with a transparent
        // window background so the layout's own rounded backgrounds show through.
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setView(dialogView);

        LinearLayout clientLayout = dialogView.findViewById(R.id.clientLayout);
        LinearLayout developerLayout = dialogView.findViewById(R.id.developerLayout);
        TextView clientName = dialogView.findViewById(R.id.clientName);
        TextView doneButton = dialogView.findViewById(R.id.okButton);

        GradientDrawable clientLayoutDrawable = new GradientDrawable();
        clientLayoutDrawable.setCornerRadius(15);
        clientLayoutDrawable.setColor(0xff121212);
        clientLayout.setBackground(clientLayoutDrawable);

        GradientDrawable developerLayoutDrawable = new GradientDrawable();
        developerLayoutDrawable.setCornerRadius(15);
        developerLayoutDrawable.setColor(0xff121212);
        developerLayout.setBackground(developerLayoutDrawable);

        GradientDrawable doneDrawable = new GradientDrawable();
        doneDrawable.setCornerRadius(15);
        doneDrawable.setColor(0xffffff00);
        doneButton.setBackground(doneDrawable);

        // Reads the "Version" value of the fourth entry in versionList; a shorter list throws
        // IndexOutOfBoundsException, and a missing key makes toString throw NullPointerException.
        clientName.setText(((HashMap) versionList.get(3)).get("Version").toString());

        doneButton.setOnClickListener(new DialogButtonClickListener(this, dialog, 2));


        // Full width, anchored to the bottom, with a transparent background, which makes the
        // dialog sit as a bottom sheet.
        final Window window = dialog.getWindow();
        if (window != null) {

            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;

            window.setLayout(params.width, params.height);
            window.setGravity(params.gravity);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Back presses and outside taps cannot close it, so the done button's listener is the only
        // way out.
        dialog.setCancelable(false);
        dialog.show();


    }

    @SuppressLint("SetTextI18n")
    public final void showConfirmDialog(String title, String message, Runnable onOkClicked) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = this.getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.confirmation_bs, null);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setView(dialogView);


        LinearLayout main = dialogView.findViewById(R.id.main);

        ImageView imgIcon = dialogView.findViewById(R.id.imgIcon);
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        TextView btnOk = dialogView.findViewById(R.id.btnOk);
        TextView btnCancel = dialogView.findViewById(R.id.btnCancel);


        // A corner radius of 100 with a zero-width stroke turns the yellow background into a
        // rounded badge with no visible border.
        imgIcon.setElevation(.1f);
        GradientDrawable imgIconDrawable = new GradientDrawable();
        imgIconDrawable.setColor(Color.parseColor("#FFFF00"));
        int cornerRadius = 100;
        int strokeWidth = 0;
        imgIconDrawable.setCornerRadius(cornerRadius);
        imgIconDrawable.setStroke(strokeWidth, Color.parseColor("#FFFF00"));
        imgIcon.setBackground(imgIconDrawable);
        // Both the pressed and unpressed states map to black, so the icon tint stays black either
        // way.
        ColorStateList tintList = new ColorStateList(
                new int[][] {
                        new int[] { -android.R.attr.state_pressed },
                        new int[] { android.R.attr.state_pressed }
                },
                new int[] {
                        Color.parseColor("#000000"),
                        Color.parseColor("#000000")
                }
        );
        imgIcon.setImageTintList(tintList);

        GradientDrawable mainDrawable = new GradientDrawable();
        mainDrawable.setCornerRadius(15);
        mainDrawable.setColor(0xff121212);
        main.setBackground(mainDrawable);

        GradientDrawable okButtonDrawable = new GradientDrawable();
        okButtonDrawable.setCornerRadius(15);
        okButtonDrawable.setColor(0xffffff00);
        btnOk.setBackground(okButtonDrawable);

        GradientDrawable cancelButtonDrawable = new GradientDrawable();
        cancelButtonDrawable.setCornerRadius(15);
        cancelButtonDrawable.setColor(0xff1e1e1e);
        btnCancel.setBackground(cancelButtonDrawable);

        tvTitle.setText(title);
        tvMessage.setText(message);

        // onOkClicked is passed to DialogButtonClickListener together with the dialog, while
        // cancel gets a separate DismissClickListener.
        btnOk.setOnClickListener(new DialogButtonClickListener(dialog, onOkClicked));

        btnCancel.setOnClickListener(new DismissClickListener(this, 1));


        final Window window = dialog.getWindow();
        if (window != null) {

            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;

            window.setLayout(params.width, params.height);
            window.setGravity(params.gravity);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }


        // Not cancelable, so the OK and cancel listeners are the only exits.
        dialog.setCancelable(false);
        dialog.show();


    }


}
