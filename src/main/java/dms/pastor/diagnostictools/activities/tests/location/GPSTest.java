/*
 * Checks whether the device has a GPS provider and shows its state, every fix it delivers, the
 * last known location and satellite counts. On each resume, setupGPS registers a location
 * listener, and on API 24 and later a GNSS status callback; onPause removes both when GPS was
 * found. The gpsFound flag chooses the menu: GPS settings, help and pass/fail items, or a fail
 * menu. Every result goes to Summary through Utils. Its extra text is extraInfo followed by the
 * latitude, longitude and satellite counts on screen.
 */
package dms.pastor.diagnostictools.activities.tests.location;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Date;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.activities.menu.Summary;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.enums.SummaryType;
import dms.pastor.diagnostictools.cdo.interfaces.TestInterface;
import dms.pastor.diagnostictools.cdo.utils.ToastUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

/**
 * GPS test, the last step of the sensor block: shows whether the GPS provider is on, every fix it
 * gives, the last known location and the satellites in use and in view; pass, fail and not-found
 * hand over to the summary.
 */
public class GPSTest extends Activity implements TestInterface {
    private static final String TAG = "DSDT GPS Test";
    /**
     * The activity that every result hands over to.
     */
    private final Class nextTest = Summary.class;
    /**
     * Collects notes during the test, here the permission-denied line, and begins the extra text
     * of every result.
     */
    private final StringBuilder extraInfo = new StringBuilder("");
    private LocationManager locationManager;
    /**
     * Recomputed on each resume; it picks the menu and tells onPause whether there are listeners
     * to remove.
     */
    private boolean gpsFound;
    /**
     * Kept from onCreateOptionsMenu so updateUI can swap the menu later; null until the options
     * menu has been created.
     */
    private Menu menu;
    private TextView gpsStatusTextView;
    private TableLayout gpsTableLayout;
    private TextView satellitesInUseTextView, satellitesInRangeTextView;
    private TextView latitudeTextView, longitudeTextView, altitudeTextView, accuracyTextView;
    private TextView speedTextView, bearingTextView, timeTextView, providerTextView;
    private TextView lastLocationTextView;

