/*
 * Main menu screen of the diagnostic app. onCreate starts the AppBrain and AdMob interstitial ads,
 * opens the "testResults" preferences and sends clicks on the title, the version label and five
 * buttons to one onClick switch. The diagnose button first prepares default summary data through
 * Config.setupDB. It then offers full or single diagnose; each choice writes a SingleDiagnose flag
 * into "testResults" before starting the next activity. The options menu and the long-press
 * context menu inflate the same menu resource and share menuSelection. The AdMob interstitial is
 * shown from its load callback, from onResume and from a tap on the version label, each time only
 * if it has loaded.
 */
package dms.pastor.diagnostictools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import dms.pastor.diagnostictools.activities.help.About;
import dms.pastor.diagnostictools.activities.help.Tutorial;
import dms.pastor.diagnostictools.activities.intro.Intro;
import dms.pastor.diagnostictools.activities.menu.Infos;
import dms.pastor.diagnostictools.activities.menu.SingleTestSelection;
import dms.pastor.diagnostictools.activities.menu.Tools;
import dms.pastor.diagnostictools.activities.tools.Commander;
import dms.pastor.diagnostictools.cdo.Config;
import dms.pastor.diagnostictools.cdo.DataContainer;
import dms.pastor.diagnostictools.cdo.settings.OptionsUI;
import dms.pastor.diagnostictools.cdo.utils.DomUtils;
import dms.pastor.diagnostictools.cdo.utils.EEUtils;
import dms.pastor.diagnostictools.cdo.utils.HelpUtils;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;

import java.util.Random;

public class DsDiagnosticToolsActivity extends Activity implements OnClickListener {
    private static final String TAG = "Diagnostic tool";

