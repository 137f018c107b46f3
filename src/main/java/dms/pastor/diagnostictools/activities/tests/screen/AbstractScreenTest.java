package dms.pastor.diagnostictools.activities.tests.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.enums.SummaryType;
import dms.pastor.diagnostictools.cdo.utils.HelpUtils;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

/**
 * Base of the screen tests: one view over the whole display, either a plain colour (dead pixel
 * tests) or a test picture. The options menu and the long press context menu both offer pass,
 * fail and help, and the result leads to the next test of the full diagnose.
 */
public abstract class AbstractScreenTest extends Activity {

    private static final String TAG = "SCREEN TEST";
    private final Class<?> nextTest;
    private final int titleId;
    private final HelpType helpType;
    private final int colour;
    // 0 for a dead pixel test, which shows its colour instead of a picture.
    private final int pictureId;

    /**
     * A dead pixel test: the whole display in one colour.
     */
    protected AbstractScreenTest(Class<?> nextTest, int titleId, int colour) {
        this.nextTest = nextTest;
        this.titleId = titleId;
        this.helpType = HelpType.DEADPIXEL_DIAGNOSE;
        this.colour = colour;
        this.pictureId = 0;
    }

    /**
     * A picture test: the test picture stretched over the whole display.
     */
    protected AbstractScreenTest(Class<?> nextTest, int titleId, HelpType helpType, int pictureId) {
        this.nextTest = nextTest;
        this.titleId = titleId;
        this.helpType = helpType;
        this.colour = 0;
        this.pictureId = pictureId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full screen flag hides the status bar, so the test colour or picture covers the
        // whole display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View screen;
        // A pictureId of 0 selects the colour view, so a picture test must never pass 0 as its
        // drawable id.
        if (pictureId == 0) {
            screen = new View(this);
            screen.setBackgroundColor(colour);
        } else {
            ImageView picture = new ImageView(this);
            picture.setImageResource(pictureId);
            // FIT_XY stretches without keeping the aspect ratio, so the picture reaches every edge
            // of the display.
            picture.setScaleType(ImageView.ScaleType.FIT_XY);
            screen = picture;
        }
        setContentView(screen);
        // Nothing on the screen but the test, so the menu is also opened by a long press on it.
        registerForContextMenu(screen);
        Utils.checkForNoAutoPassMode(this);
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showTutorial", true)) {
            // The tutorial text is only for the dead pixel tests; the menu hint shows for every
            // screen test.
            if (pictureId == 0) {
                HelpUtils.displayTutorial(this, getString(R.string.deadpixel_tutorial));
            }
            ToastUtils.displayWhereIsMenu(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.passfailmenu, menu);
        // A display can't be missing: the shared menu's "not found" item is dropped.
        menu.removeItem(R.id.noFound);
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.passfailmenu, menu);
        menu.removeItem(R.id.noFound);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return menuSelection(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuSelection(item);
    }

    /**
     * Shared by both menus. An unknown item returns false so the platform can still handle it.
     */
    private boolean menuSelection(MenuItem item) {
        boolean itemProcessed = true;
        switch (item.getItemId()) {
            case R.id.help_item:
                Intent helpIntent = new Intent(this, Help.class);
                helpIntent.putExtra("TOPIC", helpType);
                startActivity(helpIntent);
                break;
            case R.id.passItem:
                Log.d(TAG, "Result:" + SummaryType.SUCCESS);
                // Pass and fail both hand over to nextTest, so either answer moves the full
                // diagnose on.
                Utils.addToSummary(this, this, nextTest, SummaryType.SUCCESS, resultMessage(R.string.noDeadPixel), "");
                break;
            case R.id.failItem:
                Log.d(TAG, "Result:" + SummaryType.FAIL);
                Utils.addReasonToFail(this, this, nextTest, resultMessage(R.string.deadPixelFound), "");
                break;
            default:
                itemProcessed = false;
        }
        return itemProcessed;
    }

    /**
     * The test's title, with the dead pixel verdict for a colour screen (the picture tests have no
     * verdict strings: the summary section tells pass from fail).
     */
    private String resultMessage(int verdictId) {
        // A picture test yields title + "" + selectedByUser. A colour test puts the verdict text
        // between the two.
        String verdict = pictureId == 0 ? getString(verdictId) : "";
        return getString(titleId) + verdict + getString(R.string.selectedByUser);
    }
}
