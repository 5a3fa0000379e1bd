package zalnonia.dk.barcode;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.intermec.aidc.AidcManager;
import com.intermec.aidc.BarcodeReadEvent;
import com.intermec.aidc.BarcodeReadListener;
import com.intermec.aidc.BarcodeReader;
import com.intermec.aidc.BarcodeReaderException;
import com.intermec.aidc.VirtualWedge;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import zalnonia.dk.barcode.barcode.BarcodeCaptureActivity;

public class MainActivity extends Activity implements BarcodeReadListener {
    private final static boolean DEBUG = false;
    /**
     * Null until BarcodeServiceListener.onConnect fills it; every scan request checks it to choose
     * between the hardware reader and a camera scan.
     */
    static BarcodeReader bcr;
    static VirtualWedge wedge;
    String scan_fieldname = "barcodefield1";
    private WebView mywebview = null;

    public MainActivity myself;
    public String strBarcodeData = "";
    /**
     * Request codes for startActivityForResult; onActivityResult tells the returning screens apart
     * by them, while zxing results come back under IntentIntegrator.REQUEST_CODE instead.
     */
    private final static int RESULT_SETTINGS = 12;
    private final static int RESULT_NUMERIC = 13;
    private final static int INPUT_FILE_REQUEST_CODE = 14;
    private final static int RESULT_BARCODEANDROIDSCAN = 15;
    private final static int RESULT_NUMERIC_FROM_SCANNER = 16;

    /**
     * Pending callback from the page's file input; every callback taken is answered once, with
     * URIs or with null, and then cleared.
     */
    private ValueCallback<Uri[]> mUploadMessage;
    /**
     * Size of the camera output file, reset to 0 for each chooser; nonzero means the camera wrote
     * a photo, zero means a file was picked instead.
     */
    private long imgfilesize = 0L;

    @Override protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        myself=this;
        // Settings are loaded first because the orientation below and the start URL and font size
        // in show_web all read them.
        myconfig.load_registry(this);

        setContentView(R.layout.activity_main);

        if (myconfig.param_portrait_only) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        mywebview = findViewById(R.id.webview);
        final View rootView = findViewById(R.id.webview);

        final View vin = findViewById(R.id.webview);

