/*
 * Single shared holder of a status message: setMessage stores the text first and then calls launch
 * on every registered UiLauncher, so a listener that reads message sees the new value.
 */
package com.lorriLio.store;

import java.util.concurrent.CopyOnWriteArrayList;

public final class StatusNotifier {
    public static final StatusNotifier INSTANCE = new StatusNotifier();
    public String message = null;
    public final CopyOnWriteArrayList<UiLauncher> listeners = new CopyOnWriteArrayList<>();

    public final void setMessage(String msg) {
        message = msg;
        for (UiLauncher listener : listeners) listener.launch();
    }

}
