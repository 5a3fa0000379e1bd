/*
 * Fills the about screen with links, the version and a license description taken from myconfig.
 * License states are tested in a fixed order: first an unlicensed demo, then a paid build, then a
 * registered name with its license type. Each branch fills all three licinfo lines and returns.
 */
package zalnonia.dk.barcode;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

public class aboutfragment extends Activity {
    private static final boolean DEBUG = false;
    public static final String ARG_ITEM_ID = "item_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_fragment);

        // Applies the same status-bar top margin as the license screen.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.widget31), (v, insets) -> {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = insets.getSystemWindowInsetTop();
            return insets.consumeSystemWindowInsets();
        });

        TextView www = findViewById(R.id.www);
        // Turns web addresses, e-mail addresses and phone numbers found in these texts into
        // tappable links.
        Linkify.addLinks(www, Linkify.ALL);
        TextView mail = findViewById(R.id.mail);
        Linkify.addLinks(mail, Linkify.ALL);
        TextView wwwpriv = findViewById(R.id.wwwpriv);
        Linkify.addLinks(wwwpriv, Linkify.ALL);

        TextView licinfo1 = findViewById(R.id.licinfo1);
        TextView licinfo2 = findViewById(R.id.licinfo2);
        TextView licinfo3 = findViewById(R.id.licinfo3);

        TextView myname = findViewById(R.id.myname);
        TextView vname = findViewById(R.id.vname);
        vname.setText("Version 1.9");

        // check_license runs before the lictype test below because it refreshes lictype for
        // key-based licenses.
        if  (!myconfig.check_license()) {
            myname.setText("Mocha Barcode - DEMO");
            licinfo1.setText("Demo version: A dialog ");
            licinfo2.setText("will pop up, telling it is a DEMO,");
            licinfo3.setText("after 3 scans.");
            return;
        }
        // Reached only when check_license passed. A paid build shows no licensee name.
        if  (myconfig.is_paid_version) {
            myname.setText("Mocha Barcode Pro.");
            licinfo1.setText("Paid version from Google Play");
            licinfo2.setText("");
            licinfo3.setText("");
            return;
        }
        myname.setText("Mocha Barcode");
        licinfo1.setText("This product is licensed to:");
        licinfo2.setText(myconfig.param_licensename);
        // lictype is the first key character minus '0'. A key starting with '0' therefore reads as
        // a company license, and any other valid first character reads as a test license.
        if (myconfig.lictype==0) {
            licinfo3.setText("Type: Company license");
        } else {
            licinfo3.setText("Temporary TEST license");
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
    }
}
