package com.dorsaria.navratrigarbadownload2016.java;

import android.media.MediaPlayer;
import android.util.Log;

public class playsong {
    // Each caller makes a new playsong, so they all act on this one player.
    private static MediaPlayer mediaPlayer;

    /**
     * Stops whatever is playing and starts the song at url.
     */
    public void playSong(String url) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Log.e("playsong", "Cannot play " + url + ": " + e);
        }
    }

    /**
     * Pauses a playing song and resumes a paused one.
     */
    public void play() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
        } catch (IllegalStateException e) {
            Log.e("playsong", "Nothing to play: " + e);
        }
    }
}
