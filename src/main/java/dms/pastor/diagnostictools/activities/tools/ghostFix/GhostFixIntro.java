/*
 * Shows the intro screen for the ghosting fix and routes its two buttons: one replaces this screen
 * with the fixer screen, the other opens help on the ghosting topic while keeping this screen on
 * the back stack.
 */
package dms.pastor.diagnostictools.activities.tools.ghostFix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.cdo.enums.HelpType;

public class GhostFixIntro extends Activity implements View.OnClickListener {
    private Button continueButton;
    private Button help;


    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tool_ghostfix_intro);
        continueButton = (Button) findViewById(R.id.continueButton);
        help = (Button) findViewById(R.id.helpButton);

        // Both buttons share this activity as listener, so onClick tells them apart by view id.
        continueButton.setOnClickListener(this);
        help.setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.continueButton:
                final Intent intent = new Intent(this, GhostFixer.class);
                startActivity(intent);
                // Finishing after the launch means Back from the fixer skips this intro.
                finish();
                break;
            case R.id.helpButton:
                final Intent ii = new Intent(this, Help.class);
                ii.putExtra("TOPIC", HelpType.FIX_GHOSTING);
                startActivity(ii);
                break;
            default:
                break;
        }

    }
}
