// Stand-in for the AndEngine SpriteBackground: a scene background made of one sprite.
package org.anddev.andengine.entity.scene.background;

import org.anddev.andengine.entity.sprite.BaseSprite;

public class SpriteBackground implements IBackground {
    private final BaseSprite mSprite;

    public SpriteBackground(final BaseSprite pSprite) {
        this.mSprite = pSprite;
    }

    public BaseSprite getSprite() {
        return this.mSprite;
    }
}
