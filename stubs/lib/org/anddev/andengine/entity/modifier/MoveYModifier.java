// Stand-in for the AndEngine GLES1 MoveYModifier: only the members this project calls.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.EaseLinear;

/** Y from fromY to toY; x stays where it is. */
public class MoveYModifier extends DurationEntityModifier {
    private final float mFromY;
    private final float mToY;

    public MoveYModifier(float pDuration, float pFromY, float pToY) {
        super(pDuration, EaseLinear.getInstance(), null);
        this.mFromY = pFromY;
        this.mToY = pToY;
    }

    @Override
    protected void onApply(IEntity pItem, float pPercentage) {
        pItem.setPosition(pItem.getX(), this.mFromY + (this.mToY - this.mFromY) * pPercentage);
    }

    @Override
    public MoveYModifier clone() {
        return new MoveYModifier(this.mDuration, this.mFromY, this.mToY);
    }
}
