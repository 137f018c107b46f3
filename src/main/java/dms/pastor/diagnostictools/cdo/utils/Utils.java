/*
 * Static helpers shared by the diagnostic screens. They keep running min/max readings in
 * TextViews, turn Android status integers into readable text, query the device (storage, GPS,
 * root, SQLite, touch support) and record test outcomes. A test normally ends by calling
 * addToSummary, either directly or through the addReasonToFail dialog. That call appends the
 * outcome to the "testResults" SharedPreferences, resets DataContainer progress and either
 * finishes the calling activity or opens the summary screen first. The stream and process helpers
 * hand cleanup to close(), which swallows IOExceptions, so callers never see close errors.
 */
package dms.pastor.diagnostictools.cdo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.ImageFormat;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.cdo.DataContainer;
import dms.pastor.diagnostictools.cdo.Result;
import dms.pastor.diagnostictools.cdo.clipboard.Clipboard4;
import dms.pastor.diagnostictools.cdo.enums.ResultType;
import dms.pastor.diagnostictools.cdo.enums.SummaryType;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Utilities class for Handling UI elements and other common purposes.
 */

public class Utils
{
    /**
     * Log tag used by addToSummary when a commit is rejected and by close() when a stream cannot
     * be closed.
     */
    private static final String TAG = "DSDT Utils";

    /**
     * "Checker" for maximum value on UI element
     *
     * @param context App's context
     * @param maxValue TextView with UI element on which maximum values are shown
     * @param currentValue Currently processed value
     * @return the updated TextView
     */
    public static TextView checkMaximumValue(Context context, TextView maxValue, float currentValue) {
        // The TextView itself is the running maximum: its current text is parsed, compared with
        // the new reading and written back, so no other state is kept between calls.
        String maxValueAsString = maxValue.getText().toString();
        // Empty text cannot be parsed, so the view is marked with the error string and colour
        // instead of being treated as zero.
        if (DomUtils.isStringEmpty(maxValueAsString)) {
            setTextWithColor(context, maxValue, R.color.error, context.getResources().getString(R.string.error));
        } else {
            try {
                // Any non-numeric text (including an earlier error message) throws
                // NumberFormatException here and ends in the error branch below.
                float fMaxValue = Float.valueOf(maxValueAsString);
                // Example: text "12.5" and currentValue 20 gives 20.0, so the view then shows
                // "20.0"; with currentValue 7 it keeps "12.5".
                float currentMax = isMaxValue(currentValue, fMaxValue);
                maxValue.setText(String.valueOf(currentMax));

            } catch (Exception e) {
                setTextWithColor(context, maxValue, R.color.error, context.getResources().getString(R.string.error));

            }
        }

        // The same TextView is returned for chaining; the change has already been applied to it.
        return maxValue;
    }

    // Checks if current value is (max)maximum of those processed so far
    private static float isMaxValue(float currentValue, float maximumValueOfAllVbased) {
        float storeToUI;
        // Float.compare orders -0.0 below 0.0 and NaN above every number, so a NaN reading would
        // replace the stored maximum.
        int resultFromComparing = Float.compare(currentValue, maximumValueOfAllVbased);
        // Only a strictly greater reading replaces the stored value; equal readings keep it.
        if (resultFromComparing > 0) {
            storeToUI = currentValue;
        } else {
            storeToUI = maximumValueOfAllVbased;
        }
        return storeToUI;
    }

    // Checks if current value is (min)minimum of those processed so far
    public static TextView checkMinimumValue(Context context, TextView minValue, float minimumValue) {
        // Works like checkMaximumValue but keeps the smallest reading seen in the TextView's text.
        String minValueAsString = minValue.getText().toString();
        // Unlike the maximum check, there is no else here: empty text still reaches the parse
        // below, which throws and sets the error text again, so the view ends up showing the
        // error.
        if (DomUtils.isStringEmpty(minValueAsString)) {
            setTextWithColor(context, minValue, R.color.error, context.getResources().getString(R.string.error));
        }
        try {
            float fMinValue = Float.valueOf(minValueAsString);
            // Example: text "3.0" and reading 1.5 writes "1.5"; reading 4.0 rewrites "3.0".
            float minToWrite = isMinValue(minimumValue, fMinValue);
            minValue.setText(String.valueOf(minToWrite));

            int compareResult = Float.compare(minimumValue, fMinValue);
            if (compareResult < 0) {
                minValue.setText(String.valueOf(minimumValue));
            }
        } catch (Exception e) {
            // Reached for unparsable text and for any exception while updating the view.
            setTextWithColor(context, minValue, R.color.error, context.getResources().getString(R.string.error));
        }
        return minValue;
    }

