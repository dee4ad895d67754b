package com.lorriLio.store;

import android.os.Handler;

import com.unity3d.ads.UnityAds;

import java.util.HashMap;

import http.HttpResponse;
import network.RequestCallback;

public final class AdInitTask implements Runnable {
    public final HttpResponse response;
    public final RequestCallback listener;
    public final String tag;
    public final HashMap params;

    @Override
    public final void run() {
        HttpResponse response = this.response;
        boolean successful = response.isSuccessful();
        RequestCallback listener = this.listener;
        int statusCode = response.statusCode;
        if (successful) {
            ((Handler) listener.handler).removeCallbacks((TimeoutRunnable) listener.timeoutTask);
            LaunchStateCallback callback = (LaunchStateCallback) listener.callback;
            boolean initialized = UnityAds.isInitialized();
            HomeActivity home = (HomeActivity) callback.activity;
            if (!initialized) {
                String gameId = (String) home.adsList.get(1);
                DelayedTask delayedTask = new DelayedTask(home, 1);
                home.refreshTimer.schedule(delayedTask, 10000L);
                UnityAds.initialize(home, gameId, false, new UnityInitListener(home));
            } else {
                home.loadAds(false);
            }
            return;
        }
        listener.onError("Request failed with status code: " + statusCode);
    }

    public AdInitTask(HttpResponse response, RequestCallback listener, String tag, HashMap params) {
        this.response = response;
        this.listener = listener;
        this.tag = tag;
        this.params = params;
    }
}
