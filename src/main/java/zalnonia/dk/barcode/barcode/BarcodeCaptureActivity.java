/*
 * Runs a live camera scan and delivers a decoded code either to a web page or back to the calling
 * activity. When the activity is started with a URI, that URI's query string becomes callbackurl,
 * and each result is opened as that URL with the code placed in its fragment; otherwise the result
 * goes back through setResult. The camera source is created once camera permission is held,
 * started in onResume and stopped in onPause. BarcodeTracker calls onDetectedQrCode for detected
 * codes, and the Numeric keypad feeds typed codes into the same method through onActivityResult.
 */
package zalnonia.dk.barcode.barcode;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import zalnonia.dk.barcode.Numeric;
import zalnonia.dk.barcode.R;
import zalnonia.dk.barcode.camera.CameraSource;
import zalnonia.dk.barcode.camera.CameraSourcePreview;
import zalnonia.dk.barcode.myconfig;

public final class BarcodeCaptureActivity extends AppCompatActivity implements BarcodeTracker.BarcodeGraphicTrackerCallback {
    private static final String TAG = "Mocha";
    private CameraSource mCameraSource;
    private CameraSourcePreview mPreview;
    /**
     * Holds the URL to hand results to. When it is null, results are returned to the caller with
     * setResult instead of being opened as a URL.
     */
    private String callbackurl = null;
    /**
     * Current torch state, flipped by the flash button. After a permission prompt the source is
     * always built with the flash off.
     */
    private boolean useFlash = false;
    private static final int RC_HANDLE_GMS = 9001;
    public static final String BarcodeObject = "Barcode";
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    /**
     * Request code used when starting the Numeric keypad.
     */
    private static final int RESULT_NUMERIC = 16;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_capture);
        Intent intent = getIntent();
        Uri data = intent.getData();
        // No data means the activity was started by an app intent rather than a link, so results
        // go back through setResult.
        if (data == null) {
            Log.e("jan", "data intent is empty");
            callbackurl = null;
        }
        else {
            Log.e("jan", "intent data is" + data.toString());
            callbackurl = data.toString();
            Log.e("jan", "host " + data.getHost());
            Log.e("jan", "getQuery " + data.getQuery());
            Log.e("jan", "getPath " + data.getPath());
            // the query part of the launching URI is the URL to return the scan to
            callbackurl =  data.getQuery();
        }
        // Settings must be loaded before param_portrait_only is read below.
        myconfig.load_registry(this);
        Log.e("jan", "zxing " + myconfig.param_zxing  );
        mPreview = findViewById(R.id.preview);
        if (myconfig.param_portrait_only) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        // Without permission, the source is built later in onRequestPermissionsResult. Until then
        // mCameraSource stays null, and startCameraSource and the flash button do nothing.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
           createCameraSource(true,useFlash);
        } else {
            requestCameraPermission();
        }

        Button flashButton = findViewById(R.id.button1);
        flashButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (mCameraSource != null) {
                    if (useFlash) {
                        mCameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        useFlash = false;
                    } else {
                        mCameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        useFlash = true;
                    }
                }
             }});

        Button cancelButton = findViewById(R.id.button3);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // With a callback, Cancel goes back to the page by opening the callback URL
                // unchanged. Without one, result code 13 tells the caller that nothing was
                // scanned.
                if (callbackurl != null) {
                    Intent gotoIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(callbackurl));
                    ResolveInfo ri = get_resolveinfo(gotoIntent);
                    String currentapp = null;
                    if ((ri != null) && (ri.activityInfo != null)) {
                        currentapp = ri.activityInfo.packageName;
                        Log.d(TAG, "BROWSER NAME = " + currentapp);
                    }
                    if (currentapp != null) {
                        // When the handler is the stock browser or Chrome, the intent is pinned to
                        // that package and tagged with its own id as EXTRA_APPLICATION_ID. This
                        // lets the browser reuse the tab it opened for that id instead of opening
                        // another. Any other handler gets the plain intent.
                        switch (currentapp) {
                            case "com.android.browser":
                            case "com.android.chrome":
                                gotoIntent.setPackage(currentapp);
                                gotoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                gotoIntent.putExtra(Browser.EXTRA_APPLICATION_ID, currentapp);
                                break;
                        }
                    }
                    startActivity(gotoIntent);
                    finish();
                }
                else {
                    Intent intent = new Intent();
                    Log.e("jan"," cancel");
                    setResult(13, intent);
                    finish();
                }
            }});

        Button keypadButton = findViewById(R.id.button2);
        keypadButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Log.e("jan"," keypad");
                // The in-app keypad is used only with a callback URL. Otherwise the caller
                // receives result code 27 and the activity closes.
                if (callbackurl != null) {
                    do_keypad();
                }
                else {
                    Intent intent = new Intent();
                    setResult(27, intent);
                    finish();
                }
            }});
    }

    /**
     * Numeric is expected to answer with result code 27 and the typed text in the "data" extra,
     * which is what onActivityResult reads.
     */
    private void do_keypad() {
        Intent numeric = new Intent(this, Numeric.class);
        startActivityForResult(numeric, RESULT_NUMERIC);
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data) {
        Log.d("jan","onActivityResult "+ requestCode + " " + resultCode);
        // The switch is on resultCode, not requestCode, so any child activity that returns 27 with
        // a "data" extra is treated as keypad input.
        switch (resultCode) {
            case 27:
                if (data != null) {
                    Log.d("jan","numeric data waiting");
                    String code = data.getStringExtra("data");
                    if (code != null) {
                        // Wraps the typed text in an otherwise empty Barcode so it takes the same
                        // callback or setResult path as a scanned code.
                        Barcode temp=  new Barcode();
                        temp.displayValue = code;
                        onDetectedQrCode(temp);
                    }
                }
        }
    }

    /**
     * Looks up the default activity for the intent, so the caller can tell which browser would
     * open it. Returns null when nothing handles it.
     */
    public ResolveInfo get_resolveinfo(Intent gotoIntent) {
        final PackageManager pm = getPackageManager();
        return pm.resolveActivity(gotoIntent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    /**
     * A null barcode is ignored. With a callback URL the code is opened in the browser; otherwise
     * it is returned to the caller. Both paths finish the activity.
     */
    public void onDetectedQrCode(Barcode barcode) {
        if (barcode != null) {
            if (callbackurl != null) {
                String url = null;
                String temp=null;
                try {
                    // Percent-encodes the value except for the listed characters, so URL
                    // punctuation such as '/', '?', '&' and '%' passes through unchanged. For
                    // example, "AB 12" becomes "AB%2012".
                    temp = Uri.encode(barcode.displayValue, "@#&=*+-_.,:!?()/~'%");
                }
                catch (Exception e) {
                    temp = barcode.displayValue;
                }
                url = callbackurl +  "#" + temp;
                if (callbackurl.contains("#")) {
                    int pos=callbackurl.indexOf("#");
                    if (pos != -1 && pos>0) {
                        url = callbackurl.substring(0,pos) + "#" + temp;
                    }

                }
                String DateResult = new SimpleDateFormat("HHmmss").format(new Date());
                 url = url + "?MTIMEX=" + DateResult;
                Intent gotoIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                final PackageManager pm = getPackageManager();
                ResolveInfo ri = pm.resolveActivity(gotoIntent, PackageManager.MATCH_DEFAULT_ONLY);
                String currentapp = null;
                if ((ri != null) && (ri.activityInfo != null)) {
                    currentapp = ri.activityInfo.packageName;
                    Log.d(TAG, "BROWSER NAME = " + currentapp);
                }
                if (currentapp != null) {
                    switch (currentapp) {
                        case "com.android.browser":
                        case "com.android.chrome":
                            gotoIntent.setPackage(currentapp);
                            gotoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            gotoIntent.putExtra(Browser.EXTRA_APPLICATION_ID, currentapp);
                            break;
                    }
                }
                startActivity(gotoIntent);
                finish();
            }
            else {
                // Without a callback, the Barcode is returned as an extra under the key "Barcode",
                // with CommonStatusCodes.SUCCESS as the result code.
                Intent intent = new Intent();
                intent.putExtra(BarcodeObject, barcode);
                setResult(CommonStatusCodes.SUCCESS, intent);
                finish();
            }
        }
    }
    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");
        final String[] permissions = new String[]{Manifest.permission.CAMERA};
        ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
    }

    private void createCameraSource(boolean autoFocus, boolean useFlash) {
        Context context = getApplicationContext();
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).setBarcodeFormats(0).build();
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(this);
        // The MultiProcessor asks the factory for a new BarcodeTracker for each barcode it starts
        // tracking, and every tracker reports back to this activity.
        barcodeDetector.setProcessor(new MultiProcessor.Builder<>(barcodeFactory).build());
        // The detector may not be usable yet, but the camera source is still built. The
        // low-storage check only adds a toast explaining a likely cause; registerReceiver with a
        // null receiver just returns the sticky broadcast if one is present.
        if (!barcodeDetector.isOperational()) {
            Log.w(TAG, "Detector dependencies are not yet available.");
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;
            if (hasLowStorage) {
                Toast.makeText(this, "low on memory, barcode library cannot be used", Toast.LENGTH_LONG).show();
                Log.w(TAG, "low on memory, barcode library cannot be used");
            }
        }
        // The requested preview size is taken from the screen's pixel dimensions in its current
        // orientation.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mCameraSource = new CameraSource.Builder(getApplicationContext(), barcodeDetector)
                .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setRequestedPreviewSize( metrics.widthPixels, metrics.heightPixels)
                .setRequestedFps(15.0f)
                .setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null)
                .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null).build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one, so the preview restarts after the app
        // returns to the foreground. onPause stops it again.
        startCameraSource();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPreview != null) {
            mPreview.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the preview's camera resources when the activity is destroyed, while onPause
        // only stops it.
        if (mPreview != null) {
           mPreview.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request is handled here; other request codes go to the superclass.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            Log.d(TAG, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted - initialize the camera source");
            // Autofocus on and flash off, whatever useFlash holds.
            createCameraSource(true,false);
            return;
        }
        // If permission is denied, a dialog whose Ok button finishes the activity is shown, since
        // scanning is impossible without the camera.
        Log.e(TAG, "Permission not granted: results len = " + grantResults.length + " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Mocha barcode")
                .setMessage("This application cannot work, because it does not have the camera permission.")
                .setPositiveButton("Ok", listener)
                .show();
    }

    private void startCameraSource() throws SecurityException {
        // If Play services are missing or outdated, their resolution dialog is shown, but the
        // camera start is still attempted.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            dlg.show();
        }
        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

}
