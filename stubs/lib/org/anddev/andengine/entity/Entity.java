// Stand-in for the AndEngine Entity: position, scale, rotation, colour, children, update handlers and
// entity modifiers; nothing is drawn.
package org.anddev.andengine.entity;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.IEntityModifier;

public class Entity implements IEntity {
    protected float mX;
    protected float mY;
    protected float mRotation;
    protected float mRotationCenterX;
    protected float mRotationCenterY;
    protected float mScaleX = 1;
    protected float mScaleY = 1;
    protected float mScaleCenterX;
    protected float mScaleCenterY;
    protected float mRed = 1;
    protected float mGreen = 1;
    protected float mBlue = 1;
    protected float mAlpha = 1;
    protected boolean mVisible = true;

    private IEntity mParent;
    private final List<IEntity> mChildren = new ArrayList<IEntity>();
    private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
    private final List<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();

    public Entity() {
        this(0, 0);
    }

    public Entity(final float pX, final float pY) {
        this.mX = pX;
        this.mY = pY;
    }

    @Override
    public float getX() {
        return this.mX;
    }

    @Override
    public float getY() {
        return this.mY;
    }

    @Override
    public void setPosition(final float pX, final float pY) {
        this.mX = pX;
        this.mY = pY;
    }

    @Override
    public float getRotation() {
        return this.mRotation;
    }

    @Override
    public void setRotation(final float pRotation) {
        this.mRotation = pRotation;
    }

    @Override
    public void setRotationCenter(final float pRotationCenterX, final float pRotationCenterY) {
        this.mRotationCenterX = pRotationCenterX;
        this.mRotationCenterY = pRotationCenterY;
    }

    @Override
    public float getScaleX() {
        return this.mScaleX;
    }

    @Override
    public float getScaleY() {
        return this.mScaleY;
    }

    @Override
    public void setScale(final float pScale) {
        this.mScaleX = pScale;
        this.mScaleY = pScale;
    }

    @Override
    public void setScale(final float pScaleX, final float pScaleY) {
        this.mScaleX = pScaleX;
        this.mScaleY = pScaleY;
    }

