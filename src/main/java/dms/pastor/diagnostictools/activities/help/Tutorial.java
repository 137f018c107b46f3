package dms.pastor.diagnostictools.activities.help;

import android.app.Activity;
import android.os.Bundle;

import dms.pastor.diagnostictools.R;

/**
 * This Activity display the tutorial: how to use the application.
 *
 */
public class Tutorial extends Activity {

    /**
     * The tutorial is the layout's static content; nothing is read or kept here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);
    }
}
