// Stand-in for the AndEngine BaseSprite: a Shape sized from its texture region.
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;

public abstract class BaseSprite extends Shape {
    protected final BaseTextureRegion mTextureRegion;

    public BaseSprite(final float pX, final float pY, final float pWidth, final float pHeight,
            final BaseTextureRegion pTextureRegion) {
        super(pX, pY, pWidth, pHeight);
        this.mTextureRegion = pTextureRegion;
    }

    public BaseTextureRegion getTextureRegion() {
        return this.mTextureRegion;
    }
}
