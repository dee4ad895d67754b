/*
 * Shows a message as a short toast on the context it is given.
 */
package util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows the app's short messages.
 */
public final class MessageUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
