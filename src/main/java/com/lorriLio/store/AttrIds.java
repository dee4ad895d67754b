/*
 * Custom switch attribute ids, in order: thumb, unchecked track, checked track.
 */
package com.lorriLio.store;

public abstract class AttrIds {
    public static final int[] ids = {R.attr.customSwitchThumb, R.attr.customSwitchTrackUnchecked, R.attr.customSwitchTrackChecked};
}
