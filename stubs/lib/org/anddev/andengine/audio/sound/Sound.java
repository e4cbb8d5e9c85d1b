// Stand-in for the AndEngine Sound: one sample loaded into the SoundManager's SoundPool.
package org.anddev.andengine.audio.sound;

import org.anddev.andengine.audio.IAudioEntity;

public class Sound implements IAudioEntity {
    private final SoundManager mSoundManager;
    private final int mSoundID;
    private int mStreamID;
    private float mVolume = 1;
    private int mLoopCount;

    Sound(final SoundManager pSoundManager, final int pSoundID) {
        this.mSoundManager = pSoundManager;
        this.mSoundID = pSoundID;
    }

    @Override
    public void play() {
        this.mStreamID = this.mSoundManager.getSoundPool().play(this.mSoundID, this.mVolume, this.mVolume, 1,
                this.mLoopCount, 1);
    }

    @Override
    public void pause() {
        this.mSoundManager.getSoundPool().pause(this.mStreamID);
    }

    @Override
    public void resume() {
        this.mSoundManager.getSoundPool().resume(this.mStreamID);
    }

    @Override
    public void stop() {
        this.mSoundManager.getSoundPool().stop(this.mStreamID);
    }

    @Override
    public void setVolume(final float pVolume) {
        this.mVolume = pVolume;
        if (this.mStreamID != 0) {
            this.mSoundManager.getSoundPool().setVolume(this.mStreamID, pVolume, pVolume);
        }
    }

    @Override
    public void setLooping(final boolean pLooping) {
        // Only the next play() uses the new loop count, while AndEngine's Sound also passes it to
        // a stream that is already playing.
        this.mLoopCount = pLooping ? -1 : 0;
    }
}
