package com.lorriLio.store;

import android.util.Log;

import java.io.IOException;

/**
 * Kind 0 handles the first config URL and falls back to enqueueGet on failure. Any other kind is
 * that second fetch, and its failure is final. For those kinds definedString is the first
 * attempt's error text.
 */
public final class ConfigCallback implements t3.e_2 {

    private final int kind;
    final DownloadConfig cl;
    private final String definedString;

    public ConfigCallback(DownloadConfig cl, String s, int type) {
        this.kind = type;
        this.cl = cl;
        this.definedString = s;
    }

    @Override
    public final void onFailure(t3.d_2 call, IOException e) {
        switch (kind) {

            default:
                String failureMessage = "Failed to fetch config from URL2: " + e.getMessage() + " (First URL failed: " + definedString + ")";
                Log.e("PatreonAuth", failureMessage);
                // configLoaded is cleared only after both fetches have failed.
                cl.configLoaded = false;
                if (cl.listener != null) {
                    // Error runnable 0 means no connection. HTTP errors post 1, so the user sees a
                    // different message.
                    cl.mainHandler.post(new ConfigErrorRunnable(this, DEFAULT_));
                }
                break;

            case 0:
                Log.e("PatreonAuth", "Failed to fetch config from URL1: " + e.getMessage());
                // Second attempt; the first error text is carried along for the final failure log.
                DownloadConfig.enqueueGet(cl, definedString, e.getMessage());
                break;
        }
    }

    @Override
    public final void onResponse(t3.d_2 call, t3.y_2 response) {
        switch (kind) {

            default:
                if (response.d()) {
                    cl.configJson = response.g_2.i();
                    DownloadConfig.parseConfig(cl, cl.configJson);
                } else {
                    String errorMessage = "Failed to fetch config from URL2: HTTP " + response.d + " " + response.c + " (First URL failed: " + definedString + ")";
                    Log.e("PatreonAuth", errorMessage);
                    cl.configLoaded = false;
                    if (cl.listener != null) {
                        cl.mainHandler.post(new ConfigErrorRunnable(this ,1));
                    }
                }
                // Closed in both outcomes to release the response body.
                response.close();
                break;

            case 0:
                if (response.d()) {
                    cl.configJson = response.g_2.i();
                    DownloadConfig.parseConfig(cl, cl.configJson);
                } else {
                    String errorMessage = "Failed to fetch config from URL1: HTTP " + response.d + " " + response.c;
                    Log.e("PatreonAuth", errorMessage);
                    DownloadConfig.enqueueGet(cl, definedString, errorMessage);
                }
                response.close();
                break;
        }
    }

    private static final int DEFAULT_ = 0;
}
