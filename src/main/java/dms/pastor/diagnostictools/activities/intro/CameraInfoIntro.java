/*
 * Shows the camera intro screen with a "press continue" toast and a banner ad. The continue menu
 * item opens CameraTest and closes this screen. The root layout goes into the inherited ll field,
 * and menuSelection is the override that decides which menu items are handled.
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
import dms.pastor.diagnostictools.activities.tests.camera.CameraTest;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

public class CameraInfoIntro extends AbstractIntro {

    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toast needs only a string resource, so it can be shown before the layout is set.
        ToastUtils.shortMsg(this, getResources().getString(R.string.pressContinue));
        setContentView(R.layout.intro_camera);
        ll = (LinearLayout) findViewById(R.id.cameraIntroWindow);
        // Registering the root layout lets a long press on it open a context menu.
        registerForContextMenu(ll);
        // adMob
        this.adView = (AdView) this.findViewById(R.id.adView);
        // Any exception while loading the ad, including a null adView, is only logged at debug
        // level, so the intro still opens.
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
                Intent i = new Intent(this, CameraTest.class);
                startActivity(i);
                // finish() takes the intro off the back stack, so Back from CameraTest skips it.
                finish();
                break;
            }
            default:
                result = false;
        }
        return result;
    }
}
