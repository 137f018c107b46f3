/*
 * Reports the screen's density, scaled density, per-axis dpi, resolution and density bucket, all
 * read once in onCreate from the default display's DisplayMetrics with the orientation locked to
 * landscape. getResolution chooses its method by API level: plain metrics below API 13, reflective
 * raw width and height calls from API 13 to 16 that fall back to the metrics on any exception, and
 * metrics again from API 17. getDensityDpi turns the densityDpi value into a localized bucket name
 * followed by the number. Nothing is refreshed after onCreate.
 */
package dms.pastor.diagnostictools.activities.infos;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ScreenResolutionInfo extends Activity {
    private TextView density;
    private TextView resolution;
    private TextView scaledDensity;
    private TextView densityDpi;
    private TextView ppi;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Screen will be only landscape. Portrait orientation will calculate portrait screen values.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.info_screen);

        // The metrics follow the current orientation, so the landscape lock above fixes which side
        // is reported as height.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        density = (TextView) findViewById(R.id.densityText);
        resolution = (TextView) findViewById(R.id.resolutionText);
        scaledDensity = (TextView) findViewById(R.id.scaledDensityText);
        ppi = (TextView) findViewById(R.id.ppiText);

        // %.1f keeps one decimal, so a density of 1.5 shows as "1.5 (Density Independent Pixel)".
        density.setText(String.format("%.1f (Density Independent Pixel)",dm.density));
        resolution.setText(getResolution(dm));
        scaledDensity.setText(String.valueOf(dm.scaledDensity));
        // xdpi goes through %f and ydpi through %s, so 320.0 on both axes prints as "320.000000 x
        // 320.0 ppi.".
        ppi.setText(String.format("%f x %s ppi.",dm.xdpi,dm.ydpi));
        densityDpi = (TextView) findViewById(R.id.destinyDpiText);
        // The int densityDpi is passed on, not the float density shown above.
        densityDpi.setText(getDensityDpi(dm.densityDpi));
    }


    /**
     * Returns screen resolution as h x w.
     * @param dm screen display metrics
     * @return height x width.
     */
    private String getResolution(DisplayMetrics dm) {
        String res;
        //may produce wrong result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Height comes first, e.g. "480 x 800(h x w). " for 480 rows by 800 columns.
            res = dm.heightPixels + " x " + dm.widthPixels + "(h x w). ";
        }
        //support getRawW...
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            //use getRawWidth and getRawHeight
            Display display = getWindowManager().getDefaultDisplay();
            // From API 13 through 16 the raw size methods are looked up by name at runtime, so a
            // missing method, a failed call or a null result lands in the catches below instead of
            // ending the activity.
            Method  mGetRawH = null,  mGetRawW = null;
            try {
                mGetRawW = Display.class.getMethod("getRawWidth");
                mGetRawH = Display.class.getMethod("getRawHeight");
                int realWidth ,realHeight;
                // invoke returns an Object that is cast to Integer and unboxed; the trailing
                // asterisk marks values read this way.
                realWidth = (Integer) mGetRawW.invoke(display);
                realHeight = (Integer) mGetRawH.invoke(display);
                res =  " "+realHeight+" x "+realWidth+"(h x w)*";
            } catch (NoSuchMethodException nsme) {
                // Each catch does the same: it falls back to the metrics with an "Around" prefix
                // and shows a short toast naming the error, so the view still gets a value.
                res = "Around " + dm.heightPixels + " x " + dm.widthPixels + "(h x w).";
                ToastUtils.shortMsg(this,
                        "Unable to get correct value due (NoSuchMethodException) error." +
                                "Almost correct value are displayed instead." +
                                "(Size do not include size of action bar)." + "\nError message:" + nsme.getMessage());
            } catch (NullPointerException npe) {
                res = "Around " + dm.heightPixels + " x " + dm.widthPixels + "(h x w).";
                ToastUtils.shortMsg(this,
                        "Unable to get correct value due (NullPointerException) error." +
                                "Almost correct value are displayed instead." +
                                "(Size do not include size of action bar)." + "\nError message:" + npe.getMessage());
            } catch (IllegalAccessException iae) {
                res = "Around " + dm.heightPixels + " x " + dm.widthPixels + "(h x w).";
                ToastUtils.shortMsg(this,
                        "Unable to get correct value due (IllegalAccessException) error." +
                                "Almost correct value are displayed instead." +
                                "(Size do not include size of action bar)." + "\nError message:" + iae.getMessage());
            } catch (IllegalArgumentException iae) {
                res = "Around " + dm.heightPixels + " x " + dm.widthPixels + "(h x w).";
                ToastUtils.shortMsg(this,
                        "Unable to get correct value due (IllegalArgumentException) error." +
                                "Almost correct value are displayed instead." +
                                "(Size do not include size of action bar)." + "\nError message:" + iae.getMessage());
            } catch (InvocationTargetException ite) {
                res = "Around " + dm.heightPixels + " x " + dm.widthPixels + "(h x w).";
                ToastUtils.shortMsg(this,
                        "Unable to get correct value due (InvocationTargetException) error." +
                                "Almost correct value are displayed instead." +
                                "(Size do not include size of action bar)." + "\nError message:" + ite.getMessage());
            }
            catch (Exception e){
                // The general catch has to follow the specific ones, as Java rejects a catch for a
                // subclass placed after its superclass; it covers any other failure, such as a
                // failed Integer cast.
                res = "Around " + dm.heightPixels + " x " + dm.widthPixels + "(h x w).";
                ToastUtils.shortMsg(this,
                        "Unable to get correct value due (NoSuchMethodException) error." +
                                "Almost correct value are displayed instead." +
                                "(Size do not include size of action bar)." + "\nError message:" + e.getMessage());
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17 the metrics are shown again, with an asterisk and a note.
            res = dm.heightPixels + " x " + dm.widthPixels +
                "(h x w).* (action not included,it will be supported ,when i start care about Android 4.2) ";
        } else
            res = getResources().getString(R.string.unknown);
        return res;
    }


    /**
     * Maps densityDpi to a localized bucket name plus the number, e.g. 240 gives the high string
     * followed by " (240  dpi)". Low, medium and high are switch cases; TV, xhigh, xxhigh and
     * xxxhigh are checked in the default branch, with xxhigh recognised only from API 16 and
     * xxxhigh only from API 18. Any other value, such as 400, returns just the unknown string,
     * without the number.
     */
    private String getDensityDpi(int densityDpi) {
        String res;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                res = getResources().getString(R.string.high) + " (" + densityDpi + "  dpi)";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                res = getResources().getString(R.string.medium) + " (" + densityDpi + "  dpi)";
                break;
            case DisplayMetrics.DENSITY_LOW:
                res = getResources().getString(R.string.low) + " (" + densityDpi + "  dpi)";
                break;
            default:
                if (densityDpi == DisplayMetrics.DENSITY_TV) {
                    res = getResources().getString(R.string.density_tv) +
                            " (" + densityDpi + "  dpi)";
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                        densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
                    res = getResources().getString(R.string.density_xxhigh) +
                            " (" + densityDpi + "  dpi)";
                } else if(densityDpi == DisplayMetrics.DENSITY_XHIGH){
                    res = getResources().getString(R.string.density_xhigh) +
                            " (" + densityDpi + "  dpi)";
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                        densityDpi == DisplayMetrics.DENSITY_XXXHIGH) {
                    res = getResources().getString(R.string.density_xxxhigh) +
                            " (" + densityDpi + "  dpi)";
                } else {
                    res = getResources().getString(R.string.unknown);
                }
        }
        return res;
    }
}