        // Pushes the WebView down by the status-bar height: the top system inset becomes its top
        // margin, and the insets are consumed so they are not applied again. rootView, vin and
        // mywebview are all the same view.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> {
            Log.e("jan","NOT HIDE "+insets.getSystemWindowInsetTop());
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = insets.getSystemWindowInsetTop();
            rootView.setLayoutParams(view.getLayoutParams());
            ((ViewGroup.MarginLayoutParams) vin.getLayoutParams()).topMargin = insets.getSystemWindowInsetTop();
            rootView.setLayoutParams(vin.getLayoutParams());
            return insets.consumeSystemWindowInsets();
        });

        mywebview.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.contains("readbarcode://")) {
                    scan_fieldname = url.substring(14);

                    // Same dispatch as the Scan menu: the hardware reader is switched on if
                    // connected, otherwise zxing or the built-in camera scanner per the zxing
                    // setting; each result reaches do_barcode_data.
                    if (bcr != null) {
                        try {
                            bcr.setScannerOn(true);
                        }catch (BarcodeReaderException ex) {
                            Log.e("bar","aid onconnect bug");
                        }
                    }
                    else {
                        if (myconfig.param_zxing == true) {
                            IntentIntegrator scanIntegrator = new IntentIntegrator(myself);
                            scanIntegrator.initiateScan();
                        } else {
                            do_android_barcode_scan();
                        }
                    }
                    return true;
                }

                // http and https links load in the WebView itself; any other scheme goes to an
                // external app, and if none accepts it, returning false lets the WebView try.
                if (URLUtil.isNetworkUrl(url)) {
                    return false;
                }


                Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(url));
                try {
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        });

        // Exposed to page scripts as Android, and added before show_web loads the first page so
        // that page already sees it.
        mywebview.addJavascriptInterface(new WebAppInterface(this), "Android");
        // Connects asynchronously; until onConnect runs, bcr stays null and scans use the camera
        // paths.
        AidcManager.connectService(this, new BarcodeServiceListener(this));

        clean_cache();
        show_web();

        // Only the camera permission is requested here; location is requested later, when a page
        // asks for it.
        int permission = ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA);
        ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            Log.e("barcode ","permission ok");
        } else {
            Log.e("barcode ","permission not yet");
            ActivityCompat.requestPermissions(this, PERMISSIONS_SOME,9999);
        }
    }

    public void do_android_barcode_scan() {
        Intent p=new Intent(getApplicationContext(), BarcodeCaptureActivity.class);
        // The decoded barcode comes back in onActivityResult under RESULT_BARCODEANDROIDSCAN.
        startActivityForResult(p, RESULT_BARCODEANDROIDSCAN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

   @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mywebview.canGoBack()) {
            mywebview.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears memory and disk cache so pages are fetched again; runs at start and on every resume.
     */
    private void  clean_cache(){
        mywebview.clearCache(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        clean_cache();
        // Reloaded on every resume because the settings screen edits the stored values;
        // orientation is then reapplied from them.
        myconfig.load_registry(this);

        if (myconfig.param_portrait_only) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        Intent p;
        IntentIntegrator scanIntegrator;
        switch (item.getItemId()) {
            case R.id.menuhelp:
                p=new Intent(this, Activityelp.class);
                startActivity(p);
                return true;
            case R.id.menuexit:
                // Sends the task to the back and then ends the process outright instead of
                // finishing the activity.
                moveTaskToBack(true);
                Process.killProcess(Process.myPid());
                System.exit(1);
                return true;
            case R.id.menusettings:
                p=new Intent(this, UserSettingActivity.class);
                // The stored settings are reloaded when this screen returns, in onActivityResult.
                startActivityForResult(p,RESULT_SETTINGS);
                return true;
            case R.id.menufontsize:
                ShowfontDialog();
                return true;
            case R.id.menuhome:
                // Reloads the configured start URL with current settings.
                show_web();
                return true;
            case R.id.menuabout:
                p=new Intent(this, aboutfragment.class);
                startActivity(p);
                return true;
            case R.id.menu_scan:
                if (bcr != null) {
                    try {
                        bcr.setScannerOn(true);
                    }catch (BarcodeReaderException ex) {
                        Log.e("bar","aid onconnect bug");
                    }
                }
                else {
                    if (myconfig.param_zxing == true) {
                        scanIntegrator = new IntentIntegrator(this);
                        scanIntegrator.initiateScan();
                    } else {
                        do_android_barcode_scan();
                    }
                }
                return true;
                case R.id.menu_numeric:
                    p=new Intent(this, Numeric.class);
                    startActivityForResult(p,RESULT_NUMERIC);
                    return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The file-chooser result is handled only here; all other request codes, zxing's included,
        // also pass through the base class.
        if (requestCode != INPUT_FILE_REQUEST_CODE) super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled zxing scan, no parse result or null contents is dropped; anything else goes
        // to the page.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                if (scanningResult != null) {
                    String scanContent = scanningResult.getContents();
                    if (scanContent ==null  ) return;
                    do_barcode_data(scanContent);
                }
            }
        } else {
            switch (requestCode) {
                case INPUT_FILE_REQUEST_CODE: {
                        // mCameraPhotoPath holds a file: URI, so stripping the prefix gives the
                        // path. A zero length is read once more after a second, in case the photo
                        // is still being written; any exception, such as no camera path, leaves
                        // the size at 0.
                        try { // do we have a picturefile ....
                            String photopath=mCameraPhotoPath.replace("file:","");
                            File imgFile = new  File(photopath);
                            imgfilesize=imgFile.length();
                            if (imgfilesize == 0) { // retry ...
                                SystemClock.sleep(1000);
                                imgfilesize=(new File(photopath)).length();
                            }
                        } catch (Exception e) {}

                        if (intent == null && mCameraPhotoPath == null) {
                            break;
                        }
                        ClipData clipdata = null;
                        try {
                            clipdata=intent.getClipData();
                        } catch (Exception e) {
                            Log.e("Error!", e.getLocalizedMessage());
                        }
                        // if null , something went wrong .....
                        Uri[] results = new Uri[1];

                        // A nonzero photo size means the camera was used. Otherwise the picked
                        // file comes from the single data string or, for several items, from the
                        // clip data.
                        if (resultCode == RESULT_OK) {
                            if (imgfilesize != 0) { // use camera
                                if (mCameraPhotoPath != null) {
                                    results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                                }
                            } else {
                                if (intent.getClipData() == null) {
                                    String dataString = intent.getDataString();
                                    if (dataString != null) {
                                        results = new Uri[]{Uri.parse(dataString)};
                                    } else {
                                        results = null;
                                        Log.e("Error!", "no data");
                                    }
                                } else {
                                    results = new Uri[clipdata.getItemCount()];
                                    for (int i = 0; i < clipdata.getItemCount(); i++) {
                                        results[i] = clipdata.getItemAt(i).getUri();
                                    }
                                }
                            }

                            if (mUploadMessage != null) mUploadMessage.onReceiveValue(results);

                        } else { // cancel
                            // A cancel still answers the page's callback, with null.
                            if (mUploadMessage != null)  mUploadMessage.onReceiveValue(null);
                        }
                        // Cleared so a later onShowFileChooser never answers an old callback.
                        mUploadMessage = null;
                    break;
                }
                case RESULT_SETTINGS: {
                    // Stored settings are reloaded whatever the result; code 27 then overwrites
                    // them with defaults and saves them.
                    myconfig.load_registry(this);
                    if (resultCode==27) {  // reset settings to default
                        myconfig.param_ignore_first=false;
                        myconfig.param_ignore_last=false;
                        myconfig.param_scan_to_field=true;
                        myconfig.param_scan_to_function=false;
                        myconfig.param_portrait_only=false;
                        myconfig.param_font_size=16;
                        myconfig.param_url="https://scanner-demo.example/test1ac.htm";

                        myconfig.save_registry(this);
                    }
                    break;
                }

                case RESULT_BARCODEANDROIDSCAN: {
                    Log.d("jan","RESULT_BARCODEANDROIDSCAN");
                    if (resultCode==27) {  // call manual barcode input
                        // Its result returns under RESULT_NUMERIC_FROM_SCANNER, which keeps the
                        // field id the page asked for.
                        Intent p=new Intent(this, Numeric.class);
                        startActivityForResult(p,RESULT_NUMERIC_FROM_SCANNER);
                    } else {  // process barcode
                        // Anything but SUCCESS with data, or a barcode without a display value, is
                        // dropped.
                        if (resultCode != CommonStatusCodes.SUCCESS || intent == null) break;
                        Barcode barcode = intent.getParcelableExtra(BarcodeCaptureActivity.BarcodeObject);
                        String scantext=barcode.displayValue;
                        if (scantext==null) break;
                        Log.d("jan","RESULT_BARCODEANDROIDSCAN "+scantext);
                        do_barcode_data(scantext);
                    }
                    break;
                }

                case RESULT_NUMERIC_FROM_SCANNER:  {
                    if (resultCode==27 && intent != null) {  // manual barcode input
                        String scantext=intent.getStringExtra("data");
                        if (scantext==null) break;
                        do_barcode_data(scantext);
                    }
                    break;
                }
                case RESULT_NUMERIC:  {
                    if (resultCode==27 && intent != null) {  // manual barcode input
                        String scantext=intent.getStringExtra("data");
                        if (scantext==null) break;
                        // Entry started from the menu has no field id from a page, so the default
                        // field is targeted.
                        scan_fieldname = "barcodefield1";
                        do_barcode_data(scantext);
                    }
                    break;
                }
            }
        }
    }

    public void ShowfontDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final SeekBar seekbar= new SeekBar(this);
        // Seek range 0..48 maps to font sizes 2..50 by adding 2; a stored size of 16 starts the
        // bar at 14.
        seekbar.setMax(48);
        seekbar.setProgress(myconfig.param_font_size - 2);
        seekbar.setKeyProgressIncrement(1);

        builder.setIcon(android.R.drawable.btn_star_big_on);
        builder.setTitle("Select font size: ");
        builder.setView(seekbar);
        builder.show();

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2)
            {
                WebSettings ws = mywebview.getSettings();
                // Each step is applied to the WebView and saved at once, so show_web reuses it
                // after a restart.
                myconfig.param_font_size = progress + 2;
                ws.setDefaultFontSize(myconfig.param_font_size);
                myconfig.save_registry(getBaseContext());
            }

            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            public void onStopTrackingTouch(SeekBar arg0) {
            }
        });
    }

    /**
     * Reads are posted to the UI thread because do_barcode_data drives the WebView, which must be
     * used from that thread.
     */
    @Override public void barcodeRead(BarcodeReadEvent barcodeReadEvent) {
        final String strBarcodeData = barcodeReadEvent.getBarcodeData();
        runOnUiThread(new Runnable() {
            public void run() {
                if (strBarcodeData != null) {
                    do_barcode_data(strBarcodeData);
                }
            }
        });

    }

    /**
     * BarcodeServiceListener calls this once the reader exists, so barcodeRead starts receiving
     * scans.
     */
    final void init_bcr(BarcodeReader xbcr) {
        try {
            xbcr.addBarcodeReadListener(this);
        }
        catch (BarcodeReaderException e) {
            e.printStackTrace();
        }
    }

    void do_barcode_data(String data) {
        String dobj="";
        // Counted before any cleaning, so every read, even one later trimmed to nothing, advances
        // the demo counter.
        check_demo_state();

        // Double quotes become single quotes since the value ends up inside a double-quoted
        // JavaScript string.
        data=data.replace("\"","'");

        if (myconfig.param_ignore_first == true) {
            data=data.substring(1);
        }
        if (myconfig.param_ignore_last == true) {
            if (data.length()>0) data=data.substring(0,data.length()-1);
        }
        data=data.replace("\\","\\\\").replace("\n","\\n").replace("\r","\\r").replace("%","\\u0025");
        if (myconfig.param_scan_to_field == true) {
            // With the default field, that example runs
            // document.getElementById("barcodefield1").value = "a'b\\c". Field and function modes
            // are independent, so one scan can trigger both.
            dobj="var x = document.getElementById(\""+scan_fieldname+"\").value = \""+data+"\"";
            mywebview.loadUrl("javascript:" + dobj);
        }
        if (myconfig.param_scan_to_function == true) { // onscan(
            // Expects the page to define a global onscan taking the scanned text.
            dobj="onscan(\""+data+"\")";
            mywebview.loadUrl("javascript:" + dobj);
        }
    }

    void check_demo_state()
    {
        // Only unpaid builds with lictype -1 are counted. Every third read resets the counter and
        // shows the reminder: reads 1 and 2 pass, read 3 shows it, read 4 counts as 1 again.
        if (myconfig.is_paid_version == false) { // check for nag screen :)

            if (myconfig.lictype == -1) {
                myconfig.demo_count++;
                if (myconfig.demo_count >= 3) {
                    myconfig.demo_count = 0;
                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    AlertDialog ad = adb.setTitle("Demo version")
                            .setMessage("After scanning in 3 barcodes, this message is shown to remind, this is demo software, and not for production.")
                            .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                }
            }
        }
    }


    //region permissions filechooser to useform

    //-----------------FILE uploads ---
    GeolocationPermissions.Callback m_geolocationCallback;
    /**
     * Origin and callback of a geolocation prompt that is waiting on the runtime permission
     * dialog; onRequestPermissionsResult answers through them.
     */
    String m_geolocationOrigin = null;

    private static final int REQUEST_LOCATION_PERMISSIONS = 28;
    /**
     * Requested in onCreate when the camera permission is missing.
     */
    private static String[] PERMISSIONS_SOME = {Manifest.permission.CAMERA};

    public class myChromeClient extends WebChromeClient {

        // File upload using camera/gallery
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                       String acceptType, String capture) {
            // Answers the single-URI callback at once with null so the page is not left waiting,
            // then tells the user why nothing opened.
            if (uploadMsg != null) uploadMsg.onReceiveValue(null);
            Log.e("JAN", "requires os 5 or better ");
            show_message("Camera or image file access from html page requires OS 5 or better");
        }


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            boolean has_images=true;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                String[]acceptTypes=fileChooserParams.getAcceptTypes();
                has_images=false;
                if(acceptTypes!=null){
                    for(int exx=0;exx<acceptTypes.length;exx++){
                        if( acceptTypes[exx].startsWith("image")){
                            has_images=true;
                        }
                    }
                }

            }

            // A still-pending callback is answered with null before being replaced, so none is
            // left unanswered.
            if (mUploadMessage != null) {
                 mUploadMessage.onReceiveValue(null);
            }

            mUploadMessage = filePathCallback;
            // Reset so onActivityResult reads 0 unless the camera writes a new photo.
            imgfilesize=0;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            getPackageManager();

            File pictureFile;
            try {
                pictureFile = createImageFile();
            } catch (IOException ex){
                Log.e("jan", "Unable to create Image File", ex);
                pictureFile=null;
            }
            if( pictureFile != null){
                // Kept with a file: prefix so it parses as a URI for the page; onActivityResult
                // strips the prefix to measure the file. The camera itself is given a FileProvider
                // content URI.
                mCameraPhotoPath = "file:"+pictureFile.getAbsolutePath();
                takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                Uri pictureUri = FileProvider.getUriForFile(getApplicationContext(),
                        "zalnonia.dk.barcode.provider", pictureFile);
                Log.e("jan", "file is "+ (Uri.fromFile(pictureFile)).toString());
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
            }
            else {
                // Without a photo file, the camera intent is not added to the chooser.
                takePictureIntent = null;
            }

            //------------------------File choser --------------------------------------
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

            if (has_images) {
                contentSelectionIntent.setType("image/*");
            } else {
                contentSelectionIntent.setType("*/*");
            }

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[2];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
            // The camera intent is offered beside the content picker in one chooser, and the
            // result returns as INPUT_FILE_REQUEST_CODE.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            startActivityForResult(Intent.createChooser(chooserIntent, "Select images"), INPUT_FILE_REQUEST_CODE);
            return true;
        }
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Any earlier pending prompt is forgotten; only the latest one is answered after a
            // permission request.
            m_geolocationCallback = null;
            m_geolocationOrigin = null;
            Log.d("jan","NEW onGeolocationPermissionsShowPrompt");
            if (ContextCompat.checkSelfPermission(MainActivity.this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // After an earlier denial, a dialog explains first and fine plus coarse
                    // location are requested on Ok; otherwise fine location is requested directly.
                    // In both cases the page is answered in onRequestPermissionsResult.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        new AlertDialog.Builder(MainActivity.this)
                                .setMessage("Allow location service")
                                .setNeutralButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                m_geolocationOrigin = origin;
                                                m_geolocationCallback = callback;
                                                ActivityCompat.requestPermissions(MainActivity.this,
                                                        new String[] { Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},
                                                        REQUEST_LOCATION_PERMISSIONS);

                                            }
                                        })
                                .show();
                    } else {
                        m_geolocationOrigin = origin;
                        m_geolocationCallback = callback;
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[] { Manifest.permission.ACCESS_FINE_LOCATION},
                                REQUEST_LOCATION_PERMISSIONS);
                    }
                    return;
            }
            // Permission already held: the origin is allowed and the WebView may retain that
            // choice.
            callback.invoke(origin, true, true);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0], fine location, decides. Allowed or not, retain is false, so the
        // WebView prompts again next time.
        if (requestCode == REQUEST_LOCATION_PERMISSIONS) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (m_geolocationCallback != null) {
                    m_geolocationCallback.invoke(m_geolocationOrigin, true, false);
                }
            } else {
                // On API 23 and up, a denial the system will not ask about again, shown by a false
                // rationale, also gets a toast.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                    Toast.makeText(this, "Location service has been denied", Toast.LENGTH_LONG).show();
                }

                if (m_geolocationCallback != null) {
                    m_geolocationCallback.invoke(m_geolocationOrigin, false, false);
                }
            }
        }
    }

    /**
     * Applies the WebView settings and then loads the start page; the Home menu calls it again to
     * return there. JavaScript must be on for injected scan code and the Android interface to
     * work.
     */
    void show_web()
    {
        final WebSettings ws = mywebview.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setGeolocationEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setAllowFileAccess(true);

        ws.setDefaultFontSize(myconfig.param_font_size);

        mywebview.setWebChromeClient(new myChromeClient());

        mywebview.loadUrl(myconfig.param_url);
    }

    private String mCameraPhotoPath = null;
    /**
     * Creates an empty, uniquely named JPEG in the app's external pictures folder for the camera
     * to write into, named JPEG_ plus a yyyyMMdd_HHmmss stamp, an underscore and random digits.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        image.deleteOnExit();
        return image;
    }


    /**
     * The Ok handler does nothing, so tapping it only closes the dialog.
     */
    private void show_message(String msg) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        AlertDialog ad = adb.setTitle("Information")
                .setMessage(msg)
                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }
    //endregion
}
