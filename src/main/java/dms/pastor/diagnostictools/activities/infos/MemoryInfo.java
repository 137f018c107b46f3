/*
 * Shows this app's heap figures and the external storage sizes, and keeps them current while the
 * screen is in front. onCreate looks up every TextView once. onResume registers one receiver for
 * media events and for device storage low and OK broadcasts, then fills the views, and onPause
 * unregisters it. Each broadcast updates the low storage warning, passes its action to
 * FileUtils.checkState with the state view, and refreshes every figure through updateStats. The
 * views must be bound in onCreate before any resume or broadcast writes to them.
 */
package dms.pastor.diagnostictools.activities.infos;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.cdo.utils.FileUtils;

public class MemoryInfo extends Activity {


    private TextView memoryCardStatusText;
    private TextView memoryCardStateText;
    private TextView memoryCardTestResultText;

    private TextView memCardAvailableFreeSizeText;
    private TextView memCardFreeSizeText;
    private TextView memoryCardTotalSizeText;
    private TextView memoryCardUsedSpaceText;
    private TextView deviceMaxMemoryValue;
    private TextView deviceTotalMemoryValue;
    private TextView deviceFreeMemoryValue;
    private TextView lowMemoryWarningText;

    /**
     * One receiver instance serves all three registrations, so the single unregisterReceiver call
     * in onPause removes every filter it was added with.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Media actions match neither case and go straight to the state check and refresh
            // below.
            switch (action) {
                case Intent.ACTION_DEVICE_STORAGE_LOW:
                    // The warning view starts GONE in onCreate and is shown from the first warning.
                    lowMemoryWarningText.setVisibility(View.VISIBLE);
                    lowMemoryWarningText.setText(R.string.disk_space_low);
                    lowMemoryWarningText.setTextColor(getResources().getColor(R.color.red));
                    break;
                // An OK broadcast changes only text and color, so if it arrives before any low
                // warning the view stays GONE.
                case Intent.ACTION_DEVICE_STORAGE_OK:
                    lowMemoryWarningText.setText(getResources().getString(R.string.ok));
                    lowMemoryWarningText.setTextColor(getResources().getColor(R.color.ok));
                    break;
            }
            // Runs after the switch for every action, media events included; updateStats then
            // re-reads all sizes, since a mount, a removal or a storage change can alter them.
            FileUtils.checkState(memoryCardStateText, action);
            updateStats();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.info_memory);
        //Memory Card
        memoryCardStatusText = (TextView) findViewById(R.id.memoryCardStatusText);
        memoryCardStateText = (TextView) findViewById(R.id.memoryCardStateText);
        memoryCardTestResultText = (TextView) findViewById(R.id.memoryCardTestResultText);

        //Mem stat objects
        memCardAvailableFreeSizeText = (TextView) findViewById(R.id.memCardAvailableFreeSizeText);
        memCardFreeSizeText = (TextView) findViewById(R.id.memCardFreeSizeText);
        memoryCardTotalSizeText = (TextView) findViewById(R.id.memoryCardTotalSizeText);
        memoryCardUsedSpaceText = (TextView) findViewById(R.id.memCardUsedSpaceText);

        //Ram stats
        deviceMaxMemoryValue = (TextView) findViewById(R.id.maxMemoryValue);
        deviceTotalMemoryValue = (TextView) findViewById(R.id.totalMemoryValue);
        deviceFreeMemoryValue = (TextView) findViewById(R.id.freeMemoryValue);

        //Other objects
        lowMemoryWarningText = (TextView) findViewById(R.id.lowMemoryWarningText);
        // Hidden until the first low storage warning arrives.
        lowMemoryWarningText.setVisibility(View.GONE);

    }

    /**
     * stop checking.
     */
    @Override
    protected final void onPause() {
        super.onPause();
        if (mReceiver != null) {
            // Undoes the registrations made in onResume; onPause only follows onResume, so the
            // receiver is registered whenever this runs.
            unregisterReceiver(mReceiver);
        }
    }


