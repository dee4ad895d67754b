/*
 * Routes taps on the settings screen by an action code fixed at construction. 0 dismisses the
 * current dialog, 1 opens the system notification page, and 2 and 3 choose a confirm dialog for
 * clearing packages or updates. 4 opens the purchase page in a Custom Tab, and any other code
 * finishes the activity. The clear dialogs receive a PackageClearTask or UpdateClearTask as their
 * proceed action, and that task's action code picks between only dismissing and really deleting.
 */
package com.lorriLio.store;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import util.MessageUtils;

public final class SettingsClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final int action;

    public SettingsClickListener(SettingsActivity settingsActivity, int action) {
        this.action = action;
        activity = settingsActivity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                activity.dialog.dismiss();
                break;
            case 1:
                notificationSettings(activity);
                break;
            case 2:
                // Order matters here. A running download blocks clearing even when packages exist,
                // and only after that check does a size of "0" lead to the nothing-found notice.
                if (activity.downloadState.equals("NAV")) activity.showConfirmDialog("Alert", "Please Wait For The Current Download To Finish.", new PackageClearTask(SettingsClickListener.this, 0));
                else if (activity.packagesSize.equals("0")) activity.showConfirmDialog("Alert", "No Installation Packages Found.", new PackageClearTask(SettingsClickListener.this, 1));
                else activity.showConfirmDialog("Are You Sure?", "This Will Delete All Installation Packages.", new PackageClearTask(SettingsClickListener.this, 2));
                break;
            case 3:
                if (activity.updatesSize.equals("0")) activity.showConfirmDialog("Alert", "No Update Packages Found.", new UpdateClearTask(SettingsClickListener.this, 0));
                else activity.showConfirmDialog("Are You Sure?", "This Will Delete All Update Packages.", new UpdateClearTask(SettingsClickListener.this, 1));
                break;
            case 4:
                try {
                    CustomTabsIntent.Builder tabBuilder = new CustomTabsIntent.Builder();
                    tabBuilder.setShowTitle(true);
                    // ORing with 0xff000000 forces the alpha byte to 0xff, so the toolbar colour
                    // is always opaque.
                    int toolbarColor = ContextCompat.getColor(activity, R.color.tab_toolbar) | 0xff000000;
                    tabBuilder.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder().setToolbarColor(toolbarColor).build());
                    CustomTabsIntent tabIntent = tabBuilder.build();
                    // The page address comes from the "PURL" extra of the intent that opened
                    // SettingsActivity.
                    Uri uri = Uri.parse(activity.getIntent().getStringExtra("PURL"));
                    Intent launchIntent = tabIntent.intent;
                    launchIntent.setData(uri);
                    ContextCompat.startActivity(activity, launchIntent, tabIntent.startAnimationBundle);
                } catch (Exception e) {
                    MessageUtils.showToast(activity.getApplicationContext(), "Unable To Launch");
                    e.printStackTrace();
                }
                break;
            default:
                ActivityCompat.finishAfterTransition(activity);
                break;
        }
    }

    /**
     * Puts the package name into both the older "app_package"/"app_uid" extras and the standard
     * APP_PACKAGE extra, so the notification settings page can find the app on older and newer
     * Android versions.
     */
    private static void notificationSettings(Context ctx) {
        Intent settingsIntent = new Intent();
        settingsIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

        settingsIntent.putExtra("app_package", ctx.getPackageName());
        settingsIntent.putExtra("app_uid", ctx.getApplicationInfo().uid);
        settingsIntent.putExtra("android.provider.extra.APP_PACKAGE", ctx.getPackageName());

        ctx.startActivity(settingsIntent);
    }
}
