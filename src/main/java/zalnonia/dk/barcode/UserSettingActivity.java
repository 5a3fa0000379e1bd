/*
 * Shows the preference screen built from R.xml.settings, whose entries the preference framework
 * stores as they change; a reset is reported only through the result code.
 */
package zalnonia.dk.barcode;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/** The settings that myconfig loads; "Reset to defaults" ends the screen with result 27. */
public class UserSettingActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        findPreference("reset").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Nothing here clears the stored values; the result must be set before finish so
                // the caller sees it when the screen closes.
                setResult(27);
                finish();
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // the license screen saves all of myconfig: let it hold what was set here
        myconfig.load_registry(this);
    }
}
