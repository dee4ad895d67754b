/*
 * Handles the reply to an ad setup request: a successful response cancels the pending timeout and
 * either starts Unity Ads or, if it is already running, loads ads at once. Any other response goes
 * to the listener's error path.
 */
package com.lorriLio.store;

import com.unity3d.ads.UnityAds;

import java.util.HashMap;

import network.RequestCallback;
import okhttp3.Response;

public final class AdInitTask implements Runnable {
    public final Response response;
    public final RequestCallback listener;
    public final String body;
    public final HashMap headers;

    @Override
    public final void run() {
        boolean successful = response.isSuccessful();
        int statusCode = response.code();
        if (successful) {
            // The timeout is removed only on this path, so it can no longer fire after a good
            // reply.
            listener.handler.removeCallbacks(listener.timeoutTask);
            LaunchStateCallback callback = (LaunchStateCallback) listener.callback;
            boolean initialized = UnityAds.isInitialized();
            HomeActivity home = (HomeActivity) callback.activity;
            if (!initialized) {
                // Index 1 of adsList holds the game id, and the 10 second DelayedTask is queued
                // before initialize runs.
                String gameId = (String) home.adsList.get(1);
                DelayedTask delayedTask = new DelayedTask(home, 1);
                home.refreshTimer.schedule(delayedTask, 10000L);
                UnityAds.initialize(home, gameId, false, new UnityInitListener(home));
            } else {
                home.loadAds(false);
            }
            return;
        }
        // A 404 reply, for example, reports "Request failed with status code: 404".
        listener.onError("Request failed with status code: " + statusCode);
    }

    public AdInitTask(Response response, RequestCallback listener, String body, HashMap headers) {
        this.response = response;
        this.listener = listener;
        this.body = body;
        this.headers = headers;
    }
}
