/*
 * Carries the ad check's response or failure back to the screen in two steps: mode 13 clears the
 * request timeout and defers to its mode 12 callback, which clears the session timeout and reaches
 * the ResultCallback on the handler's thread.
 */
package network;

import android.os.Handler;

import com.lorriLio.store.AdInitTask;

import java.io.IOException;
import java.util.HashMap;

import callbacks.ResultCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp callback of the home screen's ad check. Mode 12 holds the screen's ResultCallback and its
 * session timeout; mode 13 is the one the call is enqueued with, holding the mode 12 callback and
 * the request timeout. Each clears its own pending timeout when it is done.
 */
public final class RequestCallback implements Callback {
    public final Handler handler;
    public final Runnable timeoutTask;
    public final Object callback;
    public final int mode;

    public RequestCallback(Handler handler, Runnable timeoutTask, Object callback, int mode) {
        this.handler = handler;
        this.timeoutTask = timeoutTask;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Cleared first, so the timeout can't also fire once a response has come.
        handler.removeCallbacks(timeoutTask);
        HashMap<String, String> headers = new HashMap<>();
        for (String name : response.headers().names()) {
            // header(name) gives a name's last value, so a repeated header keeps only that one.
            headers.put(name, response.header(name));
        }
        String body;
        try {
            body = response.body().string();
        } catch (IOException e) {
            // A body that can't be read is passed on as empty.
            body = "";
        } finally {
            response.close();
        }
        // AdInitTask always gets the mode 12 callback, whichever mode received the response.
        RequestCallback listener = mode == 13 ? (RequestCallback) callback : this;
        handler.post(new AdInitTask(response, listener, body, headers));
    }

    @Override
    public void onFailure(Call call, IOException e) {
        onError("Request failed: " + e.getMessage());
    }

    public void onError(String errorMessage) {
        handler.removeCallbacks(timeoutTask);
        switch (mode) {
            // Delegating lets the mode 12 callback clear its own timeout as well.
            case 13:
                ((RequestCallback) callback).onError(errorMessage);
                break;
            default:
                // Posted so that handleConnectionError runs on the handler's thread, not on
                // OkHttp's.
                handler.post(() -> ((ResultCallback) callback).handleConnectionError(errorMessage));
                break;
        }
    }
}
