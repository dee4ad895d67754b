package com.lorriLio.store;

import android.graphics.drawable.GradientDrawable;

/**
 * Plain subclass. ChangelogAdapter gives each row a fresh one with radius 30 and a transparent
 * fill.
 */
public final class RoundedDrawable2 extends GradientDrawable{}
