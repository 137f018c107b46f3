package dms.pastor.diagnostictools.activities.tests;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import dms.pastor.diagnostictools.cdo.enums.SummaryType;
import dms.pastor.diagnostictools.cdo.interfaces.TestInterface;

/**
 * Base of the tests that are not sensor tests. A test that records its results itself through
 * Utils leaves these entries as they are.
 */
public abstract class TestActivity extends Activity implements TestInterface, View.OnClickListener {
    private static final String TAG = "DSDT TestActivity";

    /**
     * Subclasses switch their controls with this; NFCTest acts only on false.
     */
    public abstract void setEnabled(boolean enabled);

    /**
     * Default no-ops that only log; a subclass that reports results through these must override
     * them.
     */
    @Override
    public void addToNotFound() {
        Log.d(TAG, "addToNotFound not used by " + getClass().getSimpleName());
    }

    @Override
    public void addToSummary(SummaryType type, String errorTitlePrefix, String reason) {
        Log.d(TAG, "addToSummary not used by " + getClass().getSimpleName());
    }

    @Override
    public void addReasonToFail(String errorMessage, String solution) {
        Log.d(TAG, "addReasonToFail not used by " + getClass().getSimpleName());
    }
}
