/*
 * Fills a fixed screen of text views, each with one Java system property of the running virtual
 * machine, read once in onCreate. setProperty pairs a view id with a property key. The value goes
 * through DomUtils.getUnknownWhenNullString, so a key the VM does not define reaches that helper
 * as null rather than going straight to the view. The help item opens Help on the Dalvik topic.
 */
package dms.pastor.diagnostictools.activities.infos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.utils.DomUtils;

/**
 * Activity that shows the properties of the virtual machine and the system it runs on.
 */
public class DalvikVMInfo extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_dalvikvm);

        // The order of these calls has no effect, because each one writes only its own view.
        setProperty(R.id.info_dvm_file_separator, "file.separator");
        setProperty(R.id.info_dvm_classpath, "java.class.path");
        setProperty(R.id.info_dvm_home, "java.home");
        setProperty(R.id.info_dvm_iotmpdir, "java.io.tmpdir");
        setProperty(R.id.info_dvm_library_path, "java.library.path");
        setProperty(R.id.info_dvm_java_vendor, "java.vendor");
        setProperty(R.id.info_dvm_java_vendor_url, "java.vendor.url");
        setProperty(R.id.info_dvm_libraries_version_value, "java.specification.version");
        setProperty(R.id.info_dvm_libraries_vendor_value, "java.specification.vendor");
        setProperty(R.id.info_dvm_specification_name, "java.specification.name");
        setProperty(R.id.info_dvm_version, "java.vm.version");
        setProperty(R.id.info_dvm_vendor, "java.vm.vendor");
        setProperty(R.id.info_dvm_name, "java.vm.name");
        setProperty(R.id.info_dvm_specification_version, "java.vm.specification.version");
        setProperty(R.id.info_dvm_specification_vendor_value, "java.vm.specification.vendor");
        // Separators such as a line break or "/" are shown as raw characters. A view can therefore
        // look empty or hold just a line break.
        setProperty(R.id.info_dvm_line_separator, "line.separator");
        setProperty(R.id.info_dvm_os_architecture, "os.arch");
        setProperty(R.id.info_dvm_os_name, "os.name");
        setProperty(R.id.info_dvm_os_version, "os.version");
        setProperty(R.id.info_dvm_path_separator, "path.separator");
        setProperty(R.id.info_dvm_user_directory, "user.dir");
    }

    /**
     * id must name a TextView in the info_dalvikvm layout. Any other view type fails the cast with
     * a ClassCastException.
     */
    private void setProperty(int id, String key) {
        ((TextView) findViewById(id)).setText(DomUtils.getUnknownWhenNullString(System.getProperty(key)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared help menu holds the help item handled in onOptionsItemSelected. Returning
        // true lets the menu be shown.
        getMenuInflater().inflate(R.menu.helpmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.help_item:
                Intent i = new Intent(this, Help.class);
                // The topic is passed as the HelpType enum value.
                i.putExtra("TOPIC", HelpType.DALVIK_INFO_DIAGNOSE);
                startActivity(i);
                return true;
            default:
                return false;
        }
    }
}
