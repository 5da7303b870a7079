// Stand-in for the Sketch image library (me.panpf.sketch): listener of one image fetch.
package me.panpf.sketch.request;

/**
 * Hears how a fetch goes, on the main thread: onStarted() when it starts, then one of
 * onCompleted with the image, onError with why it failed, or onCanceled with why it was cancelled.
 */
public interface LoadListener {
    void onStarted();

    void onCompleted(LoadResult result);

    void onError(ErrorCause errorCause);

    void onCanceled(CancelCause cancelCause);
}
