/*
 * Camera test driven by the user. onCreate checks for camera hardware and records its
 * availability. The toggle opens or releases the camera. Opening starts the preview once both the
 * camera and the surface exist, whichever comes last. Capture takes a picture, and onPictureTaken
 * records it and restarts the preview. An error at any step releases the camera, unchecks the
 * toggle and marks the error in DataContainer. updateUI shows the progress from DataContainer and
 * enables capture only while the camera is open. The menu records the result and names
 * ConnectivityTestIntro as the next screen.
 */
package dms.pastor.diagnostictools.activities.tests.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.intro.ConnectivityTestIntro;
import dms.pastor.diagnostictools.cdo.DataContainer;
import dms.pastor.diagnostictools.cdo.enums.SummaryType;
import dms.pastor.diagnostictools.cdo.utils.CameraUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

import java.io.IOException;

/**
 * Camera test: finds the camera, turns it on with its preview and takes a picture. Each step is
 * recorded in DataContainer, whose progress is shown.
 */
public class CameraTest extends Activity implements OnClickListener, SurfaceHolder.Callback, Camera.PictureCallback {
    private static final String TAG = "DSDT CAMERA TEST";
    private Camera camera;
    private SurfaceView preview;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed. openCamera checks it, and
     * surfaceCreated checks camera, so the preview starts exactly when both are ready, in either
     * order.
     */
    private boolean surfaceReady = false;
    private boolean cameraFound;
    private ToggleButton cameraStateButton;
    private Button captureButton;
    private TextView status;
    private TextView progress;
    /**
     * Holds the test progress shared with the rest of the app. updateUI reads it for the text and
     * colour.
     */
    private DataContainer dc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcamera);
        dc = DataContainer.getDataContainer(this);

        status = (TextView) findViewById(R.id.device_title);
        progress = (TextView) findViewById(R.id.camera_testProgress_value);
        cameraStateButton = (ToggleButton) findViewById(R.id.cameraStateButton);
        cameraStateButton.setOnClickListener(this);
        captureButton = (Button) findViewById(R.id.button_capture);
        captureButton.setOnClickListener(this);
        preview = new SurfaceView(this);
        // The surface is made in code. Its callbacks start after it is attached to the frame on
        // the next line.
        preview.getHolder().addCallback(this);
        ((FrameLayout) findViewById(R.id.camera_preview)).addView(preview);

        cameraFound = CameraUtils.checkCameraHardware(this);
        if (cameraFound) {
            dc.passCameraAvailable();
        } else {
            // Without a camera the toggle is disabled, so openCamera cannot be reached.
            // onCreateOptionsMenu also offers only the fail set.
            cameraStateButton.setEnabled(false);
            Utils.setTextWithColor(this, status, R.color.error, getString(R.string.e_camera_notFound));
        }
        updateUI();
    }

    @Override
    protected void onPause() {
        // The camera is released for other apps; the user turns it on again after coming back.
        releaseCamera();
        // Keeps the toggle showing off, to match the camera just released.
        cameraStateButton.setChecked(false);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cameraStateButton:
                if (cameraStateButton.isChecked()) {
                    openCamera();
                } else {
                    releaseCamera();
                }
                break;
            case R.id.button_capture:
                takePicture();
                break;
            default:
                Log.d(TAG, "Bug? in Camera diagnose?");
                break;
        }
        // Runs after every click, so the capture button always follows whether a camera is open.
        updateUI();
    }

    private void openCamera() {
        try {
            camera = CameraUtils.getCameraInstance();
            // Recorded only after getCameraInstance returns. If it throws, control goes to error
            // and this step is not passed.
            dc.passCameraOn();
            Utils.setTextWithColor(this, status, R.color.on, getString(R.string.camera_turning_on));
            if (surfaceReady) {
                startPreview(preview.getHolder());
            }
        } catch (Exception e) {
            error(e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview is stopped before release. Setting camera to null makes later checks
            // treat it as closed and makes a second call do nothing.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            error(e);
        }
    }

    private void takePicture() {
        try {
            // The null shutter and raw callbacks mean only the JPEG data comes back, through
            // onPictureTaken on this activity.
            camera.takePicture(null, null, this);
        } catch (RuntimeException e) {
            error(e);
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera cam) {
        dc.passPictureDone();
        // Shows the size of the JPEG data. A picture of 2000000 bytes reads as the capture label
        // followed by ": 2000000 bytes".
        Utils.setTextWithColor(this, status, R.color.ok, getString(R.string.capture) + ": " + data.length + " bytes");
        // Taking a picture stops the preview.
        cam.startPreview();
        updateUI();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open. The next surfaceCreated starts the preview again because camera
        // is still set.
        surfaceReady = false;
    }

    private void error(Exception e) {
        Log.e(TAG, "Camera error: " + e.getMessage());
        // Marks the error, so updateUI keeps the progress out of the ok colour even after every
        // step has passed.
        dc.cameraErrorDetected();
        releaseCamera();
        cameraStateButton.setChecked(false);
        Utils.setTextWithColor(this, status, R.color.error, getString(R.string.error) + ": " + e.getMessage());
    }

    private void updateUI() {
        progress.setText(dc.getCameraProgress());
        // Green needs both a passed test and no recorded error. Anything else uses the progress
        // colour.
        if (dc.isCameraTestPassed().isSuccess() && !dc.isCameraErrorDetected()) {
            progress.setTextColor(getResources().getColor(R.color.ok));
        } else {
            progress.setTextColor(getResources().getColor(R.color.progress));
        }
        // The capture button is the only way to reach takePicture, and it is enabled only while
        // camera is non-null.
        captureButton.setEnabled(camera != null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        if (cameraFound) {
            inflater.inflate(R.menu.passfailmenu, menu);
        } else {
            inflater.inflate(R.menu.fail_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The extras are read before Utils resets the camera progress.
        switch (item.getItemId()) {
            case R.id.passItem:
                Utils.addToSummary(this, this, ConnectivityTestIntro.class, SummaryType.SUCCESS,
                        getString(R.string.camera_title) + ": " + getString(R.string.passed) + getString(R.string.selectedByUser), addExtras());
                return true;
            case R.id.failItem:
                Utils.addReasonToFail(this, this, ConnectivityTestIntro.class,
                        getString(R.string.camera_title) + ": " + getString(R.string.failed) + getString(R.string.selectedByUser), addExtras());
                return true;
            case R.id.noFound:
                Utils.addToSummary(this, this, ConnectivityTestIntro.class, SummaryType.NOT_SUPPORTED,
                        getString(R.string.e_camera_notFound), addExtras());
                return true;
            default:
                return false;
        }
    }

    private String addExtras() {
        // The extras are the message of DataContainer's camera result.
        return "----\nCamera Test\n" + dc.isCameraTestPassed().getMessage() + "\n";
    }
}
