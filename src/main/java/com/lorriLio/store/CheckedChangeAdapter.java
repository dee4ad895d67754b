/*
 * Keeps a CustomSwitch's track in step with its checked state, then forwards the change to the
 * caller's listener.
 */
package com.lorriLio.store;

import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

/**
 * The listener CustomSwitch registers on itself: on each change it shows the track drawable of the
 * new state (when the switch has one) and passes the change on to the listener the caller set.
 */
public final class CheckedChangeAdapter implements CompoundButton.OnCheckedChangeListener {
    public final CustomSwitch owner;
    public final int mode;

    public CheckedChangeAdapter(CustomSwitch owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        Drawable track = isChecked ? owner.checkedTrackDrawable : owner.uncheckedTrackDrawable;
        // With no drawable for the new state, the current track stays as it is.
        if (track != null) owner.setTrackDrawable(track);
        // Runs after the track swap, so the caller's listener already sees the new track; with no
        // listener set, the change ends here.
        if (owner.checkedChangeListener != null) owner.checkedChangeListener.onCheckedChanged(button, isChecked);
    }
}
