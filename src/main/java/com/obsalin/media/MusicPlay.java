/*
 * Plays a short beep unless the phone is silent or on vibrate.
 */
package com.obsalin.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

public class MusicPlay {
    /**
     * 扫码成功提示音，静音和振动模式下不响
     */
    public static void playBeep(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            // A 200 ms beep on the notification stream at full volume; a new ToneGenerator is made
            // for every call.
            new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME).startTone(ToneGenerator.TONE_PROP_BEEP, 200);
        }
    }
}
