/*
 * Records the microphone into a private file and plays the record back, with progress bars and
 * on-screen status. Recording and playing are each toggled by one button, based on whether
 * recorder or player is null. Every stop or failure path releases the object and sets it to null
 * again. Audio focus is requested on each resume and abandoned on pause, and onAudioFocusChange
 * shows later changes. Errors are shown and added to the DataContainer. The pass, fail and
 * not-found items hand over to VolumeTest.
 */
package dms.pastor.diagnostictools.activities.tests.media;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.help.Help;
import dms.pastor.diagnostictools.cdo.Config;
import dms.pastor.diagnostictools.cdo.DataContainer;
import dms.pastor.diagnostictools.cdo.enums.HelpType;
import dms.pastor.diagnostictools.cdo.enums.SummaryType;
import dms.pastor.diagnostictools.cdo.utils.HelpUtils;
import dms.pastor.diagnostictools.cdo.utils.Utils;

import java.io.File;
import java.io.IOException;

/**
 * <h1>Audio Test.</h1>
 * <p>
 * Records the microphone for up to Config.RECORDING_MAX_DURATION into Config.AUDIO_FILE and plays
 * the record back, with the speaker and mono/stereo toggles and the audio focus state.
 * </p>
 */
public class AudioTest extends Activity implements View.OnClickListener,
		AudioManager.OnAudioFocusChangeListener {

	private static final String TAG = "DSDT AUDIO TEST";

	private AudioManager audioManager;
	/**
	 * A non-null recorder means recording is under way; onClick uses this as the record/stop
	 * toggle.
	 */
	private MediaRecorder recorder = null;
	/**
	 * A non-null player means playback is under way, used the same way by the play button.
	 */
	private MediaPlayer player = null;
	/**
	 * Drive the two progress bars; each is created only after its recorder or player started.
	 */
	private CountDownTimer recordTimer, playTimer;

	private Button recordButton, playRecordedButton;
	private ToggleButton speakerButton, monoStereoToggleButton;
	private ProgressBar recordProgressBar, playProgressBar;
	private TextView audioStatus, audioFocusState;

	/**
	 * Full path of the record, in the internal storage of the app.
	 */
	private String audioFile;

	/**
	 * Shared store where error adds each message.
	 */
	private DataContainer dc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fixed to portrait, so rotating the device does not recreate the activity, which would
		// end a recording through onPause.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.test_audio);

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		dc = DataContainer.getDataContainer(this);
		HelpUtils.displayTutorial(this, getResources().getString(R.string.main_tutorial));
		// The same path is used both for writing the record and for playing it back.
		audioFile = getFileStreamPath(Config.AUDIO_FILE).getAbsolutePath();

		audioStatus = (TextView) findViewById(R.id.audioStatus);
		audioFocusState = (TextView) findViewById(R.id.audioFocusState);
		recordProgressBar = (ProgressBar) findViewById(R.id.recordProgressBar);
		// The bar's maximum is the recording limit in milliseconds, matching the duration that
		// startProgress counts.
		recordProgressBar.setMax(Config.RECORDING_MAX_DURATION);
		playProgressBar = (ProgressBar) findViewById(R.id.playProgressBar);

		recordButton = (Button) findViewById(R.id.recordButton);
		recordButton.setOnClickListener(this);
		playRecordedButton = (Button) findViewById(R.id.playRecordedButton);
		playRecordedButton.setOnClickListener(this);
		speakerButton = (ToggleButton) findViewById(R.id.speakerButton);
		// The toggle starts from the current speakerphone state rather than a default.
		speakerButton.setChecked(audioManager.isSpeakerphoneOn());
		speakerButton.setOnClickListener(this);
		// Read when a recording starts: checked records in stereo, unchecked in mono.
		monoStereoToggleButton = (ToggleButton) findViewById(R.id.monoStereoToggleButton);

		// Without room for a record the record button stays disabled.
		if (Utils.getFreeSpace(false) < Config.RECORDING_MIN_MEMORY) {
			recordButton.setEnabled(false);
			error(getString(R.string.error_notEnoughMemory) + " " +
					getString(R.string.audio_test_minMemoryNeed) + " " + Config.RECORDING_MIN_MEMORY);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requested on each resume; STREAM_MUSIC with AUDIOFOCUS_GAIN asks for lasting focus.
		int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			audioFocusState.setText(R.string.granted_for_audio_focus);
		} else {
			audioFocusState.setText(R.string.denied_for_audio_focus);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Recording and playback are stopped before focus is given up; both stops do nothing when
		// idle.
		stopRecording();
		stopPlaying();
		int result = audioManager.abandonAudioFocus(this);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			Log.d(TAG, getString(R.string.granted_for_remove_audio_focus));
		} else {
			Log.w(TAG, getString(R.string.denied_for_remove_audio_focus));
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				audioFocusState.setText(R.string.gained);
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				audioFocusState.setText(R.string.lost);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				audioFocusState.setText(R.string.lost_transient);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				audioFocusState.setText(R.string.lost_duck);
				break;
			default:
				audioFocusState.setText(R.string.unknown);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.recordButton:
				// A null recorder means idle, so the click starts recording; otherwise it stops
				// it.
				if (recorder == null) {
					startRecording();
				} else {
					stopRecording();
				}
				break;
			case R.id.playRecordedButton:
				if (player == null) {
					startPlaying();
				} else {
					stopPlaying();
				}
				break;
			case R.id.speakerButton:
				// Applies the toggle's new checked state to the audio manager.
				audioManager.setSpeakerphoneOn(speakerButton.isChecked());
				break;
			default:
				Log.w(TAG, "unknown click detected.Bug?" + v.getId());
		}
	}

	private void startRecording() {
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// MediaRecorder needs the source set before the format and the encoder after it, then
			// prepare before start.
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// Checked gives 2 channels (stereo) and unchecked gives 1 (mono).
			recorder.setAudioChannels(monoStereoToggleButton.isChecked() ? 2 : 1);
			recorder.setOutputFile(audioFile);
			recorder.setMaxDuration(Config.RECORDING_MAX_DURATION);
			// The recorder stops itself at the maximum duration; the record is then closed here.
			recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
						stopRecording();
					}
				}
			});
			recorder.prepare();
			recorder.start();
			// The timer starts only after start succeeded, so a failure leaves no timer running.
			recordTimer = startProgress(recordProgressBar, Config.RECORDING_MAX_DURATION);
			recordButton.setText(R.string.stop);
			Utils.setTextWithColor(this, audioStatus, R.color.cornflower_blue, getString(R.string.status_startRecordAudio));
		} catch (IOException e) {
			// Any failure in setup, prepare or start goes to the same cleanup.
			recordingFailed(e);
		} catch (RuntimeException e) {
			recordingFailed(e);
		}
	}

	private void recordingFailed(Exception e) {
		// Releasing and clearing the recorder lets the next click build a fresh one; no timer
		// exists yet at this point.
		recorder.release();
		recorder = null;
		error(getString(R.string.error_mediaExceptionDuePrepareToOrStartRecording) + " " + e.getMessage());
	}

	private void stopRecording() {
		if (recorder != null) {
			try {
				// stop can throw a RuntimeException; the recorder is still released and the button
				// reset below.
				recorder.stop();
				Utils.setTextWithColor(this, audioStatus, R.color.ok, getString(R.string.status_stopRecordAudio) + " " +
						getString(R.string.record_complete));
			} catch (RuntimeException e) {
				error(getString(R.string.error_unableToStopRecording) + " " + e.getMessage());
			}
			recorder.release();
			recorder = null;
			// recordTimer is set, because a recorder outlives startRecording only after
			// startProgress ran.
			recordTimer.cancel();
			recordButton.setText(R.string.record);
		}
	}

	private void startPlaying() {
		// Without a record there is nothing to play, and no player is created.
		if (!new File(audioFile).exists()) {
			error(getString(R.string.error_record_file_not_found));
			return;
		}
		player = new MediaPlayer();
		try {
			player.setDataSource(audioFile);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlaying();
				}
			});
			player.prepare();
			player.start();
			// The maximum is the record's real length, so the bar can reach full.
			playProgressBar.setMax(player.getDuration());
			playTimer = startProgress(playProgressBar, player.getDuration());
			playRecordedButton.setText(R.string.stop);
			Utils.setTextWithColor(this, audioStatus, R.color.cornflower_blue, getString(R.string.status_play));
		} catch (IOException e) {
			playingFailed(e);
		} catch (RuntimeException e) {
			playingFailed(e);
		}
	}

	private void playingFailed(Exception e) {
		player.release();
		player = null;
		error(getString(R.string.error_problemWithPlay) + " " + e.getMessage());
	}

	private void stopPlaying() {
		if (player != null) {
			// Also called from onCompletion, once playback has ended.
			player.stop();
			player.release();
			player = null;
			playTimer.cancel();
			playRecordedButton.setText(R.string.play);
			Utils.setTextWithColor(this, audioStatus, R.color.cornflower_blue, getString(R.string.status_stopPlayAudio));
		}
	}

	/**
	 * Fills the bar over the given time, in milliseconds.
	 */
	private CountDownTimer startProgress(final ProgressBar bar, final int duration) {
		// Resets first; with a duration of 5000 and 3200 ms left, a tick shows 1800.
		bar.setProgress(0);
		return new CountDownTimer(duration, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				bar.setProgress((int) (duration - millisUntilFinished));
			}

			@Override
			public void onFinish() {
				// The last tick can land short of the end, so finishing sets the bar full.
				bar.setProgress(duration);
			}
		}.start();
	}

	/**
	 * Shows the error and keeps it for the summary of the next test (VolumeTest adds it to its
	 * extras).
	 */
	private void error(String msg) {
		Log.w(TAG, msg);
		// The newline keeps stored errors one per line.
		dc.addError(msg + "\n");
		Utils.setTextWithColor(this, audioStatus, R.color.error, msg);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.passfailmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean selectHandler;
		// Each result hands over to VolumeTest with an empty extra text.
		switch (item.getItemId()) {
			case R.id.help_item:
				Intent ii = new Intent(this, Help.class);
				ii.putExtra("TOPIC", HelpType.AUDIO_DIAGNOSE);
				startActivity(ii);
				selectHandler = true;
				break;
			case R.id.passItem:
				Utils.addToSummary(this, this, VolumeTest.class, SummaryType.SUCCESS,
						getResources().getString(R.string.audio_pass) +
								getResources().getString(R.string.selectedByUser), "");
				selectHandler = true;
				break;
			case R.id.failItem:
				Utils.addReasonToFail(this, this, VolumeTest.class,
						getResources().getString(R.string.audio_fail) +
								getResources().getString(R.string.selectedByUser), "");
				selectHandler = true;
				break;
			case R.id.noFound:
				Utils.addToSummary(this, this, VolumeTest.class, SummaryType.NOT_SUPPORTED,
						getResources().getString(R.string.audio_noFound), "");
				selectHandler = true;
				break;
			default:
				// Unknown items return false so the system can handle them.
				selectHandler = false;
		}
		return selectHandler;
	}
}
