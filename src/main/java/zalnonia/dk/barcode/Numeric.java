/*
 * Lets the user type a code by hand and hands it back to whichever activity started this one for a
 * result, closing after a single tap of OK.
 */
package zalnonia.dk.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/** Manual barcode entry: answers 27 with the typed code in the extra "data". */
public class Numeric extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.numeric);

        Button btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditText field = findViewById(R.id.numericfield);
                String code = field.getText().toString();
                // An empty field cancels instead of answering with an empty code, so the caller
                // writes nothing into the page.
                if (code.length() == 0) {
                    setResult(RESULT_CANCELED);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("data", code);
                    setResult(27, intent);
                }
                // Both branches finish, so the result set just above is the one the caller
                // receives.
                finish();
            }
        });
    }
}
