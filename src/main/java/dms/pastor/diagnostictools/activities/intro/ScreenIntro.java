/*
 * Screen test intro: it shows a hint toast and a banner ad, and on the continue menu item starts
 * the red dead-pixel screen and closes itself. The root layout is kept in the inherited ll field
 * and registered for a context menu. menuSelection reports true only for the continue item.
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
import dms.pastor.diagnostictools.activities.tests.screen.DeadPixelRed;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

public class ScreenIntro extends AbstractIntro {

    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_screen);
        ToastUtils.shortMsg(this, getResources().getString(R.string.pressContinue));
        ll = (LinearLayout) findViewById(R.id.screenIntroWindow);
        // With this registration, a long press on the root layout opens the context menu.
        registerForContextMenu(ll);
        // adMob
        this.adView = (AdView) this.findViewById(R.id.adView);
        // Exceptions from ad loading are logged at debug level and otherwise ignored, so the intro
        // works without ads.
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
                Intent i = new Intent(this, DeadPixelRed.class);
                startActivity(i);
                // finish() keeps this intro off the back stack under DeadPixelRed.
                finish();
                break;
            }
            default:
                // Any other item returns false as unhandled.
                result = false;
        }
        return result;
    }
}
