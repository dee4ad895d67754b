/*
 * Holds one shared, initially empty HashSet named features.
 */
package webview.compat;

import java.util.HashSet;

public final class EnabledFeatures {

    public static final HashSet features = new HashSet();
}
