/*
 * Exercises RecordVideoActivity under Robolectric. open starts it through the page's video call
 * and builds it from the started intent. record presses the record button and gives the shadow
 * recorder a thumbnail frame. The tests then follow the countdown, stop, playback, camera switch
 * and hand-back through button clicks, reading the screen's recorder and mediaPlayer fields
 * directly, where a null recorder means nothing is recording. Because open calls surfaceChanged by
 * hand after setup, the screen has a sized surface before any button is pressed.
 */
package com.obsalin.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.widget.TextView;

import com.obsalin.Page;
import com.obsalin.R;
import com.obsalin.core.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecordVideoTest {
    private Page page;
    private RecordVideoActivity screen;

    /** Opens the record screen from the bridge, with its surface ready. */
    private void open(int time) throws Exception {
        page = new Page();
        // time is given in seconds: 60 here becomes the recorder's 60000 ms max duration, and
        // bitrate 500000 is passed to the encoder unchanged.
        page.call("video", new JSONObject().put("time", time).put("bitrate", 500000).put("url", "http://localhost/up").toString());
        ShadowActivity.IntentForResult start = shadowOf(page.activity).getNextStartedActivityForResult();
        // The record screen is started for result with code 30, the code the page expects when the
        // recording is handed back.
        assertEquals(30, start.requestCode);
        screen = Robolectric.buildActivity(RecordVideoActivity.class, start.intent).setup().get();
        screen.surfaceChanged(null, 0, 320, 240);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Starts recording and gives the recording a frame at 2 s for its thumbnail. */
    private ShadowMediaRecorder record() {
        click(R.id.recordVideoBtn);
        ShadowMediaRecorder recorder = shadowOf(screen.recorder);
        // Adds a frame at 2,000,000 microseconds, that is 2 s, to the recorder's output path so
        // the stop step has a bitmap to save as videothumb.jpg.
        ShadowMediaMetadataRetriever.addFrame(recorder.getOutputPath(), 2000000, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        return recorder;
    }

    @Test
    public void recordStopThumbnailPlaybackAndHandBack() throws Exception {
        open(60);
        ShadowMediaRecorder recorder = record();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(60000, recorder.getMaxDuration());
        assertEquals(500000, recorder.getVideoEncodingBitRate());
        // The progress text counts whole seconds left, so a 60 s limit reads 59 after about one
        // second.
        page.waitFor(() -> text(R.id.vedioRecordProgressText).equals("59"));

        click(R.id.recordVideoBtn);
        // A second press on the same button stops recording, sets the recorder field to null and
        // writes the thumbnail.
        assertNull(screen.recorder);
        assertTrue(new File(AppConfig.approot + "videothumb.jpg").length() > 0);

        String file = recorder.getOutputPath();
        // Gives the output file a 5000 ms duration so the shadow player can prepare it; progress
        // then shows position over length in seconds, starting at 0/5.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(5000, 0));
        click(R.id.vedioRecordPlayBtn);
        page.waitFor(() -> text(R.id.vedioRecordProgressText).equals("0/5"));
        assertTrue(screen.mediaPlayer.isPlaying());
        screen.mediaPlayer.stop();

        // The file is filled by hand so that a non-empty file exists at the path handed back.
        Files.write(new File(file).toPath(), new byte[]{1, 2, 3});
        click(R.id.vedioUploadBtn);
        assertTrue(screen.isFinishing());
        // Upload finishes the screen with RESULT_OK and an intent holding path, native=true and
        // the original url, and the page posts the file from these.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(file, shadowOf(screen).getResultIntent().getStringExtra("path"));
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("native", false));
        assertEquals("http://localhost/up", shadowOf(screen).getResultIntent().getStringExtra("url"));
    }

    @Test
    public void stopsAtCountdownEndAndMaxDurationRefusesWhilePlayingAndSwitchesCamera() throws Exception {
        // With a one-second limit the countdown ends the recording by itself and enables the
        // upload button.
        open(1);
        record();
        page.waitFor(() -> screen.recorder == null);
        assertTrue(screen.findViewById(R.id.vedioUploadBtn).isEnabled());

        open(60);
        ShadowMediaRecorder recorder = record();
        // 800 is the platform's max-duration-reached info code; the listener alone must stop the
        // recording and clear the field.
        recorder.getInfoListener().onInfo(screen.recorder, 800, 0);
        assertNull(screen.recorder);

        // While a player is running, the record button refuses with a toast and starts no
        // recorder.
        screen.mediaPlayer = new MediaPlayerExtend();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip.mp4"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        screen.mediaPlayer.setDataSource("clip.mp4");
        screen.mediaPlayer.prepare();
        screen.mediaPlayer.start();
        click(R.id.recordVideoBtn);
        assertNull(screen.recorder);
        assertEquals("请在播放完毕后操作！", ShadowToast.getTextOfLatestToast());
        screen.mediaPlayer.stop();

        // With two cameras registered, the switch button opens id 1. Destroying the surface must
        // stop the recording and release that camera, and the next surfaceChanged reopens id 1,
        // not 0.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        click(R.id.CameraSwitchBtn);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera front = record().getCamera();
        screen.surfaceDestroyed(null);
        assertNull(screen.recorder);
        assertTrue(shadowOf(front).isReleased());
        screen.surfaceChanged(null, 0, 320, 240);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        click(R.id.CameraSwitchBtn);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(screen.isFinishing());
    }
}
