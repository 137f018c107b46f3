/*
 * Checks the GPS test screen under Robolectric, with both location permissions granted and a
 * shadow LocationManager that the tests drive directly. One test feeds in a last known location, a
 * simulated fix and a GNSS status, then checks each field, the settings and help intents, and the
 * pass result. The other test covers GPS switched off, a failed run confirmed in a dialog, and a
 * removed provider reported as not supported. Results are read from the "testResults" preferences
 * with SingleDiagnose set to false, and both tests end with Summary started.
 */
package dms.pastor.diagnostictools.activities.tests.location;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.menu.Summary;
import dms.pastor.diagnostictools.cdo.enums.HelpType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GPSTestTest {
    private ShadowLocationManager locations;
    private SharedPreferences results;

    @Before
    public void setUp() {
        Application context = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before any screen is built.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        results = context.getSharedPreferences("testResults", Context.MODE_PRIVATE);
        results.edit().putBoolean("SingleDiagnose", false).commit();
    }

    private static String text(GPSTest activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // every activity started since the last call, latest first
    private static List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        // getNextStartedActivity removes one intent per call and returns null once none are left,
        // which ends the loop. A later call of started() therefore sees only activities started
        // since this one.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            intents.add(i);
        }
        return intents;
    }

    private static Location location(double latitude, double longitude) {
        // Only provider, coordinates and a fixed time are set; callers add altitude, accuracy,
        // speed and bearing where needed.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(1700000000000L);
        return location;
    }

    @Test
    public void gpsShowsFixLastLocationAndSatellitesAndStoresPass() {
        // Set before creation, so the last-location text is built from it and begins "50.0, 19.9
        // (".
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(50.0, 19.9));
        GPSTest activity = Robolectric.buildActivity(GPSTest.class).setup().get();
        assertEquals(activity.getString(R.string.gps_found), text(activity, R.id.gps_status_textView));
        assertTrue(text(activity, R.id.lastLocationTextView).startsWith("50.0, 19.9 ("));

        Location fix = location(51.5, -0.25);
        fix.setAltitude(35.0);
        fix.setAccuracy(4.0f);
        fix.setSpeed(1.5f);
        fix.setBearing(90.0f);
        locations.simulateLocation(fix);
        // In the builder, the eighth argument is usedInFix. Satellites 1 and 2 set it and
        // satellite 3 does not, so 2 are in use and 3 are in view.
        locations.simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 30f, 45f, 90f, true, true, true, false, 0f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 2, 25f, 30f, 180f, true, true, true, false, 0f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 3, 10f, 10f, 270f, false, false, false, false, 0f, false, 0f)
                .build());
        // Runs the location and status callbacks queued on the main looper before the fields are
        // read.
        ShadowLooper.idleMainLooper();

        assertEquals("51.5", text(activity, R.id.latitudeTextView));
        assertEquals("-0.25", text(activity, R.id.longitudeTextView));
        // Altitude and accuracy gain " m", speed " m/s" and bearing "°", each after the float's
        // default string.
        assertEquals("35.0 m", text(activity, R.id.altitudeTextView));
        assertEquals("4.0 m", text(activity, R.id.accuracyTextView));
        assertEquals("1.5 m/s", text(activity, R.id.speedTextView));
        assertEquals("90.0°", text(activity, R.id.bearingTextView));
        assertEquals(LocationManager.GPS_PROVIDER, text(activity, R.id.providerTextView));
        assertEquals("2", text(activity, R.id.satellitesInUseTextView));
        assertEquals("3", text(activity, R.id.satellitesInRangeTextView));

        shadowOf(activity).clickMenuItem(R.id.gpsSettingsItem);
        List<Intent> settings = started();
        // started() lists the latest first, so the help screen with GPS_ADVICE is at index 0 and
        // the system location settings, started earlier, is at index 1.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.get(1).getAction());
        assertEquals(HelpType.GPS_ADVICE, settings.get(0).getSerializableExtra("TOPIC"));

        shadowOf(activity).clickMenuItem(R.id.passItem);
        assertEquals("GPS test passed" + activity.getString(R.string.selectedByUser), results.getString("SUCCESS", ""));
        // EXTRA_INFO is passed as the failure message, so a mismatch prints the whole text.
        assertTrue(results.getString("EXTRA_INFO", ""), results.getString("EXTRA_INFO", "").contains("Latitude: 51.5\nLongitude: -0.25\nSatellites (in use/in view): 2/3"));
        // started() drains the list again, so its first entry comes from the pass click.
        assertEquals(Summary.class, shadowOf(started().get(0)).getIntentClass());
    }

    @Test
    public void gpsOffAsksToTurnItOnAndFailsWithUnknownSatellitesAndNoGpsIsNotSupported() {
        // The provider still exists but is disabled, which gives the please-turn-on text instead
        // of not-found.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        GPSTest off = Robolectric.buildActivity(GPSTest.class).setup().get();
        assertEquals(off.getString(R.string.gps_pleaseTurnOn), text(off, R.id.gps_status_textView));
        shadowOf(off).clickMenuItem(R.id.failItem);
        // Fail waits for confirmation; the positive button completes it, and the idle lets
        // anything posted by that click run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // No GNSS status arrived on this screen, so both satellite counts are recorded as N/A.
        assertTrue(results.getString("EXTRA_INFO", ""), results.getString("EXTRA_INFO", "").endsWith("Satellites (in use/in view): N/A/N/A\n"));

        // Removing the provider entirely gives the not-found text and hides the table while
        // keeping its space (INVISIBLE).
        locations.removeProvider(LocationManager.GPS_PROVIDER);
        GPSTest activity = Robolectric.buildActivity(GPSTest.class).setup().get();
        assertEquals(activity.getString(R.string.gps_not_found), text(activity, R.id.gps_status_textView));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.gpsTableLayout).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.noFound);
        // Not-found records exactly "GPS not found." with a newline under NOT_SUPPORTED.
        assertEquals("GPS not found.\n", results.getString("NOT_SUPPORTED", ""));
        assertEquals(Summary.class, shadowOf(started().get(0)).getIntentClass());
    }
}
