/*
 * Static helpers that forward to android.webkit WebView and TracingController calls, so callers
 * reach these platform APIs through one class.
 */
package webview.compat;

import android.os.Looper;
import android.webkit.TracingController;
import android.webkit.WebView;

import java.io.OutputStream;
import java.util.concurrent.Executor;

import support.Failures;
import webview.TracingOptions;

public abstract class WebViewApis {
    public static ClassLoader getWebViewClassLoader() {
        return WebView.getWebViewClassLoader();
    }

    /**
     * Returns the looper of the thread the WebView was created on.
     */
    public static Looper getWebViewLooper(WebView webView) {
        return webView.getWebViewLooper();
    }

    public static boolean isTracing(TracingController tracingController) {
        return tracingController.isTracing();
    }

    /**
     * The platform accepts this only before any WebView is initialized in the process and throws
     * IllegalStateException afterwards.
     */
    public static void setDataDirectorySuffix(String str) {
        WebView.setDataDirectorySuffix(str);
    }

    public static void startTracing(TracingController tracingController, TracingOptions tracingOptions) {
        Failures.fail();
        throw null;
    }

    public static boolean stopTracing(TracingController tracingController, OutputStream outputStream, Executor executor) {
        // Returns the platform's result, which is false when tracing was not active.
        return tracingController.stop(outputStream, executor);
    }

    public static TracingController getTracingController() {
        return TracingController.getInstance();
    }
}
