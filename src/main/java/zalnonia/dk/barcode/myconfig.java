/*
 * Holds the app's settings and license state as static fields shared by all screens, and persists
 * them in the default SharedPreferences. load_registry overwrites every persisted field and then
 * calls check_license, which sets lictype. save_registry writes the current values back. Screens
 * must call load_registry before reading settings and save_registry after changing them.
 */
package zalnonia.dk.barcode;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class myconfig {
    private static final boolean DEBUG = false;
    public static String param_url = "";
    /**
     * This true initial value holds only until load_registry runs, whose fallback for a missing
     * preference is false.
     */
    public static boolean param_scan_to_function = true;
    public static boolean param_scan_to_field = true;
    public static boolean param_portrait_only=false;
    public static boolean param_zxing=false;
    public static boolean param_ignore_first=false;
    public static boolean param_ignore_last=false;
    public static int param_font_size=16;

    /**
     * When true, and the build is not a paid version, check_license always fails and sets lictype
     * to -1.
     */
    public static boolean is_google_play=false;
    public static String param_licensename = "";
    public static String param_licensekey = "";
    public static String param_unregister = "ESC";

    /**
     * -1 means no valid key has been seen. Otherwise it is the first key character minus '0', set
     * by check_license.
     */
    static int lictype = -1;
    static int demo_count=0;
    public static boolean is_paid_version=false;

    /**
     * Writes names, key and scan options. is_google_play, is_paid_version and lictype are not
     * stored. apply() commits the in-memory preferences at once and writes to disk in the
     * background.
     */
    public static void save_registry(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("COMPANY", param_licensename);
        edit.putString("COMPANYKEY", param_licensekey);
        edit.putString("paramURL", param_url);
        edit.putBoolean("paramSCANTOFUNCTION", param_scan_to_function);
        edit.putBoolean("paramZXING", param_zxing);
        edit.putBoolean("paramSCANTOFIELD", param_scan_to_field);
        edit.putBoolean("paramIGNOREFIRST", param_ignore_first);
        edit.putBoolean("paramIGNORELAST", param_ignore_last);
        edit.putBoolean("paramPORTRAIT", param_portrait_only);
        edit.putInt("paramfontsize",param_font_size);
        edit.apply();
    }

    public static void load_registry(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Each fallback is used only when that key has never been saved.
        param_url = prefs.getString("paramURL", "https://vendor.example/test1ac.htm");
        param_scan_to_function = prefs.getBoolean("paramSCANTOFUNCTION", false);
        param_zxing = prefs.getBoolean("paramZXING", false);
        param_scan_to_field = prefs.getBoolean("paramSCANTOFIELD", true);
        param_ignore_first = prefs.getBoolean("paramIGNOREFIRST", false);
        param_ignore_last = prefs.getBoolean("paramIGNORELAST", false);
        param_portrait_only = prefs.getBoolean("paramPORTRAIT", false);
        param_licensename = prefs.getString("COMPANY", "");
        param_licensekey = prefs.getString("COMPANYKEY", "");
        param_font_size = prefs.getInt("paramfontsize",16);
        // Refreshes lictype from the freshly loaded name and key.
        check_license();
    }

    /**
     * A paid build passes without touching lictype. A name or key shorter than two characters
     * fails early and leaves lictype at its previous value. Otherwise the name is hashed, and the
     * key must start with its own first character followed by that hash in decimal.
     */
    public static boolean check_license() {
        if (is_paid_version) {
            return true;
        }
        if (is_google_play) {
            lictype = -1;
            return false;
        }
        long temp = 0;
        // Both name and key must fit in 255 characters, one buffer slot per character.
        byte lic[] = new byte[255];
        byte lickey[] = new byte[255];
        if (param_licensename.length() < 2) {
            return false;
        }
        if (param_licensekey.length() < 2) {
            return false;
        }
        int b=0;
        for (int i=0; i < param_licensekey.length(); i++) {
            // Each char is cut to its low byte, so only Latin-1 text keeps its value.
            lickey[b] = (byte) param_licensekey.charAt(i);
            b++;
        }
        b=0;
        for (int i=0; i < param_licensename.length(); i++) {
            lic[b] = (byte) param_licensename.charAt(i);
            // Lowercases ASCII A–Z by adding 32, so the name check ignores case: "ACME" and "acme"
            // produce the same sum.
            if (param_licensename.charAt(i)>='A' && param_licensename.charAt(i)<='Z') {
                lic[b] = (byte) (lic[b] + 32);
            }
            b++;
        }
        temp = 0;
        int c=0;
        for (int i=0; i < param_licensename.length(); i++) {
            c = lic[i];
            // Only bytes from 'A' to 'z' count, which after lowercasing means letters plus the few
            // symbols between 'Z' and 'a'. Each adds its value plus 156; for example, 'a' (97)
            // adds 253. Spaces and digits add nothing.
            if (c>= 'A' && c<='z') {
                c = (char) (c + 156);
                temp = temp + c;
            }
        }
        // The sum is multiplied by the key's first character code, then by its own low 8 bits, and
        // cut to 16 bits (0–65535). Results below 100 are replaced by the fixed value.
        temp = temp * lickey[0];
        temp = temp * (temp & 255);

        temp = temp & 0xffff;
        if (temp < 100) {
            temp = 2728;
        }
        String a = ""+temp;
        String b2 = ""+param_licensekey.charAt(0);
        String z = b2 + a;
        // Characters after the expected prefix are allowed, since only startsWith is checked.
        if (param_licensekey.startsWith(z)) {
            // '0' (48) gives lictype 0, which the about screen shows as a company license. '1'
            // gives 1, shown as a test license.
            lictype = lickey[0] - 48;
            return true;
        }
        else {
            lictype = -1;
            return false;
        }
    }
}
