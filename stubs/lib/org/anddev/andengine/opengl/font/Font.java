// Stand-in for the AndEngine Font: a Typeface at a size, measured with android.graphics.Paint (no glyph atlas).
package org.anddev.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.Texture;

public class Font {
    private final Texture mTexture;
    protected final Paint mPaint = new Paint();

    public Font(final Texture pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias,
            final int pColor) {
        // The texture is only stored for getTexture(); AndEngine's Font also draws the glyphs it
        // uses into this texture.
        this.mTexture = pTexture;
        this.mPaint.setTypeface(pTypeface);
        this.mPaint.setTextSize(pSize);
        this.mPaint.setAntiAlias(pAntiAlias);
        this.mPaint.setColor(pColor);
    }

    public Texture getTexture() {
        return this.mTexture;
    }

    public int getLineHeight() {
        final Paint.FontMetrics metrics = this.mPaint.getFontMetrics();
        return (int) Math.ceil(Math.abs(metrics.ascent) + Math.abs(metrics.descent));
    }

    public int getStringWidth(final String pText) {
        return (int) Math.ceil(this.mPaint.measureText(pText));
    }
}
