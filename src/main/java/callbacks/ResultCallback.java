/*
 * Lets the ad check's request hand a failure message back to its screen.
 */
package callbacks;

/**
 * Receives the failure of the ad check's request (a failed connection or a timeout).
 */
public interface ResultCallback {
    void handleConnectionError(String errorMessage);
}
