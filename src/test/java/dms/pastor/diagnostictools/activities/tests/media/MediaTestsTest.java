/*
 * Covers the audio and volume test screens under Robolectric. The tests exercise recording and
 * playback through shadowed MediaRecorder and MediaPlayer, speaker and audio-focus handling, low
 * storage, and stream volume control. Before each test the DataContainer field is cleared, the
 * preferences are reset with SingleDiagnose false, and any audio record file in app storage is
 * deleted, so each test starts without a record. A shadow media player needs media info registered
 * for its source before it can play, so each test registers its source and duration before
 * clicking play. AudioTest moves on to VolumeTest, and VolumeTest's pass starts BrightnessTest.
 */
package dms.pastor.diagnostictools.activities.tests.media;

import android.content.*;
import android.media.*;
import android.net.*;
import android.os.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.fakes.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.*;
import org.robolectric.util.*;
import java.io.*;
import java.time.*;
import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.tests.hardware.BrightnessTest;
import dms.pastor.diagnostictools.cdo.Config;
import dms.pastor.diagnostictools.cdo.DataContainer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MediaTestsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences results = ctx.getSharedPreferences("testResults", Context.MODE_PRIVATE);

    @Before
    public void fullDiagnose() {
        ReflectionHelpers.setStaticField(DataContainer.class, "dc", null);
        results.edit().clear().putBoolean("SingleDiagnose", false).commit();
        // The result of delete is ignored; a file that is already absent is fine.
        ctx.getFileStreamPath(Config.AUDIO_FILE).delete();
    }

    private String r(String key) {
        return results.getString(key, "");
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void audioRecordsPlaysBackTogglesSpeakerAndShowsFocusThenPassGoesToVolume() throws IOException {
        // 100 blocks in total, all free and available, so the screen finds enough memory and keeps
        // recording enabled.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 100, 100);
        AudioTest a = Robolectric.buildActivity(AudioTest.class).setup().get();
        assertEquals(a.getString(R.string.granted_for_audio_focus), text(a, R.id.audioFocusState));

        a.findViewById(R.id.recordButton).performClick();
        // The private recorder field is read by reflection after the first click, which is when
        // recording begins.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(a, "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(ctx.getFileStreamPath(Config.AUDIO_FILE).getAbsolutePath(), recorder.getOutputPath());
        // The recorder writes to the app's file for Config.AUDIO_FILE and is capped at
        // Config.RECORDING_MAX_DURATION.
        assertEquals(Config.RECORDING_MAX_DURATION, recorder.getMaxDuration());
        // The second click stops recording, and the status ends with the record-complete string.
        a.findViewById(R.id.recordButton).performClick();
        assertTrue(text(a, R.id.audioStatus).endsWith(a.getString(R.string.record_complete)));

        // The shadow recorder writes nothing: the record is put in place here.
        File record = ctx.getFileStreamPath(Config.AUDIO_FILE);
        try (FileOutputStream out = new FileOutputStream(record)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Registers the record's path with a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        a.findViewById(R.id.playRecordedButton).performClick();
        assertEquals(a.getString(R.string.status_play), text(a, R.id.audioStatus));
        // Advancing the main looper 1100 ms, past the 1000 ms duration, lets the shadow player
        // finish, after which the status shows the stop text.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(a.getString(R.string.status_stopPlayAudio), text(a, R.id.audioStatus));

        a.findViewById(R.id.speakerButton).performClick();
        AudioManager audioManager = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audioManager.isSpeakerphoneOn());
        // The listener from the last focus request is called directly with a transient loss,
        // standing for the system's callback.
        ShadowAudioManager.AudioFocusRequest focus = shadowOf(audioManager).getLastAudioFocusRequest();
        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(a.getString(R.string.lost_transient), text(a, R.id.audioFocusState));

        shadowOf(a).clickMenuItem(R.id.passItem);
        assertEquals(VolumeTest.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(a.getString(R.string.audio_pass) + a.getString(R.string.selectedByUser), r("SUCCESS"));
    }

    @Test
    public void audioWithoutFreeMemoryOrRecordShowsErrorsAndHandsThemToVolumeTestThenNotFoundGoesOn() {
        // 100 blocks but only 1 free and 1 available: too little space, so recording is disabled
        // from the start.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 1, 1);
        AudioTest a = Robolectric.buildActivity(AudioTest.class).setup().get();
        assertFalse(a.findViewById(R.id.recordButton).isEnabled());
        assertTrue(text(a, R.id.audioStatus).startsWith(a.getString(R.string.error_notEnoughMemory)));
        // Playing with no record file adds a second error to the status.
        a.findViewById(R.id.playRecordedButton).performClick();
        assertEquals(a.getString(R.string.error_record_file_not_found), text(a, R.id.audioStatus));

        // Both errors are held in the DataContainer in order: memory first, then the missing file,
        // each line ending in a newline.
        String errors = DataContainer.getDataContainer(a).useErrorAndClear();
        assertTrue(errors.startsWith(a.getString(R.string.error_notEnoughMemory)) && errors.endsWith(a.getString(R.string.error_record_file_not_found) + "\n"));

        // clickMenuItem returns true only when the item was handled.
        assertTrue(shadowOf(a).clickMenuItem(R.id.noFound));
        assertEquals(VolumeTest.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Microphone not found.\n", r("NOT_SUPPORTED"));
    }

    @Test
    public void volumePlaysTheSoundTestAndSetsStreamVolumesThenPassGoesToBrightness() {
        // The raw soundtest resource is registered by its android.resource URI with a 500 ms
        // duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.soundtest)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        VolumeTest a = Robolectric.buildActivity(VolumeTest.class).setup().get();
        Button play = (Button) a.findViewById(R.id.play_test_media_button);
        // The first click starts the noise and the second stops it, each changing the status text.
        play.performClick();
        assertEquals(a.getString(R.string.playing_noises), text(a, R.id.statusMessageTextView));
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(a, "mediaPlayer")).isPlaying());
        play.performClick();
        assertEquals(a.getString(R.string.stop_playing_noises), text(a, R.id.statusMessageTextView));

        AudioManager audioManager = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        ((SeekBar) a.findViewById(R.id.mediaSeekBar)).setProgress(3);
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        a.findViewById(R.id.setMediaButton).performClick();
        // The set button reports both the requested level and the level the AudioManager returns.
        assertEquals("User set to: 3  (Result: 3 )", text(a, R.id.statusMessageTextView));
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        // The volume menu offers no not-found item.
        assertNull(menu.findItem(R.id.noFound));

        shadowOf(a).clickMenuItem(R.id.passItem);
        assertEquals(BrightnessTest.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(r("EXTRA_INFO").contains("musicVolLevel: 3\n"));
    }

    @Test
    public void volumeReleasesItsSoundPoolsWhenPausedAndMakesNewOnesOnResume() {
        ActivityController<VolumeTest> controller = Robolectric.buildActivity(VolumeTest.class).setup();
        // Keeps the pool made at setup so it can be inspected after the pause.
        SoundPool media = ReflectionHelpers.getField(controller.get(), "mediaSoundPool");
        controller.pause().resume();
        // The cast turns the reflected field into an int, so assertEquals compares numbers; the
        // old pool must be released and a different pool stored on resume.
        assertEquals(AudioPlaybackConfiguration.PLAYER_STATE_RELEASED, (int) ReflectionHelpers.getField(media, "mState"));
        assertNotSame(media, ReflectionHelpers.getField(controller.get(), "mediaSoundPool"));
    }
}
