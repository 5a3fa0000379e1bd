/*
 * Drives BarcodeCaptureActivity end to end. A generated QR frame travels through the camera
 * preview into the page field. The keypad and cancel buttons are checked when a link from another
 * browser opened the scanner, and the cancel result when main started it.
 */
package zalnonia.dk.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import zalnonia.dk.barcode.barcode.BarcodeCaptureActivity;
import zalnonia.dk.barcode.camera.CameraSourcePreview;

public class ScannerTest extends AppTest {

    /** An NV21 image of the size the camera previews, with a QR code of the text in its corner. */
    static byte[] qrFrame(String text, Camera.Size size) throws Exception {
        // The QR is size.height pixels square, so it fits the frame's height and the left part of
        // its width.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        // NV21 holds a full luma plane and then chroma for a quarter of the pixels at two bytes
        // each: 640x480 needs 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        // Luma 255 is white and chroma 128 is neutral, so the frame starts as a plain white image.
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                if (code.get(x, y)) nv21[y * size.width + x] = 0;
        return nv21;
    }

    @Test
    public void qrCodeSeenByTheCameraEndsInThePageField() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back-facing camera at id 0 gives CameraSource.openCamera one to open.
        ShadowCamera.addCameraInfo(0, back);
        MainActivity main = startMain();

        assertTrue(followLink(main, "readbarcode://field7"));
        BarcodeCaptureActivity scanner = open(main, BarcodeCaptureActivity.class);
        CameraSourcePreview preview = scanner.findViewById(R.id.preview);
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        // Robolectric never creates the surface, so surfaceCreated is fired by hand; that is what
        // starts the camera.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(surface.getHolder());
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scanner, "mCameraSource"), "mCamera");
        // The flash modes can only be declared once the camera exists; setFlashMode checks them
        // before applying one.
        shadowOf(camera.getParameters()).setSupportedFlashModes("off", "torch");
        // button1 turns the torch on.
        scanner.findViewById(R.id.button1).performClick();
        assertEquals("torch", camera.getParameters().getFlashMode());
        // The frame enters through the preview callback, as a real camera would deliver it.
        shadowOf(camera).invokePreviewCallback(qrFrame("QR-4711", camera.getParameters().getPreviewSize()));

        assertTrue(scanner.isFinishing());
        answer(main, scanner);
        assertEquals(field("field7", "QR-4711"), lastUrl(main));
    }

    @Test
    public void startedFromAnotherBrowserTheKeypadEntryGoesToTheCallbackAndCancelReturnsThere() {
        // The text after scan? is the callback page, with %23 standing for the #.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("readbarcode://scan?https://h.example/p.htm%23x"));
        BarcodeCaptureActivity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class, link).setup().get();
        scanner.findViewById(R.id.button2).performClick();
        Numeric keypad = open(scanner, Numeric.class);
        ((EditText) keypad.findViewById(R.id.numericfield)).setText("4711");
        keypad.findViewById(R.id.btnOk).performClick();
        answer(scanner, keypad);

        Intent sent = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        // The entry replaces the fragment, and a six-digit MTIMEX parameter is appended.
        assertTrue(sent.getDataString(), sent.getDataString().matches("https://h\\.example/p\\.htm#4711\\?MTIMEX=\\d{6}"));

        scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class, link).setup().get();
        scanner.findViewById(R.id.button3).performClick();
        // Cancel goes back to the callback page unchanged.
        assertEquals("https://h.example/p.htm#x", shadowOf(scanner).getNextStartedActivity().getDataString());
    }

    @Test
    public void cancelWithoutCallbackReturns13AndWritesNothing() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_scan);
        BarcodeCaptureActivity scanner = open(main, BarcodeCaptureActivity.class);
        scanner.findViewById(R.id.button3).performClick();

        // With no callback, cancel ends with result code 13, and the page keeps its start URL.
        assertEquals(13, shadowOf(scanner).getResultCode());
        answer(main, scanner);
        assertEquals("https://vendor.example/test1ac.htm", lastUrl(main));
    }
}
