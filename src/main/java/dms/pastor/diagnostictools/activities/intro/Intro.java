/*
 * Entry screen of the intro sequence. It shows a hint toast, a tutorial button and a banner ad.
 * The continue menu item moves on to ScreenIntro and closes this screen, which from there leads to
 * the dead pixel test. The button opens Tutorial without finishing, so Back returns here. This
 * class is its own click listener, and its menuSelection override handles only the continue item.
 */
package dms.pastor.diagnostictools.activities.intro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Tutorial;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

/**
 * Shows a quick intro and can switch to the tutorial.
 */
public class Intro extends AbstractIntro implements View.OnClickListener {

    private static final String TAG = "Intro";

    private AdView adView;
    /**
     * The button's click is routed to onClick in this class, which matches it by view id.
     */
    private Button go2tutorial;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);
        ToastUtils.shortMsg(this, getResources().getString(R.string.pressContinue));
        go2tutorial = (Button) findViewById(R.id.go2tutorial);
        // This activity is the listener, so onClick must recognise R.id.go2tutorial.
        go2tutorial.setOnClickListener(this);
        ll = (LinearLayout) findViewById(R.id.introWindow);
        // The root layout is registered so a long press brings up the context menu.
        registerForContextMenu(ll);
        // adMob
        this.adView = (AdView) this.findViewById(R.id.adView);
        // Ad loading errors, including a null adView, are caught and logged at debug level only.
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
                Intent i = new Intent(this, ScreenIntro.class);
                startActivity(i);
                // Finishing drops the intro so Back from ScreenIntro does not land here.
                finish();
                break;
            }
            default: {
                Log.w(TAG, "Unknown menu selection");
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go2tutorial: {
                Intent i = new Intent(this, Tutorial.class);
                // No finish() here, so the tutorial returns to this intro.
                startActivity(i);
                break;
            }
            default: {
                // Other view ids only log a warning and do nothing.
                Log.w(TAG, "OnClick not implemented for view id:" + v.getId());
            }
        }
    }
}
