// Stand-in for the Sketch image library (me.panpf.sketch): why a fetch failed.
package me.panpf.sketch.request;

/** Failure causes of a fetch. */
public enum ErrorCause {
    /** The url was empty or could not be read as an address. */
    URI_INVALID,
    /** The image could not be downloaded or decoded. */
    DOWNLOAD_FAILED
}
