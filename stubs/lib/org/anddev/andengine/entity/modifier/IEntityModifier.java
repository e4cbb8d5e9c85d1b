// Stand-in for the AndEngine GLES1 IEntityModifier: only the members this project calls.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.IModifier;

public interface IEntityModifier extends IModifier<IEntity> {
    public interface IEntityModifierListener {
        /**
         * Only the finish callback exists here, while AndEngine's listener also has
         * onModifierStarted.
         */
        void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem);
    }
}
