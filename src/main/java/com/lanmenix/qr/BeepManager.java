/*
 * Plays the beep resource and vibrates on each call. The player is created once, rewound before
 * every play, and released by close, after which calls only vibrate. Both methods are synchronized
 * so close cannot release the player while a play is starting.
 */
package com.lanmenix.qr;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.lanmenix.smartandroid_standard.R;

/**
 * 扫码成功提示：播放提示音并振动
 */
public class BeepManager {
    /**
     * Vibration length in milliseconds passed to Vibrator.vibrate.
     */
    private static final long VIBRATE_DURATION = 200L;

    private final Activity activity;
    private MediaPlayer mediaPlayer;

    public BeepManager(Activity activity) {
        this.activity = activity;
        // 无法播放时返回 null，只振动
        mediaPlayer = MediaPlayer.create(activity, R.raw.beep);
    }

    public synchronized void playBeepSoundAndVibrate() {
        if (mediaPlayer != null) {
            // Rewinding to the start means a repeated call replays the whole sound.
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    public synchronized void close() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Cleared after release so a later play skips the sound instead of using a released
            // player.
            mediaPlayer = null;
        }
    }
}
