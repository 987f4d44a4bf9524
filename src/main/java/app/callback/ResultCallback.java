package app.callback;

/**
 * Result of an asynchronous request: onSuccess with the parsed answer, or onError with a reason
 * (which may be null).
 */
public interface ResultCallback {
    void onSuccess(Object result);
    void onError(Object error);
}