    private TextView mainTitle, version;
    private Button diagnoseButton, toolsButton, infosButton, tutorialButton, exitButton;
    /**
     * Read in onCreate and read again in both diagnose start methods, so the editor always comes
     * from the latest instance of the "testResults" file.
     */
    private SharedPreferences settings;
    private Editor settingsEditor;
    /**
     * Set in onCreate and read by the ad listener and onResume through shouldShowAd(), which lets
     * the data container veto an ad.
     */
    private DataContainer dc;
    /**
     * Stays null if the InterstitialAd constructor throws inside the try in onCreate.
     */
    private InterstitialAd interstitial = null;
    /**
     * Attached in onCreate before loadAd, so its callbacks report on that single request.
     */
    private final AdListener adl = new AdListener() {
        @Override
        public void onAdLoaded() {
            /*
            * Shown only with a chance of roughly 2 in 13
           */
            if (new Random().nextInt(Config.AD_RANDOM_MAX_NUMBER) > Config.AD_RANDOM_PASS_NUMBER && dc.shouldShowAd()) {
                // nextInt gives 0 to AD_RANDOM_MAX_NUMBER minus one, and only draws above
                // AD_RANDOM_PASS_NUMBER pass. Both this draw and shouldShowAd() must pass before
                // displayInterstitial is tried.
                displayInterstitial();
            }
        }

        @Override
        public void onAdFailedToLoad(int code) {
        }
    };

/**
 * Called when the activity is first created.
*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        try {
            // If AppBrain setup fails it is only logged, and the screen still builds.
            AppBrain.init(this);
        } catch (Exception e) {
            Log.d(getString(R.string.ab_e), getString(R.string.ab_e_init));
        }
        // "testResults" is the same preferences file that the diagnose start methods reset and
        // fill.
        settings = getSharedPreferences("testResults", MODE_PRIVATE);
        // Any exception from the ad library is caught here, so the menu still appears without the
        // AdMob ad.
        try {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(Config.AD_INTERSTITIAL_UNIT);
            // Set the AdListener.
            interstitial.setAdListener(adl);
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);

        } catch (Exception e) {
            Log.w(TAG, "Problem with interstitial");
        }
        dc = DataContainer.getDataContainer(this);

        // Every view below uses this activity as its listener; onClick tells them apart by view
        // id.
        mainTitle = findViewById(R.id.main_title_text);
        mainTitle.setOnClickListener(this);
        version = findViewById(R.id.version);
        version.setOnClickListener(this);
        diagnoseButton = findViewById(R.id.diagnose_button);
        diagnoseButton.setOnClickListener(this);
        toolsButton = findViewById(R.id.tools_button);
        toolsButton.setOnClickListener(this);
        infosButton = findViewById(R.id.infos_button);
        infosButton.setOnClickListener(this);
        tutorialButton = findViewById(R.id.tutorial_button);
        tutorialButton.setOnClickListener(this);
        exitButton = findViewById(R.id.exit_button);
        exitButton.setOnClickListener(this);
        //noinspection ConstantConditions
        version.setText(DomUtils.getAppVersion(this));
        // Long-pressing the whole menu layout opens the same menu as the options key, through
        // onCreateContextMenu.
        LinearLayout ll = findViewById(R.id.mainMenuWindow);
        registerForContextMenu(ll);
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Runs on each resume, not only the first: airplane-mode warning, tutorial text, and the
        // cookie toast when the default preference "EE" is true.
        ToastUtils.warnIfAirplaneModeOn(this, this, TAG);
        HelpUtils.displayTutorial(this, this.getResources().getString(R.string.main_tutorial));
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("EE", false)) {
            EEUtils.displayCookieToast(this, this);
        }
        /*
        * Shown only with a chance of roughly 2 in 13
        */
        if (new Random().nextInt(Config.AD_RANDOM_MAX_NUMBER) > Config.AD_RANDOM_PASS_NUMBER && dc.shouldShowAd()) {
            // Same random gate as the load callback. isLoaded() guards the case where the ad has
            // not finished loading yet.
            if (interstitial.isLoaded()) {
                displayInterstitial();
            }
        }
    }

    /**
     * Method called from OS at press of back key.
    */
    @Override
    public void onBackPressed() {
        /*
         * AppBrain minimal solution
        */
        try {
            // AppBrain interstitial is attempted before leaving; a failure is only logged so the
            // exit still happens.
            AppBrain.getAds().showInterstitial(this);
        } catch (Exception e) {
            Log.d(getString(R.string.ab_e), getString(R.string.ab_e_show_interstitial));
        }

        finish();
        try {
            // finish() closes the activity, and killProcess then ends the whole app process. A
            // failure here is only logged.
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            Log.w(TAG, "Error,while app attempt to commit suicide. Error: " + e.getMessage());
        }
    }

    @Override
    public final void onClick(final View v) {
        // Switches on the clicked view's id; an unmatched id logs a warning with that id appended.
        switch (v.getId()) {
            case R.id.main_title_text: {
                // Tapping the title gives it a random text color and plays the quick alpha
                // animation on the tapped view.
                mainTitle.setTextColor(EEUtils.getRandomColor());
                Animation animationAlphaQuick = AnimationUtils.loadAnimation(this, R.anim.alpha_quick);
                v.startAnimation(animationAlphaQuick);
                break;
            }
            case R.id.diagnose_button: {
                // setup runs before the dialog, so default summary data is prepared whichever
                // diagnose mode is chosen.
                setup();
                openDiagnoseDialog();
                break;
            }
            case R.id.tools_button: {
                Intent itTools = new Intent(this, Tools.class);
                startActivity(itTools);
                break;
            }
            case R.id.infos_button: {
                Intent iInfos = new Intent(this, Infos.class);
                startActivity(iInfos);
                break;
            }
            case R.id.tutorial_button: {
                Intent i = new Intent(this, Tutorial.class);
                startActivity(i);
                break;
            }
            case R.id.exit_button: {
                // Same sequence as onBackPressed: AppBrain interstitial, finish, then kill the
                // process.
                AppBrain.getAds().showInterstitial(this);
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            }
            case R.id.version:
                // Tapping the version label shows the AdMob interstitial at once, skipping the
                // random gate, but only if it has loaded.
                displayInterstitial();
                break;
            default: {
                Log.w(TAG, getString(R.string.w_unknown_click) + v.getId());
                break;
            }
        }
    }

        /*
       This part will be used to allow transparent background
     */

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (window != null) {
            // RGBA_8888 gives the window an alpha channel so translucent backgrounds can render;
            // the null check covers a missing window.
            window.setFormat(PixelFormat.RGBA_8888);
        }
    }

    /*
    * Prepares default data for the diagnose summary
     */
    private void setup() {
        Log.d(TAG, "Setting data for summary");
        // The boolean result is only logged; the diagnose dialog opens whether or not setup
        // succeeded.
        final boolean isDbSetOk = Config.setupDB(this);
        if (isDbSetOk) {
            Log.d(TAG, "Default data set it.");
        } else {
            Log.w(TAG, "It was problem with set default data.Program can ");
        }
    }

    private void openDiagnoseDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.run_dialog_title)
                .setItems(R.array.runDiagnose, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {
                        // The index is a position in R.array.runDiagnose: 0 starts a full diagnose
                        // and 1 a single one. Any other index is logged.
                        switch (i) {
                            case 0:
                                startFullDiagnose();
                                break;
                            case 1:
                                startSingleDiagnose();
                                break;
                            default:
                                Log.w(TAG, "Unknown choice from Dialog.Bug?Abnormal behave ?" +
                                        "User select: " + i + " using interface:" + dialoginterface.getClass().getCanonicalName());
                                break;
                        }
                    }
                })
                .show();
    }

    private void openAboutDialog(final Context context) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.run_about_title)
                .setItems(R.array.runAbout, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {
                        // One intent is reused. Each case sets a different TOPIC extra (ME,
                        // PROGRAM, THANKS, EULA) for About to read.
                        Intent ii = new Intent(context, About.class);
                        switch (i) {
                            case 0: {
                                ii.putExtra("TOPIC", "ME");
                                startActivity(ii);
                                break;
                            }
                            case 1: {
                                ii.putExtra("TOPIC", "PROGRAM");
                                startActivity(ii);
                                break;
                            }
                            case 2: {
                                ii.putExtra("TOPIC", "THANKS");
                                startActivity(ii);
                                break;
                            }
                            case 3: {
                                ii.putExtra("TOPIC", "EULA");
                                startActivity(ii);
                                break;
                            }
                            default:
                                Log.w(TAG, "Unknown choice from Dialog.Bug?Abnormal behave ?" +
                                        "User select: " + i + " using interface:" + dialoginterface.getClass().getCanonicalName());
                                break;
                        }
                    }
                })
                .show();

    }

    private void startSingleDiagnose() {
        settings = getSharedPreferences("testResults", MODE_PRIVATE);
        settingsEditor = settings.edit();
        // clear() removes every earlier result in "testResults" before the single-test flags are
        // written. SUCCESS starts as an empty string.
        settingsEditor.clear();
        settingsEditor.putString("SUCCESS", "");
        settingsEditor.putBoolean("SingleDiagnose", true);
        // apply() saves in the background, and the in-memory values are already updated for
        // SingleTestSelection to read.
        settingsEditor.apply();
        final Intent intent = new Intent(this, SingleTestSelection.class);
        startActivity(intent);
    }

    private void startFullDiagnose() {
        Log.d(TAG, "Select Full test");
        settings = getSharedPreferences("testResults", MODE_PRIVATE);
        settingsEditor = settings.edit();
        // Unlike the single path, this does not clear the file; only SingleDiagnose is set to
        // false and other keys stay as they were.
        settingsEditor.putBoolean("SingleDiagnose", false);
        settingsEditor.apply();
        // A full diagnose starts at Intro, while a single diagnose goes to SingleTestSelection.
        final Intent intent = new Intent(this, Intro.class);
        startActivity(intent);
    }


    /*
          Creating menu , Context menu
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        // Returning true makes the inflated options menu visible.
        return true;
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final MenuInflater inflater = getMenuInflater();
        // Inflates the same resource as the options menu, so both menus offer the same items and
        // both reach menuSelection.
        inflater.inflate(R.menu.menu, menu);
    }

      /*
        The main menu of the app, from it can start
         Settings, Commander, About and rating dialogs.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context-menu choices go through the same handler as options-menu choices.
        return menuSelection(item);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return menuSelection(item);

    }

    /**
     * Returns true when the item id is one of the four handled cases. Otherwise it returns false,
     * leaving the item unhandled for the framework.
     */
    private boolean menuSelection(MenuItem item) {
        boolean rv = false;
        switch (item.getItemId()) {
            case R.id.about_label:
                openAboutDialog(this);
                rv = true;
                break;
            case R.id.settings:
                // Settings, Commander and About are each opened from here, and they are reachable
                // only through the menus.
                final Intent intent = new Intent(this, OptionsUI.class);
                startActivity(intent);
                rv = true;
                break;
            case R.id.cmd:
                Intent intentCmd;
                intentCmd = new Intent(this, Commander.class);
                startActivity(intentCmd);
                rv = true;
                break;

            case R.id.rateMeLabel:
                String rateMeText = getString(R.string.rate_it);
                // The rating dialog has three buttons: the positive one opens the app's store
                // page, the neutral one opens an email chooser, and the negative one shows a
                // thank-you toast.
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getString(R.string.rateMeLabel));
                alert.setMessage(rateMeText);
                final EditText input = new EditText(this);
                alert.setView(input);
                alert.setPositiveButton(getString(R.string.rate_it), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int arg) {
                        // ACTION_VIEW with a market: URI is handed to whatever app on the device
                        // handles that scheme.
                        Intent r = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=dms.pastor.diagnostictools"));
                        startActivity(r);
                    }
                });
                alert.setNeutralButton(getString(R.string.send_email), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int arg) {
                        // ACTION_SENDTO with a mailto: URI matches only email apps. createChooser
                        // lets the user pick one, with the subject already filled in.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", "feedback@mail.example", null));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for dms.pastor.diagnostictools");
                        startActivity(Intent.createChooser(emailIntent, "Send email..."));
                    }
                });
                alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int arg) {
                        // Uses the application context, because the toast only needs a context and
                        // not this dialog.
                        ToastUtils.longMsg(getApplicationContext(), "Thank you anyway");
                    }
                });
                alert.show();
                rv = true;
                break;
        }
        return rv;
    }

    private void displayInterstitial() {
        // The isLoaded() check makes the call a no-op until the AdMob load callback has fired
        // successfully.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

}