    @Override
    public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY) {
        this.mScaleCenterX = pScaleCenterX;
        this.mScaleCenterY = pScaleCenterY;
    }

    @Override
    public float getRed() {
        return this.mRed;
    }

    @Override
    public float getGreen() {
        return this.mGreen;
    }

    @Override
    public float getBlue() {
        return this.mBlue;
    }

    @Override
    public float getAlpha() {
        return this.mAlpha;
    }

    @Override
    public void setAlpha(final float pAlpha) {
        this.mAlpha = pAlpha;
    }

    @Override
    public void setColor(final float pRed, final float pGreen, final float pBlue) {
        this.mRed = pRed;
        this.mGreen = pGreen;
        this.mBlue = pBlue;
    }

    @Override
    public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
        this.setColor(pRed, pGreen, pBlue);
        this.mAlpha = pAlpha;
    }

    @Override
    public boolean isVisible() {
        return this.mVisible;
    }

    @Override
    public void setVisible(final boolean pVisible) {
        this.mVisible = pVisible;
    }

    @Override
    public IEntity getParent() {
        return this.mParent;
    }

    @Override
    public void setParent(final IEntity pParent) {
        this.mParent = pParent;
    }

    @Override
    public int getChildCount() {
        return this.mChildren.size();
    }

    @Override
    public IEntity getChild(final int pIndex) {
        return this.mChildren.get(pIndex);
    }

    @Override
    public IEntity getFirstChild() {
        return this.mChildren.isEmpty() ? null : this.mChildren.get(0);
    }

    @Override
    public IEntity getLastChild() {
        return this.mChildren.isEmpty() ? null : this.mChildren.get(this.mChildren.size() - 1);
    }

    @Override
    public void attachChild(final IEntity pEntity) {
        // Here nothing checks whether pEntity already has a parent, while AndEngine's Entity
        // throws IllegalStateException in that case.
        this.mChildren.add(pEntity);
        pEntity.setParent(this);
    }

    @Override
    public boolean detachChild(final IEntity pEntity) {
        final boolean removed = this.mChildren.remove(pEntity);
        if (removed) {
            pEntity.setParent(null);
        }
        return removed;
    }

    @Override
    public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
        this.mUpdateHandlers.add(pUpdateHandler);
    }

    @Override
    public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
        return this.mUpdateHandlers.remove(pUpdateHandler);
    }

    @Override
    public void clearUpdateHandlers() {
        this.mUpdateHandlers.clear();
    }

    @Override
    public void registerEntityModifier(final IEntityModifier pEntityModifier) {
        this.mEntityModifiers.add(pEntityModifier);
    }

    @Override
    public boolean unregisterEntityModifier(final IEntityModifier pEntityModifier) {
        return this.mEntityModifiers.remove(pEntityModifier);
    }

    @Override
    public void clearEntityModifiers() {
        this.mEntityModifiers.clear();
    }

    /**
     * Each call returns a new array here, while AndEngine's Entity returns one shared array that
     * the next conversion overwrites.
     */
    @Override
    public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
        // Scale about the scale centre, rotate about the rotation centre, then move by the position.
        final float scaledX = this.mScaleCenterX + (pX - this.mScaleCenterX) * this.mScaleX;
        final float scaledY = this.mScaleCenterY + (pY - this.mScaleCenterY) * this.mScaleY;
        final double radians = Math.toRadians(this.mRotation);
        final float cos = (float) Math.cos(radians);
        final float sin = (float) Math.sin(radians);
        final float dX = scaledX - this.mRotationCenterX;
        final float dY = scaledY - this.mRotationCenterY;
        final float parentX = this.mX + this.mRotationCenterX + dX * cos - dY * sin;
        final float parentY = this.mY + this.mRotationCenterY + dX * sin + dY * cos;
        if (this.mParent == null) {
            return new float[] { parentX, parentY };
        }
        return this.mParent.convertLocalToSceneCoordinates(parentX, parentY);
    }

    @Override
    public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
        final float[] parent = this.mParent == null ? new float[] { pX, pY }
                : this.mParent.convertSceneToLocalCoordinates(pX, pY);
        final double radians = Math.toRadians(this.mRotation);
        final float cos = (float) Math.cos(radians);
        final float sin = (float) Math.sin(radians);
        final float dX = parent[0] - this.mX - this.mRotationCenterX;
        final float dY = parent[1] - this.mY - this.mRotationCenterY;
        final float scaledX = this.mRotationCenterX + dX * cos + dY * sin;
        final float scaledY = this.mRotationCenterY - dX * sin + dY * cos;
        return new float[] { this.mScaleCenterX + (scaledX - this.mScaleCenterX) / this.mScaleX,
                this.mScaleCenterY + (scaledY - this.mScaleCenterY) / this.mScaleY };
    }

    @Override
    public void onUpdate(final float pSecondsElapsed) {
        this.onManagedUpdate(pSecondsElapsed);
    }

    /** Runs this entity's update handlers, then its modifiers, then updates its children. */
    protected void onManagedUpdate(final float pSecondsElapsed) {
        // AndEngine's Entity runs the modifiers before the update handlers, so a handler there
        // sees the values the modifiers have just set.
        for (final IUpdateHandler handler : new ArrayList<IUpdateHandler>(this.mUpdateHandlers)) {
            handler.onUpdate(pSecondsElapsed);
        }
        for (final IEntityModifier modifier : new ArrayList<IEntityModifier>(this.mEntityModifiers)) {
            modifier.onUpdate(pSecondsElapsed, this);
            if (modifier.isFinished() && modifier.isRemoveWhenFinished()) {
                this.mEntityModifiers.remove(modifier);
            }
        }
        for (final IEntity child : new ArrayList<IEntity>(this.mChildren)) {
            child.onUpdate(pSecondsElapsed);
        }
    }
}
