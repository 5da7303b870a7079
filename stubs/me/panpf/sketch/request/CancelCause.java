// Stand-in for the Sketch image library (me.panpf.sketch): why a fetch was cancelled.
package me.panpf.sketch.request;

/** Cancel causes of a fetch. */
public enum CancelCause {
    /** The activity that asked for the image was finished before the image came. */
    PAGE_DESTROYED
}
