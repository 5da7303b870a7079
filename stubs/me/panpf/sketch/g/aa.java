// Stand-in for the Sketch image library (me.panpf.sketch): listener of one image fetch.
package me.panpf.sketch.g;

/**
 * Hears how a fetch goes, on the main thread: a() when it starts, then one of a(ad) with the
 * image, a(r) with why it failed, or a(d) with why it was cancelled.
 */
public interface aa {
    void a();

    void a(ad result);

    void a(r errorCause);

    void a(d cancelCause);
}
