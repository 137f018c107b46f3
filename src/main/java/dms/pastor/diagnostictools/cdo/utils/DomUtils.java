/*
 * Static helpers that turn null strings into defaults and test for emptiness. goTo opens one of
 * four menu activities chosen by an integer code. getAppVersion builds a version label from the
 * package manager.
 */
package dms.pastor.diagnostictools.cdo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import dms.pastor.diagnostictools.DsDiagnosticToolsActivity;
import dms.pastor.diagnostictools.activities.menu.Infos;
import dms.pastor.diagnostictools.activities.menu.SingleTestSelection;
import dms.pastor.diagnostictools.activities.menu.Tools;

public class DomUtils {

    public static String getNullSafeString(String str)   {
        return (str==null) ? "" : str;
    }

    public static String getUnknownWhenNullString(String str)   {
        return (str==null) ? "Unknown" : str;
    }

    public static boolean isStringEmpty(String str) {
        // Whitespace-only strings count as non-empty; only null and length 0 are empty.
        return str==null || str.length()==0;
    }

    /**
     * Go to an Activity
     * @param context (Context) - the context to start the new activity
     * @param currentActivity (Activity) - the current activity
     * @param whereToGo (int) - the activity to go to
     */
    public static void goTo(Context context,Activity currentActivity,int whereToGo){
        Intent i;
        // Codes map as 0 main activity, 1 Tools, 2 SingleTestSelection, 3 Infos.
        switch(whereToGo){
            case 0:
                i=new Intent(currentActivity, DsDiagnosticToolsActivity.class);
                break;
            case 1:
                i=new Intent(currentActivity, Tools.class);
                break;
            case 2:
                i=new Intent(currentActivity, SingleTestSelection.class);
                break;
            case 3:
                i=new Intent(currentActivity, Infos.class);
                break;
            // Any other code, for example -1 or 4, opens the main activity, the same as 0.
            default:
                i=new Intent(currentActivity, DsDiagnosticToolsActivity.class);
                break;
        }
        // With CLEAR_TOP, if the target is already in the task, the activities above it are closed
        // instead of a second copy being stacked.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    /**
     * @return  (String) application version.
     */
    public static String getAppVersion(Context context){
        String version="Unknown";
        try {
            // The package info is fetched twice, once for the name and once for the code; name
            // "2.1" with code 15 gives "v2.1(15)".
            version ="v"+context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName
                    + "(" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + ")";
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Still "Unknown" when the package lookup throws NameNotFoundException.
        return version;
    }

}
