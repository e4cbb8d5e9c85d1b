// Stand-in for the AndEngine AnimatedSprite: one tile of a tiled region, with frame animations driven by
// the engine's updates.
package org.anddev.andengine.entity.sprite;

import java.util.Arrays;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class AnimatedSprite extends BaseSprite {
    public interface IAnimationListener {
        void onAnimationEnd(AnimatedSprite pAnimatedSprite);
    }

    /**
     * Each sprite keeps its own tile index here; in AndEngine GLES1 the index lives in the
     * TiledTextureRegion, so sprites sharing one region there also share the shown tile.
     */
    private int mCurrentTileIndex;
    private boolean mAnimationRunning;
    private long[] mFrameDurations;
    private int[] mFrames;
    private long mAnimationDuration;
    private int mLoopCount;
    private double mAnimationProgress;
    private IAnimationListener mAnimationListener;

    public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion) {
        super(pX, pY, pTiledTextureRegion.getTileWidth(), pTiledTextureRegion.getTileHeight(), pTiledTextureRegion);
    }

    @Override
    public TiledTextureRegion getTextureRegion() {
        return (TiledTextureRegion) this.mTextureRegion;
    }

    public int getCurrentTileIndex() {
        return this.mCurrentTileIndex;
    }

    public void setCurrentTileIndex(final int pTileIndex) {
        this.mCurrentTileIndex = pTileIndex;
    }

    public void setCurrentTileIndex(final int pTileColumn, final int pTileRow) {
        this.mCurrentTileIndex = pTileRow * this.getTextureRegion().getTileColumns() + pTileColumn;
    }

    /** Plays every tile in order, each for pFrameDurationEach ms; see the array form for pLoopCount. */
    public void animate(final long pFrameDurationEach, final int pLoopCount) {
        this.animate(pFrameDurationEach, pLoopCount, null);
    }

    public void animate(final long pFrameDurationEach, final int pLoopCount,
            final IAnimationListener pAnimationListener) {
        final int tileCount = this.getTextureRegion().getTileCount();
        final long[] durations = new long[tileCount];
        Arrays.fill(durations, pFrameDurationEach);
        final int[] frames = new int[tileCount];
        for (int i = 0; i < tileCount; i++) {
            frames[i] = i;
        }
        this.animate(durations, frames, pLoopCount, pAnimationListener);
    }

    /**
     * Shows pFrames[i] for pFrameDurations[i] ms. pLoopCount -1 repeats forever; otherwise the sequence plays
     * once and then pLoopCount more times, after which the last frame stays and the listener is told.
     */
    public void animate(final long[] pFrameDurations, final int[] pFrames, final int pLoopCount) {
        this.animate(pFrameDurations, pFrames, pLoopCount, null);
    }

    public void animate(final long[] pFrameDurations, final int[] pFrames, final int pLoopCount,
            final IAnimationListener pAnimationListener) {
        this.mFrameDurations = pFrameDurations.clone();
        this.mFrames = pFrames.clone();
        this.mLoopCount = pLoopCount;
        this.mAnimationListener = pAnimationListener;
        this.mAnimationDuration = 0;
        for (final long duration : pFrameDurations) {
            this.mAnimationDuration += duration;
        }
        this.mAnimationProgress = 0;
        this.mAnimationRunning = true;
        this.mCurrentTileIndex = this.mFrames[0];
    }

    public void stopAnimation() {
        this.mAnimationRunning = false;
    }

    public void stopAnimation(final int pTileIndex) {
        this.mAnimationRunning = false;
        this.mCurrentTileIndex = pTileIndex;
    }

    @Override
    protected void onManagedUpdate(final float pSecondsElapsed) {
        if (this.mAnimationRunning) {
            this.updateAnimation(pSecondsElapsed);
        }
        super.onManagedUpdate(pSecondsElapsed);
    }

    private void updateAnimation(final float pSecondsElapsed) {
        this.mAnimationProgress += pSecondsElapsed * 1000.0;
        if (this.mAnimationDuration <= 0) {
            return;
        }
        final long loopsPlayed = (long) (this.mAnimationProgress / this.mAnimationDuration);
        if (this.mLoopCount >= 0 && loopsPlayed > this.mLoopCount) {
            this.mAnimationRunning = false;
            this.mCurrentTileIndex = this.mFrames[this.mFrames.length - 1];
            if (this.mAnimationListener != null) {
                this.mAnimationListener.onAnimationEnd(this);
            }
            return;
        }
        final double inLoop = this.mAnimationProgress % this.mAnimationDuration;
        long frameEnd = 0;
        for (int i = 0; i < this.mFrameDurations.length; i++) {
            frameEnd += this.mFrameDurations[i];
            if (inLoop < frameEnd) {
                this.mCurrentTileIndex = this.mFrames[i];
                return;
            }
        }
    }
}
