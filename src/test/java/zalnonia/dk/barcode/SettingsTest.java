/*
 * Walks the menu into the settings, reset, license and about screens and checks what the main
 * screen shows once they return.
 */
package zalnonia.dk.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTest {

    /** Taps the settings entry with the given key, as a user does. */
    static void tap(UserSettingActivity settings, String key) {
        // Clicking through the screen's item handler runs the preference's click listener or
        // starts its intent, as a real tap does.
        PreferenceScreen screen = settings.getPreferenceScreen();
        ListAdapter entries = screen.getRootAdapter();
        for (int i = 0; i < entries.getCount(); i++)
            if (entries.getItem(i) == settings.findPreference(key)) screen.onItemClick(null, null, i, 0);
    }

    @Test
    public void aStartPageSetOnTheSettingsScreenIsWhatHomeLoadsAfterReturn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(main).clickMenuItem(R.id.menusettings);
        UserSettingActivity settings = open(main, UserSettingActivity.class);
        ((EditTextPreference) settings.findPreference("paramURL")).setText("https://new.example/x.htm");
        ((CheckBoxPreference) settings.findPreference("paramPORTRAIT")).setChecked(true);
        settings.finish();
        answer(main, settings);
        // The test relies on this pause and resume for main to pick up the changed settings.
        controller.pause().resume();

        shadowOf(main).clickMenuItem(R.id.menuhome);
        assertEquals("https://new.example/x.htm", lastUrl(main));
        // The portrait checkbox also locks main's orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    @Test
    public void resetEndsWith27AndBringsTheDefaultsBack() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("paramURL", "https://mine.example/").putBoolean("paramIGNOREFIRST", true).commit();
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menusettings);
        UserSettingActivity settings = open(main, UserSettingActivity.class);
        tap(settings, "reset");
        // The reset ends the screen with 27, and after main receives it the defaults are back.
        assertEquals(27, shadowOf(settings).getResultCode());
        answer(main, settings);

        shadowOf(main).clickMenuItem(R.id.menuhome);
        assertEquals("https://scanner-demo.example/test1ac.htm", lastUrl(main));
        assertTrue(!PreferenceManager.getDefaultSharedPreferences(main).getBoolean("paramIGNOREFIRST", true));
    }

    @Test
    public void aWrongLicenseKeyIsRefusedAndAboutStaysDemo() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menusettings);
        UserSettingActivity settings = open(main, UserSettingActivity.class);
        tap(settings, "license");
        MyLicenseActivity license = open(settings, MyLicenseActivity.class);
        ((EditText) license.findViewById(R.id.company)).setText("Acme Ltd");
        ((EditText) license.findViewById(R.id.key)).setText("1234567");
        license.findViewById(R.id.btnDone).performClick();

        // The key is refused with this message, yet the company name is already saved.
        assertEquals("Wrong license name/key. Check the spelling",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Acme Ltd", PreferenceManager.getDefaultSharedPreferences(main).getString("COMPANY", ""));
        shadowOf(main).clickMenuItem(R.id.menuabout);
        aboutfragment about = open(main, aboutfragment.class);
        // Because the key was refused, about still reports the demo version.
        assertTrue(((TextView) about.findViewById(R.id.licinfo1)).getText().toString().startsWith("Demo version"));
    }

    @Test
    public void helpOpens() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menuhelp);
        Activityelp help = open(main, Activityelp.class);
        // The help layout's first child holds the help text.
        TextView text = (TextView) ((ViewGroup) shadowOf(help).getContentView()).getChildAt(0);
        assertTrue(text.getText().toString().contains("readbarcode://FIELD"));
    }
}
