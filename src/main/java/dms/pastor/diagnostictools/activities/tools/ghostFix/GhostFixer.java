/*
 * Runs a full-screen page that stays awake and whose background flips between black and white on
 * each tap, with a one-time hint toast for each colour, and offers a menu to finish or open
 * ghosting help. The constructor seeds the toggle state, onCreate binds the tap listener to the
 * root layout, and toggleFix reads and flips that state on every tap.
 */
package dms.pastor.diagnostictools.activities.tools.ghostFix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;

public class GhostFixer extends Activity implements View.OnClickListener {
    private LinearLayout ghostFixerLinearLayout;
    /**
     * True means the next tap paints black; it starts true and flips after every tap.
     */
    private boolean      on;

    /**
     * Each hint flag starts true and is cleared once its toast has been shown, so every hint
     * appears at most once per activity instance.
     */
    private boolean infoOnNotDisplayed;
    private boolean infoOffNotDisplayed;


    public GhostFixer() {
        on = true;
        infoOnNotDisplayed = true;
        infoOffNotDisplayed = true;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature request has to come before setContentView below, which is why the
        // window is set up first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display awake while the screen is being flashed; onPause clears this so the
        // flag does not outlive the visible screen, and onResume sets it again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.tool_ghostfix_main);

        ghostFixerLinearLayout = (LinearLayout) findViewById(R.id.ghostFixMain);
        ghostFixerLinearLayout.setOnClickListener(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.ghostFixMain) {

            toggleFix();
        }
    }

    /**
     * Trace from the start: the first tap sees on true, shows the black-screen hint, paints black
     * and sets on false; the second tap shows the white-screen hint, paints white and sets on
     * true; later taps only alternate colours.
     */
    private void toggleFix() {
        if (on) {
            if (infoOnNotDisplayed) {
                ToastUtils.shortMsg(
                        this,
                        "Is ghosting effect still appear? If yes,touch on screen and left white screen for another 2-3 minutes.");
                infoOnNotDisplayed = false;
            }
            ghostFixerLinearLayout.setBackgroundColor(Color.BLACK);
        }
        else {
            if (infoOffNotDisplayed) {
                ToastUtils
                    .shortMsg(this, "Left white screen for few minutes and press touch screen to change .");
                infoOffNotDisplayed = false;
            }
            ghostFixerLinearLayout.setBackgroundColor(Color.WHITE);
        }
        // Flipping after painting keeps on pointing at the colour the next tap will use.
        on = !on;
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.nextwithhelpmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {

            case R.id.finish_item:
                // Finish shows a parting toast before closing and reports the item as handled.
                ToastUtils.shortMsg(this, "I hope.It helps,");
                finish();
                handled = true;
                break;
            case R.id.help_item:
                final Intent ii = new Intent(this, Help.class);
                ii.putExtra("TOPIC", HelpType.FIX_GHOSTING);
                startActivity(ii);
            // The help case has no break and falls into default, so handled stays false even though help
            // was started.
            default:
                break;
        }
        return handled;
    }

}
