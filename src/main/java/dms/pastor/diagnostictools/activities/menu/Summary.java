/*
 * Builds a plain-text diagnostic report and shows it in a disabled text view, then lets the user
 * save, copy or email that report, or return to the main screen. onCreate reads the saved test
 * outcomes from the "testResults" preferences and joins them with device build details from
 * generateInfoAboutDevice and a hardware feature scan from generateHardwareInfo. The finished text
 * is kept in the result field, and every menu action reuses it, so the report is never rebuilt
 * after onCreate. Two ads load alongside: a banner, and an interstitial whose listener shows it
 * once loading completes.
 */
package dms.pastor.diagnostictools.activities.menu;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dms.pastor.diagnostictools.DsDiagnosticToolsActivity;
import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.cdo.Config;
import dms.pastor.diagnostictools.cdo.DataContainer;
import dms.pastor.diagnostictools.cdo.clipboard.Clipboard4;
import dms.pastor.diagnostictools.cdo.utils.DomUtils;
import dms.pastor.diagnostictools.cdo.utils.FileUtils;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

import java.util.List;

public class Summary extends Activity {

    private static final String TAG = "Summary";
    private TextView output;
    /**
     * Raw strings read from the "testResults" preferences in onCreate; each is the empty string
     * when its key was never written, so that section of the report is simply blank.
     */
    private String passes;
    private String fails;
    private String skipped;
    private String notSupported;
    private String extra;
    /**
     * Complete report text, assembled once in onCreate and then shared by the save, copy and email
     * menu actions.
     */
    private String result;
    private Clipboard4 clipboard;
    /**
     * Stays null until onCreate creates it; the listener that triggers displayInterstitial is
     * attached only after this field is set.
     */
    private InterstitialAd interstitial = null;

    private AdView adView;
    private DataContainer dc;

