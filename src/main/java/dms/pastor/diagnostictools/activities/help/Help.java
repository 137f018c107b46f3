/*
 * Shows help text for the HelpType that the starting Intent carries under the "TOPIC" extra. The
 * text comes from HelpUtils and is shown in green-yellow. When the Intent has no extras at all,
 * the screen shows the noHelp string in the error colour instead.
 */
package dms.pastor.diagnostictools.activities.help;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.utils.HelpUtils;

/**
 * This Activity display Help for passed topic.
 *
 */
public class Help extends Activity {

    private TextView helpContent;
    /**
     * Holds the text last looked up for the topic; only onCreate writes it.
     */
    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deadpixel_help);
        helpContent = (TextView) findViewById(R.id.help_content);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Callers such as TutorialExample and BatteryInfo store a HelpType under "TOPIC". A
            // value of any other type under that key makes this cast throw.
            HelpType helpType = (HelpType) extras.get("TOPIC");
            text = HelpUtils.findHelpForTopic(helpType, this);
            helpContent.setTextColor(getResources().getColor(R.color.green_yellow));
            helpContent.setText(text);
        } else {
            helpContent.setTextColor(getResources().getColor(R.color.error));
            helpContent.setText(getResources().getString(R.string.noHelp));
        }
    }
}
