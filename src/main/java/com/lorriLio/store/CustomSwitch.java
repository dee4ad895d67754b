/*
 * A SwitchCompat that takes its thumb and two track drawables from XML attributes and chooses the
 * track that matches the initial checked state. A CheckedChangeAdapter is registered with the base
 * class, and outside listeners are stored in checkedChangeListener instead of replacing it.
 */
package com.lorriLio.store;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

public class CustomSwitch extends SwitchCompat {

    public Drawable checkedTrackDrawable;
    public Drawable uncheckedTrackDrawable;
    public CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Drawables are read by position in AttrIds.ids: 0 is the thumb, 1 the unchecked track
            // and 2 the checked track.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.ids);
            Drawable thumbDrawable = typedArray.getDrawable(0);
            if (thumbDrawable != null) {
                setThumbDrawable(thumbDrawable);
            }

            checkedTrackDrawable = typedArray.getDrawable(2);
            uncheckedTrackDrawable = typedArray.getDrawable(1);
            boolean isChecked = this.isChecked();
            if (isChecked && checkedTrackDrawable != null) {
                setTrackDrawable(checkedTrackDrawable);
            } else if (!isChecked && uncheckedTrackDrawable != null) {
                setTrackDrawable(uncheckedTrackDrawable);
            }

            typedArray.recycle();
        }
        // This call must go through super, because the override below only stores the listener.
        super.setOnCheckedChangeListener(new CheckedChangeAdapter(this, 1));
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }
}
