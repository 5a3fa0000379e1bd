/*
 * Shows the help layout as a screen with no logic of its own; nothing is read from or returned to
 * the caller.
 */
package zalnonia.dk.barcode;

import android.app.Activity;
import android.os.Bundle;

/** Help: how a page asks for a scan, and the settings. */
public class Activityelp extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
    }
}
