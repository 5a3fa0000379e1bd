/*
 * Lets the user enter a license name and key, stores them in myconfig's shared static fields and
 * preferences, and reports whether myconfig accepts them. The two fields are prefilled from
 * myconfig when the screen opens. Done writes both values, saves them, validates them, and shows a
 * dialog that closes the screen only on success. Cancel closes the screen at once.
 */
package zalnonia.dk.barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.view.ViewCompat;

public class MyLicenseActivity extends Activity {
   private static final boolean DEBUG = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mylicense);

        // Pushes the root view down by the status bar height so the header is not drawn under it.
        // Consuming the insets stops child views from applying them a second time.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.widget30), (v, insets) -> {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = insets.getSystemWindowInsetTop();
            return insets.consumeSystemWindowInsets();
        });

        Button btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditText company = findViewById(R.id.company);
                EditText key = findViewById(R.id.key);
                // Both values are saved before they are validated, so a wrong name or key is still
                // persisted and comes back on the next load_registry.
                myconfig.param_licensename = company.getText().toString();
                myconfig.param_licensekey = key.getText().toString();
                myconfig.save_registry(getBaseContext());
                // check_license also updates myconfig.lictype as a side effect, and the about
                // screen reads that value.
                if (myconfig.check_license()) {
                    show_message_and_finish("Thank you for registering your Examplesoft product.");
                } else {
                    show_message("Wrong license name/key. Check the spelling");
                }
                // RESULT_OK is set whether or not the key passed. On failure the screen stays open
                // so the user can correct the spelling.
                setResult(RESULT_OK);
            }
        });
        Button btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Shows whatever myconfig currently holds. Before any load_registry these are the
        // empty-string defaults.
        EditText company = findViewById(R.id.company);
        EditText key = findViewById(R.id.key);
        company.setText(myconfig.param_licensename);
        key.setText(myconfig.param_licensekey);
        company.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The Ok button only dismisses the dialog and leaves the activity open for another try.
     */
    private void show_message(String msg) {
        new AlertDialog.Builder(this)
                .setTitle("Information")
                .setMessage(msg)
                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }

    /**
     * Finishing happens in the button handler rather than right after show(), so the message stays
     * visible until the user confirms it.
     */
    private void show_message_and_finish(String msg) {
        new AlertDialog.Builder(this)
                .setTitle("Information")
                .setMessage(msg)
                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .show();
    }
}
