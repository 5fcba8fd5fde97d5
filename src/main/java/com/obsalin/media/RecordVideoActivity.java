/*
 * Records a short camera video into an MP4 file in the app's file cache, plays it back on the same
 * surface, and hands the file's path back to the calling Activity. onCreate reads recording
 * options from the Intent extras, fills in defaults and wires four buttons. The surface callbacks
 * open the camera preview through CameraSelect and release the camera when the surface goes away.
 * A record press unlocks the camera into a MediaRecorder and starts a one-second countdown. The
 * countdown, the recorder's max-duration event or a second press all end in VideoRecordStop, which
 * also saves a thumbnail.
 */
package com.obsalin.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsalin.R;
import com.obsalin.core.AppConfig;
import com.obsalin.core.GraphicHelper;
import com.obsalin.net.NetHelper;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RecordVideoActivity extends Activity implements SurfaceHolder.Callback,MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private ImageView recordVideoBtn, videoUploadBtn,cameraSwitchBtn;
    private RelativeLayout surfacePicker;
    /**
     * Index passed to Camera.open, toggled between 0 and 1 by CameraSelect; it also picks the
     * recording's orientation hint, 270 for index 1 and 90 otherwise.
     */
    private int CameraNumber = 0;
    /**
     * Non-null exactly while a recording runs; the record button checks it to decide between
     * starting and stopping.
     */
    MediaRecorder recorder;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Seconds left in the countdown, reset from the "time" extra before each recording and lowered
     * once a second by the timer.
     */
    private int maxduration;
    /**
     * One path per Activity instance, so each new recording overwrites the same file; playback,
     * thumbnail and upload all read it.
     */
    private String file_name;
    private Handler handler = new Handler();
    private Timer timer;
    private ImageView videoRecordPlayBtn;
    /**
     * Multiplier on 320x240 used for both the surface's fixed size and the recorded video size;
     * for example, rate 2 gives 640x480.
     */
    private int rate = 1;
    /**
     * Non-null only while a playback is set up or running; the completion listener releases it and
     * sets it back to null.
     */
    MediaPlayerExtend mediaPlayer;

    // Intent 传入的参数集
    Bundle jsondict;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);

        try {
            // The millisecond timestamp makes the name differ between launches of this screen.
            file_name = AppConfig.fileCache + System.currentTimeMillis()+".mp4";

            // Intent 传入的参数
            jsondict = this.getIntent().getExtras();

            // 录像时长
            if (!jsondict.containsKey("time")) {
                // The defaults are written into the extras Bundle itself, so later getInt calls
                // always find a value, and the same Bundle goes back as the result.
                jsondict.putInt("time", 60);
            }

            // 清晰度
            rate = jsondict.getInt("rate", 1);

            // 帧率
            if (!jsondict.containsKey("framerate")) {
                jsondict.putInt("framerate", 25);
            }

            // 比特率
            if (!jsondict.containsKey("bitrate")) {
                // 1024 * 1024 = 1,048,576 bits per second, passed to setVideoEncodingBitRate when
                // recording starts.
                jsondict.putInt("bitrate", 1024 * 1024);
            }

            surfacePicker = findViewById(R.id.surfacePicker);

            DisplayMetrics dm = AppConfig.displayMetrics(this);
            surfaceView = findViewById(R.id.surfaceView);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            // Height is the screen height scaled by 240/320, i.e. three quarters of it; a
            // 1920-pixel-high screen gives 1440.
            params.height = (int) (dm.heightPixels * 1.0 / 320 * 240);
            surfaceView.setLayoutParams(params);

            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // Matches the recorder's setVideoSize, so at rate 1 both the surface buffer and the
            // video are 320x240.
            surfaceHolder.setFixedSize(rate * 320, rate * 240);
            // Once the surface exists, surfaceChanged fires and opens the camera preview through
            // CameraSelect(false).
            surfaceHolder.addCallback(this);

            progressBar = findViewById(R.id.vedioRecordProgressBar);
            progressText = findViewById(R.id.vedioRecordProgressText);

            videoRecordPlayBtn = findViewById(R.id.vedioRecordPlayBtn);
            // The camera is released first because playback and preview share surfaceHolder;
            // recording later reopens it when camera is null.
            videoRecordPlayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (camera != null) {
                            camera.stopPreview();
                            camera.release();
                            camera = null;
                        }
                        videoRecordPlayBtn.setVisibility(View.GONE);
                        mediaPlayer = new MediaPlayerExtend();
                        // Playback sound goes through the alarm stream, so its volume follows the
                        // alarm volume.
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {

                                return false;
                            }
                        });
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {

                            }
                        });
                        // Sets the bar's maximum to the duration in whole seconds and rounds the
                        // position to the nearest second, e.g. 2600 ms gives (2600 + 500) / 1000 =
                        // 3; the text is posted through handler, which was created on the main
                        // thread.
                        mediaPlayer.setOnTimeUpdate(new OnTimeUpdate() {
                            @Override
                            public void Timeupdate() {
                                progressBar.setMax(mediaPlayer.getDuration() / 1000);
                                progressBar.setProgress((mediaPlayer.getCurrentPosition() + 500) / 1000);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressText.setText(progressBar.getProgress() + "/" + progressBar.getMax());
                                    }
                                });
                            }
                        });
                        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                return false;
                            }
                        });
                        // Reshows the play button and clears mediaPlayer, so the record button no
                        // longer sees a playback running.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                videoRecordPlayBtn.setVisibility(View.VISIBLE);
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                        });
                        mediaPlayer.setDisplay(surfaceHolder);
                        mediaPlayer.setDataSource(file_name);
                        // prepare is synchronous here, so start runs only after the file has been
                        // opened and parsed.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            recordVideoBtn = findViewById(R.id.recordVideoBtn);
            cameraSwitchBtn = findViewById(R.id.CameraSwitchBtn);
            videoUploadBtn = findViewById(R.id.vedioUploadBtn);
            cameraSwitchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CameraSelect(true);
                }
            });
            videoUploadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons are disabled and dimmed before the upload check so a second tap
                    // cannot run it again.
                    recordVideoBtn.setEnabled(false);
                    videoUploadBtn.setEnabled(false);
                    videoUploadBtn.setAlpha(0.2f);
                    recordVideoBtn.setAlpha(0.2f);

                    // native and path go into the same Bundle that UpLoadFile returns through
                    // setResult.
                    jsondict.putBoolean("native", true);

                    // 录制好的文件路径
                    jsondict.putString("path", file_name);
                    AppConfig.Toast(RecordVideoActivity.this, "文件上传中");
                    UpLoadFile();
                }
            });
            // Toggles on recorder: null starts a new recording into file_name, non-null stops the
            // current one.
            recordVideoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // Recording is refused during playback because the surface is in use by
                        // the player and the camera was released.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            AppConfig.Toast(RecordVideoActivity.this, "请在播放完毕后操作！");
                            return;
                        }

                        // After a playback the camera is null, so it is reopened on the current
                        // CameraNumber before MediaRecorder takes it.
                        if (camera == null) {
                            CameraSelect(false);
                        }
                        videoRecordPlayBtn.setVisibility(View.GONE);
                        recordVideoBtn.setImageResource(R.mipmap.vedio_record_stop);
                        if (recorder == null) {
                            cameraSwitchBtn.setEnabled(false);
                            videoUploadBtn.setEnabled(false);
                            videoUploadBtn.setAlpha(0.2f);
                            cameraSwitchBtn.setAlpha(0.2f);
                            // For a "time" of 60 the bar starts full at 60 and the text shows 60.
                            maxduration = jsondict.getInt("time");
                            progressBar.setMax(maxduration);
                            progressBar.setProgress(maxduration);
                            progressText.setText("" + maxduration);
                            recorder = new MediaRecorder();
                            // The camera must be unlocked before MediaRecorder can take it over
                            // with setCamera, after reset, which would clear it; the sources are
                            // set before the output format, the format before the size and
                            // encoders, and prepare comes before start.
                            recorder.reset();
                            camera.unlock();
                            recorder.setCamera(camera);
                            recorder.setPreviewDisplay(surfaceHolder.getSurface());
                            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                            recorder.setOrientationHint(CameraNumber == 1 ? 270 : 90);
                            // The limit is in milliseconds, 60 seconds giving 60000; reaching it
                            // raises onInfo with MAX_DURATION_REACHED.
                            recorder.setMaxDuration(1000 * maxduration);
                            recorder.setVideoSize(rate * 320, rate * 240);
                            recorder.setVideoEncodingBitRate(jsondict.getInt("bitrate"));
                            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                            recorder.setOutputFile(file_name);
                            recorder.prepare();
                            // Listeners are attached after prepare but before start, so they are
                            // in place for the whole recording.
                            recorder.setOnInfoListener(RecordVideoActivity.this);
                            recorder.setOnErrorListener(RecordVideoActivity.this);
                            recorder.start();
                            // With delay 0 the first tick runs at once, so 60 becomes 59 at start
                            // and hits 0 about 59 seconds in, one second before the recorder's own
                            // limit.
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    maxduration -= 1;
                                    progressBar.setProgress(maxduration);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressText.setText("" + maxduration);
                                        }
                                    });
                                    // The stop is posted to handler's thread because it changes
                                    // views and the recorder; the task then cancels itself and the
                                    // timer so no further ticks run.
                                    if (maxduration <= 0) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                VideoRecordStop();
                                            }
                                        });
                                        this.cancel();
                                        timer.cancel();
                                    }
                                }
                            }, 0, 1000);
                        } else {
                            // A second press stops early; if stop throws, the catch below releases
                            // the recorder and resets the buttons.
                            VideoRecordStop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // 录像未能开始或停止：放掉录像器，按钮回到可录状态
                        if (recorder != null) {
                            recorder.release();
                            recorder = null;
                        }
                        recordVideoBtn.setImageResource(R.mipmap.vedio_record_btn);
                        cameraSwitchBtn.setEnabled(true);
                        cameraSwitchBtn.setAlpha(1f);
                    }
                }
            });
            videoRecordPlayBtn.setVisibility(View.GONE);
            maxduration = jsondict.getInt("time");
            progressBar.setMax(maxduration);
            progressBar.setProgress(maxduration);
            progressText.setText("" + maxduration);
            recordVideoBtn.setImageResource(R.mipmap.vedio_record_btn);
            recordVideoBtn.setTag("record");
            recordVideoBtn.setEnabled(true);
            recordVideoBtn.setAlpha(1f);
            cameraSwitchBtn.setEnabled(true);
            cameraSwitchBtn.setAlpha(1f);
            videoUploadBtn.setEnabled(false);
            videoUploadBtn.setAlpha(0.2f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens (or keeps) the camera at CameraNumber and starts its preview on surfaceHolder with
     * fixed 320x240 preview parameters.
     */
    public void CameraSelect(boolean change) {
        try {
            // Switches between index 0 and 1 only when asked to switch and more than one camera
            // exists; CameraSelect(false) keeps the camera in use.
            CameraNumber = change && Camera.getNumberOfCameras() > 1 ? 1 - CameraNumber : CameraNumber;
            if (change && camera != null) {
                // After a playback no camera is open, so there is none to release. If the open
                // fails, the exception is swallowed and camera stays null until the next call.
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            if (camera == null) {
                camera = Camera.open(CameraNumber);
            }
            Camera.Parameters parameters = camera.getParameters();
            // The preview size stays 320x240 whatever the rate, while the recording size scales
            // with rate.
            parameters.setPreviewSize(320, 240);
            parameters.getSupportedFocusModes();
            camera.setParameters(parameters);
            camera.setPreviewDisplay(surfaceHolder);
            // Rotates the preview by 90 degrees for both cameras; the recording's rotation is set
            // separately by setOrientationHint.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (Exception e) {

        }
    }

    /**
     * The button and visibility changes always run, but the recorder part runs only while recorder
     * is non-null, so repeated calls from the countdown, onInfo and surfaceDestroyed do not stop
     * it twice.
     */
    public void VideoRecordStop() {
        videoRecordPlayBtn.setVisibility(View.VISIBLE);
        recordVideoBtn.setImageResource(R.mipmap.vedio_record_reset);
        cameraSwitchBtn.setEnabled(true);
        videoUploadBtn.setEnabled(true);
        videoUploadBtn.setAlpha(1f);
        cameraSwitchBtn.setAlpha(1f);
        if (recorder != null) {
            // The timer is cancelled first so no countdown tick posts another stop while the
            // recorder is being torn down.
            timer.cancel();
            recorder.stop();
            recorder.release();
            recorder = null;

            // 截取视频缩略图
            getVideoThumb();
        }
    }

    /**
     * 按键时释放相机和录像器。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs on every key press, not only Back, releasing the camera and any running recorder
        // before the default key handling.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void UpLoadFile() {

        // When there is no network connection it returns without a message, leaving the buttons
        // disabled by the upload click.
        if (!NetHelper.isNetworkConnected(this)) {
            return;
        }
        if (!jsondict.containsKey("path")) {
            // 文件路径为空时
            AppConfig.Toast(this, "没有可上传的文件");
            return;
        }
        File file = new File(jsondict.getString("path"));
        // A missing file or a zero-length one both count as nothing to upload, e.g. when no
        // recording has been made yet.
        if (!file.exists() || file.length() <= 0) {
            // 文件不存在或，文件大小是0
            AppConfig.Toast(this, "没有可上传的文件");
            return;
        }
        // 录像连同 path、native 交回页面所在的 Activity，由它上传
        setResult(RESULT_OK, new Intent().putExtras(jsondict));
        // Finishing the Activity delivers the RESULT_OK result with the extras to the caller.
        finish();
    }

    /**
     * 取视频第 2 秒附近的帧，保存为缩略图。
     */
    public void getVideoThumb() {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(file_name);
        Bitmap bitmap = media.getFrameAtTime(2000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        try {
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The thumbnail always goes to the same file name under approot, so each recording
        // replaces the previous one.
        GraphicHelper.save(bitmap, AppConfig.approot + "videothumb.jpg");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera is not opened here; surfaceChanged does it, and may run more than once, which
        // CameraSelect(false) handles by reusing an open camera.
        Log.v("surfaceCreated", "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.v("surfaceChanged", "surfaceChanged");
        CameraSelect(false);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v("surfaceDestroyed", "surfaceDestroyed");
        // 离开画面时停止录像并放掉相机，surfaceChanged 回来时再打开
        if (recorder != null) {
            VideoRecordStop();
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {

    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // The max duration being reached can arrive alongside the countdown's own stop;
        // VideoRecordStop only touches the recorder while it is non-null.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            // Stops the recording and saves the thumbnail once the recorder reports the
            // max-duration limit set from the "time" extra.
            VideoRecordStop();
        }
    }
}