    /**
     * Re-check memory status and all statics
     */
    @Override
    protected final void onResume() {
        super.onResume();
        if (mReceiver != null) {
            // Registering on every resume, paired with the unregister in onPause, limits broadcast
            // handling to the time the activity is in front. The state text and figures are read
            // right away because events sent while paused were not received.
            registerAllReceivers();
            memoryCardStateText.setText(FileUtils.getMemoryCardState());
            updateStats();
        }
    }


    /**
     * Adds the three filters the receiver's switch and state check expect: the media filter from
     * FileUtils, storage low and storage OK.
     */
    private void registerAllReceivers() {
        //Register any mounted or removed
        registerReceiver(mReceiver, FileUtils.getIntentMediaFilter());

        //Register low memory warning
        final IntentFilter lowDeviceMemoryWarningFilter =
                new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
        // Each filter is registered separately with the same receiver, and Android keeps all of
        // them until the one unregister call.
        registerReceiver(mReceiver, lowDeviceMemoryWarningFilter);

        //Register low memory back to normal
        final IntentFilter lowDeviceMemoryOkFilter =
                new IntentFilter(Intent.ACTION_DEVICE_STORAGE_OK);
        registerReceiver(mReceiver, lowDeviceMemoryOkFilter);

    }

    /**
     * Check and update memory stats.
     */
    private void updateStats() {

        // These come from Runtime, so they are the Java heap limits of this app's process, not the
        // device's RAM. Each byte count is followed by the bytes string, e.g. 268435456 shows as
        // "268435456 " plus that string.
        deviceMaxMemoryValue.setText(String.format("%s %s",
                Runtime.getRuntime().maxMemory(), getString(R.string.bytes)));
        deviceTotalMemoryValue.setText(String.format("%s %s",
                Runtime.getRuntime().totalMemory(), getString(R.string.bytes)));
        deviceFreeMemoryValue.setText(String.format("%s %s",
                Runtime.getRuntime().freeMemory(), getString(R.string.bytes)));
        // The status view gets the same state string that onResume writes to the state view.
        memoryCardStatusText.setText(FileUtils.getMemoryCardState());
        // Without external storage the four size views show the not-available text in the off
        // color rather than keeping old numbers; when it is back they get fresh values in the ok
        // color.
        if (FileUtils.isExternalMemoryAvailable()) {
            memCardAvailableFreeSizeText.setText(String.format("%s %s",
                    FileUtils.getAvailableExternalMemorySize(), getString(R.string.bytes)));
            memCardFreeSizeText.setText(String.format("%s %s",
                    FileUtils.getFreeExternalMemorySize(), getString(R.string.bytes)));
            memoryCardTotalSizeText.setText(String.format("%s %s",
                    FileUtils.getTotalExternalMemorySize(), getString(R.string.bytes)));
            memoryCardUsedSpaceText.setText(String.format("%s %s",
                    FileUtils.getUsedMemory(), getString(R.string.bytes)));
            //set color
            final int ok = getResources().getColor(R.color.ok);
            memCardAvailableFreeSizeText.setTextColor(ok);
            memCardFreeSizeText.setTextColor(ok);
            memoryCardTotalSizeText.setTextColor(ok);
            memoryCardUsedSpaceText.setTextColor(ok);
        } else {
            final String noString = getResources().getString(R.string.noAvailable);
            memCardAvailableFreeSizeText.setText(noString);
            memCardFreeSizeText.setText(noString);
            memoryCardTotalSizeText.setText(noString);
            memoryCardUsedSpaceText.setText(noString);
            //set color
            final int off = getResources().getColor(R.color.off);
            memCardAvailableFreeSizeText.setTextColor(off);
            memCardFreeSizeText.setTextColor(off);
            memoryCardTotalSizeText.setTextColor(off);
            memoryCardUsedSpaceText.setTextColor(off);
        }
    }

}
