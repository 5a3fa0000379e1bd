/*
 * Launches MainActivity through Robolectric's full activity lifecycle, then prints the URL the web
 * view last loaded, its default font size and whether JavaScript is on, so the app's start state
 * can be seen without a device.
 */
package zalnonia.dk.barcode;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity as Android does, with Robolectric playing Android, and prints what
 * the app shows. Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // setup() drives create, start, post-create, resume and visible, so onCreate has
        // configured the WebView before any of it is read below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webview = activity.findViewById(R.id.webview);
        System.out.println("Start page loaded: " + shadowOf(webview).getLastLoadedUrl());
        System.out.println("Font size: " + webview.getSettings().getDefaultFontSize());
        System.out.println("JavaScript on: " + webview.getSettings().getJavaScriptEnabled());
    }
}
