/*
 * Follows a scanned code from each source into the page: the hardware reader on a matching device
 * and the ZXing app. It also covers do_barcode_data's rules for trimming, escaping and the scan
 * function, and the demo reminder.
 */
package zalnonia.dk.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.intermec.aidc.BarcodeReadEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

public class ScanDeliveryTest extends AppTest {

    @Test
    public void onAnIntermecDeviceTheReadersReadGoesIntoTheLinksField() {
        // Set before the activity starts so that onCreate sets up MainActivity.bcr.
        ShadowBuild.setManufacturer("Intermec");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = startMain();
        assertNotNull(MainActivity.bcr);

        followLink(main, "readbarcode://field2");
        // With the reader present, a readbarcode link starts no camera screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        main.barcodeRead(new BarcodeReadEvent("777"));
        // Running the main looper lets the read reach the page before the URL is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(field("field2", "777"), lastUrl(main));
    }

    @Test
    public void theZxingAppIsAskedAndItsResultGoesIntoThePage() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("paramZXING", true).commit();
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_scan);
        // Without an app that answers the SCAN action, the menu offers to install one.
        assertEquals("Install Barcode Scanner?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        ResolveInfo zxing = new ResolveInfo();
        zxing.activityInfo = new ActivityInfo();
        zxing.activityInfo.packageName = "com.google.zxing.client.android";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), zxing);
        shadowOf(main).clickMenuItem(R.id.menu_scan);
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // The SCAN_RESULT extra is written into barcodefield1.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ZX-1"));
        assertEquals(field("barcodefield1", "ZX-1"), lastUrl(main));
    }

    @Test
    public void deliveryRules() {
        MainActivity main = startMain();
        myconfig.param_ignore_first = true;
        myconfig.param_ignore_last = true;
        // With both flags set the brackets are dropped, and a double quote becomes a single quote.
        main.do_barcode_data("[a\"b]");
        assertEquals(field("barcodefield1", "a'b"), lastUrl(main));

        myconfig.param_ignore_first = false;
        myconfig.param_ignore_last = false;
        main.do_barcode_data("C:\\50%\n");
        assertEquals(field("barcodefield1", "C:\\\\50\\u0025\\n"), lastUrl(main));
        myconfig.param_scan_to_function = true;
        main.do_barcode_data("123");
        // With scan_to_function set, the code goes to the page's onscan function instead of a
        // field.
        assertEquals("javascript:onscan(\"123\")", lastUrl(main));
    }

    @Test
    public void theDemoReminderShowsOnTheThirdScanWhileUnlicensed() {
        MainActivity main = startMain();
        main.do_barcode_data("1");
        main.do_barcode_data("2");
        // demo_count starts at 0 and lictype at -1, so the first two scans show nothing and the
        // third shows the reminder.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        main.do_barcode_data("3");
        assertEquals("Demo version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
