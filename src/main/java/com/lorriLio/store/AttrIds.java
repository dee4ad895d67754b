package com.lorriLio.store;

public abstract class AttrIds {
    public static final int[] ids = {2130903411, 2130903412, 2130903413};
}
