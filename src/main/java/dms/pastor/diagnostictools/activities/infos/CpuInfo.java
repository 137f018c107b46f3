/*
 * Shows two views of the processor: the core count from the Java runtime, and the raw text of the
 * kernel's processor information file. onCreate fills both once. readCpuInfo returns the whole
 * file as one string, or null on any IOException, and that null is what switches the second view
 * to N/A. The help menu item opens Help on the CPU topic.
 */
package dms.pastor.diagnostictools.activities.infos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.utils.UI;
import dms.pastor.diagnostictools.cdo.utils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Activity that shows the number of cores and the processor information of the system.
 */
public class CpuInfo extends Activity {

    private static final String TAG = "CPU INFO";
    /**
     * This is a fixed path. It exists on Linux-based systems such as Android, and readCpuInfo
     * reads it line by line.
     */
    private static final String CPU_INFO_FILE = "/proc/cpuinfo";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_cpu);

        TextView cpuBasicsText = (TextView) findViewById(R.id.cpuBasicsText);
        TextView cpuInfoText = (TextView) findViewById(R.id.cpuInfoText);

        // availableProcessors counts the processors available to the VM at this moment, so it can
        // differ from the number of processor entries the file lists.
        cpuBasicsText.setText(String.valueOf(Runtime.getRuntime().availableProcessors()));

        // Not every system lets the app read the processor information; then N/A is shown.
        String cpuInfo = readCpuInfo();
        if (cpuInfo != null) {
            cpuInfoText.setText(cpuInfo);
        } else {
            UI.setNA(this, cpuInfoText);
        }
    }

    private String readCpuInfo() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(CPU_INFO_FILE));
            StringBuilder sb = new StringBuilder("");
            String line;
            while ((line = reader.readLine()) != null) {
                // A newline is added after every line, so a three-line file gives text ending in
                // "\n". An empty file gives "", not null, and that is shown as it is.
                sb.append(line).append("\n");
            }
            return sb.toString();
        } catch (IOException e) {
            Log.w(TAG, "Unable to read " + CPU_INFO_FILE + ": " + e.getMessage());
            return null;
        } finally {
            // This runs on success and on failure. If the FileReader constructor throws, reader is
            // still null when it is passed here.
            Utils.close(reader, TAG);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.helpmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.help_item:
                Intent i = new Intent(this, Help.class);
                // The extra is a HelpType value, not a String.
                i.putExtra("TOPIC", HelpType.INFO_CPU);
                startActivity(i);
                return true;
            default:
                return false;
        }
    }
}
