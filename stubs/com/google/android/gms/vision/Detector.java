/*
 * Stand-in for Google Play services Vision (play-services-vision), which no registry serves.
 * Only the members that the app calls; the decoding is handed on to ZXing core. See README.md.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

/** Finds items in a frame and hands them, keyed by id, to its processor. */
public abstract class Detector<T> {
    private MultiProcessor<T> processor;

    public abstract SparseArray<T> detect(Frame frame);

    /**
     * Always true here, whereas the library's isOperational reports false until the detector's
     * native dependencies are available.
     */
    public boolean isOperational() {
        return true;
    }

    public void setProcessor(MultiProcessor<T> processor) {
        this.processor = processor;
    }

    public void receiveFrame(Frame frame) {
        SparseArray<T> items = detect(frame);
        if (processor != null) {
            processor.receiveDetections(items);
        }
    }
}
