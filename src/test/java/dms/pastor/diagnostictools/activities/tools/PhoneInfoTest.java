/*
 * Checks the tabbed phone information screen under Robolectric. It builds the activity and
 * confirms that it opens on the General tab. It then selects each of the six tabs by index and
 * checks the tab's tag, its indicator label and the class its intent starts against two parallel
 * arrays.
 */
package dms.pastor.diagnostictools.activities.tools;

import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dms.pastor.diagnostictools.activities.infos.BatteryInfo;
import dms.pastor.diagnostictools.activities.infos.CpuInfo;
import dms.pastor.diagnostictools.activities.infos.GeneralInfo;
import dms.pastor.diagnostictools.activities.infos.HardwareInfoTool;
import dms.pastor.diagnostictools.activities.infos.ScreenResolutionInfo;
import dms.pastor.diagnostictools.activities.infos.TelephonyInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric's TabHost keeps the tab specs without starting their activities, so the test checks
 * each tab's label and the screen its intent opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneInfoTest {

    @Test
    public void phoneInfoOpensOnGeneralWithSixTabsInOrder() {
        PhoneInfo activity = Robolectric.buildActivity(PhoneInfo.class).setup().get();
        TabHost tabHost = activity.getTabHost();
        assertEquals("General", tabHost.getCurrentTabTag());

        // tags and screens are parallel arrays indexed by tab position, so reordering the tabs
        // means reordering both, and the loop bound comes from tags alone.
        String[] tags = {"General", "CPU", "HardwareInfo", "Telephony", "ScreenResolution", "BatteryInfo"};
        Class<?>[] screens = {GeneralInfo.class, CpuInfo.class, HardwareInfoTool.class, TelephonyInfo.class,
                ScreenResolutionInfo.class, BatteryInfo.class};
        for (int i = 0; i < tags.length; i++) {
            tabHost.setCurrentTab(i);
            TabHost.TabSpec spec = shadowOf(tabHost).getCurrentTabSpec();
            assertEquals(tags[i], spec.getTag());
            assertEquals(tags[i], shadowOf(spec).getIndicatorLabel());
            // Fully qualified class names are compared, because the intent's component holds a
            // class name rather than a Class object.
            assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
        }
    }
}
