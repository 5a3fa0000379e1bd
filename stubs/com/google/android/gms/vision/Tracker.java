/*
 * Stand-in for Google Play services Vision (play-services-vision), which no registry serves.
 * Only the members that the app calls; the decoding is handed on to ZXing core. See README.md.
 */
package com.google.android.gms.vision;

/** Follows one detected item. */
public abstract class Tracker<T> {
    public void onNewItem(int id, T item) {
    }
}
