/*
 * Shows the hardware intro with a hint toast and a banner ad. The continue menu item launches the
 * Vibration test and closes this screen. Unhandled menu items are logged under TAG and reported as
 * unhandled. The root layout sits in the inherited ll field, registered for a long-press context
 * menu.
 */
package dms.pastor.diagnostictools.activities.intro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.tests.hardware.Vibration;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

public class HardwareTestIntro extends AbstractIntro {

    /**
     * Log tag used only for warnings about unhandled menu items.
     */
    private static final String TAG = "DSDTHardware Intro";
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_hardware);
        ll = (LinearLayout) findViewById(R.id.hardwareIntroWindow);
        registerForContextMenu(ll);
        ToastUtils.shortMsg(this, getResources().getString(R.string.pressContinue));
        // Unlike the sibling intros, the view lookup and cast are also inside the try, so a failed
        // cast is logged instead of crashing onCreate.
        try {
            // adMob
            this.adView = (AdView) this.findViewById(R.id.adView);
            AdRequest adRequest = Utils.getAdRequest();
            adView.loadAd(adRequest);
        } catch (Exception e) {
            Log.d(getString(R.string.am_e), getString(R.string.am_e) + e.getMessage());
        }
    }

    @Override
    public boolean menuSelection(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.continueItem: {
                Intent i = new Intent(this, Vibration.class);
                startActivity(i);
                // The intro is finished so it does not stay under the Vibration test on the back
                // stack.
                finish();
                break;
            }
            default: {
                // The warning records the unknown item id before returning false.
                Log.w(TAG, "menuSelection not implemented for item id: " + item.getItemId());
                result = false;
            }
        }
        return result;
    }
}
