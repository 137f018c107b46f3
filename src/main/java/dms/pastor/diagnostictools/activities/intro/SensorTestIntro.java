/*
 * Sensor intro: a hint toast and a banner ad. The continue menu item starts
 * AccelerometerSensorTest and finishes this activity. The root layout is stored in the inherited
 * ll field and registered for a long-press context menu. menuSelection handles only the continue
 * item and returns false for the rest.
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
import dms.pastor.diagnostictools.activities.tests.sensors.AccelerometerSensorTest;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

public class SensorTestIntro extends AbstractIntro {

    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toast uses only a resource string, so showing it before setContentView is fine.
        ToastUtils.shortMsg(this, getResources().getString(R.string.pressContinue));
        setContentView(R.layout.intro_sensor);
        ll = (LinearLayout) findViewById(R.id.sensorIntroWindow);
        registerForContextMenu(ll);
        // adMob
        this.adView = (AdView) this.findViewById(R.id.adView);
        // A null adView or any ad error is caught here and only logged at debug level.
        try {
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
                Intent i = new Intent(this, AccelerometerSensorTest.class);
                startActivity(i);
                // Finishing stops Back from the accelerometer test returning to this intro.
                finish();
                break;
            }
            default:
                result = false;
        }
        return result;
    }
}
