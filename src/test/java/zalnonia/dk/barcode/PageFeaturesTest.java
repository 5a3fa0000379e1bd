/*
 * Checks what MainActivity offers the loaded page through the WebView. It covers a JavaScript
 * bridge named Android, file chooser uploads with a camera capture option, and geolocation prompts
 * answered from the runtime permission. It also checks that non-web links leave the WebView for
 * other apps.
 */
package zalnonia.dk.barcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class PageFeaturesTest extends AppTest {

    static WebChromeClient chrome(MainActivity main) {
        return shadowOf(webview(main)).getWebChromeClient();
    }

    /**
     * A file request for images only; the other answers carry nothing.
     */
    static WebChromeClient.FileChooserParams images = new WebChromeClient.FileChooserParams() {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[] {"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return null; }
    };

    @Test
    public void thePagesJavaScriptShowsAToast() {
        MainActivity main = startMain();
        ((WebAppInterface) shadowOf(webview(main)).getJavascriptInterface("Android")).showToast("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickedFileReachesThePageAndCancelGivesNull() {
        MainActivity main = startMain();
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> page = answers::add;

        chrome(main).onShowFileChooser(webview(main), page, images);
        // The chooser is started for a result; its first initial intent is a camera capture whose
        // output points at the app's FileProvider authority.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent camera = ((Intent[]) chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class)
                .getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))[0];
        assertEquals("zalnonia.dk.barcode.provider", ((Uri) camera.getParcelableExtra("output")).getAuthority());
        // An OK result with data hands the page an array holding that one content URI.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/7")));

        chrome(main).onShowFileChooser(webview(main), page, images);
        chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // Cancelling still answers the page, with null, so each of the two requests gets exactly
        // one answer.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_CANCELED, null);

        assertArrayEquals(new Uri[] {Uri.parse("content://files/7")}, answers.get(0));
        assertNull(answers.get(1));
    }

    /** The user's answer to the permission dialog, as Android hands it back. */
    static void userAnswers(MainActivity main, int result) {
        // Robolectric turns a permission request into an activity started for a result; answering
        // it with these extras is how the app's permission callback sees the user's choice.
        Intent dialog = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {Manifest.permission.ACCESS_FINE_LOCATION})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
    }

    @Test
    public void theLocationPromptGetsTheUsersAnswer() {
        // Camera is granted up front, so the only permission request left pending is the one for
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = startMain();
        List<Boolean> allowed = new ArrayList<>();
        GeolocationPermissions.Callback page = (origin, allow, retain) -> allowed.add(allow);

        chrome(main).onGeolocationPermissionsShowPrompt("https://h.example", page);
        // Denied tells the page false; granted tells it true.
        userAnswers(main, PackageManager.PERMISSION_DENIED);
        chrome(main).onGeolocationPermissionsShowPrompt("https://h.example", page);
        userAnswers(main, PackageManager.PERMISSION_GRANTED);
        // Once the permission is held, the third prompt is answered true at once, with no dialog
        // to answer.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        chrome(main).onGeolocationPermissionsShowPrompt("https://h.example", page);
        assertEquals(List.of(false, true, true), allowed);
    }

    @Test
    public void otherLinksGoToOtherAppsWhileWebLinksStay() {
        MainActivity main = startMain();
        // Web links return false so the WebView loads them itself; a mailto link returns true and
        // is sent out as ACTION_VIEW.
        assertFalse(followLink(main, "https://h.example/next.htm"));
        assertTrue(followLink(main, "mailto:someone@h.example"));
        Intent sent;
        do {
            // Other started intents are skipped until the view intent is found.
            sent = shadowOf(main).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(sent.getAction()));
        assertEquals("mailto:someone@h.example", sent.getDataString());
    }
}