    //Helper for checkMinimumValue(...)
    private static float isMinValue(float minCurrentValue, float minimumValueOfAllVbased) {
        float storeToUI;
        // Note the argument order: the stored minimum is compared against the current reading, so
        // a positive result means the reading is smaller. Example: stored 3.0, reading 1.5 gives
        // 1.5.
        int compareResult = Float.compare(minimumValueOfAllVbased, minCurrentValue);
        if (compareResult > 0) {
            storeToUI = minCurrentValue;
        } else {
            storeToUI = minimumValueOfAllVbased;
        }
        return storeToUI;
    }

    /**
     * Only warns the user; nothing is returned, so the caller continues with a manual test whether
     * or not auto pass is enabled.
     */
    public static void checkForNoAutoPassMode(Context context) {
        SharedPreferences sharedPreferences= PreferenceManager.
                getDefaultSharedPreferences(context);
        // Read from the default SharedPreferences, not from "testResults"; it is false when the
        // key was never set.
        boolean autoPass=sharedPreferences.getBoolean("autoPass",false);
        if(autoPass){
            Toast.makeText(context,"Automatic Pass is not available for this test.Manual Test only",Toast.LENGTH_SHORT).show();
        }

    }

    //Shortcuts for the changing the UI elements
    public static TextView setTextWithColor(Context context, TextView textView, int color, String message) {
        // The color argument is a color resource id, resolved through the context's resources, not
        // an ARGB value.
        textView.setText(message);
        textView.setTextColor(context.getResources().getColor(color));
        // Returns the same view so calls can be chained or passed on, as checkMaximumValue does.
        return textView;
    }

    /**
     * textColor is resolved as a color resource, while backGroundColor goes to
     * setBackgroundResource, so it must be a resource id (color or drawable).
     */
    public static void setButtonUI(Context context, Button button, String message, int textColor, int backGroundColor) {
        button.setText(message);
        button.setTextColor(context.getResources().getColor(textColor));
        button.setBackgroundResource(backGroundColor);
    }

