/*
 * Handles replies to the config download, which is tried against a primary URL and then a backup.
 * On either attempt, a successful reply stores the body in manager.configJson and passes it to
 * ConfigManager.parseConfig. A failure on the first attempt hands over to ConfigManager.enqueueGet
 * with the backup URL and the error text. A failure on the second attempt clears configLoaded and,
 * if a listener is set, posts a ConfigErrorRunnable to the main handler, because OkHttp delivers
 * these callbacks on a background thread.
 */
package com.lorriLio.store;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Kind 0 handles the first config URL and falls back to enqueueGet on failure. Any other kind is
 * that second fetch, and its failure is final. For kind 0 detail is the alternate URL; for the
 * others it is the first attempt's error text.
 */
public final class ConfigCallback implements Callback {

    private final int kind;
    /**
     * Package-visible so that ConfigErrorRunnable can reach the listener through this callback.
     */
    final ConfigManager manager;
    private final String detail;

    public ConfigCallback(ConfigManager manager, String detail, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.detail = detail;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        switch (kind) {

            default:
                String failureMessage = "Failed to fetch config from URL2: " + e.getMessage() + " (First URL failed: " + detail + ")";
                Log.e("PatreonAuth", failureMessage);
                manager.configLoaded = false;
                if (manager.listener != null) {
                    // Code 0 selects the connection-failure message; the HTTP branch below posts 1
                    // to select the server-error message.
                    manager.mainHandler.post(new ConfigErrorRunnable(this, 0));
                }
                break;

            case 0:
                Log.e("PatreonAuth", "Failed to fetch config from URL1: " + e.getMessage());
                ConfigManager.enqueueGet(manager, detail, e.getMessage());
                break;
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        switch (kind) {

            default:
                if (response.isSuccessful()) {
                    // body().string() reads the whole body in one go and can only be consumed
                    // once; the response is still closed below on both paths.
                    manager.configJson = response.body().string();
                    ConfigManager.parseConfig(manager, manager.configJson);
                } else {
                    String errorMessage = "Failed to fetch config from URL2: HTTP " + response.code() + " " + response.message() + " (First URL failed: " + detail + ")";
                    Log.e("PatreonAuth", errorMessage);
                    manager.configLoaded = false;
                    if (manager.listener != null) {
                        manager.mainHandler.post(new ConfigErrorRunnable(this ,1));
                    }
                }
                response.close();
                break;

            case 0:
                if (response.isSuccessful()) {
                    manager.configJson = response.body().string();
                    ConfigManager.parseConfig(manager, manager.configJson);
                } else {
                    String errorMessage = "Failed to fetch config from URL1: HTTP " + response.code() + " " + response.message();
                    Log.e("PatreonAuth", errorMessage);
                    // The first attempt's HTTP error text becomes the second callback's detail, so
                    // the final log can report both failures together.
                    ConfigManager.enqueueGet(manager, detail, errorMessage);
                }
                response.close();
                break;
        }
    }
}
