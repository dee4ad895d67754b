/*
 * Receives the outcome of an auth step: success, or an error message.
 */
package com.lorriLio.store;

public interface AuthListener {
    void onSuccess();
    void onError(String message);
}
