/*
 * Checks both ways to the manual entry screen, from the menu and from the scanner's keypad button,
 * and where its answer lands in the page.
 */
package zalnonia.dk.barcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;

import zalnonia.dk.barcode.barcode.BarcodeCaptureActivity;

public class NumericTest extends AppTest {

    /**
     * Enters the text and taps OK, which sets the result and finishes the keypad.
     */
    static void type(Numeric keypad, String text) {
        ((EditText) keypad.findViewById(R.id.numericfield)).setText(text);
        keypad.findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void menuNumericWritesTheEntryIntoBarcodefield1AndAnEmptyEntryNothing() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_numeric);
        Numeric keypad = open(main, Numeric.class);
        type(keypad, "");
        answer(main, keypad);
        assertEquals("https://vendor.example/test1ac.htm", lastUrl(main));

        // Even after a link naming another field, the menu entry writes into barcodefield1.
        followLink(main, "readbarcode://other");
        shadowOf(main).clickMenuItem(R.id.menu_numeric);
        keypad = open(main, Numeric.class);
        type(keypad, "12345");
        answer(main, keypad);
        assertEquals(field("barcodefield1", "12345"), lastUrl(main));
    }

    @Test
    public void theScannersKeypadLeadsToNumericAndIntoThePagesCurrentField() {
        MainActivity main = startMain();
        followLink(main, "readbarcode://qty");
        BarcodeCaptureActivity scanner = open(main, BarcodeCaptureActivity.class);
        // The scanner's keypad button first ends the scanner; main gets that answer and only then
        // starts Numeric, whose entry goes to the field the link named.
        scanner.findViewById(R.id.button2).performClick();
        answer(main, scanner);
        Numeric keypad = open(main, Numeric.class);
        type(keypad, "42");
        answer(main, keypad);
        assertEquals(field("qty", "42"), lastUrl(main));
    }
}
