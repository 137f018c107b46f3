/*
 * An Android activity that lets a user check and set the volume of seven audio streams: alarm,
 * DTMF, music, notification, ring, system and voice call. Each time it resumes, it rebuilds a
 * sound pool, seek bar and buttons for each stream and saves the current stream levels to shared
 * preferences. When it pauses, it writes those saved levels back to the audio manager and releases
 * its players and pools. Seek bars, Set buttons, Mute all, Max and the silent and vibrate toggles
 * all drive the AudioManager. updateUI keeps the controls in step with the ringer mode, and it is
 * also called by a receiver for ringer-mode broadcasts. The options menu records a pass or fail
 * result together with a report of the current levels.
 */
package dms.pastor.diagnostictools.activities.tests.media;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.activities.tests.hardware.BrightnessTest;
import dms.pastor.diagnostictools.cdo.DataContainer;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.enums.SummaryType;
import dms.pastor.diagnostictools.cdo.utils.HelpUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

import java.io.IOException;

/**
 * <h1>Volume Test.</h1>
 * <p>
 * VolumeTest class is used for testing volume and all the sound related things of the device.
 * Here we have 7 different volume streams- Alarm, DTMF, Media, Notification, Ringtone, System and Voicecall.
 * </p>
 */

public class VolumeTest extends Activity implements SeekBar.OnSeekBarChangeListener,
        View.OnClickListener, SoundPool.OnLoadCompleteListener {

	/**
	 * Log tag used by every Log call in this activity, including the play and stop messages from
	 * onTestTunePlay.
	 */
	private static final String TAG = "DSDTVOLUME TEST";

	/**
	 * AudioManager for volume and other audio setup.
	 */
	private AudioManager audioManager;

	/**
	 * MediaPlayer for playing test tune
	 */
	private MediaPlayer alarmPlayer = null, dtmfPlayer = null, mediaPlayer = null, notificationPlayer = null,
			ringtonePlayer = null, systemPlayer = null, voicecallPlayer = null;
	/**
	 * Whether the test sound of each stream has been loaded.
	 */
	private boolean alarmLoaded = false, dtmfLoaded = false, mediaLoaded = false, notificationLoaded = false,
			ringtoneLoaded = false, systemLoaded = false, voicecallLoaded = false;
	/**
	 * Soundpool for sound test
	 */
	private SoundPool alarmSoundPool, dtmfSoundPool, mediaSoundPool, notificationSoundPool, ringtoneSoundPool,
			systemSoundPool, voicecallSoundPool;
	/**
	 * Id of the sound pool for test tune.
	 */
	private int alarmSoundID, dtmfSoundID, mediaSoundID, notificationSoundID, ringtoneSoundID, systemSoundID,
			voicecallSoundID;

	/**
	 * Broadcast for system related broadcast and mode changing for sound.
	 */
	private BroadcastReceiver receiver;

	/**
	 * Intent filter for system related broadcast.
	 */
	private IntentFilter filter;

	/**
	 * SeekBar volume related test amount.
	 */
	private SeekBar alarmSeekBar, dtmfSeekBar, mediaSeekBar, notificationSeekBar, ringtoneSeekBar, systemSeekBar,
			voicecallSeekBar;

	/**
	 * Button for playing tune.
	 */
	private Button playTestAlarmButton, playTestDtmfButton, playTestMediaButton, playTestNotificationButton,
			playTestRingtoneButton, playTestSystemButton, playTestVoicecallButton;

	/**
	 * Button for setting the volume of each stream.
	 */
	private Button setAlarmButton, setDtmfButton, setMediaButton, setNotificationButton, setRingtoneButton,
			setSystemButton, setVoicecallButton;

	/**
	 * Button for custom sound setup.
	 */
	private Button volumeMaxButton, muteAllButton;

	/**
	 * SharedPreferences holding the stored volume levels for volume test.
	 */
	private SharedPreferences appSettings;

	/**
	 * SharedPreference edit for storing result.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * TextView for showing volume test result.
	 */
	private TextView statusMessageTextView;

	/**
	 * Variables for soundtest.
	 */
	private boolean startAlarm = true, startDTMF = true, startMedia = true, startNotification = true,
			startRingtone = true, startSystem = true, startVoicecall = true;

	/**
	 * The two ringer-mode toggles. They are bound once in onCreate, flipped by toggleSilent and
	 * toggleVibra, and re-checked by updateUI so that they match the mode the AudioManager
	 * reports.
	 */
	private ToggleButton silentModeButton, vibraModeButton;

	/**
	 * Obtained in onCreate. addExtras reads it by calling useErrorAndClear when it builds the text
	 * of a pass or fail report.
	 */
	private DataContainer dc;


	/**
	 * onCreate method for setting things up in VolumeTest activity.
	 *
	 * @param savedInstanceState savedInstanceState for current activity's state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The views are bound after setContentView, because findViewById can only find them once
		// the layout is inflated.
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.test_volume);

		// One private preferences file holds the seven per-stream volume keys. These keys are
		// written by setOriginalVolumeProgress and setVolume, and read back by
		// restoreOriginalVolumeProgress.
		appSettings = getSharedPreferences("testResults", MODE_PRIVATE);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		HelpUtils.displayTutorial(this, getResources().getString(R.string.main_tutorial));
		dc = DataContainer.getDataContainer(this);

		// Only the status text, the two mode toggles and the Max and Mute all buttons are bound
		// here. Seek bars, play buttons and Set buttons are looked up again in each onResume
		// through the setup methods.
		statusMessageTextView = (TextView) findViewById(R.id.statusMessageTextView);

		silentModeButton = (ToggleButton) findViewById(R.id.silent_mode_button);
		silentModeButton.setOnClickListener(this);

		vibraModeButton = (ToggleButton) findViewById(R.id.vibraModeButton);
		vibraModeButton.setOnClickListener(this);

		volumeMaxButton = (Button) findViewById(R.id.volumeMaxButton);
		volumeMaxButton.setOnClickListener(this);

		muteAllButton = (Button) findViewById(R.id.muteAllButton);
		muteAllButton.setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Restores each stream to the level stored on the last resume, or to the level last chosen
		// with a Set, Mute all or Max button, before the players and sound pools are released.
		restoreOriginalVolumeProgress();

		// Each field is set back to null after release. A later stop click then takes the "already
		// played" branch of onTestTunePlay rather than touching a released player.
		if (alarmPlayer != null) {
			alarmPlayer.release();
			alarmPlayer = null;
		}

		if (dtmfPlayer != null) {
			dtmfPlayer.release();
			dtmfPlayer = null;
		}

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (notificationPlayer != null) {
			notificationPlayer.release();
			notificationPlayer = null;
		}

		if (ringtonePlayer != null) {
			ringtonePlayer.release();
			ringtonePlayer = null;
		}

		if (systemPlayer != null) {
			systemPlayer.release();
			systemPlayer = null;
		}

		if (voicecallPlayer != null) {
			voicecallPlayer.release();
			voicecallPlayer = null;
		}
		// With the players gone, the next click on a play button starts its tune again.
		startAlarm = startDTMF = startMedia = startNotification = startRingtone = startSystem = startVoicecall = true;
		// onResume builds new sound pools, so this visit's pools are released here.
		alarmSoundPool.release();
		dtmfSoundPool.release();
		mediaSoundPool.release();
		notificationSoundPool.release();
		ringtoneSoundPool.release();
		systemSoundPool.release();
		voicecallSoundPool.release();
		// Unregisters the receiver that registerAllReceivers created in the matching onResume.
		// Each resume builds a new receiver, so each pause must remove that same instance.
		unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The receiver is registered first, so any ringer-mode change from here on calls updateUI.
		// updateUI dereferences the seek bars and Set buttons, so the setup methods below must
		// have run before it is called.
		registerAllReceivers();

		setupAlarm();
		setupDtmf();
		setupMedia();
		setupNotification();
		setupRingtone();
		setupSystem();
		setupVoicecall();
		// Snapshots the stream levels after the seek bars are built. This snapshot is what onPause
		// restores unless a Set, Mute all or Max button overwrites a key in the meantime.
		setOriginalVolumeProgress();
		// Applies the ringer-mode rules to the controls now that all seven seek bars and Set
		// buttons exist.
		updateUI();
		// The loaded flags are set only by onLoadComplete, and they only ever go from false to
		// true. On the first resume they may still be false here, because the pools were created
		// only a moment earlier.
		loadedSoundCheck();
	}

	/**
	 * Writes one key per stream with the level the AudioManager reports right now. apply() commits
	 * the values to memory at once and writes them to disk in the background, so
	 * restoreOriginalVolumeProgress sees them straight away.
	 */
	private void setOriginalVolumeProgress() {
		editor = appSettings.edit();
		editor.putInt("alarmVolLevel", audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
		editor.putInt("dtmfVolLevel", audioManager.getStreamVolume(AudioManager.STREAM_DTMF));
		editor.putInt("musicVolLevel", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		editor.putInt("notificationVolLevel", audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		editor.putInt("ringVolLevel", audioManager.getStreamVolume(AudioManager.STREAM_RING));
		editor.putInt("systemVolLevel", audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
		editor.putInt("voiceVolLevel", audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		editor.apply();
	}

	/**
	 * Writes each stored level back to its stream, with flags 0 so no volume UI appears. A missing
	 * key restores 0. Example: music is 9 on resume, so 9 is stored. Dragging the seek bar to 3
	 * changes only the stream, so onPause sets music back to 9. Pressing Set at 3 stores 3
	 * instead, and music stays at 3 after the pause.
	 */
	private void restoreOriginalVolumeProgress() {
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
				appSettings.getInt("alarmVolLevel", 0), 0);
		audioManager.setStreamVolume(AudioManager.STREAM_DTMF,
				appSettings.getInt("dtmfVolLevel", 0), 0);

		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				appSettings.getInt("musicVolLevel", 0), 0);
		audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
				appSettings.getInt("notificationVolLevel", 0), 0);

		audioManager.setStreamVolume(AudioManager.STREAM_RING,
				appSettings.getInt("ringVolLevel", 0), 0);
		audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
				appSettings.getInt("systemVolLevel", 0), 0);

		audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
				appSettings.getInt("voiceVolLevel", 0), 0);
	}

	/**
	 * setupDtmf fot dtmf volume test holder setup
	 */
	private void setupDtmf() {
		// The pool is created before the seek bar is wired up. The seek bar's range is taken from
		// the stream's own maximum, so each step of the bar is one volume step. Example: a maximum
		// of 15 gives progress values 0 to 15.
		setDtmfSoundPool();
		dtmfSeekBar = (SeekBar) findViewById(R.id.dtmfSeekBar);
		dtmfSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_DTMF));
		dtmfSeekBar.setKeyProgressIncrement(1);
		dtmfSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_DTMF));
		dtmfSeekBar.setOnSeekBarChangeListener(this);
		playTestDtmfButton = (Button) findViewById(R.id.play_test_dtmf_button);
		playTestDtmfButton.setOnClickListener(this);
		setDtmfButton = (Button) findViewById(R.id.setDtmfButton);
		setDtmfButton.setOnClickListener(this);
	}

	/**
	 * Creates the DTMF pool, registers this activity for load callbacks and starts loading the
	 * test sound. It stores the pool and the returned sample id in fields, and also returns the
	 * pool.
	 */
	private SoundPool setDtmfSoundPool() {
		// The arguments are up to 10 simultaneous streams, output on the DTMF stream type, and
		// sample-rate quality 0.
		dtmfSoundPool = new SoundPool(10, AudioManager.STREAM_DTMF, 0);
		dtmfSoundPool.setOnLoadCompleteListener(this);
		dtmfSoundID = dtmfSoundPool.load(this, R.raw.soundtest, 500);

		return dtmfSoundPool;
	}

	/**
	 * setupVoicecall for Voicecall volume test holder setup
	 */
	private void setupVoicecall() {
		// Same steps as setupDtmf, here for the voice call stream and its play and Set buttons.
		setVoicecallSoundPool();
		voicecallSeekBar = (SeekBar) findViewById(R.id.voicecallSeekBar);
		voicecallSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
		voicecallSeekBar.setKeyProgressIncrement(1);
		voicecallSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		voicecallSeekBar.setOnSeekBarChangeListener(this);
		playTestVoicecallButton = (Button) findViewById(R.id.play_test_voice_call_button);
		playTestVoicecallButton.setOnClickListener(this);
		setVoicecallButton = (Button) findViewById(R.id.setVoicecallButton);
		setVoicecallButton.setOnClickListener(this);
	}

	/**
	 * Builds the voice call pool. The sample id returned by load is kept in voicecallSoundID for
	 * the pool volume calls in onProgressChanged.
	 */
	private void setVoicecallSoundPool() {
		voicecallSoundPool = new SoundPool(10, AudioManager.STREAM_VOICE_CALL, 0);
		voicecallSoundPool.setOnLoadCompleteListener(this);
		voicecallSoundID = voicecallSoundPool.load(this, R.raw.soundtest, 500);
	}

	/**
	 * setupSystem for System volume test holder setup
	 */
	private void setupSystem() {
		// Same steps as setupDtmf, here for the system stream and its play and Set buttons.
		setSystemSoundPool();
		systemSeekBar = (SeekBar) findViewById(R.id.systemSeekBar);
		systemSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
		systemSeekBar.setKeyProgressIncrement(1);
		systemSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
		systemSeekBar.setOnSeekBarChangeListener(this);
		playTestSystemButton = (Button) findViewById(R.id.play_test_system_button);
		playTestSystemButton.setOnClickListener(this);
		setSystemButton = (Button) findViewById(R.id.setSystemButton);
		setSystemButton.setOnClickListener(this);
	}

	private void setSystemSoundPool() {
		systemSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
		systemSoundPool.setOnLoadCompleteListener(this);
		systemSoundID = systemSoundPool.load(this, R.raw.soundtest, 500);
	}

	/**
	 * setupRingtone for Ringtone volume test holder setup
	 */
	private void setupRingtone() {
		// Same steps as setupDtmf, here for the ring stream, which backs the ringtone controls.
		setRingtoneSoundPool();
		ringtoneSeekBar = (SeekBar) findViewById(R.id.ringtoneSeekBar);
		ringtoneSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
		ringtoneSeekBar.setKeyProgressIncrement(1);
		ringtoneSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_RING));
		ringtoneSeekBar.setOnSeekBarChangeListener(this);
		playTestRingtoneButton = (Button) findViewById(R.id.play_test_ringtone_button);
		playTestRingtoneButton.setOnClickListener(this);
		setRingtoneButton = (Button) findViewById(R.id.setRingtoneButton);
		setRingtoneButton.setOnClickListener(this);
	}

	private void setRingtoneSoundPool() {
		ringtoneSoundPool = new SoundPool(10, AudioManager.STREAM_RING, 0);
		ringtoneSoundPool.setOnLoadCompleteListener(this);
		ringtoneSoundID = ringtoneSoundPool.load(this, R.raw.soundtest, 500);
	}

	/**
	 * setupNotification for Notification volume test holder setup
	 */
	private void setupNotification() {
		// Same steps as setupDtmf, here for the notification stream.
		setNotificationSoundPool();
		notificationSeekBar = (SeekBar) findViewById(R.id.notificationSeekBar);
		notificationSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
		notificationSeekBar.setKeyProgressIncrement(1);
		notificationSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		notificationSeekBar.setOnSeekBarChangeListener(this);
		playTestNotificationButton = (Button) findViewById(R.id.play_test_notification_button);
		playTestNotificationButton.setOnClickListener(this);
		setNotificationButton = (Button) findViewById(R.id.setNotificationButton);
		setNotificationButton.setOnClickListener(this);
	}

	private void setNotificationSoundPool() {
		notificationSoundPool = new SoundPool(10, AudioManager.STREAM_NOTIFICATION, 0);
		notificationSoundPool.setOnLoadCompleteListener(this);
		notificationSoundID = notificationSoundPool.load(this, R.raw.soundtest, 500);
	}

	/**
	 * setupMedia for Media volume test holder setup
	 */
	private void setupMedia() {
		// Same steps as setupDtmf. The seek bar range and progress are taken from STREAM_MUSIC.
		setMediaSoundPool();
		mediaSeekBar = (SeekBar) findViewById(R.id.mediaSeekBar);
		mediaSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		mediaSeekBar.setKeyProgressIncrement(1);
		mediaSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		mediaSeekBar.setOnSeekBarChangeListener(this);
		playTestMediaButton = (Button) findViewById(R.id.play_test_media_button);
		playTestMediaButton.setOnClickListener(this);
		setMediaButton = (Button) findViewById(R.id.setMediaButton);
		setMediaButton.setOnClickListener(this);
	}

	private void setMediaSoundPool() {
		mediaSoundPool = new SoundPool(10, AudioManager.STREAM_ALARM, 0);
		mediaSoundPool.setOnLoadCompleteListener(this);
		mediaSoundID = mediaSoundPool.load(this, R.raw.soundtest, 500);
	}

	/**
	 * Register all required receiver for the volume test.
	 */
	private void registerAllReceivers() {
		// A new receiver instance is created on every resume. onPause unregisters whichever
		// instance is current.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The filter below admits only this action. The check still guards onReceive
				// against any other intent that might reach it.
				if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
					updateUI();
				}
			}
		};

		// Ringer-mode changes made here through the toggles, or anywhere else on the device,
		// arrive as this broadcast and refresh the controls.
		filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
		registerReceiver(receiver, filter);
	}

	/**
	 * onKeyDown for hardware controlled key down
	 *
	 * @param keyCode keyCode for hardware key item.
	 *                It returns boolean to from onkeydown function.
	 */
	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		// Both volume keys are consumed and only show a warning, so the stream levels change only
		// through this screen's controls. Every other key falls through to the default Activity
		// handling.
		boolean keyHandler;
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				statusMessageTextView
						.setText(getString(R.string.e_volume_up_down_not_supported));
				statusMessageTextView.setTextColor(getResources().getColor(R.color.warning));
				keyHandler = true;
				break;
			default:
				keyHandler = super.onKeyDown(keyCode, event);
		}

		return keyHandler;
	}

	/**
	 * setupAlarm for Alarm volume test holder setup
	 */
	private void setupAlarm() {
		// Unlike the other setup methods, this one creates the alarm pool inline rather than
		// through a separate helper.
		alarmSeekBar = (SeekBar) findViewById(R.id.alarmSeekBar);
		alarmSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
		alarmSeekBar.setKeyProgressIncrement(1);
		alarmSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));

		alarmSoundPool = new SoundPool(10, AudioManager.STREAM_ALARM, 0);
		alarmSoundPool.setOnLoadCompleteListener(this);
		alarmSoundID = alarmSoundPool.load(this, R.raw.soundtest, 500);

		playTestAlarmButton = (Button) findViewById(R.id.playTestAlarmButton);
		playTestAlarmButton.setOnClickListener(this);
		setAlarmButton = (Button) findViewById(R.id.setAlarmButton);
		setAlarmButton.setOnClickListener(this);
	}

	/**
	 * Create options menu
	 *
	 * @param menu menu id.
	 **/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The menu comes from a shared pass/fail layout, and the "not found" item is removed
		// because this test does not offer it.
		getMenuInflater().inflate(R.menu.passfailmenu, menu);
		menu.removeItem(R.id.noFound);

		return true;
	}

	/**
	 * onOptionsItemSelected for selected options menu title.
	 *
	 * @param item menu item.
	 **/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean selectHandler;
		// Returns true for the three items handled here. Returns false for anything else, so the
		// framework can continue with other handling.
		switch (item.getItemId()) {
			case R.id.help_item:
				Intent ii = new Intent(this, Help.class);
				ii.putExtra("TOPIC", HelpType.VOLUME_DIAGNOSE);
				startActivity(ii);
				selectHandler = true;
				break;
			// Pass and fail both attach the addExtras report, which holds the live stream levels
			// at the moment of selection. Both also pass BrightnessTest.class along with the
			// result message.
			case R.id.passItem:
				Utils.addToSummary(this, this, BrightnessTest.class, SummaryType.SUCCESS,
						getResources().getString(R.string.volume_pass) +
								getResources().getString(R.string.selectedByUser), addExtras());
				selectHandler = true;
				break;
			case R.id.failItem:
				Utils.addReasonToFail(this, this, BrightnessTest.class,
						getResources().getString(R.string.volume_fail) +
								getResources().getString(R.string.selectedByUser), addExtras());
				selectHandler = true;
				break;
			default:
				selectHandler = false;
		}
		return selectHandler;
	}

	/**
	 * onProgressChanged for changing progress of the seekbar.
	 *
	 * @param seekBar  SeekBar stream id.
	 * @param progress SeekBar stream progress.
	 * @param fromUser Boolean value for user selection.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Each change sets the sample volume on the stream's pool and the system stream volume to
		// the new progress. It does not store the level, so onPause reverts it unless a Set button
		// saved it. setProgress in updateUI can also arrive here with the same value.
		switch (seekBar.getId()) {
			case R.id.alarmSeekBar:
				alarmSoundPool.setVolume(alarmSoundID, progress, progress);
				audioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress, 0);
				break;

			case R.id.dtmfSeekBar:
				dtmfSoundPool.setVolume(dtmfSoundID, progress, progress);
				audioManager.setStreamVolume(AudioManager.STREAM_DTMF, progress, 0);
				break;

			case R.id.mediaSeekBar:
				mediaSoundPool.setVolume(mediaSoundID, progress, progress);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				break;
			case R.id.notificationSeekBar:
				notificationSoundPool.setVolume(notificationSoundID, progress, progress);
				audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, progress, 0);
				break;
			case R.id.ringtoneSeekBar:
				ringtoneSoundPool.setVolume(ringtoneSoundID, progress, progress);
				audioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
				break;
			case R.id.systemSeekBar:
				systemSoundPool.setVolume(systemSoundID, progress, progress);
				audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, progress, 0);
				break;
			case R.id.voicecallSeekBar:
				voicecallSoundPool.setVolume(voicecallSoundID, progress, progress);
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, 0);
				break;
			default:
				Log.d(TAG, getString(R.string.w_unimplemented_onProgressChanged));
				break;
		}
	}

	/**
	 * onStartTrackingTouch for tracking seekbar with initial progress.
	 *
	 * @param seekBar normal seekBar for starting position of the tracking.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Shows the progress at the start of a drag. The stop handler below shows the end value,
		// so the user sees both ends of the change.
		statusMessageTextView.setText(String.format("On start: %d", seekBar.getProgress()));
	}

	/**
	 * onStopTrackingTouch for tracking seekbar with stop position progress.
	 *
	 * @param seekBar normal seekBar for stopping position of the tracking.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		statusMessageTextView.setText(String.format("On stop: %d", seekBar.getProgress()));
	}

	/**
	 * onClick for normal button click action.
	 *
	 * @param v normal view for onclick action
	 */
	@Override
	public void onClick(View v) {
		// Set buttons save the seek bar's current progress as that stream's level. Play buttons
		// alternate between starting and stopping a looping tune. The mode toggles, Mute all and
		// Max act on all streams.
		switch (v.getId()) {
			case R.id.setAlarmButton:
				setVolume(AudioManager.STREAM_ALARM, alarmSeekBar.getProgress(), alarmSoundPool, "alarmVolLevel");
				break;

			case R.id.playTestAlarmButton:
				// The returned player is stored back in the field so onPause can release it.
				// Example: startAlarm is true, so the click starts the tune and the flag becomes
				// false. The next click stops and releases the player, the field becomes null, and
				// the flag returns to true.
				alarmPlayer = onTestTunePlay(alarmPlayer, playTestAlarmButton, AudioManager.STREAM_ALARM, startAlarm, "alarmVolLevel");
				startAlarm = !startAlarm;
				break;

			case R.id.setDtmfButton:
				setVolume(AudioManager.STREAM_DTMF, dtmfSeekBar.getProgress(), dtmfSoundPool, "dtmfVolLevel");
				break;

			case R.id.play_test_dtmf_button:
				dtmfPlayer = onTestTunePlay(dtmfPlayer, playTestDtmfButton, AudioManager.STREAM_DTMF, startDTMF, "dtmfVolLevel");
				startDTMF = !startDTMF;
				break;

			case R.id.setMediaButton:
				setVolume(AudioManager.STREAM_MUSIC, mediaSeekBar.getProgress(), mediaSoundPool, "musicVolLevel");
				break;

			case R.id.play_test_media_button:
				mediaPlayer = onTestTunePlay(mediaPlayer, playTestMediaButton, AudioManager.STREAM_MUSIC, startMedia, "musicVolLevel");
				startMedia = !startMedia;
				break;

			case R.id.setNotificationButton:
				setVolume(AudioManager.STREAM_NOTIFICATION, notificationSeekBar.getProgress(), notificationSoundPool, "notificationVolLevel");
				break;

			case R.id.play_test_notification_button:
				notificationPlayer = onTestTunePlay(notificationPlayer, playTestNotificationButton, AudioManager.STREAM_NOTIFICATION, startNotification,
						"notificationVolLevel");
				startNotification = !startNotification;
				break;

			case R.id.setRingtoneButton:
				setVolume(AudioManager.STREAM_RING, ringtoneSeekBar.getProgress(), ringtoneSoundPool, "ringVolLevel");
				break;

			case R.id.play_test_ringtone_button:
				ringtonePlayer = onTestTunePlay(ringtonePlayer, playTestRingtoneButton, AudioManager.STREAM_RING, startRingtone, "ringVolLevel");
				startRingtone = !startRingtone;
				break;

			case R.id.setSystemButton:
				setVolume(AudioManager.STREAM_SYSTEM, systemSeekBar.getProgress(), systemSoundPool, "systemVolLevel");
				break;

			case R.id.play_test_system_button:
				systemPlayer = onTestTunePlay(systemPlayer, playTestSystemButton, AudioManager.STREAM_SYSTEM, startSystem, "systemVolLevel");
				startSystem = !startSystem;
				break;

			case R.id.setVoicecallButton:
				setVolume(AudioManager.STREAM_VOICE_CALL, voicecallSeekBar.getProgress(), voicecallSoundPool, "voiceVolLevel");
				break;

			case R.id.play_test_voice_call_button:
				voicecallPlayer = onTestTunePlay(voicecallPlayer, playTestVoicecallButton, AudioManager.STREAM_VOICE_CALL, startVoicecall, "voiceVolLevel");
				startVoicecall = !startVoicecall;
				break;

			case R.id.silent_mode_button:
				toggleSilent();
				break;

			case R.id.vibraModeButton:
				toggleVibra();
				break;

			case R.id.muteAllButton:
				setMuteAll();
				break;

			case R.id.volumeMaxButton:
				setVolumeMax();
				break;

			default:
				Log.w(TAG, "unknown click detected.Bug?" + v.getId());
		}
	}

	/**
	 * Only in normal ringer mode does this set all seven streams to 0 and store 0 under each key,
	 * so the mute survives onPause. In silent or vibrate mode it only shows a warning, and
	 * updateUI has already disabled the button in those modes.
	 */
	private void setMuteAll() {
		boolean normalMode = (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
		if (normalMode) {
			setVolume(AudioManager.STREAM_ALARM, 0, alarmSoundPool, "alarmVolLevel");
			setVolume(AudioManager.STREAM_DTMF, 0, dtmfSoundPool, "dtmfVolLevel");

			setVolume(AudioManager.STREAM_MUSIC, 0, mediaSoundPool, "musicVolLevel");
			setVolume(AudioManager.STREAM_NOTIFICATION, 0, notificationSoundPool, "notificationVolLevel");

			setVolume(AudioManager.STREAM_RING, 0, ringtoneSoundPool, "ringVolLevel");
			setVolume(AudioManager.STREAM_SYSTEM, 0, systemSoundPool, "systemVolLevel");

			setVolume(AudioManager.STREAM_VOICE_CALL, 0, voicecallSoundPool, "voiceVolLevel");
			updateUI();

		} else {
			statusMessageTextView
					.setText(R.string.warning_cannot_change_sound_mode);
			statusMessageTextView.setTextColor(getResources().getColor(R.color.warning));
		}
	}

	/**
	 * In normal mode, sets each stream to the maximum the AudioManager reports for it and stores
	 * that value. Example: a ring maximum of 7 stores 7 under ringVolLevel, which onPause then
	 * restores.
	 */
	private void setVolumeMax() {
		boolean normalMode = (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
		if (normalMode) {
			setVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM),
					alarmSoundPool, "alarmVolLevel");
			setVolume(AudioManager.STREAM_DTMF, audioManager.getStreamMaxVolume(AudioManager.STREAM_DTMF), dtmfSoundPool,
					"dtmfVolLevel");

			setVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
					mediaSoundPool, "musicVolLevel");
			setVolume(AudioManager.STREAM_NOTIFICATION,
					audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), notificationSoundPool,
					"notificationVolLevel");

			setVolume(AudioManager.STREAM_RING, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING),
					ringtoneSoundPool, "ringVolLevel");
			setVolume(AudioManager.STREAM_SYSTEM, audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM),
					systemSoundPool, "systemVolLevel");

			setVolume(AudioManager.STREAM_VOICE_CALL,
					audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), voicecallSoundPool, "voiceVolLevel");
			updateUI();

		} else {
			statusMessageTextView
					.setText(R.string.warning_cannot_change_sound_mode);
			statusMessageTextView.setTextColor(getResources().getColor(R.color.warning));
		}
	}

	/**
	 * onLoadComplete for load sound completion to peform sound actions.
	 *
	 * @param soundPool sound pool that finished loading.
	 * @param sampleId  sampled id of the sound pool.
	 * @param status    status of the sound pool.
	 */
	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		// Called once for each pool when its sample finishes loading. The status is shown as
		// received and is not checked. The pool that sent the callback is matched against the
		// seven fields to set its loaded flag.
		String msg = "Sound loaded for ringtone (sampleId" + sampleId + " .Status: " + status;
		Log.d(TAG, msg);
		statusMessageTextView.setTextColor(getResources().getColor(R.color.cornflower_blue));
		statusMessageTextView.setText(msg);

		if (soundPool.equals(alarmSoundPool)) {
			alarmLoaded = true;
		}
		if (soundPool.equals(dtmfSoundPool)) {
			dtmfLoaded = true;
		}
		if (soundPool.equals(mediaSoundPool)) {
			mediaLoaded = true;
		}
		if (soundPool.equals(notificationSoundPool)) {
			notificationLoaded = true;
		}
		if (soundPool.equals(ringtoneSoundPool)) {
			ringtoneLoaded = true;
		}
		if (soundPool.equals(systemSoundPool)) {
			systemLoaded = true;
		}
		if (soundPool.equals(voicecallSoundPool)) {
			voicecallLoaded = true;
		}
	}

	/**
	 * setVolume for changing volume of all the sound streams.
	 *
	 * @param streamType  stream id of the stream.
	 * @param volumeLevel volume level setup.
	 * @param soundPool   sound pool of the stream.
	 * @param preferenceKey preference key under which the volume level is stored.
	 */
	private void setVolume(int streamType, int volumeLevel, SoundPool soundPool, String preferenceKey) {
		// Sets the pool volume, then the system stream volume, then stores the level under
		// preferenceKey. The stored value becomes the level onPause restores.
		soundPool.setVolume(alarmSoundID, volumeLevel, volumeLevel);
		audioManager.setStreamVolume(streamType, volumeLevel, 0);
		editor = appSettings.edit();
		editor.putInt(preferenceKey, volumeLevel);
		editor.apply();

		// Shows the requested level next to the level the stream reports afterwards. Example:
		// "User set to: 5  (Result: 5 )". The two numbers can differ if the system does not apply
		// the change.
		statusMessageTextView.setText(String.format("User set to: %d  (Result: %d )", volumeLevel,
				audioManager.getStreamVolume(streamType)));
	}

	/**
	 * onTestTunePlay for playing and stopping test tune.
	 *
	 * @param player         Mediaplayer for tune play.
	 * @param playTestButton normal playTestButton for updating ui.
	 * @param streamType     streamtype id.
	 * @param startStop      boolean for playing and stopping changer throughout the test.
	 * @param preferenceKey  preference key of the stream, used in log messages.
	 */
	private MediaPlayer onTestTunePlay(MediaPlayer player, Button playTestButton, int streamType
			, boolean startStop, String preferenceKey) {
		// startStop decides the branch. True creates and starts a new player. False stops and
		// releases the player passed in. The caller must store the returned player, which is null
		// after a stop.
		Log.i(TAG, "Play:" + startStop);
		if (startStop) {
			Log.d(TAG, "Start playing sound");
			player = new MediaPlayer();
			// The stream type is set before the data source and prepare, so the tune plays on the
			// stream under test and follows that stream's volume.
			player.setAudioStreamType(streamType);
			try {
				// An android.resource URI made from the package name and the raw resource id, so
				// the player reads the bundled test sound.
				Uri uri = Uri.parse("android.resource://dms.pastor.diagnostictools/" + R.raw.soundtest);
				player.setDataSource(this, uri);
				player.setLooping(true);
				// Makes the hardware volume controls target the stream being played while this
				// activity is in front.
				setVolumeControlStream(streamType);
				player.prepare();
				player.start();
				Utils.setButtonUI(this, playTestButton, getResources().getString(R.string.stop), R.color.red,
						R.drawable.button);
				Utils.setTextWithColor(this, statusMessageTextView, R.color.cornflower_blue, getString(R.string.playing_noises));
				Log.d(TAG, "Playing alarm sound");
			} catch (IllegalStateException ise) {
				statusMessageTextView.setTextColor(getResources().getColor(R.color.orange));
				statusMessageTextView.setText(String.format("IllegalStateException occured. %s", ise.getMessage()));
				// On failure, the half-set-up player is stopped but still returned to the caller.
				// The next click on the same button therefore takes the stop branch and releases
				// it.
				player.stop();
				Log.w(TAG, "IllegalStateException occurred during " + preferenceKey + ".");
			} catch (IllegalArgumentException iae) {
				statusMessageTextView.setTextColor(getResources().getColor(R.color.error));
				statusMessageTextView.setText(String.format("IllegalArgumentException occured. %s", iae.getMessage()));
				player.stop();
				Log.w(TAG, "IllegalArgumentException occurred during " + preferenceKey + ".");
			} catch (IOException e) {
				statusMessageTextView.setTextColor(getResources().getColor(R.color.error));
				statusMessageTextView.setText(R.string.error_unable_to_play_due_io_exception);
				player.stop();
				Log.w(TAG, "IOException occurred during " + preferenceKey + ".");
			}
		} else {
			// Stops, releases and clears the player, then sets the button back to its "test"
			// label.
			if (player != null) {
				Log.d(TAG, "Stop playing  sound");
				player.stop();
				player.release();
				player = null;
				statusMessageTextView.setTextColor(getResources().getColor(R.color.cornflower_blue));
				statusMessageTextView.setText(getString(R.string.stop_playing_noises));
				Utils.setButtonUI(this, playTestButton, getResources().getString(R.string.test), R.color.black00,
						R.drawable.button);
			} else {
				// A stop was requested but there is no player, for example after onPause released
				// it. In that case only a warning is shown.
				statusMessageTextView.setTextColor(getResources().getColor(R.color.warning));
				statusMessageTextView.setText(R.string.already_played);
			}
		}
		return player;
	}

	/**
	 * toggleSilent fot toggle to silent mode.
	 */
	private void toggleSilent() {
		// Checked means silent mode, and the vibrate toggle is cleared. Unchecked returns the
		// ringer to normal and clears both toggles. The mode change also sends the ringer
		// broadcast, which calls updateUI again.
		if (silentModeButton.isChecked()) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			vibraModeButton.setChecked(false);
		} else {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			silentModeButton.setChecked(false);
			vibraModeButton.setChecked(false);
		}
		updateUI();
	}

	/**
	 * toggleVibra fot toggle to vibra mode.
	 */
	private void toggleVibra() {
		// The same pattern as toggleSilent, with vibrate mode and the silent toggle swapped.
		if (vibraModeButton.isChecked()) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			silentModeButton.setChecked(false);
		} else {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			silentModeButton.setChecked(false);
			vibraModeButton.setChecked(false);
		}
		updateUI();
	}

	/**
	 * Enables or disables the mute all and max volume buttons.
	 */
	private void toggleMuteAndMaxButtons(boolean statusVol) {
		// Mute all and Max are usable only in normal ringer mode, which matches the mode checks in
		// setMuteAll and setVolumeMax.
		volumeMaxButton.setEnabled(statusVol);
		muteAllButton.setEnabled(statusVol);
	}

	/**
	 * updateUI for ui updation.
	 */
	private void updateUI() {
		// In silent and vibrate mode, the DTMF, notification, ring and system seek bars and Set
		// buttons are disabled, while alarm, media and voice call stay usable. Normal mode enables
		// them all again and turns both toggles off.
		switch (audioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				statusMessageTextView.setText(getString(R.string.silent_mode));
				silentModeButton.setChecked(true);
				silentModeButton.setBackgroundResource(R.drawable.button);
				dtmfSeekBar.setEnabled(false);
				setDtmfButton.setEnabled(false);
				setDtmfButton.setBackgroundResource(R.drawable.button_disabled);
				vibraModeButton.setChecked(false);
				vibraModeButton.setBackgroundResource(R.drawable.button_disabled);
				notificationSeekBar.setEnabled(false);
				ringtoneSeekBar.setEnabled(false);
				systemSeekBar.setEnabled(false);
				setNotificationButton.setEnabled(false);
				setRingtoneButton.setEnabled(false);
				setSystemButton.setEnabled(false);
				toggleMuteAndMaxButtons(false);
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				statusMessageTextView.setText(getString(R.string.vibrate_mode));
				dtmfSeekBar.setEnabled(false);
				setDtmfButton.setEnabled(false);
				setDtmfButton.setBackgroundResource(R.drawable.button_disabled);
				notificationSeekBar.setEnabled(false);
				ringtoneSeekBar.setEnabled(false);
				systemSeekBar.setEnabled(false);
				setNotificationButton.setEnabled(false);
				setNotificationButton.setBackgroundResource(R.drawable.button_disabled);
				setRingtoneButton.setEnabled(false);
				setRingtoneButton.setBackgroundResource(R.drawable.button_disabled);
				setSystemButton.setEnabled(false);
				setSystemButton.setBackgroundResource(R.drawable.button_disabled);
				silentModeButton.setChecked(false);
				vibraModeButton.setChecked(true);
				toggleMuteAndMaxButtons(false);
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				statusMessageTextView.setText(getString(R.string.normal_mode));
				dtmfSeekBar.setEnabled(true);
				setDtmfButton.setEnabled(true);
				setDtmfButton.setBackgroundResource(R.drawable.button);
				notificationSeekBar.setEnabled(true);
				ringtoneSeekBar.setEnabled(true);
				systemSeekBar.setEnabled(true);
				setNotificationButton.setEnabled(true);
				setNotificationButton.setBackgroundResource(R.drawable.button);
				setRingtoneButton.setEnabled(true);
				setRingtoneButton.setBackgroundResource(R.drawable.button);
				setSystemButton.setEnabled(true);
				setSystemButton.setBackgroundResource(R.drawable.button);
				vibraModeButton.setBackgroundResource(R.drawable.button);
				silentModeButton.setChecked(false);
				vibraModeButton.setChecked(false);
				toggleMuteAndMaxButtons(true);
				break;
		}
		// After the mode rules are applied, every seek bar is moved to the level the stream
		// actually has, including changes the system made when the ringer mode changed.
		alarmSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
		dtmfSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_DTMF));
		mediaSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		notificationSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		ringtoneSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_RING));
		systemSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
		voicecallSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
	}

	/**
	 * Checks the seven flags set by onLoadComplete. If all are true it shows a message that every
	 * stream loaded. Otherwise it collects the name of each stream still missing into a builder,
	 * in a fixed order.
	 */
	private void loadedSoundCheck() {
		if (alarmLoaded && dtmfLoaded && mediaLoaded && notificationLoaded && ringtoneLoaded
				&& systemLoaded && voicecallLoaded) {
			statusMessageTextView.setText(getString(R.string.all_sound_stream_loaded));
		} else {
			// Example: if only the DTMF and system sounds are missing, the text reads "Sound for
			// DTMF,system, failed to load..." followed by the rest of the fixed sentence.
			StringBuilder sb = new StringBuilder("Sound for ");
			if (!alarmLoaded) {
				sb.append("alarm,");
			}
			if (!dtmfLoaded) {
				sb.append("DTMF,");
			}
			if (!mediaLoaded) {
				sb.append("media,");
			}
			if (!notificationLoaded) {
				sb.append("notification,");
			}
			if (!ringtoneLoaded) {
				sb.append("ringtone,");
			}
			if (!systemLoaded) {
				sb.append("system,");
			}
			if (!voicecallLoaded) {
				sb.append("voicecall,");
			}
			sb.append(" failed to load.it means,program will crash or sound will not played during sound test :(.");
		}
	}

	private String addExtras() {
		// Builds the report attached to pass and fail. It starts with a header, then the text from
		// the data container, then one "key: level" line per stream, using the same key names as
		// the preferences. The levels are read live, for example "musicVolLevel: 9".
		return "----\n" +
				"Volume Test\n"+
				dc.useErrorAndClear()+
                "alarmVolLevel: " + String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_ALARM)) + "\n" +
                "dtmfVolLevel: " + String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_DTMF)) + "\n" +
                "musicVolLevel: " + String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) + "\n" +
                "notificationVolLevel: " + String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)) + "\n" +
                "ringVolLevel: " + String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_RING)) + "\n" +
                "systemVolLevel: " + String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM)) + "\n" +
                "voiceVolLevel: " + String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)) + "\n\n";
	}
}
