package http;

/**
 * The status of the ad host's answer.
 */
public final class HttpResponse {
    public final int statusCode;

    public HttpResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public final boolean isSuccessful() {
        return statusCode >= 200 && statusCode < 300;
    }
}
