/*
 * Reports on the external storage and writes text to it. A state check gates saving, and the size
 * methods each build a fresh StatFs over the storage root and multiply block counts by block size.
 * A broadcast filter and an action-to-text mapping let a screen follow a card being inserted,
 * ejected or removed; checkState expects the action of an intent received through the filter from
 * getIntentMediaFilter. No state is kept, so every call reads the storage anew.
 */
package dms.pastor.diagnostictools.cdo.utils;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Files and the external memory (card).
 */
public class FileUtils {
    /**
     * Log tag for this class, also handed to Utils.close when the writer is closed.
     */
    private static final String TAG = "DSDT FileUtils";

    /**
     * Save the text to a file of that name on the external storage.
     *
     * @return false when the storage is not writable
     */
    public static boolean saveTextToFile(String text, String fileName) throws IOException {
        // Only MEDIA_MOUNTED counts as writable; a read-only mount also returns false, before any
        // file is opened.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Log.w(TAG, "External storage is not writable, " + fileName + " not saved.");
            return false;
        }
        // The writer stays null when the FileWriter constructor throws, and that value is what the
        // finally block hands to Utils.close; an IOException from opening or writing still reaches
        // the caller, so true is returned only after the write.
        FileWriter writer = null;
        try {
            // The file goes in the root of the external storage directory, and FileWriter replaces
            // an existing file of that name.
            writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), fileName));
            writer.write(text);
        } finally {
            Utils.close(writer, TAG);
        }
        return true;
    }

    public static String getMemoryCardState() {
        // Any state other than the two mounted ones, for example removed or unmounted, falls to
        // the default message.
        switch (Environment.getExternalStorageState()) {
            case Environment.MEDIA_MOUNTED:
                return "External Drive exist and you can WRITE and READ.";
            case Environment.MEDIA_MOUNTED_READ_ONLY:
                return "External Drive exist BUT you can READ only.";
            default:
                return "You don't have or you don't have access to external drive at the moment.";
        }
    }

    public static boolean isExternalMemoryAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Counts only the blocks available to apps, for example 1000 blocks × 4096 bytes = 4,096,000
     * bytes.
     */
    public static long getAvailableExternalMemorySize() {
        StatFs stat = getExternalStat();
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static long getFreeExternalMemorySize() {
        StatFs stat = getExternalStat();
        return stat.getFreeBlocksLong() * stat.getBlockSizeLong();
    }

    public static long getTotalExternalMemorySize() {
        StatFs stat = getExternalStat();
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    /**
     * Used is total minus free, so blocks that are free but not available to apps are not counted
     * as used; 8000 total and 3000 free blocks of 4096 bytes give 5000 × 4096 = 20,480,000 bytes.
     */
    public static long getUsedMemory() {
        return getTotalExternalMemorySize() - getFreeExternalMemorySize();
    }

    /**
     * Each call takes a new snapshot, so getUsedMemory reads two snapshots, and they can differ if
     * files change between them.
     */
    private static StatFs getExternalStat() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath());
    }

    // Media broadcasts carry a file: URI, so the filter needs that scheme to match them
    public static IntentFilter getIntentMediaFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
        intentFilter.addDataScheme("file");
        return intentFilter;
    }

    // Show the card's state after a broadcast; other actions leave the view as it is
    public static void checkState(TextView view, String action) {
        switch (action) {
            case Intent.ACTION_MEDIA_MOUNTED:
                view.setText(R.string.card_inserted);
                break;
            case Intent.ACTION_MEDIA_REMOVED:
                view.setText(R.string.card_removed);
                break;
            case Intent.ACTION_MEDIA_UNMOUNTED:
                view.setText(R.string.card_unmounted);
                break;
            case Intent.ACTION_MEDIA_BAD_REMOVAL:
                view.setText(R.string.card_removed_unmounted);
                break;
            case Intent.ACTION_MEDIA_EJECT:
                view.setText(R.string.card_preparing_to_eject);
                break;
            case Intent.ACTION_MEDIA_UNMOUNTABLE:
                view.setText(R.string.card_incompatible);
                break;
            default:
                break;
        }
    }
}
