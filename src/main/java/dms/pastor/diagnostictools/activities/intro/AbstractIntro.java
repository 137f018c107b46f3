/*
 * Base for intro screens. The next menu is inflated both as the options menu and as the context
 * menu of any view registered for one. Selections from either menu go to the single abstract
 * menuSelection, so a subclass handles both in one place.
 */
package dms.pastor.diagnostictools.activities.intro;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import dms.pastor.diagnostictools.R;

/**
 * Base of the intro screens: the options menu and the context menu of the intro window both offer
 * "continue" and share menuSelection.
 */
public abstract class AbstractIntro extends Activity {

    /**
     * Not assigned here; subclasses set and use it.
     */
    protected LinearLayout ll;

    /**
     * Its result becomes the return value of both item callbacks below: true when the item was
     * handled, false to let it pass on.
     */
    public abstract boolean menuSelection(MenuItem item);

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.nextmenu, menu);
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.nextmenu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return menuSelection(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuSelection(item);
    }
}
