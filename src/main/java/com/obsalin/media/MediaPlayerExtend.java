/*
 * Adds a progress callback to MediaPlayer. start begins a Timer that calls OnTimeUpdate once a
 * second while playing, and pause, stop and release end it.
 */
package com.obsalin.media;

import android.media.MediaPlayer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 带播放进度回调的 MediaPlayer
 */
public class MediaPlayerExtend extends MediaPlayer {
    private OnTimeUpdate onTimeUpdate;
    private Timer timer;

    public void setOnTimeUpdate(OnTimeUpdate onTimeUpdate) {
        this.onTimeUpdate = onTimeUpdate;
    }

    @Override
    public void start() throws IllegalStateException {
        super.start();
        // Any earlier timer is cancelled first, so calling start twice leaves one timer, not two.
        stopTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread. Ticks are skipped when no listener is set or
                // when playback has ended.
                if (onTimeUpdate != null && isPlaying()) {
                    onTimeUpdate.Timeupdate();
                }
            }
        }, 0, 1000);
    }

    @Override
    public void pause() throws IllegalStateException {
        stopTimer();
        super.pause();
    }

    @Override
    public void stop() throws IllegalStateException {
        stopTimer();
        super.stop();
    }

    @Override
    public void release() {
        stopTimer();
        super.release();
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
