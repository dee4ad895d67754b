package com.lorriLio.store;

import android.graphics.drawable.GradientDrawable;

public final class RoundedDrawable extends GradientDrawable {}
