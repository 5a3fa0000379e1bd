/*
 * Checks MainActivity's own behaviour without any scan: the start page and WebView settings taken
 * from saved preferences, the camera permission request, the home and font size menus, and back
 * navigation.
 */
package zalnonia.dk.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.widget.SeekBar;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class MainActivityTest extends AppTest {

    @Test
    public void startLoadsTheSavedStartPageWithItsSettingsAndAsksForTheCamera() {
        // Committed before the activity is built so onCreate reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("paramURL", "https://start.example/page.htm").putInt("paramfontsize", 21).commit();
        MainActivity main = startMain();

        assertEquals("https://start.example/page.htm", lastUrl(main));
        WebSettings ws = webview(main).getSettings();
        assertTrue(ws.getJavaScriptEnabled() && ws.getDomStorageEnabled() && ws.getAllowFileAccess());
        assertEquals(21, ws.getDefaultFontSize());
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
    }

    @Test
    public void homeLoadsTheStartPageAgain() {
        MainActivity main = startMain();
        // Another page is loaded first, so the assertion shows that home really reloaded the start
        // page.
        webview(main).loadUrl("https://other.example/");
        shadowOf(main).clickMenuItem(R.id.menuhome);
        // With no saved page, home falls back to this default.
        assertEquals("https://vendor.example/test1ac.htm", lastUrl(main));
    }

    @Test
    public void fontSizeDialogSetsAndSavesTheSize() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menufontsize);
        SeekBar seekbar = (SeekBar) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The dialog's seekbar value is offset by 2: progress 10 gives a font size of 12, which is
        // both applied and saved.
        seekbar.setProgress(10);

        assertEquals(12, webview(main).getSettings().getDefaultFontSize());
        assertEquals(12, PreferenceManager.getDefaultSharedPreferences(main).getInt("paramfontsize", 0));
    }

    @Test
    public void backGoesBackInTheWebViewHistory() {
        MainActivity main = startMain();
        // With history to go back to, back is consumed and goBack runs once instead of the
        // activity closing.
        shadowOf(webview(main)).setCanGoBack(true);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webview(main)).getGoBackInvocations());
    }
}
