package dms.pastor.diagnostictools.activities.help;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.cdo.utils.DomUtils;

/**
 * This Activity display About text for passed topic (ME, PROGRAM, THANKS or EULA).
 *
 */
public class About extends Activity {

    private TextView aboutContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        aboutContent = (TextView) findViewById(R.id.about_content);

        // Unlike Help, the main menu passes the "TOPIC" extra as a String.
        String topic = DomUtils.getNullSafeString(getIntent().getStringExtra("TOPIC"));
        // The topic strings are matched exactly, so "me" or "Eula" do not select their texts.
        switch (topic) {
            case "ME":
                aboutContent.setText(R.string.about_me_text);
                break;
            case "THANKS":
                aboutContent.setText(R.string.about_thanks_text);
                break;
            case "EULA":
                aboutContent.setText(R.string.about_eula_text);
                break;
            // Any other topic value, PROGRAM included, shows the program text.
            default:
                aboutContent.setText(R.string.about_program_text);
                break;
        }
    }
}