    /**
     * Registered from setupGPS without a looper, so its callbacks run on the main thread and may
     * update views directly.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            showLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // A status that matches none of the three cases leaves the label unchanged.
            switch (status) {
                case LocationProvider.AVAILABLE:
                    Utils.setTextWithColor(GPSTest.this, gpsStatusTextView, R.color.ok, getString(R.string.available));
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Utils.setTextWithColor(GPSTest.this, gpsStatusTextView, R.color.warning, getString(R.string.temporarily_unavailable));
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    Utils.setTextWithColor(GPSTest.this, gpsStatusTextView, R.color.error, getString(R.string.out_of_service));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            Utils.setTextWithColor(GPSTest.this, gpsStatusTextView, R.color.ok, getString(R.string.gps_found));
        }

        @Override
        public void onProviderDisabled(String provider) {
            Utils.setTextWithColor(GPSTest.this, gpsStatusTextView, R.color.error, getString(R.string.gps_pleaseTurnOn));
        }
    };

    // GnssStatus exists from API 24; on older systems the satellite rows keep their N/A
    private GnssStatus.Callback gnssCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_gps);
        // May be null; setupGPS treats a null manager as no GPS.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        gpsStatusTextView = (TextView) findViewById(R.id.gps_status_textView);
        gpsTableLayout = (TableLayout) findViewById(R.id.gpsTableLayout);
        satellitesInUseTextView = (TextView) findViewById(R.id.satellitesInUseTextView);
        satellitesInRangeTextView = (TextView) findViewById(R.id.satellitesInRangeTextView);
        latitudeTextView = (TextView) findViewById(R.id.latitudeTextView);
        longitudeTextView = (TextView) findViewById(R.id.longitudeTextView);
        altitudeTextView = (TextView) findViewById(R.id.altitudeTextView);
        accuracyTextView = (TextView) findViewById(R.id.accuracyTextView);
        speedTextView = (TextView) findViewById(R.id.speedTextView);
        bearingTextView = (TextView) findViewById(R.id.bearingTextView);
        timeTextView = (TextView) findViewById(R.id.timeTextView);
        providerTextView = (TextView) findViewById(R.id.providerTextView);
        lastLocationTextView = (TextView) findViewById(R.id.lastLocationTextView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setupGPS runs before updateUI so that the menu reflects the gpsFound value just
        // computed.
        setupGPS();
        updateUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listeners are only registered when gpsFound was true, so only then are they removed.
        if (gpsFound) {
            locationManager.removeUpdates(locationListener);
            // Stays null below API 24, because the callback is only created there.
            if (gnssCallback != null) {
                locationManager.unregisterGnssStatusCallback(gnssCallback);
            }
        }
    }

    private void setupGPS() {
        // Only checks that a GPS provider exists, not that it is switched on; a device with GPS
        // turned off still counts as found.
        gpsFound = locationManager != null && locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
        if (!gpsFound) {
            // INVISIBLE hides the rows but keeps their layout space.
            gpsTableLayout.setVisibility(View.INVISIBLE);
            Utils.setTextWithColor(this, gpsStatusTextView, R.color.error, getString(R.string.gps_not_found));
            return;
        }
        gpsTableLayout.setVisibility(View.VISIBLE);
        // An app cannot switch GPS on itself: the user is asked to do it in the location settings
        if (Utils.isGPSOn(locationManager)) {
            Utils.setTextWithColor(this, gpsStatusTextView, R.color.ok, getString(R.string.gps_found));
        } else {
            Utils.setTextWithColor(this, gpsStatusTextView, R.color.error, getString(R.string.gps_pleaseTurnOn));
            ToastUtils.shortMsg(this, getString(R.string.msg_manual_on_off));
        }
        // The last-location read and both registrations need location permission; without it a
        // SecurityException jumps to the catch, and the rows keep their earlier text.
        try {
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // Shown as latitude, longitude and the fix time in brackets, or the no-location text
            // when no fix is stored.
            lastLocationTextView.setText(last != null ? last.getLatitude() + ", " + last.getLongitude() + " (" + new Date(last.getTime()) + ")" : getString(R.string.gps_no_location));
            // A minimum time and distance of 0 deliver every fix the provider produces.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                gnssCallback = new GnssStatus.Callback() {
                    @Override
                    public void onFirstFix(int ttffMillis) {
                        Utils.setTextWithColor(GPSTest.this, gpsStatusTextView, R.color.ok, getString(R.string.gps_first_fix) + " " + ttffMillis + " ms");
                    }

                    @Override
                    public void onSatelliteStatusChanged(GnssStatus status) {
                        int inUse = 0;
                        // Counts the satellites used in the fix; for example, 9 satellites with 4
                        // marked usedInFix show 4 in use and 9 in range.
                        for (int i = 0; i < status.getSatelliteCount(); i++) {
                            if (status.usedInFix(i)) {
                                inUse++;
                            }
                        }
                        satellitesInUseTextView.setText(String.valueOf(inUse));
                        satellitesInRangeTextView.setText(String.valueOf(status.getSatelliteCount()));
                    }
                };
                locationManager.registerGnssStatusCallback(gnssCallback);
            }
        } catch (SecurityException e) {
            Log.w(TAG, "No location permission: " + e.getMessage());
            Utils.setTextWithColor(this, gpsStatusTextView, R.color.error, getString(R.string.gps_permission_denied));
            // Kept in extraInfo so that every later result carries the reason.
            extraInfo.append(getString(R.string.gps_permission_denied)).append("\n");
        }
    }

    private void showLocation(Location location) {
        // Raw Location values with units added; for example, a speed of 1.5 shows as 1.5 m/s.
        latitudeTextView.setText(String.valueOf(location.getLatitude()));
        longitudeTextView.setText(String.valueOf(location.getLongitude()));
        altitudeTextView.setText(location.getAltitude() + " m");
        accuracyTextView.setText(location.getAccuracy() + " m");
        speedTextView.setText(location.getSpeed() + " m/s");
        bearingTextView.setText(location.getBearing() + "°");
        timeTextView.setText(String.valueOf(new Date(location.getTime())));
        providerTextView.setText(location.getProvider());
    }

    @Override
    public void updateUI() {
        // The menu is null until the system creates it; after that, each call clears it first so
        // the items are not added twice.
        if (menu != null) {
            menu.clear();
            getMenuInflater().inflate(gpsFound ? R.menu.gpsmenu : R.menu.fail_menu, menu);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.menu = menu;
        updateUI();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.gpsSettingsItem:
                try {
                    // Help is started after the settings screen, so it opens on top of it; if the
                    // settings screen is missing, the exception skips the help as well.
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                    final Intent advice = new Intent(this, Help.class);
                    advice.putExtra("TOPIC", HelpType.GPS_ADVICE);
                    startActivity(advice);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.notFound(getApplicationContext(), "GPS settings");
                }
                return true;
            case R.id.help_item:
                final Intent help = new Intent(this, Help.class);
                help.putExtra("TOPIC", HelpType.GPS_DIAGNOSE);
                startActivity(help);
                return true;
            case R.id.passItem:
                addToSummary(SummaryType.SUCCESS, getString(R.string.gps_pass) + getString(R.string.selectedByUser), null);
                return true;
            case R.id.failItem:
                addReasonToFail(getString(R.string.gps_fail) + getString(R.string.selectedByUser), null);
                return true;
            case R.id.noFound:
                addToNotFound();
                return true;
            default:
                // Unknown items return false so the system can handle them.
                return false;
        }
    }

    // the fix on screen goes with the result into the extra info
    private String addFixToResult() {
        // Before the first fix, the latitude, longitude and satellite rows keep their layout text;
        // with 4 of 9 satellites the last line reads 4/9.
        return extraInfo + "\n----\nGPS test\n" + getString(R.string.gps_latitude) + ": " + latitudeTextView.getText()
                + "\n" + getString(R.string.gps_longitude) + ": " + longitudeTextView.getText()
                + "\n" + getString(R.string.satellites) + ": " + satellitesInUseTextView.getText() + "/" + satellitesInRangeTextView.getText() + "\n";
    }

    @Override
    public void addToSummary(SummaryType type, String message, String extra) {
        Log.d(TAG, "Result:" + type);
        // The extra text sent is the one built by addFixToResult, with the fix included.
        Utils.addToSummary(this, this, nextTest, type, message, addFixToResult());
    }

    @Override
    public void addReasonToFail(String message, String extra) {
        Log.d(TAG, "Result:" + SummaryType.FAIL);
        Utils.addReasonToFail(this, this, nextTest, message, addFixToResult());
    }

    @Override
    public void addToNotFound() {
        Log.d(TAG, "Result:" + SummaryType.NOT_SUPPORTED);
        // The not-found result sends only extraInfo, without the fix lines.
        Utils.addToSummary(this, this, nextTest, SummaryType.NOT_SUPPORTED, getString(R.string.gps_not_found), extraInfo.toString());
    }
}
