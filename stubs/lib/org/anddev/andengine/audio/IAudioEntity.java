// Stand-in for the AndEngine IAudioEntity: the playback controls Sound and Music share.
package org.anddev.andengine.audio;

public interface IAudioEntity {
    void play();

    void pause();

    void resume();

    void stop();

    void setVolume(float pVolume);

    void setLooping(boolean pLooping);
}
