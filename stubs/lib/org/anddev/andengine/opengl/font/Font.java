// Stand-in for the AndEngine Font: a Typeface at a size, measured with android.graphics.Paint (no glyph atlas).
package org.anddev.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.Texture;

public class Font {
    private final Texture mTexture;
    private final Typeface mTypeface;
    private final float mSize;
    private final int mColor;
    protected final Paint mPaint = new Paint();

    public Font(final Texture pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias,
            final int pColor) {
        this.mTexture = pTexture;
        this.mTypeface = pTypeface;
        this.mSize = pSize;
        this.mColor = pColor;
        this.mPaint.setTypeface(pTypeface);
        this.mPaint.setTextSize(pSize);
        this.mPaint.setAntiAlias(pAntiAlias);
        this.mPaint.setColor(pColor);
    }

    public Texture getTexture() {
        return this.mTexture;
    }

    public Typeface getTypeface() {
        return this.mTypeface;
    }

    public float getSize() {
        return this.mSize;
    }

    public int getColor() {
        return this.mColor;
    }

    public int getLineHeight() {
        final Paint.FontMetrics metrics = this.mPaint.getFontMetrics();
        return (int) Math.ceil(Math.abs(metrics.ascent) + Math.abs(metrics.descent));
    }

    public int getStringWidth(final String pText) {
        return (int) Math.ceil(this.mPaint.measureText(pText));
    }
}