    //Return message from the stream
    public static String readStream(InputStream content) {
        // readLine strips line terminators and lines are appended without a separator, so a stream
        // with "a\nb" gives "ab".
        BufferedReader reader = null;
        StringBuilder buffer = new StringBuilder("");
        InputStreamReader isr = new InputStreamReader(content);
        try {
            reader = new BufferedReader(isr);
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException e) {
            // If reading fails partway, the lines read so far are still returned rather than an
            // exception.
            Log.d("UTILS/read stream", "IOException: Caused by" + e.getCause() + "Message:" + e.getMessage());
        } finally {
            // Closing the BufferedReader also closes the wrapped InputStreamReader and the
            // caller's InputStream, so the stream cannot be reused afterwards.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.w("UTILS/read stream", "IOException: Caused by" + e.getCause() + "Message:" + e.getMessage());

                }
            }
            // Closing an InputStreamReader a second time has no effect, so this close after the
            // reader's is harmless.
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    Log.d("UTILS/read stream", "IOException: Caused by" + e.getCause() + "Message:" + e.getMessage());

                }
            }
        }

        return buffer.toString();
    }

    //Returns API level in text string
    public static String getSDKVersion() {
        String version;
        // Only API levels 14 to 23 have names; anything older or newer falls to the default text.
        switch (Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
                version = "Ice Cream Sandwich (Android 4.0 - 4.0.2)";
                break;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                version = "Ice Cream Sandwich (Android 4.0.3 - 4.0.4)";
                break;
            case Build.VERSION_CODES.JELLY_BEAN:
                version = "Jelly Bean (Android 4.1 - 4.1.2)";
                break;
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
                version = "Jelly Bean(Android 4.2)";
                break;
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                version = "Jelly Bean(Android 4.3)";
                break;
            case Build.VERSION_CODES.KITKAT:
                version = "Kit Kat(Android 4.4)";
                break;
            case Build.VERSION_CODES.KITKAT_WATCH:
                version = "Kit Kat [WATCH EDITION](Android 4.4)";
                break;
            case Build.VERSION_CODES.LOLLIPOP:
                version = "Lollipop (Android 5.0)";
                break;
            case Build.VERSION_CODES.LOLLIPOP_MR1:
                version = "Lollipop (Android 5.1)";
                break;
            case Build.VERSION_CODES.M:
                version = "Marshmallow (Android 6.0)";
                break;
            default:
                version = "Unknown (Fascinating !)";
                break;
        }

        return version;
    }

    //Utils for saving data to shar.pref "testResults"
    public static void addToSummary(Context context, Activity activity, Class<?> summaryClass, SummaryType type, String message, String extraInformation) {
        // All outcomes go to the private "testResults" file; each SummaryType has its own key, and
        // text is appended to what is already stored.
        SharedPreferences sharedPreferences = context.getSharedPreferences("testResults", Context.MODE_PRIVATE);//get shar.pref()
        SharedPreferences.Editor editor = sharedPreferences.edit();
        DataContainer dataContainer = DataContainer.getDataContainer(context);//delete obsolete data
        // Test progress is cleared before anything is recorded and again after the commit below.
        dataContainer.resetTestProgress();
        //if any tests starts,no need to display help(Tutorial menu)
        HelpUtils.setTutorialDisplayed(context, true);
        // Used as the getString default so that the first append to a key starts from "" rather
        // than "null".
        String tmpString = "";//used in case we append to record,otherwise we get 'null'
        boolean commitToSharedPrefs;
        switch (type) {
            case SUCCESS:
                tmpString = sharedPreferences.getString("SUCCESS", tmpString);
                // SUCCESS entries are appended without a trailing newline, unlike the other three
                // types, so consecutive success messages run together unless the message carries
                // its own separator.
                editor.putString("SUCCESS", tmpString+message);
                break;
            case SKIPPED:
                tmpString = sharedPreferences.getString("SKIPPED", tmpString);
                editor.putString("SKIPPED", tmpString+message+"\n");
                break;
            case FAIL:
                tmpString = sharedPreferences.getString("FAIL", tmpString);
                editor.putString("FAIL", tmpString+message+"\n");
                break;
            case NOT_SUPPORTED:
                tmpString = sharedPreferences.getString("NOT_SUPPORTED", tmpString);
                editor.putString("NOT_SUPPORTED", tmpString+message+"\n");
                break;
            // Any other SummaryType records no outcome, but extra information is still stored and
            // the activity still finishes.
            default:
                break;
        }
        // Example: addExtraInfo("GPS", "ON") passed here is added to EXTRA_INFO after whatever
        // earlier tests stored.
        if (extraInformation != null) {//"EXTRA_INFO" is used for storing some extra details,that are not  success,fail
            // or 'not supported'.
            tmpString = sharedPreferences.getString("EXTRA_INFO", "");
            tmpString += extraInformation;
            editor.putString("EXTRA_INFO", tmpString);
        }


        //  Writing data to SharedPrefs
        commitToSharedPrefs = editor.commit();
        if (!commitToSharedPrefs) {
            // activity must not be null here, because its title is used in the log message.
            Log.w(TAG, "Unable to save test results for " + activity.getTitle().toString());
        }

        //Cleaning memory
        dataContainer.resetTestProgress();

        //  Launching the Summary activity
        boolean isThisSingleLoop=sharedPreferences.getBoolean("SingleDiagnose",false);
        // In single-diagnose mode the activity only closes and returns to whatever started it;
        // otherwise the summary screen is started first, then the test activity closes.
        if(isThisSingleLoop){
            activity.finish();
        }else{

            Intent i = new Intent(context, summaryClass);
            context.startActivity(i);

            activity.finish();
             }
    }

    /*
       Asks the user for the reason of a failed test and adds it to the summary.
     */
    public static void addReasonToFail(Context context, Activity activity, Class<?> summaryClass, String message, String extraInformation) {
        // Two preference files are used: the default one holds the "EE" flag, and "testResults"
        // holds the "SingleDiagnose" flag read in summary().
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences prefs = context.getSharedPreferences("testResults", Context.MODE_PRIVATE);//get shar.pref()
        //Creating nice dialog
        LayoutInflater li = LayoutInflater.from(context);
        // The layout must contain an EditText with id editTextDialogUserInput; the text typed
        // there becomes the explanation stored with the failure.
        View promptsView = li.inflate(R.layout.inputdialog_fail, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

        // Setting up the rport/dialog
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //In EE mode a special input triggers unlucky7check()
                        if (sharedPreferences.getBoolean("EE", false)) {
                            // An exact match of this input in EE mode runs EEUtils.unlucky7check
                            // instead of recording a failure, so nothing is added to the summary
                            // on that path.
                            if (userInput.getText().toString().equals("7777777")) {
                                EEUtils.unlucky7check(context);
                            } else {//If first check didn't pass, proceed to close dialog and fail.
                                summary();
                            }
                        } else {
                            summary();
                        }

                    }

                    // A helper inside the anonymous listener. It reads the typed text at click
                    // time, so later edits to the field do not matter.
                    private void summary() {
                        //In single diagnose mode the fail message is also copied to the clipboard.
                        boolean singleLoop = prefs.getBoolean("SingleDiagnose", false);
                        if (singleLoop) {
                            // Only the single-diagnose path builds this clipboard text; the stored
                            // summary uses the formatted block from addUserExplanation instead.
                            String failMessage = message + "\nUser's comment: " + userInput.getText().toString();
                            //Store fail summary to clipboard.
                            Clipboard4 clipboard = new Clipboard4();
                            clipboard.saveText(context, failMessage);
                            ToastUtils.shortMsg(context, "Result was saved to clipboard.\n(Message: " + failMessage + "\").");//Add clipboard info
                        }
                        //Summary class launching and setting the result in type of 'fail'
                        Utils.addToSummary(context, activity, summaryClass, SummaryType.FAIL, message + addUserExplanation(userInput), extraInformation);
                        activity.finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel only closes the dialog: no failure is stored and the test
                        // activity stays open.
                        dialog.cancel();
                    }
                });

        // Creating alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    //  Formats user input
    private static String addUserExplanation(EditText comment) {
        // Example: the comment "no sound" gives "\n#=Details about fail=#\nno
        // sound\n@====================@\n", which is appended after the test's own message.
        return "\n#=Details about fail=#\n" + comment.getText().toString() + "\n@====================@\n";
    }

    //  Methods for testing power/network
    public static boolean isAirplaneModeOn(Context context) {
        boolean isAirplaneModeOn;
        //To account android version differences
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isAirplaneModeOn = Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            isAirplaneModeOn = Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
        return isAirplaneModeOn;
    }

    //Shared diagnose simple check
    public static long getFreeSpace(boolean inExternal) {//true-->external,false-->internal
        // The result is in bytes. true reads external storage through FileUtils, false reads the
        // data partition below.
        long freeMemorySize = 0;
        if (inExternal) {
            freeMemorySize = FileUtils.getAvailableExternalMemorySize();
        } else {
            freeMemorySize = getAvailableInternalMemorySize();
        }
        return freeMemorySize;
    }

    private static long getAvailableInternalMemorySize() {
        long blockSize;
        long availableBlocks;
        // Environment.getDataDirectory() is the internal data partition, so this measures space
        // left for app data.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        int currentApiVersion = Build.VERSION.SDK_INT;
        // The long getters exist only from API 18. Older levels use the int getters, whose values
        // are widened to long before multiplying.
        if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        // Example: 250000 free blocks of 4096 bytes gives 1024000000 bytes.
        return availableBlocks * blockSize;
    }

    // Formats parameters for usage inside Summary
    public static String addExtraInfo(String diagnosticName, String extra) {
        // Example: ("GPS", "ON") gives "\n--------\nGPS\n--------\n[results:]\nON", the block that
        // addToSummary appends to EXTRA_INFO.
        return "\n--------\n" + diagnosticName + "\n--------\n[results:]\n" + extra;
    }

    //True if available nad ON
    public static boolean isGPSOn(LocationManager service) {
        boolean gpsOn = false;
        try {
            // A null service counts as GPS off instead of throwing.
            if (service != null) {
                gpsOn = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        } catch (IllegalArgumentException e) {
            gpsOn = false;
        }
        return gpsOn;
    }

    //Translate state integer to string message
    public static String getSimStateAsString(int SIMstate) {
        String info = "";
        switch (SIMstate) {
            // SIM_STATE_UNKNOWN gives "Unknown", while unlisted values give upper-case "UNKNOWN",
            // so the two cases can still be told apart in the text.
            case TelephonyManager.SIM_STATE_UNKNOWN: {
                info = "Unknown";
                break;
            }
            case TelephonyManager.SIM_STATE_ABSENT: {
                info = "Absent";
                break;
            }
            case TelephonyManager.SIM_STATE_PIN_REQUIRED: {
                info = "PIN required";
                break;
            }
            case TelephonyManager.SIM_STATE_PUK_REQUIRED: {
                info = "PUK required";
                break;
            }
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED: {
                info = "Network locked.";
                break;
            }
            case TelephonyManager.SIM_STATE_READY: {
                info = "READY";
                break;
            }
            default: {
                info = "UNKNOWN";
                break;
            }
        }
        return info;
    }

    public static String getDataState(int state) {
        String info = "";
        switch (state) {
            case TelephonyManager.DATA_DISCONNECTED: {
                info = "Disconnected";
                break;
            }
            case TelephonyManager.DATA_CONNECTING: {
                info = "Connecting";
                break;
            }
            case TelephonyManager.DATA_CONNECTED: {
                info = "Connected";
                break;
            }
            case TelephonyManager.DATA_SUSPENDED: {
                info = "Suspended";
                break;
            }
            default: {
                // Unlisted values keep their number, e.g. 7 gives "Unknown: 7".
                info = "Unknown: " + state;
                break;
            }
        }
        return info;
    }

    //Translates int to string
    public static String getPhoneTypeString(int PHONE_TYPE) {
        String type;
        switch (PHONE_TYPE) {
            // PHONE_TYPE_NONE and any unlisted type both give "UNKNOWN".
            case TelephonyManager.PHONE_TYPE_NONE: {
                type = "UNKNOWN";
                break;
            }
            case TelephonyManager.PHONE_TYPE_GSM: {
                type = "GSM";
                break;
            }
            case TelephonyManager.PHONE_TYPE_CDMA: {
                type = "CDMA";
                break;
            }
            case TelephonyManager.PHONE_TYPE_SIP: {
                type = "SIP";
                break;
            }
            default: {
                type = "UNKNOWN";
                break;
            }
        }
        return type;
    }

    /**
     * This overload uses upper-case labels; the overload with a number writes "Off-hook" and
     * "Ringing (...)" instead.
     */
    public static String getCallState(int state) {
        String type = "";
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE: {
                type = "IDLE";
                break;
            }
            case TelephonyManager.CALL_STATE_OFFHOOK: {
                type = "OFF-HOOK";
                break;
            }
            case TelephonyManager.CALL_STATE_RINGING: {
                type = "RINGING";
                break;
            }
            default: {
                type = "UNKNOWN";
                break;
            }
        }
        return type;
    }

    //With number
    public static String getCallState(int state, String incomingNumber) {
        String type = "";
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE: {
                type = "IDLE";
                break;
            }
            case TelephonyManager.CALL_STATE_OFFHOOK: {
                type = "Off-hook";
                break;
            }
            case TelephonyManager.CALL_STATE_RINGING: {
                // String concatenation turns a null number into "Ringing (null)".
                type = "Ringing (" + incomingNumber + ")";
                break;
            }

            default: {
                type = "UNKNOWN";
                break;
            }


        }
        return type;
    }

    /**
     * Intended for registering a receiver for the low-storage and storage-OK broadcasts.
     */
    public static IntentFilter getIntentStorageFilters() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        intentFilter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
        return intentFilter;

    }

    //TAKE a PICTURE
    // Available ImageFormatS
    public static String getImageFormatAsString(final int format) {
        // ImageFormat.UNKNOWN and any format not listed both give "???".
        String imageFormat = "";
        switch (format) {
            case ImageFormat.JPEG:
                imageFormat = "JPEG";
                break;
            case ImageFormat.NV16:
                imageFormat = "NV16";
                break;
            case ImageFormat.NV21:
                imageFormat = "NV21";
                break;
            case ImageFormat.RGB_565:
                imageFormat = "RGB_565";
                break;
            case ImageFormat.UNKNOWN:
                imageFormat = "???";
                break;
            case ImageFormat.YUY2:
                imageFormat = "YUY2";
                break;
            case ImageFormat.YV12:
                imageFormat = "YV12";
                break;
            default:
                imageFormat = "???";
        }
        return imageFormat;
    }

    public static String getImageBitsPerPixelValueAsString(final int format) {
        String imageFormat = "";
        switch (format) {
            case ImageFormat.JPEG:
                // Each listed case asks ImageFormat.getBitsPerPixel for its own constant, so the
                // number comes from the platform rather than this table.
                imageFormat = String.valueOf(ImageFormat.getBitsPerPixel(ImageFormat.JPEG));
                break;
            case ImageFormat.NV16:
                imageFormat = String.valueOf(ImageFormat.getBitsPerPixel(ImageFormat.NV16));
                break;
            case ImageFormat.NV21:
                imageFormat = String.valueOf(ImageFormat.getBitsPerPixel(ImageFormat.NV21));
                break;
            case ImageFormat.RGB_565:
                imageFormat = String.valueOf(ImageFormat.getBitsPerPixel(ImageFormat.RGB_565));
                break;
            case ImageFormat.UNKNOWN:
                imageFormat = "???";
                break;
            case ImageFormat.YUY2:
                imageFormat = String.valueOf(ImageFormat.getBitsPerPixel(ImageFormat.YUY2));
                break;
            case ImageFormat.YV12:
                imageFormat = String.valueOf(ImageFormat.getBitsPerPixel(ImageFormat.YV12));
                break;
            default:
                imageFormat = "???";
        }
        return imageFormat;
    }

    //Tries to run "su"; exit value 0 means the device is rooted.
    public static ResultType CheckRoot() {
        Process process = null;
        DataOutputStream os = null;
        OutputStream out = null;
        try {
            // If "su" cannot be started, exec throws IOException, which is reported below as not
            // rooted.
            process = Runtime.getRuntime().exec("su");
            out = process.getOutputStream();
            os = new DataOutputStream(out);
            // The commands are written to the shell's stdin. The last one, "exit", ends the shell
            // so that waitFor can return.
            os.writeBytes("echo \"Checking...\"\n");
            os.writeBytes("echo \"Am i rooted???\" >/data/RootCheck.txt\n");
            os.writeBytes("exit\n");
            os.flush();
            try {
                // waitFor blocks the calling thread until the shell exits, so this should not run
                // on a thread that must stay responsive.
                process.waitFor();
                // An exit value of 0 means every command ran under su, including the write into
                // /data, which counts as rooted.
                if (process.exitValue() == 0) {
                    return ResultType.TRUE;
                } else {
                    return ResultType.FALSE;
                }
            } catch (InterruptedException e) {
                return ResultType.FALSE;
            } catch (IllegalThreadStateException ex) {
                return ResultType.FALSE;
            }
        } catch (IOException e) {
            return ResultType.FALSE;
        } catch (Exception e) {
            // Exceptions other than IOException, such as a SecurityException from exec, give ERROR
            // instead of FALSE, so callers can tell "could not check" from "not rooted".
            return ResultType.ERROR;
        } finally {
            // destroy() also closes the process's input and error streams.
            close(os, "Utils.CheckRoot()");
            // os wraps out, so out is normally already closed at this point; closing it again does
            // nothing.
            close(out, "Utils.CheckRoot()");
            if (process != null) {
                process.destroy();
            }
        }

    }

    //Checking SQL version
    public static String getSQLiteVersion() {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        String sqLiteVersionInfo = "";
        try {
            String queryString = "select sqlite_version() AS sqlite_version";
            // ":memory:" opens a temporary in-memory database, so the query needs no file and
            // leaves nothing on disk.
            db = SQLiteDatabase.openOrCreateDatabase(":memory:", null);
            cursor = db.rawQuery(queryString, null);
            // sqlite_version() returns a single row, so the loop reads one value such as "3.8.10".
            while (cursor.moveToNext()) {
                sqLiteVersionInfo += cursor.getString(0);
            }
            // The value is fixed when this return runs, so errors appended in the finally block on
            // this path do not change what is returned.
            return sqLiteVersionInfo;
        } catch (Exception e) {
            Log.e("SQL", "Error:" + e.getMessage());
            // On failure the returned text begins with "Error: " followed by the exception
            // message.
            sqLiteVersionInfo += "Error: " + e.getMessage();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
                Log.e("SQL", e.getMessage());
                sqLiteVersionInfo += "Error: " + e.getMessage();
            }
        }
        return sqLiteVersionInfo;
    }

    public static String getCurrentDateAs() {
        final Time time = new Time();
        time.setToNow();
        // Fields are joined with no separators or zero padding, and Time.month counts from 0, so
        // the string's length varies and adjacent fields can run together.
        return String.valueOf(time.year) +
                String.valueOf(time.month)
                + String.valueOf(time.monthDay)
                + String.valueOf(time.hour)
                + String.valueOf(time.minute)
                + String.valueOf(time.second);
    }

    //Google accounts diagnostics
    public static Result changeGoogleAccount() {
        String fileName = "/data/system/accounts.db";
        File accountsDb = new File(fileName);
        Result  result;
        // Success depends only on File.delete() returning true; a missing file and a failed delete
        // both give a false Result with nearly the same message.
        if (accountsDb.exists()) {
            boolean deleted = accountsDb.delete();
            if (deleted) {
                result=new Result(true,"Please restart your device.. to continue.." + accountsDb.getName());
            } else {
                result=new Result(false,"It seems,it is bit too hard for " +
                        "my crap app to automatically restart your Google Account." +
                        "However");
            }
        } else {
            result=new Result(false,"It seems,it is bit too hard for my " +
                    "crap app to automatically restart your Google Account.However.");
        }
        return result;
    }

    //Retrieve some devise information that is used in Multitouch test
    public static String getShouldHaveMax(Context context) {
        String message;
        PackageManager pm = context.getPackageManager();
        // The checks run from least to most capable: jazzhand is only consulted when distinct
        // multitouch is present.
        boolean touchScreen = pm.hasSystemFeature("android.hardware.touchscreen");
        boolean MultiTouch = pm.hasSystemFeature("android.hardware.touchscreen.multitouch");
        boolean MultiTouchJazzHand = pm.hasSystemFeature("android.hardware.touchscreen.multitouch.jazzhand");
        boolean MultiTouchDistinct = pm.hasSystemFeature("android.hardware.touchscreen.multitouch.distinct");
        if (touchScreen) {
            if (MultiTouch) {
                // Example: touchscreen, multitouch and distinct without jazzhand gives the
                // touch2plus text; without distinct it gives touchGestureOnly.
                if (MultiTouchDistinct) {
                    if (MultiTouchJazzHand) {
                        message = context.getString(R.string.touch5plus);
                    } else {
                        message = context.getString(R.string.touch2plus);
                    }
                } else {
                    message = context.getString(R.string.touchGestureOnly);
                }
            } else {
                message = context.getString(R.string.touch1);
            }
        } else {
            message = context.getString(R.string.notouch);
        }
        return message;

    }

    /**
     * Creates a default AdMob ad request
     * @return the built ad request
     */
    public static AdRequest getAdRequest() {
        // A default request built with no extra targeting or parameters.
        return new AdRequest.Builder().build();
    }

    public static void close(Closeable c, String enclosingClass) {
        // Null is accepted and ignored, so callers can pass streams that were never opened.
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // Close failures are only logged with the caller's label, never rethrown, so
                // cleanup in a finally block cannot replace the method's result.
                Log.w(TAG, "Unable to close" + c.toString() + " in " + enclosingClass, e);
            }
        }
    }

    public static String toStringFromStringArray(String[] stringArray) {
        // Example: {"a", "b"} gives "[a, b]"; an empty array gives "[]"; null elements appear as
        // "null", and a null array throws NullPointerException in the loop.
        StringBuilder sb = new StringBuilder("[");
        boolean first = true;
        for (String string : stringArray) {
            // The first flag adds ", " before every element except the first, so there is no
            // trailing separator.
            if (first) {
                first = false;
            } else {
                sb.append(", ");
            }
            sb.append(string);
        }
        sb.append("]");
        return sb.toString();
    }

}
