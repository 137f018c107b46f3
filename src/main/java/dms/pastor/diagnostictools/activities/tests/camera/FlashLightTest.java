/*
 * Runs a flash diagnostic. On each resume the activity checks for camera and flash features, then
 * starts a background task that opens the camera, turns the torch on, reads the flash mode back,
 * and turns it off again. The shared fields state and testPassed carry the result to updateUI,
 * which picks the menu, the state text and the progress text, and enables the toggle button. The
 * toggle then lets the user switch the torch by hand through the static camera and camParam. Menu
 * choices record pass, fail or not-supported with the accumulated extraInfo text.
 */
package dms.pastor.diagnostictools.activities.tests.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.activities.tests.hardware.TouchTest;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.enums.State;
import dms.pastor.diagnostictools.cdo.enums.SummaryType;
import dms.pastor.diagnostictools.cdo.utils.DomUtils;
import dms.pastor.diagnostictools.cdo.utils.HelpUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FlashLightTest extends Activity implements OnClickListener {
    private static final String TAG = "Flashlight test :";
    /**
     * Every change goes through State.updateState, which receives the new value and the current
     * one. setMenu offers the pass option only when this equals OK.
     */
    private State state = State.UNKNOWN;
    private FlashLightAutoTest initTask;
    private ToggleButton button;
    private LinearLayout flashlightToggleButton_linearLayout;
    /**
     * Static and shared between the background task, which opens it, and the UI thread, which
     * toggles it. It is null until a task opens it and again after onPause releases it.
     */
    private static Camera camera;
    /**
     * The parameters doInBackground fetched from the camera, reused by toggleFlashlight when the
     * user turns the torch on.
     */
    private static Parameters camParam;
    private TextView status;
    private TextView progress;
    private TextView stateText;
    private Menu menu;
    /**
     * Set to true only in doInBackground, when the read-back flash mode is torch. updateUI uses it
     * both for the passed/failed text and to enable the toggle button.
     */
    private boolean testPassed = false;
    /**
     * Appended to from both the background task and the UI thread. Its text is sent as the extra
     * info with whichever summary item the user picks.
     */
    private final StringBuilder extraInfo = new StringBuilder("");


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.test_flashlight);
        HelpUtils.displayTutorial(this, getResources().getString(R.string.main_tutorial));

        button = (ToggleButton) findViewById(R.id.flashlightToggleButton);
        button.setOnClickListener(this);
        flashlightToggleButton_linearLayout = (LinearLayout) findViewById(R.id.flashlightToggleButton_linearLayout);
        status = (TextView) findViewById(R.id.statusTextView);
        progress = (TextView) findViewById(R.id.progress_value);
        stateText = (TextView) findViewById(R.id.state);

        // The toggle stays disabled until updateUI runs with testPassed true.
        setEnabled(false);
        status.setText(R.string.starting);
    }


    @Override
    protected void onResume() {
        // setup runs on every resume, so returning to the activity repeats the auto test and
        // reopens the camera that onPause released.
        setup();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Releasing here frees the camera for other apps. Without it, Camera.open in the next
        // setup would fail with a RuntimeException. The release takes its turn on the auto test's
        // serial queue, so a camera that a running task is still opening is released after it.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
            }
        });
        super.onPause();
    }

    // Quick test of Camera and for FLASH
    private void setup() {
        // The no-camera and no-flash branches mark NOT_FOUND, and through setStatus(false, ...)
        // they disable the toggle and clear testPassed without starting any task.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            setStatus(false, "No camera detected.");
            state = State.updateState(State.NOT_FOUND, state);

        } else if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            state = State.updateState(State.NOT_FOUND, state);
            setStatus(false, "NO FLASH");
        } else {
            // Running AsyncTask for setup camera and test_flashlight
            Log.i(TAG, "Running AsyncTask for setup camera for flash");
            // Appended on every resume that passes the feature checks, so repeated resumes repeat
            // this text.
            extraInfo.append("Pre test passed!");
            setEnabled(false);
            initTask = new FlashLightAutoTest();
            // A final copy lets the delayed check inspect the task started by this call, even if a
            // later setup has replaced initTask.
            final FlashLightAutoTest task = initTask;
            try {
                // A fresh task is created on each call, so the IllegalStateException that execute
                // throws for an already started task is caught below rather than expected.
                initTask.execute();
                // The task is checked 4 seconds later, so the UI thread never waits on it;
                // onPostExecute shows its result as soon as it ends.
                status.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A task that has ended has already shown its result in onPostExecute.
                        if (task.getStatus() == AsyncTask.Status.FINISHED)
                            return;
                        try {
                            // setup and run had 4 seconds; a task still running now has timed out
                            task.get(0, TimeUnit.SECONDS);
                            // Example: if Camera.open is still blocking at 4000 ms, the status is
                            // not FINISHED, get with a zero timeout throws TimeoutException, and
                            // the task is cancelled and marked ERROR. If the task ends between the
                            // status check and get, this line marks OK.
                            state = State.updateState(State.OK, state);
                        } catch (InterruptedException e) {
                            // cancel(true) interrupts the background thread, and onPostExecute
                            // then does not run, so updateUI below is the only result shown.
                            task.cancel(true);
                            state = State.updateState(State.ERROR, state);
                            extraInfo.append("InterruptedException occured when setting up camera and test_flashlight.[").append(e.getMessage()).append("]");
                            testPassed = false;
                        } catch (ExecutionException e) {
                            task.cancel(true);
                            state = State.updateState(State.ERROR, state);
                            extraInfo.append("ExecutionException occured when setting up camera and test_flashlight.[").append(e.getMessage()).append("]");
                            testPassed = false;
                        } catch (CancellationException e) {
                            task.cancel(true);
                            state = State.updateState(State.ERROR, state);
                            extraInfo.append("CancellationException occurred when setting up camera and test_flashlight.[").append(e.getMessage()).append("]");
                            testPassed = false;
                        } catch (TimeoutException e) {
                            status.setText(R.string.error_flash_light_timeout);
                            task.cancel(true);
                            state = State.updateState(State.ERROR, state);
                            extraInfo.append("TimeoutException occurred when setting up camera and test_flashlight.[").append(e.getMessage()).append("]");
                            testPassed = false;
                        }
                        updateUI();
                    }
                }, 4000);

            } catch (IllegalStateException e) {
                // Reached when execute refuses to start the task. The task has not run, so the
                // state is set to ERROR here.
                status.setText(R.string.error_unable_to_setup_flash_light);
                state = State.updateState(State.ERROR, state);
                extraInfo.append(getString(R.string.exception_illegal_state_setup_flash_light)).append(e.getMessage()).append("]");
                updateUI();
            }
        }
    }

    /**
     * Shows the message with the ok color when enabled is true. When it is false, it uses the
     * error color and clears testPassed, so the toggle stays off after the next updateUI.
     */
    private void setStatus(final boolean enabled, final String message) {
        status.setText(message);
        setEnabled(enabled);

        if (enabled) {
            status.setTextColor(getResources().getColor(R.color.ok));
        } else {
            status.setTextColor(getResources().getColor(R.color.error));
            testPassed = false;
        }
    }

    private void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.help_item:
                Intent i = new Intent(this, Help.class);
                // Help reads the topic from the TOPIC extra.
                i.putExtra("TOPIC", HelpType.CAMERA_FLASHLIGHT);
                startActivity(i);
                return true;

            case R.id.passItem:
                // The pass and not-found choices finish the activity through addToSummary. The
                // fail choice goes through addReasonToFail, which does not call finish here.
                addToSummary(SummaryType.SUCCESS, getResources().getString(R.string.flashlight_pass), extraInfo.toString());
                return true;

            case R.id.failItem:
                addReasonToFail(getResources().getString(R.string.flashlight_fail), extraInfo.toString());
                return true;

            case R.id.noFound:
                addToSummary(SummaryType.NOT_SUPPORTED, getResources().getString(R.string.camera_flash_noFound), extraInfo.toString());
                return true;

            default:
                return false;
        }
    }

    private void addReasonToFail(String msg, String exInfo) {
        Utils.addReasonToFail(this, this, TouchTest.class, msg, exInfo);
    }

    private void addToSummary(SummaryType key, String msg, String exInfo) {
        Utils.addToSummary(this, this, TouchTest.class, key, msg, exInfo);
        finish();
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flashlightToggleButton:
                // The only handled view is the toggle button. Any other id only logs.
                toggleFlashlight();
                break;
            default:
                Log.d(TAG, "Bug? in Flashlight diagnose?");
                break;
        }
    }

    private void toggleFlashlight() {

        // Without a camera, from no finished auto test or after onPause released it, the else
        // branch marks NOT_FOUND.
        if (camera != null) {
            Log.i(TAG, "torch is turn " + (button.isChecked() ? "on" : "off") + "!");

            if (button.isChecked()) {
                try {
                    // Sets the first supported picture size before the flash mode. An empty list
                    // throws IndexOutOfBoundsException, a RuntimeException, which lands in the
                    // catch below.
                    List<Camera.Size> ps = camParam.getSupportedPictureSizes();
                    Size size = ps.get(0);
                    camParam.setPictureSize(size.width, size.height);

                    camParam.setFlashMode(Parameters.FLASH_MODE_TORCH);


                    // setParameters throws RuntimeException when the driver rejects the values.
                    // That case goes to deactivateOnError.
                    camera.setParameters(camParam);

                    camera.startPreview();

                    // The result of Utils.setTextWithColor replaces the status field.
                    status = Utils.setTextWithColor(this, status, R.color.on, getString(R.string.flashlight_on));
                } catch (RuntimeException ex) {
                    deactivateOnError(getResources().getString(R.string.setParameterFailedOnFlash));
                    testPassed = false;
                }
            } else {
                try {
                    List<Camera.Size> ps = camParam.getSupportedPictureSizes();
                    Size size = ps.get(0);
                    camParam.setPictureSize(size.width, size.height);

                    // The parameters are fetched again from the camera before the flash mode is
                    // set to off.
                    camParam = camera.getParameters();
                    camParam.setFlashMode(Parameters.FLASH_MODE_OFF);

                    camera.setParameters(camParam);

                    // Stopping the preview after torch off undoes the startPreview of the on
                    // branch.
                    camera.stopPreview();


                    status = Utils.setTextWithColor(this, status, R.color.off, getString(R.string.flashlight_off));
                } catch (RuntimeException ex) {
                    deactivateOnError(getResources().getString(R.string.setParameterFailedOnFlash) + " during turning off touch ");
                    testPassed = false;
                }
            }
        } else {
            state = State.updateState(State.NOT_FOUND, state);
            Utils.setTextWithColor(this, status, R.color.error, getResources().getString(R.string.e_camera_notFound));
            testPassed = false;
        }
        // Runs after every toggle. Each error path above clears testPassed, so the toggle ends up
        // disabled.
        updateUI();
    }


    /**
     * Turns a failed parameter change into NOT_FOUND, disables the toggle, logs the message into
     * extraInfo, and warns with a long toast.
     */
    private void deactivateOnError(String msg) {
        Utils.setTextWithColor(this, status, R.color.error, msg);
        state = State.updateState(State.NOT_FOUND, state);
        setEnabled(false);
        extraInfo.append("Error in flash light test.\n").append(msg).append("\n");

        Toast.makeText(this, getString(R.string.flashlight_warning), Toast.LENGTH_LONG).show();
        testPassed = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The menu is kept so that later updateUI calls can swap its items through setMenu.
        this.menu = menu;
        setMenu();

        return true;
    }

    private void setMenu() {
        // Before onCreateOptionsMenu has stored a menu, calls from updateUI only log a warning.
        if (menu != null) {
            menu.clear();
            MenuInflater inflater = getMenuInflater();
            if (state.equals(State.OK)) {
                // Only the OK state gets the pass/fail menu. Every other state gets the fail-only
                // menu.
                inflater.inflate(R.menu.passfailmenu, menu);
            } else {
                inflater.inflate(R.menu.fail_menu, menu);
            }
        } else
            Log.w(TAG, "Unable to set menu ");
    }



    /**
     * With a non-null menu, mode true inflates the pass/fail menu and mode false the fail-only
     * menu. Without a menu nothing is inflated.
     */
    public void changeMenuTo(boolean mode) {
        // true - inflate the pass/fail menu; false - inflate the fail menu

        if (menu != null)
            menu.clear();

        // An inflater is fetched even when the menu is null. The null checks below then skip
        // inflating.
        MenuInflater inflater = getMenuInflater();

        if (mode) {
            if(menu != null) {
                menu.clear();
                inflater.inflate(R.menu.passfailmenu, menu);
            }
        } else if (menu != null)
            inflater.inflate(R.menu.fail_menu, menu);
    }

    private void updateUI() {
        // The menu is rebuilt first, so its items always follow the state shown below.
        setMenu();

        switch (state) {
            case OK:
                Log.i(TAG, "Flash mode: OK");
                stateText.setTextColor(getResources().getColor(R.color.ok));
                stateText.setText(getResources().getString(R.string.flashlight_found));
                break;
            case ERROR:
                Log.e(TAG, "Flash mode: ERROR");
                stateText.setTextColor(getResources().getColor(R.color.error));
                stateText.setText(String.format("%s :( !", getResources().getString(R.string.error)));
                // Each non-OK case hides the toggle's layout. Nothing in this class makes it
                // visible again.
                flashlightToggleButton_linearLayout.setVisibility(View.GONE);
                break;
            case NOT_FOUND:
                Log.i(TAG, "Flash mode: NOT FOUND");
                stateText.setTextColor(getResources().getColor(R.color.error));
                stateText.setText(getResources().getString(R.string.flashlight_notSupported));
                flashlightToggleButton_linearLayout.setVisibility(View.GONE);
                break;
            case UNKNOWN:
                Log.w(TAG, "Flash mode: UNKNOWN");
                stateText.setTextColor(getResources().getColor(R.color.warning));
                stateText.setText(getResources().getString(R.string.unknown));
                flashlightToggleButton_linearLayout.setVisibility(View.GONE);
                break;
            default:
                Log.w(TAG, "Unexpected state.Bug?");
                // Any state without a case here is reset to UNKNOWN before it is displayed.
                state = State.UNKNOWN;
                stateText.setTextColor(getResources().getColor(R.color.error));
                stateText.setText(getResources().getString(R.string.unknown));
                flashlightToggleButton_linearLayout.setVisibility(View.GONE);
                break;
        }

        if (testPassed) {
            progress.setText(getString(R.string.passed));
            progress.setTextColor(getResources().getColor(R.color.ok));
        } else {
            progress.setText(getString(R.string.failed));
            progress.setTextColor(getResources().getColor(R.color.error));
        }

        // The toggle is usable only after a passed auto test that no later error has undone.
        setEnabled(testPassed);
    }

    /**
     * Takes no input, reports Boolean progress and returns nothing. It hands its outcome to the
     * activity only through the shared fields camera, camParam, state, testPassed and extraInfo.
     */
    private final class FlashLightAutoTest extends AsyncTask<Void, Boolean, Void> {
        String errorMsg = "";

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground starts.
            status.setText(R.string.preparing_auto_test);
            status.setTextColor(FlashLightTest.this.getResources().getColor(R.color.info));
        }

        @Override
        protected void onProgressUpdate(Boolean... values) {
            // Formats each value with its 1-based position. For example, true and false give "1
            // true. 2 false. ".
            StringBuilder sb = new StringBuilder("");
            int idx = 0;
            for (Boolean bool : values) {
                sb.append(idx + 1).append(" ").append(bool).append(". ");
                idx++;
            }
            status.setText(String.format("onProgressUpdate ... %s", sb.toString()));
            status.setTextColor(FlashLightTest.this.getResources().getColor(R.color.info));
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.i(TAG, "Running auto test...");

            try {
                // Camera.open throws RuntimeException when the camera cannot be opened, for
                // example when another app holds it. The catch below handles that.
                camera = Camera.open();//get Camera
                Log.i(TAG, "Turning on flash mode.");
                extraInfo.append("Turning on flash mode");

                camParam = camera.getParameters();
                List<Camera.Size> ps = camParam.getSupportedPictureSizes();
                Size size = ps.get(0);
                // The first supported picture size is set before the torch. An empty size list
                // throws here and is caught below.
                camParam.setPictureSize(size.width, size.height);

                camParam.setFlashMode(Parameters.FLASH_MODE_TORCH);
                camera.setParameters(camParam);

                camera.startPreview();
                String flashMode;
                // The pass decision reads the flash mode back from camParam, the object passed to
                // setParameters. A null mode counts as failure, the same as any mode other than
                // torch.
                flashMode = camParam.getFlashMode();
                if (flashMode != null) {
                    if (camParam.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)) {
                        Log.i(TAG, "Auto test result : Passed");

                        testPassed = true;
                        state = State.updateState(State.OK, state);
                        extraInfo.append("TEST passed!");
                    } else {
                        Log.i(TAG, "Auto test result : Failed");
                        state = State.updateState(State.ERROR, state);
                        testPassed = false;
                    }
                } else {
                    Log.i(TAG, "Auto test result : Failed");
                    testPassed = false;
                    state = State.updateState(State.ERROR, state);
                }

                Log.i(TAG, "turning off flash..");
                // The torch is switched off and the preview stopped, but the camera stays open for
                // the manual toggle until onPause releases it.
                camParam.setFlashMode(Parameters.FLASH_MODE_OFF);
                camera.setParameters(camParam);
                camera.stopPreview();

            } catch (RuntimeException re) {
                // Catches any RuntimeException from open, the size lookup, setParameters or the
                // preview. A null exception message goes through DomUtils.getUnknownWhenNullString
                // before it is stored.
                testPassed = false;
                errorMsg = DomUtils.getUnknownWhenNullString(re.getMessage());
                extraInfo.append(errorMsg);
                state = State.updateState(State.ERROR, state);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, and only when the task was not cancelled. The result itself
            // appears through updateUI rather than through the status text set here.
            status.setText(R.string.preparing_auto_test);
            status.setTextColor(FlashLightTest.this.getResources().getColor(R.color.info));
            updateUI();
        }

    }
}
