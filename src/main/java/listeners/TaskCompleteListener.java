/*
 * Logs the outcome of the FCM token request under the tag FCM: a warning with its exception, or a
 * debug line with the token.
 */
package listeners;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Result of the FCM token request made when the splash starts: logs the token, or why none came.
 */
public final class TaskCompleteListener implements OnCompleteListener<String> {
    public final int mode;

    public TaskCompleteListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onComplete(Task<String> task) {
        if (!task.isSuccessful()) {
            Log.w("FCM", "Fetching FCM registration token failed", task.getException());
            // Returning here keeps getResult, which throws for a failed task, from being reached.
            return;
        }
        Log.d("FCM", "FCM registration token: " + task.getResult());
    }
}
