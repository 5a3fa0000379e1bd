/*
 * Stand-in for the Intermec (Honeywell) AIDC device SDK, which no registry serves.
 * Only the members that the app calls; see README.md.
 */
package com.intermec.aidc;

import android.content.Context;
import android.os.Build;

public class AidcManager {
    public interface IServiceListener {
        void onConnect();

        void onDisconnect();
    }

    /** Connects only on an Intermec or Honeywell device: elsewhere there is no reader. */
    public static void connectService(Context context, IServiceListener listener) {
        if ("Intermec".equalsIgnoreCase(Build.MANUFACTURER) || "Honeywell".equalsIgnoreCase(Build.MANUFACTURER)) {
            listener.onConnect();
        }
    }
}
