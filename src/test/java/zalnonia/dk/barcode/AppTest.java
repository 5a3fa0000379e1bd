/*
 * Gives every test class a MainActivity built through Robolectric's full lifecycle. It also has
 * helpers that read the WebView's last URL and pass intents and results between activities in the
 * order Android would.
 */
package zalnonia.dk.barcode;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What the job tests share: the app started as Android starts it, and its screens joined as Android joins them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static fields outlive a single test, so each test starts with no reader, no demo scans
     * counted and lictype at -1.
     */
    @Before
    public void resetStaticState() {
        MainActivity.bcr = null;
        myconfig.demo_count = 0;
        myconfig.lictype = -1;
    }

    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static WebView webview(MainActivity main) {
        return main.findViewById(R.id.webview);
    }

    static String lastUrl(MainActivity main) {
        return shadowOf(webview(main)).getLastLoadedUrl();
    }

    static String field(String name, String value) {
        // Builds the exact javascript URL the app loads to fill a page field: field("qty", "42")
        // gives javascript:var x = document.getElementById("qty").value = "42".
        return "javascript:var x = document.getElementById(\"" + name + "\").value = \"" + value + "\"";
    }

    static boolean followLink(MainActivity main, String url) {
        // True means the app's WebViewClient handled the link itself instead of letting the
        // WebView load it.
        return shadowOf(webview(main)).getWebViewClient().shouldOverrideUrlLoading(webview(main), url);
    }

    /** Starts the activity of the given type that was asked for last, as Android would. */
    static <T extends Activity> T open(Activity caller, Class<T> type) {
        Intent intent;
        // Drains started intents until one names the wanted class; the assertion fails once the
        // queue is empty.
        do {
            intent = shadowOf(caller).getNextStartedActivity();
            assertNotNull(type.getName() + " was not started", intent);
        } while (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()));
        // The activity is built from the caller's intent so its extras and data reach onCreate.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished activity's answer back to the caller that started it for a result. */
    static void answer(Activity caller, Activity done) {
        Intent started;
        do {
            started = shadowOf(caller).getNextStartedActivityForResult().intent;
        } while (started.getComponent() == null || !done.getClass().getName().equals(started.getComponent().getClassName()));
        // Feeds the finished activity's code and intent to the caller's onActivityResult, with the
        // request code of the matched start.
        shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }
}
