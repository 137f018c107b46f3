package dms.pastor.diagnostictools;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void mainScreenShowsTitleVersionAndButtons() {
        DsDiagnosticToolsActivity activity = Robolectric.buildActivity(DsDiagnosticToolsActivity.class).setup().get();
        assertEquals(activity.getString(R.string.main_title), ((TextView) activity.findViewById(R.id.main_title_text)).getText().toString());
        assertEquals("v1.0(1)", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        for (int id : new int[]{R.id.diagnose_button, R.id.tools_button, R.id.infos_button, R.id.tutorial_button, R.id.exit_button}) {
            assertEquals(android.view.View.VISIBLE, ((Button) activity.findViewById(id)).getVisibility());
        }
    }
}
