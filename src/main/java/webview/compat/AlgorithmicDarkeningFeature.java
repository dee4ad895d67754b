/*
 * Reports algorithmic darkening as supported from API 33, and as enabled when the provider
 * advertises it. Below API 29, an advertised feature also needs the current WebView package to
 * have a major version of 105 or more.
 */
package webview.compat;

import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import webview.WebViewSupport;

public final class AlgorithmicDarkeningFeature extends Feature {

    /**
     * Matches only leading digits, so "105.0.5195.136" yields 105 and a name starting with a
     * letter never matches.
     */
    public final Pattern versionPattern = Pattern.compile("\\A\\d+");

    public AlgorithmicDarkeningFeature() {
        super("ALGORITHMIC_DARKENING", "ALGORITHMIC_DARKENING");
    }

    @Override
    public final boolean isSupportedByPlatform() {
        return Build.VERSION.SDK_INT >= 33;
    }

    @Override
    public final boolean isEnabled() {
        boolean isEnabled = super.isEnabled();
        if (isEnabled && Build.VERSION.SDK_INT < 29) {
            // Read only for its side effect of loading the class.
            int state = WebViewSupport.state;
            PackageInfo packageInfo = WebViewPackageLookup.currentPackage();
            // With no WebView package found, the feature is reported as disabled.
            if (packageInfo == null) {
                return false;
            }
            // The leading number of the WebView version name is its major version.
            Matcher matcher = versionPattern.matcher(packageInfo.versionName);
            return matcher.find() && Integer.parseInt(packageInfo.versionName.substring(matcher.start(), matcher.end())) >= 105;
        }
        return isEnabled;
    }
}
