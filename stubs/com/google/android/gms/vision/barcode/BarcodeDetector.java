/*
 * Stand-in for Google Play services Vision (play-services-vision), which no registry serves.
 * Only the members that the app calls; the decoding is handed on to ZXing core. See README.md.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

/** Decodes a frame's luminance with ZXing; a code found is keyed by its text, so it keeps its id. */
public class BarcodeDetector extends Detector<Barcode> {
    private final MultiFormatReader reader = new MultiFormatReader();
    private byte[] turned = new byte[0];

    private BarcodeDetector() {
        reader.setHints(Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /** 0: all formats, the one choice that the app makes. */
        public Builder setBarcodeFormats(int formats) {
            // The formats argument is ignored and every ZXing format is tried, whereas the
            // library's builder limits detection to the formats given.
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }

    /** Tries the frame as it is, then turned a quarter, so that a 1D code is found either way up. */
    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        // At most one code per frame is returned here, whereas the library's detector can report
        // several at once.
        SparseArray<Barcode> found = new SparseArray<>();
        int width = frame.getWidth();
        int height = frame.getHeight();
        String text = decode(frame.getData(), width, height);
        if (text == null) {
            if (turned.length != width * height) turned = new byte[width * height];
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    turned[x * height + height - 1 - y] = frame.getData()[y * width + x];
            text = decode(turned, height, width);
        }
        if (text != null) {
            Barcode barcode = new Barcode();
            barcode.displayValue = text;
            found.put(text.hashCode(), barcode);
        }
        return found;
    }

    private String decode(byte[] luminance, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null; // no code in this frame
        } finally {
            reader.reset();
        }
    }
}
