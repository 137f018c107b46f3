/*
 * Robolectric tests for the launcher activity, driving it through clicks, long presses and menu
 * items and then reading what the shadows recorded: started intents, the latest dialog, toasts and
 * the killed process. start runs the whole create-to-resume lifecycle, so views are laid out and
 * resume-time toasts have already shown before any assertion. startedClass takes one queued intent
 * per call, so each launch is checked right after its own click. Because toasts and preferences
 * carry over within a test, the resume test resets the toast record between its phases, and the
 * easter-egg test writes its setting before building the activity.
 */
package dms.pastor.diagnostictools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import dms.pastor.diagnostictools.activities.help.About;
import dms.pastor.diagnostictools.activities.help.Tutorial;
import dms.pastor.diagnostictools.activities.menu.Infos;
import dms.pastor.diagnostictools.activities.menu.Tools;
import dms.pastor.diagnostictools.activities.tools.Commander;
import dms.pastor.diagnostictools.cdo.settings.OptionsUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Order matters: the options-menu test compares these ids with the inflated items position by
     * position, and the long-press list is expected in the same order, with the commander entry
     * third.
     */
    private static final int[] MENU_IDS = {R.id.about_label, R.id.settings, R.id.cmd, R.id.rateMeLabel};

    /**
     * setup() runs create, start, post-create and resume, and makes the window visible, so
     * onResume work is finished when the activity is returned.
     */
    private static DsDiagnosticToolsActivity start() {
        return Robolectric.buildActivity(DsDiagnosticToolsActivity.class).setup().get();
    }

    private static String startedClass(DsDiagnosticToolsActivity activity) {
        // getNextStartedActivity removes the intent it returns and gives null when nothing was
        // started, so a click that launched nothing makes this helper throw instead of failing an
        // assertion.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mainScreenShowsTitleVersionAndButtons() {
        DsDiagnosticToolsActivity activity = start();
        assertEquals(activity.getString(R.string.main_title), ((TextView) activity.findViewById(R.id.main_title_text)).getText().toString());
        assertEquals("v1.0(1)", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        for (int id : new int[]{R.id.diagnose_button, R.id.tools_button, R.id.infos_button, R.id.tutorial_button, R.id.exit_button}) {
            assertEquals(android.view.View.VISIBLE, ((Button) activity.findViewById(id)).getVisibility());
        }
    }

    @Test
    public void tappingTheTitleRecoloursItAndPlaysTheQuickAlpha() {
        TextView title = start().findViewById(R.id.main_title_text);
        int before = title.getCurrentTextColor();
        // A click must change the text colour and leave an AlphaAnimation on the view;
        // getAnimation reads the animation now set on the title, and its duration is expected to
        // be 300 ms.
        title.performClick();
        assertNotEquals(before, title.getCurrentTextColor());
        assertTrue(title.getAnimation() instanceof AlphaAnimation);
        assertEquals(300, title.getAnimation().getDuration());
    }

    @Test
    public void buttonsOpenToolsInfosTutorialAndExitEndsTheApp() {
        DsDiagnosticToolsActivity activity = start();
        // Each launch is checked before the next click because startedClass pops one intent per
        // call.
        activity.findViewById(R.id.tools_button).performClick();
        assertEquals(Tools.class.getName(), startedClass(activity));
        activity.findViewById(R.id.infos_button).performClick();
        assertEquals(Infos.class.getName(), startedClass(activity));
        activity.findViewById(R.id.tutorial_button).performClick();
        assertEquals(Tutorial.class.getName(), startedClass(activity));

        activity.findViewById(R.id.exit_button).performClick();
        // Exit must finish the activity and ask to kill its own process; ShadowProcess only
        // records the kill by pid, so the test JVM keeps running.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void optionsMenuAndLongPressMenuOfferAboutSettingsCommanderAndRateMe() {
        DsDiagnosticToolsActivity activity = start();
        // RoboMenu is an in-memory Menu, so onCreateOptionsMenu can inflate into it without an
        // action bar; it must return true for the menu to count as shown.
        Menu options = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(options));
        assertEquals(MENU_IDS.length, options.size());
        for (int i = 0; i < MENU_IDS.length; i++) {
            assertEquals(MENU_IDS[i], options.getItem(i).getItemId());
        }

        // A long press on the main window opens an AlertDialog listing the same four entries, and
        // getLatestDialog finds it without holding a reference.
        activity.findViewById(R.id.mainMenuWindow).performLongClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(4, items.getCount());
        assertEquals(activity.getString(R.string.about_label), items.getItemAtPosition(0).toString());
        // performItemClick with a null view and id 0 still reaches the dialog's item listener for
        // position 2, which must start Commander.
        items.performItemClick(null, 2, 0);
        assertEquals(Commander.class.getName(), startedClass(activity));
    }

    @Test
    public void aboutDialogOpensAboutWithEachTopicText() {
        DsDiagnosticToolsActivity activity = start();
        // The two arrays line up by index with the runAbout string array: item i must send topic i
        // as the TOPIC extra, and an About built from that intent must show text i.
        String[] topics = {"ME", "PROGRAM", "THANKS", "EULA"};
        int[] texts = {R.string.about_me_text, R.string.about_program_text, R.string.about_thanks_text, R.string.about_eula_text};
        for (int i = 0; i < topics.length; i++) {
            // The menu item is clicked on every pass so that the latest alert dialog is a fresh
            // one for this index.
            shadowOf(activity).clickMenuItem(R.id.about_label);
            ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(activity.getResources().getStringArray(R.array.runAbout)[i], dialog.getItems()[i].toString());
            dialog.clickOnItem(i);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(About.class.getName(), intent.getComponent().getClassName());
            assertEquals(topics[i], intent.getStringExtra("TOPIC"));
            // Building About from the captured intent feeds it the TOPIC extra the main screen
            // set, which checks both ends of the hand-off.
            About about = Robolectric.buildActivity(About.class, intent).setup().get();
            assertEquals(activity.getString(texts[i]), ((TextView) about.findViewById(R.id.about_content)).getText().toString());
        }
    }

    @Test
    public void rateMeDialogRatesSendsEmailOrSaysThanks() {
        DsDiagnosticToolsActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.rateMeLabel);
        // Each of the three buttons is tried on a newly opened dialog; idling the main looper runs
        // work posted by the click, so the started intent or toast is recorded before it is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=dms.pastor.diagnostictools", rate.getDataString());

        shadowOf(activity).clickMenuItem(R.id.rateMeLabel);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The neutral button wraps its email intent in a chooser: the SENDTO intent sits in
        // EXTRA_INTENT, and its recipient is the scheme-specific part of its data URI.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("feedback@mail.example", email.getData().getSchemeSpecificPart());

        shadowOf(activity).clickMenuItem(R.id.rateMeLabel);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Thank you anyway", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resumeWarnsOfAirplaneModeAndShowsTheTutorialOnce() {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Utils.isAirplaneModeOn reads the key through Settings.System (a device moves it to Global).
        Settings.System.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        // commit() writes synchronously, so the flag is stored before setup reaches onResume,
        // where both toasts are raised.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("showTutorial", true).commit();
        ActivityController<DsDiagnosticToolsActivity> controller = Robolectric.buildActivity(DsDiagnosticToolsActivity.class).setup();
        assertTrue(ShadowToast.showedToast(context.getString(R.string.w_airplane_mode)));
        assertTrue(ShadowToast.showedToast(context.getString(R.string.main_tutorial)));

        // reset clears the toast record, so the count below covers only the second resume: exactly
        // one toast, the warning, shows the tutorial hint is not repeated.
        ShadowToast.reset();
        controller.pause().resume();
        assertTrue(ShadowToast.showedToast(context.getString(R.string.w_airplane_mode)));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void easterEggsSettingLetsTheCookieToastShow() {
        // The preference is set through the settings screen, so it is saved to the default shared
        // preferences that the main activity reads; this must happen before that activity is
        // built.
        OptionsUI options = Robolectric.buildActivity(OptionsUI.class).setup().get();
        //noinspection deprecation
        ((CheckBoxPreference) options.findPreference("EE")).setChecked(true);

        ActivityController<DsDiagnosticToolsActivity> controller = Robolectric.buildActivity(DsDiagnosticToolsActivity.class).setup();
        // The cookie shows on one resume in 13 at random: 300 resumes miss it with odds of 1 in 10^10.
        Toast cookie = null;
        // Each pass looks at the latest toast before the next pause and resume, and stops at the
        // first one that carries its own view, which is then checked to be the cookie.
        for (int i = 0; i < 300 && cookie == null; i++) {
            Toast latest = ShadowToast.getLatestToast();
            if (latest != null && latest.getView() != null) {
                cookie = latest;
            }
            controller.pause().resume();
        }
        assertTrue(cookie != null);
        // The cookie's custom layout holds its message in text_to_display, which must match
        // cookie_directive.
        assertEquals(controller.get().getString(R.string.cookie_directive),
                ((TextView) cookie.getView().findViewById(R.id.text_to_display)).getText().toString());
    }
}
