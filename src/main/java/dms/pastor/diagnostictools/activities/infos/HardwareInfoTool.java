/*
 * Builds one list of strings in onCreate: first every system feature the package manager reports,
 * then one "SENSOR: " entry per sensor. The list is shown in a ListView. The same list feeds the
 * menu: getResult joins it into newline-separated text, which saveToFile writes to
 * Config.HARDWARE_INFO_FILE and the copy item puts on the clipboard. The help item opens Help on
 * the hardware topic.
 */
package dms.pastor.diagnostictools.activities.infos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.cdo.Config;
import dms.pastor.diagnostictools.cdo.clipboard.Clipboard4;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.utils.FileUtils;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Lists the hardware features the system declares and the sensors of the device; the list can be
 * saved to a file or copied as text.
 */
public class HardwareInfoTool extends Activity {

    /**
     * Filled only in onCreate and read by getResult. The adapter is built on this same list, so
     * its order is the display order and the order of the saved text.
     */
    private final ArrayList<String> hardwareList = new ArrayList<String>();
    private Clipboard4 clipboard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_hardinfo);
        // Created in onCreate, before any menu item can be chosen. The copy item relies on it
        // being set.
        clipboard = new Clipboard4();

        // The OpenGL ES version comes as a feature without a name.
        FeatureInfo[] features = getPackageManager().getSystemAvailableFeatures();
        if (features != null) {
            for (FeatureInfo feature : features) {
                // A feature whose name is null describes the OpenGL ES version. getGlEsVersion
                // turns its packed value into text such as "3.0".
                if (feature.name != null) {
                    hardwareList.add(feature.name);
                } else {
                    hardwareList.add("OpenGL ES " + feature.getGlEsVersion());
                }
            }
        }

        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // TYPE_ALL asks for every sensor. Sensors sharing a name each get their own entry.
        for (Sensor s : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
            hardwareList.add("SENSOR: " + s.getName());
        }

        ListView list = (ListView) findViewById(R.id.hardware_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, hardwareList));
    }

    private String getResult() {
        // Every item is followed by "\n". The items "a" and "b" give "a\nb\n", and an empty list
        // gives "".
        StringBuilder sb = new StringBuilder("");
        for (String item : hardwareList) {
            sb.append(item).append("\n");
        }
        return sb.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.helpmenu, menu);
        // These two items are added in code after the help item inflated from XML. Menu.NONE means
        // no group and no explicit order.
        menu.add(Menu.NONE, R.id.save2file_item, Menu.NONE, R.string.save2file);
        menu.add(Menu.NONE, R.id.copyAsText_item, Menu.NONE, R.string.saveAsCopyText);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.help_item:
                Intent i = new Intent(this, Help.class);
                i.putExtra("TOPIC", HelpType.HARDWARE_INFO);
                startActivity(i);
                return true;
            case R.id.save2file_item:
                saveToFile();
                return true;
            case R.id.copyAsText_item:
                clipboard.saveText(this, getResult());
                ToastUtils.shortMsg(this, getString(R.string.copied2clipboard));
                return true;
            default:
                return false;
        }
    }

    private void saveToFile() {
        try {
            // A false return and a thrown exception both show error_unableToSave. Only the
            // exception adds its message.
            if (FileUtils.saveTextToFile(getResult(), Config.HARDWARE_INFO_FILE)) {
                ToastUtils.shortMsg(this, "Hardware info was saved to " + Config.HARDWARE_INFO_FILE);
            } else {
                ToastUtils.shortMsg(this, getString(R.string.error_unableToSave));
            }
        } catch (Exception e) {
            ToastUtils.shortMsg(this, getString(R.string.error_unableToSave) + "\nError:" + e.getMessage());
        }
    }
}
