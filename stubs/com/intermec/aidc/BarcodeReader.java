/*
 * Stand-in for the Intermec (Honeywell) AIDC device SDK, which no registry serves.
 * Only the members that the app calls; see README.md.
 */
package com.intermec.aidc;

/** The device's reader; without the device no read comes. */
public class BarcodeReader {

    public BarcodeReader() throws BarcodeReaderException {
    }

    /**
     * The listener is not stored, so in this stub no barcodeRead ever reaches it, unlike the
     * device SDK.
     */
    public void addBarcodeReadListener(BarcodeReadListener listener) throws BarcodeReaderException {
    }

    public void setScannerOn(boolean on) throws BarcodeReaderException {
    }
}
