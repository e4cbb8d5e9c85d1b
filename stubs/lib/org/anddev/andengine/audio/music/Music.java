// Stand-in for the AndEngine Music: a prepared android.media.MediaPlayer.
package org.anddev.andengine.audio.music;

import android.media.MediaPlayer;

import org.anddev.andengine.audio.IAudioEntity;

public class Music implements IAudioEntity {
    private final MusicManager mMusicManager;
    private final MediaPlayer mMediaPlayer;

    Music(final MusicManager pMusicManager, final MediaPlayer pMediaPlayer) {
        this.mMusicManager = pMusicManager;
        this.mMediaPlayer = pMediaPlayer;
    }

    public MediaPlayer getMediaPlayer() {
        return this.mMediaPlayer;
    }

    @Override
    public void play() {
        this.mMediaPlayer.start();
    }

    @Override
    public void pause() {
        this.mMediaPlayer.pause();
    }

    @Override
    public void resume() {
        this.mMediaPlayer.start();
    }

    @Override
    public void stop() {
        this.mMediaPlayer.stop();
    }

    public void seekTo(final int pMilliseconds) {
        this.mMediaPlayer.seekTo(pMilliseconds);
    }

    @Override
    public void setVolume(final float pVolume) {
        // The volume reaches the MediaPlayer as given for both channels; AndEngine's Music first
        // multiplies it by the MusicManager's master volume, which this stub does not keep.
        this.mMediaPlayer.setVolume(pVolume, pVolume);
    }

    @Override
    public void setLooping(final boolean pLooping) {
        this.mMediaPlayer.setLooping(pLooping);
    }

    public void release() {
        this.mMusicManager.remove(this);
        this.mMediaPlayer.release();
    }
}
