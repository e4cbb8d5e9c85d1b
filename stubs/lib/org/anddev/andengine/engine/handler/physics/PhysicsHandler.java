// Stand-in for the AndEngine PhysicsHandler: moves its entity by velocity * seconds each update.
package org.anddev.andengine.engine.handler.physics;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.IEntity;

public class PhysicsHandler implements IUpdateHandler {
    private final IEntity mEntity;
    private float mVelocityX;
    private float mVelocityY;

    public PhysicsHandler(final IEntity pEntity) {
        this.mEntity = pEntity;
    }

    public float getVelocityX() {
        return this.mVelocityX;
    }

    public float getVelocityY() {
        return this.mVelocityY;
    }

    public void setVelocityX(final float pVelocityX) {
        this.mVelocityX = pVelocityX;
    }

    public void setVelocityY(final float pVelocityY) {
        this.mVelocityY = pVelocityY;
    }

    public void setVelocity(final float pVelocityX, final float pVelocityY) {
        this.mVelocityX = pVelocityX;
        this.mVelocityY = pVelocityY;
    }

    @Override
    public void onUpdate(final float pSecondsElapsed) {
        // Only velocity moves the entity here; AndEngine's PhysicsHandler also applies
        // acceleration and angular velocity on each update.
        if (this.mVelocityX != 0 || this.mVelocityY != 0) {
            this.mEntity.setPosition(this.mEntity.getX() + this.mVelocityX * pSecondsElapsed,
                    this.mEntity.getY() + this.mVelocityY * pSecondsElapsed);
        }
    }

    @Override
    public void reset() {
        this.mVelocityX = 0;
        this.mVelocityY = 0;
    }
}
