/*
 * Base for named WebView features. Each instance registers itself in the shared instances set when
 * it is constructed, and isEnabled checks its internal name against ProviderFeatures.features.
 */
package webview.compat;

import android.os.Build;

import java.util.HashSet;

public abstract class Feature implements FeatureCheck {

    public static final HashSet instances = new HashSet();

    public final String publicName;

    public final String internalName;

    public Feature(String str, String str2) {
        this.publicName = str;
        this.internalName = str2;
        // Adding this during construction puts every subclass instance into instances before the
        // subclass constructor finishes.
        instances.add(this);
    }

    public boolean isEnabled() {
        HashSet hashSet = ProviderFeatures.features;
        String str = this.internalName;
        if (hashSet.contains(str)) {
            return true;
        }
        // Debuggable system builds also accept the ":dev" variant of the feature.
        return ("eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE)) && hashSet.contains(str.concat(":dev"));
    }

    public abstract boolean isSupportedByPlatform();
}
