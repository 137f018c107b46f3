/*
 * Builds a tabbed information screen in which each tab hosts its own activity, started from an
 * Intent given as the tab's content. onCreate creates six tab specs (General, CPU, Telephony,
 * ScreenResolution, HardwareInfo, BatteryInfo), adds them to the TabHost and selects the first.
 * The click handler has an empty body.
 */
package dms.pastor.diagnostictools.activities.tools;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.infos.BatteryInfo;
import dms.pastor.diagnostictools.activities.infos.CpuInfo;
import dms.pastor.diagnostictools.activities.infos.GeneralInfo;
import dms.pastor.diagnostictools.activities.infos.HardwareInfoTool;
import dms.pastor.diagnostictools.activities.infos.ScreenResolutionInfo;
import dms.pastor.diagnostictools.activities.infos.TelephonyInfo;

/**
 * Information TabActivity - displays general, telephony and cpu information
 */
public class PhoneInfo extends TabActivity implements View.OnClickListener  {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features can no longer be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.info_phone);

        TabHost tabHost = getTabHost();  // The activity TabHost
        // Reassigned to a fresh Intent for each tab, so every TabSpec keeps its own instance
        // rather than a shared one.
        Intent intent;  // Reusable Intent for each tab

        // Create an Intent to launch an Activity for the tab (to be reused)

        // General
        intent = new Intent().setClass(this, GeneralInfo.class);
        // The string passed to newTabSpec is the tab's tag, and setIndicator sets the label the
        // user sees; here both use the same text.
        final TabHost.TabSpec tabGeneral = tabHost.newTabSpec("General");
        tabGeneral.setIndicator("General");
        tabGeneral.setContent(intent);

        // CPU
        intent = new Intent().setClass(this, CpuInfo.class);
        final TabHost.TabSpec tabCpu = tabHost.newTabSpec("CPU");
        tabCpu.setIndicator("CPU");
        tabCpu.setContent(intent);

        // Telephony
        intent = new Intent().setClass(this, TelephonyInfo.class);
        final TabHost.TabSpec tabTelephony = tabHost.newTabSpec("Telephony");
        tabTelephony.setIndicator("Telephony");
        tabTelephony.setContent(intent);

        // Screen resolution
        intent = new Intent().setClass(this, ScreenResolutionInfo.class);
        final TabHost.TabSpec tabScreen= tabHost.newTabSpec("ScreenResolution");
        tabScreen.setIndicator("ScreenResolution");
        tabScreen.setContent(intent);

        // Hardware Info
        intent = new Intent().setClass(this, HardwareInfoTool.class);
        final TabHost.TabSpec tabHardware= tabHost.newTabSpec("HardwareInfo");
        tabHardware.setIndicator("HardwareInfo");
        tabHardware.setContent(intent);

        // Battery Info
        intent = new Intent().setClass(this, BatteryInfo.class);
        final TabHost.TabSpec tabBattery= tabHost.newTabSpec("BatteryInfo");
        tabBattery.setIndicator("BatteryInfo");
        tabBattery.setContent(intent);

        // Adding the tabs
        tabHost.addTab(tabGeneral);
        tabHost.addTab(tabCpu);
        tabHost.addTab(tabHardware);
        tabHost.addTab(tabTelephony);
        tabHost.addTab(tabScreen);
        tabHost.addTab(tabBattery);
        // Index 0 is the General tab, the first one added.
        tabHost.setCurrentTab(0);

    }

    /**
     * Nothing in this class registers itself as a click listener, and the body does nothing.
     */
    @Override
    public void onClick(View view) {  }
}
