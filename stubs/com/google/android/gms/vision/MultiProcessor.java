/*
 * Stand-in for Google Play services Vision (play-services-vision), which no registry serves.
 * Only the members that the app calls; the decoding is handed on to ZXing core. See README.md.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

/** Gives each item that was not in the previous frame a new Tracker from its Factory. */
public class MultiProcessor<T> {
    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    public static class Builder<T> {
        private final Factory<T> factory;

        public Builder(Factory<T> factory) {
            this.factory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(factory);
        }
    }

    private final Factory<T> factory;
    private SparseArray<Tracker<T>> trackers = new SparseArray<>();

    private MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    public void receiveDetections(SparseArray<T> items) {
        SparseArray<Tracker<T>> current = new SparseArray<>();
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            Tracker<T> tracker = trackers.get(id);
            if (tracker == null) {
                tracker = factory.create(items.valueAt(i));
                tracker.onNewItem(id, items.valueAt(i));
            }
            current.put(id, tracker);
        }
        // Trackers whose id is missing from this frame are dropped without any call, and known ids
        // get no onUpdate, whereas the library's MultiProcessor calls onUpdate, onMissing and
        // onDone.
        trackers = current;
    }
}
