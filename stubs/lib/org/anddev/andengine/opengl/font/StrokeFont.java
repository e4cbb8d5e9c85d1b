// Stand-in for the AndEngine StrokeFont: a Font with an outline, measured like Font (nothing is drawn).
package org.anddev.andengine.opengl.font;

import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.Texture;

public class StrokeFont extends Font {
    public StrokeFont(final Texture pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias,
            final int pColor, final float pStrokeWidth, final int pStrokeColor) {
        // pStrokeWidth and pStrokeColor are ignored, unlike AndEngine's StrokeFont, which draws an
        // outline.
        super(pTexture, pTypeface, pSize, pAntiAlias, pColor);
    }
}
