/*
 * An AndEngine entity modifier that sets an entity's visibility, so that showing or hiding it can
 * sit in a modifier sequence next to timed effects.
 */
package com.galrilor.crazycat;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.EntityModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.IModifier;

public class VisibilityModifier extends EntityModifier {
	boolean visible = true;
	boolean finished = true;

	public VisibilityModifier(IEntityModifier.IEntityModifierListener pEntityModifierListener, boolean visible) {
		super(pEntityModifierListener);
		this.visible = visible;
	}

	public VisibilityModifier(boolean visible) {
		this.visible = visible;

	}

	public VisibilityModifier() {
		this(true);

	}

	public VisibilityModifier(IEntityModifier.IEntityModifierListener pEntityModifierListener) {
		this(pEntityModifierListener, true);
	}

	@Override
	public void reset() {
	
	}
	@Override
	public float getDuration() {
		// The modifier reports a fixed span of 0.01 seconds to whatever schedules it.
		return 0.01f;
	}
	@Override
	public void onUpdate(float pSecondsElapsed, IEntity pItem) {
		// The chosen visibility is applied again on every update call, not only on the first one.
		pItem.setVisible(visible);
	}
	@Override
	public IModifier<IEntity> clone() {
		// The copy takes the visibility flag from this instance.
		VisibilityModifier ret = new VisibilityModifier();
		ret.visible = visible;
		return ret;
	}

}
