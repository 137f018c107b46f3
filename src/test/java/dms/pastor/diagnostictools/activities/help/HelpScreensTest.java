/*
 * Robolectric tests for the help screens: the tutorial text, the tutorial example's help and
 * not-found menu items, and the Help activity's choice of text from the HelpType passed as the
 * TOPIC extra. helpText builds Help from an intent and reads back its content view, so each case
 * differs only in the intent it passes.
 */
package dms.pastor.diagnostictools.activities.help;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.cdo.enums.HelpType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    private static String helpText(Intent intent) {
        Help help = Robolectric.buildActivity(Help.class, intent).setup().get();
        return ((TextView) help.findViewById(R.id.help_content)).getText().toString();
    }

    @Test
    public void tutorialShowsTheTutorialText() {
        Tutorial tutorial = Robolectric.buildActivity(Tutorial.class).setup().get();
        assertEquals(tutorial.getString(R.string.tutorial_text),
                ((TextView) tutorial.findViewById(R.id.tutorial_content)).getText().toString());
    }

    @Test
    public void tutorialExampleMenuOpensItsHelp() {
        TutorialExample example = Robolectric.buildActivity(TutorialExample.class).setup().get();
        shadowOf(example).clickMenuItem(R.id.help_item);
        Intent intent = shadowOf(example).getNextStartedActivity();
        assertEquals(Help.class.getName(), intent.getComponent().getClassName());
        assertEquals(example.getString(R.string.help_tutorial), helpText(intent));
    }

    @Test
    public void tutorialExampleNotFoundIsRecordedForTheExample() {
        TutorialExample example = Robolectric.buildActivity(TutorialExample.class).setup().get();
        // Starting from empty preferences, the not-found item must leave exactly the example's
        // title, then " not found." and a newline, under NOT_SUPPORTED in the testResults
        // preferences.
        shadowOf(example).clickMenuItem(R.id.noFound);
        assertEquals(example.getString(R.string.tutorial_example_title) + " not found.\n",
                example.getSharedPreferences("testResults", 0).getString("NOT_SUPPORTED", ""));
    }

    @Test
    public void helpShowsEachTopicsOwnTextAndNoHelpWithoutATopicOrForATopicWithoutText() {
        // An intent with no TOPIC extra falls back to the noHelp text, which then serves as the
        // expected value for a topic that has no help text of its own.
        Intent none = new Intent(Intent.ACTION_MAIN);
        String noHelp = helpText(none);
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.noHelp), noHelp);
        assertEquals(noHelp, helpText(new Intent().putExtra("TOPIC", HelpType.SENSOR_GRAVITY_DIAGNOSE)));
        // Every HelpType value must give text that does not begin with "Help about"; on failure
        // the message names the topic and shows its text.
        for (HelpType topic : HelpType.values()) {
            String text = helpText(new Intent().putExtra("TOPIC", topic));
            assertFalse(topic + ": " + text, text.startsWith("Help about"));
        }
    }
}