    /**
     * Shows the interstitial as soon as it finishes loading. A load failure is ignored, so the
     * screen carries on without an interstitial.
     */
    private final AdListener adl = new AdListener() {
        public void onAdLoaded() {
            displayInterstitial();
        }

        public void onAdFailedToLoad(int code) {

        }
    };

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.summary);
        // Used only by displayInterstitial, which asks it whether an ad may be shown.
        this.dc = DataContainer.getDataContainer(this);

        this.output = (TextView) findViewById(R.id.summaryField);
        this.output.setEnabled(false);

        // Mode 0 is Context.MODE_PRIVATE. The keys read below default to "" when missing.
        SharedPreferences myPrefs = getSharedPreferences("testResults", 0);

        passes = myPrefs.getString("SUCCESS", "");
        fails = myPrefs.getString("FAIL", "");
        skipped = myPrefs.getString("SKIPPED", "");
        notSupported = myPrefs.getString("NOT_SUPPORTED", "");
        extra = myPrefs.getString("EXTRA_INFO", "");

        // Section order is fixed: passed, fails, skipped, not supported, other information, device
        // info, then hardware. For example, with no stored fails the "Fails:" heading is followed
        // directly by the "Skipped:" heading. Both generated parts begin with their own newline.
        result = "RESULTS:\n\n" + "Passed:\n" + passes + "\nFails:\n" + fails +
                "\nSkipped:\n" + skipped + "\nNot supported:\n" + notSupported + "\n" +
                "Other information:\n" + extra + "\nGeneral information about device:\n" +
                generateInfoAboutDevice() + "\nDevice components :" + generateHardwareInfo();


        this.output.setText(result);

        clipboard = new Clipboard4();

        // Any exception while creating or requesting the interstitial is only logged as a warning,
        // so the report still displays.
        try {
            this.interstitial = new InterstitialAd(this);
            this.interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            this.interstitial.setAdListener(adl);
            AdRequest adRequest = new AdRequest.Builder().build();
            this.interstitial.loadAd(adRequest);
        } catch (Exception e) {
            Log.w(TAG, "Problem with interstitial");
        }

        this.adView = (AdView) findViewById(R.id.adView);

        // A banner failure is logged at debug level with the exception message; the activity is
        // otherwise unaffected.
        try {
            AdRequest adRequest = Utils.getAdRequest();

            this.adView.loadAd(adRequest);
        } catch (Exception e) {
            Log.d(getString(R.string.am_e), getString(R.string.am_e) + e.getMessage());
        }

    }

    /**
     * Appends one "label<TAB>value" line per build property. Each line begins with "\n", so the
     * returned text starts with a newline. Uptime excludes time spent in deep sleep, while elapsed
     * realtime includes it.
     */
    private String generateInfoAboutDevice() {

        StringBuilder resultBuilder = new StringBuilder("");

        resultBuilder.append("\nVERSION CODENAME\t").append(Build.VERSION.CODENAME);
        resultBuilder.append("\nINCREMENTAL:\t").append(Build.VERSION.INCREMENTAL);
        resultBuilder.append("\nVERSION SDK:\t").append(Build.VERSION.SDK_INT).append(" (").append(Utils.getSDKVersion()).append("))");
        resultBuilder.append("\nSYSTEM UPTIME:\t").append(DomUtils.getUnknownWhenNullString(String.valueOf(SystemClock.uptimeMillis())));
        resultBuilder.append("\nElapsed Realtime:\t").append(DomUtils.getUnknownWhenNullString(String.valueOf(SystemClock.elapsedRealtime())));

        resultBuilder.append("\nModel:\t").append(Build.MODEL);
        resultBuilder.append("\nBOARD:\t").append(Build.BOARD);
        resultBuilder.append("\nBOOTLOADER:\t").append(Build.BOOTLOADER);
        resultBuilder.append("\nBRAND:\t").append(Build.BRAND);
        resultBuilder.append("\nDEVICE:\t").append(Build.DEVICE);
        resultBuilder.append("\nDISPLAY:\t").append(Build.DISPLAY);
        resultBuilder.append("\nFINGERPRINT:\t").append(Build.FINGERPRINT);
        resultBuilder.append("\nHARDWARE:\t").append(Build.HARDWARE);
        resultBuilder.append("\nHOST:\t").append(Build.HOST);
        resultBuilder.append("\nID:\t").append(Build.ID);
        resultBuilder.append("\nMANUFACTURER:\t").append(Build.MANUFACTURER);
        resultBuilder.append("\nMODEL:\t").append(Build.MODEL);
        resultBuilder.append("\nPRODUCT:\t").append(Build.PRODUCT);
        resultBuilder.append("\nSERIAL:\t").append(Build.SERIAL);

        // CPU_ABI and CPU_ABI2 are used only below Lollipop (API 21). From API 21 on, the three
        // supported-ABI arrays are listed instead, each joined into one string by
        // Utils.toStringFromStringArray.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            resultBuilder.append("\nCPU ABI:\t").append(Build.CPU_ABI);
            resultBuilder.append("\nCPU ABI2:\t").append(Build.CPU_ABI2);
        } else {


            resultBuilder.append("\nSUPPORTED 32 BIT ABIS:\t").append(Utils.toStringFromStringArray(Build.SUPPORTED_32_BIT_ABIS));
            resultBuilder.append("\nSUPPORTED 64 BIT ABIS:\t").append(Utils.toStringFromStringArray(Build.SUPPORTED_64_BIT_ABIS));
            resultBuilder.append("\nSUPPORTED ABIS:\t").append(Utils.toStringFromStringArray(Build.SUPPORTED_ABIS));
        }
        resultBuilder.append("\nTAGS:\t").append(Build.TAGS);
        resultBuilder.append("\nTYPE:\t").append(Build.TYPE);


        resultBuilder.append("\nSQLLite VERSION:\t").append(Utils.getSQLiteVersion());

        // getRadioVersion can return null, for example when the radio is off, so the value goes
        // through the unknown-when-null helper.
        resultBuilder.append("\nRADIO VERSION:\t").append(DomUtils.getUnknownWhenNullString(Build.getRadioVersion()));

        return resultBuilder.toString();
    }

    /**
     * This method will generate list of hardware features.
     *
     * @return string that represents several pieces of Hardware.
     */
    private String generateHardwareInfo() {
        // Sorts each checked feature into one of three lists: found, notFound, or notSupported
        // when the running API level is too old to query it. Most entries end in ",\n". The local
        // notSupported builder hides the field of the same name, so the field is never touched
        // here.
        PackageManager pm = (super.getPackageManager());
        StringBuilder found = new StringBuilder(
                "");
        StringBuilder notFound = new StringBuilder(
                "");
        StringBuilder notSupported = new StringBuilder(
                "");

        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM)) {
            found.append("GSM communication standard,\n");
        } else {
            notFound.append("GSM communication standard,\n");
        }
        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA)) {
            found.append("CDMA communication standard,\n");
        } else {

            notFound.append("CDMA communication standard,\n");
        }

        // Bluetooth counts as present whenever a default adapter exists, whether it is switched on
        // or off.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter != null) {
            found.append("Bluetooth,\n");
        } else {

            notFound.append("Bluetooth,\n");

        }

        if (pm.hasSystemFeature(PackageManager.FEATURE_WIFI)) {
            found.append("WIFI,\n");
        } else {

            notFound.append("WiFi,\n");

        }

        // FEATURE_WIFI_DIRECT exists only from API 14, so older devices list Wi-Fi Direct as not
        // supported rather than not found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {


            if (pm.hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT)) {
                found.append("Wi-Fi Direct,\n");
            } else {
                notFound.append("WiFi Direct,\n");
            }
        } else {
            notSupported.append("WiFi Direct,\n");
        }

        // NFC counts as present whenever a default adapter is returned for this context.
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

        if (mNfcAdapter != null) {
            found.append("NFC (Near Field Communication),\n");
        } else {

            notFound.append("NFC (Near Field Communication),\n");
        }

        if (pm.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            found.append("Microphone,\n");
        } else {
            notFound.append("Microphone,\n");
        }

        // A vibrator counts as found whenever the vibrator system service is returned.
        Vibrator vv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        if (vv != null) {
            found.append("Vibrator,\n");
        } else {
            notFound.append("Vibrator,\n");
        }

        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            found.append("Camera (Back),\n");
        } else {
            notFound.append("Camera (Back),\n");
        }

        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            found.append("Camera (Front),\n");
        } else {
            notFound.append("Camera (Front),\n");
        }

        if (pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            found.append("GPS,\n");
        } else {
            notFound.append("GPS,\n");
        }

        // Each nested check runs only when the one outside it passed, so exactly one touchscreen
        // entry is written. For example, touch with multitouch but not distinct multitouch gives
        // "Gesture only", and touch plus distinct plus jazzhand on API 9 or later gives "5+".
        if (pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {

            if (pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {

                if (pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT)) {


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {


                        if (pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND)) {
                            found.append("Multi-Touchscreen (5+),\n");
                        } else {
                            found.append("Multi-Touchscreen (2+),\n");
                        }
                    } else {
                        found.append("Multi-Touchscreen (2+),\n");
                    }

                } else {
                    found.append("Multi-Touchscreen (Gesture only) ,\n");
                }

            } else {
                found.append("Touchscreen,\n");
            }

        } else {
            notFound.append("No Touchscreen (WOW),\n");
        }

        // The USB host and accessory feature constants are available only from API 12
        // (HONEYCOMB_MR1). Below that, both checks are recorded as not supported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {

            if (pm.hasSystemFeature(PackageManager.FEATURE_USB_HOST)) {
                found.append("USB HOST,\n");
            } else {
                notFound.append("USB HOST,\n");
            }
        } else {
            notSupported.append("USB HOST,\n");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {


            if (pm.hasSystemFeature(PackageManager.FEATURE_USB_ACCESSORY)) {
                found.append("USB accessory support,\n");
            } else {
                notFound.append("USB accessory support,\n");
            }
        } else {
            notSupported.append("USB accessory support,\n");
        }

        // "alarm" is a literal feature name, not a PackageManager constant. The check is true only
        // if the device declares exactly that name.
        if (pm.hasSystemFeature("alarm")) {
            found.append("ALARM CLOCK,\n");
        } else {
            notFound.append("Alarm clock,\n");
        }

        // Mounted means read/write and mounted-read-only means read access. Every other state,
        // such as removed, unmounted or shared, falls to the default branch. These entries carry
        // no trailing ",\n".
        String state = Environment.getExternalStorageState();

        switch (state) {
            case Environment.MEDIA_MOUNTED:
                found.append("External Drive exist and you can WRITE and READ.");
                break;
            case Environment.MEDIA_MOUNTED_READ_ONLY:
                found.append("External Drive exist BUT you can READ only.");
                break;
            default:
                notFound.append("You don't have or you don't have access to external drive at the moment.");
                break;
        }


        // Sensor names go into the found list under their own heading, one per line, right after
        // the storage line.
        found.append("\n--------\n").append("SENSORS").append("\n--------\n");
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);

        for (Sensor s : deviceSensors) {

            found.append(s.getName()).append("\n");
        }

        // Final layout: the hardware heading, then the FOUND, NOT FOUND and NOT SUPPORTED sections
        // in that order, separated by blank lines.
        return new StringBuilder("\n").
                append("====HARDWARE FEATURES ").append("====\n").
                append("\n").append("==FOUND==\n").
                append(found.toString()).append("\n\n").
                append("==NOT FOUND===\n").append(notFound.toString()).
                append("\n\n").append("==NOT SUPPORTED==").append("\n ").
                append(notSupported.toString()).toString();
    }

    /**
     * Returning true makes the inflated summary_menu visible.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater blowUp = getMenuInflater();
        blowUp.inflate(R.menu.summary_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays false for any item id not listed, so unhandled items are reported as not consumed.
        boolean handled = false;

        switch (item.getItemId()) {

            case R.id.SaveToFile:

                saveSummaryToFile();
                handled = true;
                break;

            case R.id.SaveAsCopyText:

                // Copies the report built in onCreate, not the current contents of the text view.
                clipboard.saveText(this, result);

                ToastUtils.shortMsg(this, getResources().getString(R.string.summary_copied));

                handled = true;
                break;

            case R.id.sendEmail:

                // ACTION_SENDTO with a mailto URI limits the chooser to email apps. The recipient
                // is placeholder text that the user must overwrite.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "TYPE YOUR E-MAIL!", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Result from  dms.pastor.diagnostictools");
                emailIntent.putExtra(Intent.EXTRA_TEXT, result);
                startActivity(Intent.createChooser(emailIntent, "Send email..."));

                handled = true;
                break;


            case R.id.goBackToMainMenu:

                // Starts the main activity and then finishes this one, so going back does not
                // return to this summary.
                Intent ii = new Intent(this, DsDiagnosticToolsActivity.class);
                startActivity(ii);
                finish();

                handled = true;
                break;

        }
        return handled;
    }

    /**
     * method that will save result into file
     */
    @SuppressWarnings("UnusedAssignment")
    private void saveSummaryToFile() {
        // A false result and a thrown exception both show the unable-to-save message; the
        // exception case also adds the exception's message.
        boolean saved = false;
        try {
            saved = FileUtils.saveTextToFile(result, Config.SUMMARY_FILE);

            if (saved) {
                ToastUtils.shortMsg(this, "Summary was saved to " + Config.SUMMARY_FILE);
            } else {
                ToastUtils.shortMsg(this, getResources().getString(R.string.error_unableToSave));
            }
        } catch (Exception e) {
            ToastUtils.shortMsg(this, getResources().getString(R.string.error_unableToSave) + "\nError:" + e.getMessage());
        }

    }

    private void displayInterstitial() {
        // isLoaded is checked again before showing, and dc.showAd() can still suppress an ad that
        // has loaded.
        if (this.interstitial.isLoaded() && dc.showAd()) {
            this.interstitial.show();
        }

    }


}
