/*
 * Handles clicks on PremiumActivity's buttons, with the behavior chosen by the action code given
 * at construction. Codes 0 and 1 finish the activity, 2 opens the membership dialog, 4 dismisses
 * activity.dialog and reopens the membership dialog, and any code above 4 only dismisses. Code 3
 * drives the login button: its current label decides between logging out and starting the OAuth
 * login in a Custom Tab.
 */
package com.lorriLio.store;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import util.MessageUtils;
import app.tasks.DispatchRunnable;
import androidx.core.content.ContextCompat;
import toast.ToastRunnable;
import android.content.SharedPreferences;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import java.util.UUID;

public final class PremiumButtonClickListener implements View.OnClickListener {
    public final int action;
    public final PremiumActivity activity;

    public PremiumButtonClickListener(PremiumActivity premiumActivity, int action) {
        this.action = action;
        this.activity = premiumActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                this.activity.finish();
                return;
            case 2:
                this.activity.showMembershipDialog();
                return;
            case 3:
                PremiumActivity premiumActivity = this.activity;
                premiumActivity.setLoading(true);
                String label = premiumActivity.loginButton.getText().toString();
                Handler handler = premiumActivity.handler;
                // The branch depends on the exact label text, and a label matching neither string
                // returns without further work.
                boolean isLoginLabel = label.equals("Log In With Patreon");
                if (!isLoginLabel) {
                    if (premiumActivity.loginButton.getText().toString().equals("Log Out")) {
                        // Log Out clears the stored preferences, refreshes the remaining-time
                        // display, posts DispatchRunnable 100 ms later, and hides both status
                        // lines.
                        premiumActivity.dataManager.clearPreferences();
                        premiumActivity.updateRemainingTimeDisplay();
                        handler.postDelayed(new DispatchRunnable(this, 19), 100L);
                        premiumActivity.statusText.setVisibility(View.GONE);
                        premiumActivity.timeRemainingText.setVisibility(View.GONE);
                        premiumActivity.setLoading(false);
                        return;
                    }
                    return;
                }
                // Login needs clientId and redirectUri from the fetched config, so until
                // configLoaded is set the click only shows a wait toast and turns loading off.
                if (!premiumActivity.dataManager.configLoaded) {
                    premiumActivity.runOnUiThread(new ToastRunnable(2, premiumActivity, "Loading, Please Wait..."));
                    premiumActivity.setLoading(false);
                    return;
                }
                premiumActivity.dataManager.clearPreferences();
                // A fresh random UUID becomes the OAuth state value; it is stored in
                // encryptedPrefs under "state" and also sent in the authorize URL, so the redirect
                // can be checked against it.
                String uuid = UUID.randomUUID().toString();
                ConfigManager dataManager = premiumActivity.dataManager;
                // If ensureInitialized throws IllegalStateException, the labeled break skips
                // saving the state, but the login still goes ahead with the URL below.
                saveState:
                {
                    try {
                        dataManager.ensureInitialized();
                    } catch (IllegalStateException e) {
                        Log.e("DataManager", "Failed to save state: " + e.getMessage());
                        break saveState;
                    }
                    SharedPreferences.Editor encryptedEditor = dataManager.encryptedPrefs.edit();
                    encryptedEditor.putString("state", uuid);
                    encryptedEditor.apply();
                }
                String authorizeUrl = "https://www.patreon.com/oauth2/authorize?response_type=code&client_id=" + premiumActivity.dataManager.clientId + "&redirect_uri=" + premiumActivity.dataManager.redirectUri + "&scope=identity%20identity.memberships&state=" + uuid;
                try {
                    CustomTabsIntent.Builder tabBuilder = new CustomTabsIntent.Builder();
                    tabBuilder.setShowTitle(true);
                    int color = ContextCompat.getColor(premiumActivity, R.color.tab_toolbar);
                    // OR-ing 0xff000000 forces full alpha, so a resource color such as 0x00202020
                    // becomes the opaque 0xff202020.
                    tabBuilder.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder().setToolbarColor(color | 0xff000000).build());
                    CustomTabsIntent tabIntent = tabBuilder.build();
                    tabIntent.intent.setData(Uri.parse(authorizeUrl));
                    ContextCompat.startActivity(premiumActivity, tabIntent.intent, tabIntent.startAnimationBundle);
                    // The flag is set only after the tab has started; a failed launch goes to the
                    // catch and leaves it unset.
                    premiumActivity.setReturningFromOAuth(true);
                    return;
                } catch (Exception ex) {
                    MessageUtils.showToast(premiumActivity.getApplicationContext(), "Unable To Login");
                    ex.printStackTrace();
                    return;
                }
            // SubscriptionCheckRunnable uses this code for the Show Guide button of its
            // no-subscription dialog; its Cancel button uses code 5, which falls to the default
            // and only dismisses.
            case 4:
                activity.dialog.dismiss();
                activity.showMembershipDialog();
                return;
            default:
                this.activity.dialog.dismiss();
                return;
        }
    }
}
