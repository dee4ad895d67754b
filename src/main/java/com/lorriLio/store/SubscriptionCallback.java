/*
 * Handles the reply to a subscription check and records the result in the manager's
 * encryptedPrefs. When the reply says isSubscribed is true, it stores the verification time,
 * pledge start, an expiration timestamp and an ad-free flag, then informs the PremiumActivity held
 * by the ErrorCallback. When it is false, it resets those values and reports the reason. Network
 * failures, HTTP errors and unreadable bodies go to ErrorCallback.showError, and a 401 clears
 * every stored preference. The token-refresh hooks either rerun manager.verifyToken with the
 * stored access token or report an expired session.
 */
package com.lorriLio.store;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public final class SubscriptionCallback implements okhttp3.Callback {
    private final ConfigManager manager;
    private final callbacks.ErrorCallback errorCallback;

    public SubscriptionCallback(ConfigManager configManager, callbacks.ErrorCallback callback) {
        manager = configManager;
        errorCallback = callback;
    }

    /**
     * After a successful refresh, verification runs again with the access token now in
     * preferences; if none is saved, null is passed on as is.
     */
    public void onTokenRefreshed(boolean refreshed) {
        if (refreshed) {
            Log.d("DataManager", "Token refreshed, proceeding to verify subscription.");
            manager.verifyToken(manager.encryptedPrefs.getString(ACCESS_TOKEN, null) ,errorCallback);
            return;
        }else{
            Log.d("DataManager", "Token refresh failed, notifying listener.");
            errorCallback.showError("Your session has expired. Please log in again.");
            return;
        }
    }

    public void onTokenInvalid(String message) {
        Log.d("DataManager", "Token invalid during refresh, notifying listener: " + message);
        errorCallback.showError(message);
    }
    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        String msg = "Subscription verification failed (network error): " + e.getMessage();
        Log.e(LOG_TAG, msg);
        // The detailed error goes only to the log, while the user sees the generic network text.
        errorCallback.showError(NETWORK_ERROR);
    }

    @Override
    public void onResponse(okhttp3.Call call, okhttp3.Response response) {
        if (response.isSuccessful()) {
            try {
                String body = response.body().string();
                JSONObject json = new JSONObject(body);
                boolean isSubscribed = json.getBoolean("isSubscribed");
                // All writes go through one editor and take effect together on apply, so readers
                // do not see a partly updated set.
                SharedPreferences.Editor editor = manager.encryptedPrefs.edit();
                editor.putLong("last_verification_time", System.currentTimeMillis());
                PremiumActivity activity = errorCallback.activity;
                // attempt is handed back unchanged with each result call to the activity.
                int attempt = errorCallback.attempt;

                if (isSubscribed) {
                    // optString with a null fallback gives null for an absent key, and putString
                    // with null removes pledge_start.
                    String pledgeStart = json.optString("pledgeStart", null);
                    String nextChargeDate = json.optString("nextChargeDate", null);
                    // Default expiration of 30 days from now: 86400 × 1000 × 30 = 2,592,000,000
                    // ms, kept whenever the server date is missing or cannot be parsed.
                    long nextChargeTimestamp = System.currentTimeMillis() + (86400L * 1000 * 30);
                    editor.putString("pledge_start", pledgeStart);

                    if (nextChargeDate != null) {
                        try {
                            // The pattern expects milliseconds and an ISO 8601 offset such as Z or
                            // +01:00; a value without milliseconds fails to parse and falls back
                            // to the 30-day default.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
                            Date date = sdf.parse(nextChargeDate);
                            if (date != null) {
                                nextChargeTimestamp = date.getTime();
                                Log.d(LOG_TAG, "Next Charge Date from API: " + sdf.format(new Date(date.getTime())));
                                editor.putLong("expiration", nextChargeTimestamp);
                            } else {
                                Log.e(LOG_TAG, "Parsed nextChargeDate is null from string: ".concat(nextChargeDate));
                                editor.putLong("expiration", nextChargeTimestamp);
                              }
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "Failed to parse nextChargeDate: " + nextChargeDate + ", Error: " + e.getMessage());
                              editor.putLong("expiration", nextChargeTimestamp);
                            }
                        } else {
                            Log.w(LOG_TAG, "No nextChargeDate provided by server, using current time + 30 days as fallback");
                          editor.putLong("expiration", nextChargeTimestamp);
                        }
                    editor.putBoolean("is_ad_free", true);
                    editor.apply();

// Log the expiration time
                    long expiration = manager.encryptedPrefs.getLong("expiration", 0);
                    Log.d(LOG_TAG, "Subscription active, expiration set to: " + expiration);
                    activity.handleSubscriptionResult(true, null ,attempt);

                    } else {
                        // Not subscribed: the ad-free flag is turned off, expiration is set to 0,
                        // and pledge_start is removed.
                        editor.putBoolean("is_ad_free", false);
                        editor.putLong("expiration", 0);
                        editor.putString("pledge_start", null);
                        editor.apply();

                    String reason = json.optString("reason", "No active subscription found.");
                    // The activity is called twice here, first with no reason and then with the
                    // server's reason or the default text.
                    activity.handleSubscriptionResult(false, null ,attempt);
                    activity.handleSubscriptionResult(false, reason ,attempt);
                }
            } catch (Exception e) {
                String msg = "Error processing subscription details response: " + e.getMessage();
                Log.e(LOG_TAG, msg);
                errorCallback.showError("Error processing subscription details. Please try again.");
            }
        } else {
            int statusCode = response.code();
            String msg = "Subscription verification failed: HTTP " + statusCode + " " + response.message();
            Log.e(LOG_TAG, msg);
            errorCallback.showError("Unable to verify subscription. Please try again.");

            // The generic error is already shown; on 401, every stored value, not only the tokens,
            // is cleared and a second, session-expired message follows.
            if (statusCode == 401) {
                Log.e(LOG_TAG, "Invalid token or API key, clearing tokens");
                SharedPreferences.Editor editor = manager.encryptedPrefs.edit();
                editor.clear();
                editor.apply();
                errorCallback.showError("Your session has expired. Please log in again.");
            }
        }
        // Closing here releases the connection on both branches, including the error branch where
        // the body is never read.
        response.close();
    }

    private static final String ACCESS_TOKEN = "access_token";
    private static final String LOG_TAG = "PatreonAuth";
    private static final String NETWORK_ERROR = "Network error. Please check your connection and try again.";
}
