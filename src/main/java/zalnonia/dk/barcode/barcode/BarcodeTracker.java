/*
 * Forwards each newly detected barcode that has a non-null displayValue to the context passed in,
 * which must implement BarcodeGraphicTrackerCallback or the constructor's cast throws
 * ClassCastException. Updates and removals of a tracked barcode are not reported.
 */
package zalnonia.dk.barcode.barcode;

import android.content.Context;

import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

class BarcodeTracker extends Tracker<Barcode> {
    public interface BarcodeGraphicTrackerCallback {
        void onDetectedQrCode(Barcode barcode);
    }

    private BarcodeGraphicTrackerCallback mListener;

    BarcodeTracker(Context context) {
        mListener = (BarcodeGraphicTrackerCallback) context;
    }

    @Override
    public void onNewItem(int id, Barcode item) {
        if (item.displayValue != null) {
            mListener.onDetectedQrCode(item);
        }
    }
}
