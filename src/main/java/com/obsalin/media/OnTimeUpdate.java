/*
 * MediaPlayerExtend calls this from a Timer thread, so any UI work must be posted to the main
 * thread.
 */
package com.obsalin.media;

/**
 * 播放进度回调，播放中每秒一次（非主线程）
 */
public interface OnTimeUpdate {
    void Timeupdate();
}
