/*
 * Menu of device information screens. Each of ten radio buttons in the layout opens its own info
 * activity when clicked. Camera info opens only after a hardware check, otherwise a toast explains
 * the camera is missing. A help item in the options menu opens Help with the INFOS_DIAGNOSE topic.
 * onCreate must bind the buttons and set this activity as their listener before any click reaches
 * onClick, which matches views by id.
 */
package dms.pastor.diagnostictools.activities.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.activities.infos.BatteryInfo;
import dms.pastor.diagnostictools.activities.infos.CameraInfo;
import dms.pastor.diagnostictools.activities.infos.CpuInfo;
import dms.pastor.diagnostictools.activities.infos.DalvikVMInfo;
import dms.pastor.diagnostictools.activities.infos.GeneralInfo;
import dms.pastor.diagnostictools.activities.infos.HardwareInfoTool;
import dms.pastor.diagnostictools.activities.infos.MemoryInfo;
import dms.pastor.diagnostictools.activities.infos.ScreenResolutionInfo;
import dms.pastor.diagnostictools.activities.infos.TelephonyInfo;
import dms.pastor.diagnostictools.activities.tools.net.NetworkInfo;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.utils.CameraUtils;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;

public class Infos extends Activity implements View.OnClickListener {

    /**
     * One field per radio button, kept only so onCreate can attach the shared listener to each.
     */
    private RadioButton general_info_radio;
    private RadioButton cpu_info_radio;
    private RadioButton telephony_info_radio;
    private RadioButton screen_resolution_info_radio;
    private RadioButton hardware_info_radio;
    private RadioButton battery_info_radio;
    private RadioButton network_info_radio;
    private RadioButton memCard_radio;
    private RadioButton dalvikVM_info_radio;
    private RadioButton camera_info_radio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, or every findViewById below returns null and the listener
        // calls fail.
        this.setContentView(R.layout.info_selection);
        // classic UI elements
        this.general_info_radio = (RadioButton) this.findViewById(R.id.general_info_radio);
        this.cpu_info_radio = (RadioButton) this.findViewById(R.id.cpu_info_radio);
        this.telephony_info_radio = (RadioButton) this.findViewById(R.id.telephony_info_radio);
        this.screen_resolution_info_radio = (RadioButton) this.findViewById(R.id.screen_resolution_info_radio);
        this.hardware_info_radio = (RadioButton) this.findViewById(R.id.hardware_info_radio);
        this.battery_info_radio = (RadioButton) this.findViewById(R.id.battery_info_radio);
        this.network_info_radio = (RadioButton) this.findViewById(R.id.network_info_radio);
        this.memCard_radio = (RadioButton) this.findViewById(R.id.memCard_radio);
        this.dalvikVM_info_radio = (RadioButton) this.findViewById(R.id.dalvikVM_info_radio);
        this.camera_info_radio = (RadioButton) this.findViewById(R.id.camera_info_radio);

        // set listeners
        this.general_info_radio.setOnClickListener(this);
        this.cpu_info_radio.setOnClickListener(this);
        this.telephony_info_radio.setOnClickListener(this);
        this.screen_resolution_info_radio.setOnClickListener(this);
        this.hardware_info_radio.setOnClickListener(this);
        this.battery_info_radio.setOnClickListener(this);
        this.network_info_radio.setOnClickListener(this);
        this.memCard_radio.setOnClickListener(this);
        this.dalvikVM_info_radio.setOnClickListener(this);
        this.camera_info_radio.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, and there is no default branch, so a click from any other view
        // is silently ignored.
        switch (v.getId()) {
            case R.id.general_info_radio:
                Intent i1 = new Intent(this, GeneralInfo.class);
                this.startActivity(i1);
                break;
            case R.id.battery_info_radio:
                Intent i2 = new Intent(this, BatteryInfo.class);
                this.startActivity(i2);
                break;
            case R.id.cpu_info_radio:
                Intent i3 = new Intent(this, CpuInfo.class);
                this.startActivity(i3);
                break;
            case R.id.hardware_info_radio:
                Intent i4 = new Intent(this, HardwareInfoTool.class);
                this.startActivity(i4);
                break;
            case R.id.screen_resolution_info_radio:
                Intent i6 = new Intent(this, ScreenResolutionInfo.class);
                this.startActivity(i6);
                break;
            case R.id.telephony_info_radio:
                Intent i7 = new Intent(this, TelephonyInfo.class);
                this.startActivity(i7);
                break;
            case R.id.network_info_radio:
                Intent i8 = new Intent(this, NetworkInfo.class);
                this.startActivity(i8);
                break;
            case R.id.memCard_radio:
                Intent i9 = new Intent(this, MemoryInfo.class);
                this.startActivity(i9);
                break;
            case R.id.camera_info_radio:
                // The camera check runs on every click, so CameraInfo is never started on a device
                // the check rejects. The user gets a short toast instead.
                if (CameraUtils.checkCameraHardware(this)) {
                    Intent i21 = new Intent(this, CameraInfo.class);
                    this.startActivity(i21);
                } else {
                    ToastUtils.shortMsg(this, getString(R.string.e_camera_notFound));
                }
                break;
            case R.id.dalvikVM_info_radio:
                Intent i22 = new Intent(this, DalvikVMInfo.class);
                this.startActivity(i22);
                break;
        }
    }

    /**
     * Both the options menu and the context menu inflate the same helpmenu, so both feed
     * menuSelection.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.helpmenu, menu);
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.helpmenu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context and options menu selections share one handler, so help works the same from
        // either.
        return menuSelection(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuSelection(item);
    }

    /**
     * Returns true only for the help item, so the framework can handle any other item, such as the
     * action bar home button.
     */
    private boolean menuSelection(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.help_item:
                Intent i = new Intent(this, Help.class);
                // The HelpType enum is passed as a Serializable extra under the key "TOPIC", which
                // Help must read with the same key.
                i.putExtra("TOPIC", HelpType.INFOS_DIAGNOSE);
                startActivity(i);
                break;
            default:
                // False hands unhandled items back to the framework.
                result = false;
        }
        return result;
    }
}
