/*
 * Lists one folder at a time, starting at external storage, as two parallel lists rebuilt
 * together: File objects here and display names in the adapter. A list position therefore indexes
 * both. A click on a folder lists that folder; a click on an .apk opens a dialog. Install sends
 * the file to the package installer with the apk MIME type. Uninstall reads the package name from
 * the archive and asks to delete that package. startPackageInstaller turns a missing handler into
 * a toast.
 */
package dms.pastor.diagnostictools.activities.tools;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File browser that starts in the external storage and lists its folders and .apk files: a folder
 * opens, an .apk file is handed to the package installer or the package it holds is uninstalled.
 */
public class AppInstaller extends ListActivity {

    private static final String TAG = "APP INSTALLER tool";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private TextView pathText;
    /**
     * Files shown in the list, in the same order as their names in the adapter; the first entry is
     * the parent folder when there is one.
     */
    private List<File> files = new ArrayList<File>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_appinstaller);

        pathText = (TextView) findViewById(R.id.path);
        showFolder(Environment.getExternalStorageDirectory());
    }

    private void showFolder(File folder) {
        pathText.setText(folder.getAbsolutePath());
        // A new list replaces the old one, so a position always refers to the folder now shown.
        files = new ArrayList<File>();
        List<String> names = new ArrayList<String>();

        // The root has no parent, so no "../" entry is added there and position 0 is its first
        // child.
        File parent = folder.getParentFile();
        if (parent != null) {
            files.add(parent);
            names.add("../");
        }

        // listFiles gives null when the folder can't be listed; only the toast and the "../" entry
        // remain.
        File[] content = folder.listFiles();
        if (content != null) {
            // File ordering compares path names, so entries come out by name, folders and files
            // mixed.
            Arrays.sort(content);
            for (File file : content) {
                if (file.isDirectory()) {
                    files.add(file);
                    names.add(file.getName() + "/");
                } else if (file.getName().toLowerCase().endsWith(".apk")) {
                    files.add(file);
                    names.add(file.getName());
                }
            }
        } else {
            ToastUtils.shortMsg(this, folder.getName() + " can't be read.");
        }
        setListAdapter(new ArrayAdapter<String>(this, R.layout.tools_appinstaller_row, R.id.rowText, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Valid because files and the adapter's names were filled in the same order.
        File file = files.get(position);
        if (file.isDirectory()) {
            showFolder(file);
        } else {
            askInstallOrUninstall(file);
        }
    }

    private void askInstallOrUninstall(final File apk) {
        AlertDialog.Builder apkDialog = new AlertDialog.Builder(this);
        apkDialog.setTitle(getResources().getString(R.string.apkUnAndInstall_title));
        apkDialog.setMessage(apk.getName());

        apkDialog.setPositiveButton("Install",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(apk), APK_MIME_TYPE);
                        startPackageInstaller(intent);
                    }
                });

        apkDialog.setNegativeButton("Uninstall",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The package to remove is the one the .apk file holds.
                        PackageInfo info = getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
                        // Null when the file can't be parsed as a package, so there is no name to
                        // uninstall.
                        if (info != null) {
                            startPackageInstaller(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + info.packageName)));
                        } else {
                            ToastUtils.shortMsg(getApplicationContext(), apk.getName() + " is not a valid app.");
                        }
                    }
                });
        apkDialog.show();
    }

    private void startPackageInstaller(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "Activity Not Found:" + e.getMessage());
            ToastUtils.notFound(getApplicationContext(), "Package installer");
        }
    }
}
