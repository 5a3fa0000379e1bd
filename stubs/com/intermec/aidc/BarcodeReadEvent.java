/*
 * Stand-in for the Intermec (Honeywell) AIDC device SDK, which no registry serves.
 * Only the members that the app calls; see README.md.
 */
package com.intermec.aidc;

public class BarcodeReadEvent {
    private final String barcodeData;

    public BarcodeReadEvent(String barcodeData) {
        this.barcodeData = barcodeData;
    }

    public String getBarcodeData() {
        return barcodeData;
    }
}
