/*
 * Pads a view by the system bars' insets each time insets are applied to it.
 */
package insets;

import android.app.Activity;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads the view it is set on by the system bars' insets, so the screen's content stays clear of
 * them when the window is drawn edge to edge. mode tells which screen set it.
 */
public final class WindowInsetsListener implements OnApplyWindowInsetsListener {
    public final Activity activity;
    public final int mode;

    public WindowInsetsListener(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // systemBars() covers the status and navigation bars together, one value per side.
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Overwrites any padding the view had from its layout, on all four sides.
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        // Returned unconsumed, so the view's children still receive the same insets.
        return insets;
    }
}
