/*
 * Stand-in for Google Play services Vision (play-services-vision), which no registry serves.
 * Only the members that the app calls; the decoding is handed on to ZXing core. See README.md.
 */
package com.google.android.gms.vision;

/** One camera preview image, NV21: its first width * height bytes are the luminance. */
public class Frame {
    private final byte[] data;
    private final int width;
    private final int height;

    /**
     * The library's Frame is built through Frame.Builder; this stub takes the NV21 bytes and size
     * directly.
     */
    public Frame(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
