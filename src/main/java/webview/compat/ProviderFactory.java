/*
 * Declares how a provider boundary object is created for each WebView, and returns a string array
 * of supported features.
 */
package webview.compat;

import com.unity3d.services.core.webview.WebView;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public interface ProviderFactory {
    WebViewProviderBoundaryInterface createProvider(WebView webView);

    String[] getSupportedFeatures();
}
