/*
 * Shows a toast on the application context when run, its text and duration picked by mode.
 */
package toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast when run. Mode 1 reports an installer error (message is the Exception), any other
 * mode shows message as it is.
 */
public final class ToastRunnable implements Runnable {
    public final int mode;
    public final Context context;
    public final Object message;

    public ToastRunnable(int mode, Context context, Object message) {
        this.mode = mode;
        this.context = context;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 1:
                // Long duration for installer errors; here message must be an Exception, or the
                // cast throws.
                Toast.makeText(context.getApplicationContext(), "Error installing APK: " + ((Exception) message).getMessage(), Toast.LENGTH_LONG).show();
                return;
            default:
                // message must not be null, as toString is called on it.
                Toast.makeText(context.getApplicationContext(), message.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
