/*
 * Copies one map value into an intent as a String extra.
 */
package utils;

import android.content.Intent;

import java.util.Map;

/**
 * Copies one config value into an intent extra.
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    /** Puts map's value for key, as text, into intent under the name extra. */
    public static void putExtraFromMap(Map map, String key, Intent intent, String extra) {
        // The key must map to a non-null value, since toString is called on it.
        intent.putExtra(extra, map.get(key).toString());
    }
}
