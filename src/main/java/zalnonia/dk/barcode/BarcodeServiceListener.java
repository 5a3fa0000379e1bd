/*
 * Receives the AIDC service connection callback that MainActivity registers at startup. On
 * connect, it creates the reader and wedge in MainActivity's static fields and registers the
 * activity as read listener, so scans then arrive through barcodeRead.
 */
package zalnonia.dk.barcode;

import android.util.Log;

import com.intermec.aidc.AidcManager;
import com.intermec.aidc.BarcodeReader;
import com.intermec.aidc.BarcodeReaderException;
import com.intermec.aidc.VirtualWedge;
import com.intermec.aidc.VirtualWedgeException;

class BarcodeServiceListener implements AidcManager.IServiceListener {
    final MainActivity mainActivity;
    BarcodeServiceListener(final MainActivity mainactivity) {
        this.mainActivity = mainactivity;
    }

    @Override
    public void onConnect() {
        try {
            MainActivity.bcr = new BarcodeReader();
            MainActivity.wedge = new VirtualWedge();
            // The wedge is switched off so scans reach only the listener and are not typed into
            // the focused view as keystrokes.
            MainActivity.wedge.setEnable(false);
            mainActivity.init_bcr(MainActivity.bcr);
        }catch (BarcodeReaderException ex) {
            Log.e("bar","aid onconnect bug");
            ex.printStackTrace();
        }catch (VirtualWedgeException e) {
            Log.e("bar","aid onconnect bug2");
            e.printStackTrace();
        }
    }

    @Override
    public void onDisconnect() {
    }
}
