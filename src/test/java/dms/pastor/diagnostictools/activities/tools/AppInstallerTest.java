/*
 * Robolectric tests for AppInstaller, the file browser that hands an .apk to the system installer
 * or uninstaller. setUp creates an "apps" folder on mounted external storage holding one real .apk
 * and one text file. Each test opens the browser from the Tools screen, moves into that folder,
 * taps the .apk and then presses one of the dialog's buttons. The intent the installer starts is
 * then checked.
 */
package dms.pastor.diagnostictools.activities.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.menu.Tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppInstallerTest {

    private File apps;
    private File apk;

    @Before
    public void setUp() throws Exception {
        // The storage state is set to mounted so the external storage directory can be read and
        // written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        apps = new File(Environment.getExternalStorageDirectory(), "apps");
        apps.mkdirs();
        // The app's own resource package is a real .apk holding this app's package name.
        apk = new File(apps, "demo.apk");
        // This copies the build's resource package from "target" relative to the working
        // directory, so the tests need that file to be built first.
        Files.copy(Paths.get("target", "resources.ap_"), apk.toPath());
        // The text file must not appear in the listing, which shows that only .apk files and
        // folders are offered.
        new File(apps, "notes.txt").createNewFile();
    }

    private AppInstaller openFromTools() {
        Tools tools = Robolectric.buildActivity(Tools.class).setup().get();
        // Choosing the install option shows a warning toast and starts AppInstaller. That intent
        // is then used to build the installer.
        tools.findViewById(R.id.apkUnAndInstall_radio).performClick();
        assertEquals(tools.getString(R.string.apkInstall_warning), ShadowToast.getTextOfLatestToast());
        return Robolectric.buildActivity(AppInstaller.class, shadowOf(tools).getNextStartedActivity()).setup().get();
    }

    private List<String> listed(AppInstaller installer) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < installer.getListAdapter().getCount(); i++) {
            names.add((String) installer.getListAdapter().getItem(i));
        }
        return names;
    }

    private AlertDialog openApk(AppInstaller installer) {
        ListView list = installer.getListView();
        // Folders are listed with a trailing slash. The click passes a null view and id 0 because
        // only the position is used to find the entry.
        list.performItemClick(null, listed(installer).indexOf("apps/"), 0);
        assertEquals(apps.getAbsolutePath(), ((TextView) installer.findViewById(R.id.path)).getText().toString());
        assertEquals(Arrays.asList("../", "demo.apk"), listed(installer));
        // Position 1 is demo.apk, just after the "../" entry.
        list.performItemClick(null, 1, 0);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * After the button is pressed, idling the main looper lets the posted handler run before the
     * started intent is read.
     */
    private Intent choose(AppInstaller installer, AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(installer).getNextStartedActivity();
    }

    @Test
    public void apkFromStorageIsHandedToThePackageInstaller() {
        AppInstaller installer = openFromTools();
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                ((TextView) installer.findViewById(R.id.path)).getText().toString());
        Intent install = choose(installer, openApk(installer), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The data is a file Uri to the copied apk and the type is the package-archive MIME type,
        // which is what the installer screen receives.
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void uninstallRemovesThePackageTheApkHolds() {
        AppInstaller installer = openFromTools();
        Intent uninstall = choose(installer, openApk(installer), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The package name is read from inside the apk. This apk holds the app's own package, so
        // the uninstall targets that package.
        assertEquals("package:dms.pastor.diagnostictools", uninstall.getDataString());
    }
}
