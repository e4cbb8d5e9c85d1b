// Stand-in for the AndEngine Scene: layer children, a background, touch areas and a scene touch listener.
package org.anddev.andengine.entity.scene;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.background.IBackground;
import org.anddev.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
    public interface ITouchArea {
        boolean contains(float pX, float pY);

        float[] convertSceneToLocalCoordinates(float pX, float pY);

        boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
    }

    public interface IOnSceneTouchListener {
        boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
    }

    private final List<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
    private boolean mOnAreaTouchTraversalFrontToBack;
    private IOnSceneTouchListener mOnSceneTouchListener;
    /**
     * Starts null here, so getBackground gives null until setBackground is called; AndEngine's
     * Scene starts with a black ColorBackground.
     */
    private IBackground mBackground;

    public Scene(final int pLayerCount) {
        for (int i = 0; i < pLayerCount; i++) {
            this.attachChild(new Entity());
        }
    }

    public IBackground getBackground() {
        return this.mBackground;
    }

    public void setBackground(final IBackground pBackground) {
        this.mBackground = pBackground;
    }

    public void registerTouchArea(final ITouchArea pTouchArea) {
        this.mTouchAreas.add(pTouchArea);
    }

    public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
        return this.mTouchAreas.remove(pTouchArea);
    }

    public void setOnAreaTouchTraversalFrontToBack() {
        this.mOnAreaTouchTraversalFrontToBack = true;
    }

    public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) {
        this.mOnSceneTouchListener = pOnSceneTouchListener;
    }

    /**
     * Offers the event to each registered area containing the point (in registration order, or reversed
     * when front to back) until one returns true; otherwise to the scene touch listener.
     */
    public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
        final float x = pSceneTouchEvent.getX();
        final float y = pSceneTouchEvent.getY();
        final List<ITouchArea> areas = new ArrayList<ITouchArea>(this.mTouchAreas);
        final int count = areas.size();
        for (int i = 0; i < count; i++) {
            final ITouchArea area = areas.get(this.mOnAreaTouchTraversalFrontToBack ? count - 1 - i : i);
            if (area.contains(x, y)) {
                final float[] local = area.convertSceneToLocalCoordinates(x, y);
                if (area.onAreaTouched(pSceneTouchEvent, local[0], local[1])) {
                    return true;
                }
            }
        }
        if (this.mOnSceneTouchListener != null) {
            return this.mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
        }
        return false;
    }
}
