/*
 * Shows the connectivity intro with a hint toast and a banner ad. The continue menu item starts
 * BluetoothTest and finishes this activity. The root layout is stored in the inherited ll field
 * and registered for a context menu. menuSelection returns true only for the continue item.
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
import dms.pastor.diagnostictools.activities.tests.connection.BluetoothTest;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

public class ConnectivityTestIntro extends AbstractIntro {

    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_connectivity);
        ll = (LinearLayout) findViewById(R.id.connectivityIntroWindow);
        // A long press on the root layout opens the context menu because of this registration.
        registerForContextMenu(ll);
        ToastUtils.shortMsg(this, getResources().getString(R.string.pressContinue));
        // adMob
        this.adView = (AdView) this.findViewById(R.id.adView);
        // Ad failures are caught and logged with the same resource string as both tag and message
        // prefix, so a missing ad never stops the screen.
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
                Intent i = new Intent(this, BluetoothTest.class);
                startActivity(i);
                // Finishing here means Back from BluetoothTest does not come back to this intro.
                finish();
                break;
            }
            default:
                // False reports the item as unhandled.
                result = false;
        }
        return result;
    }
}
