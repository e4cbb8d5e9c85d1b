// Stand-in for the AndEngine Text: a string in a Font; width is the widest line, height lines x line height.
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.util.HorizontalAlign;

public class Text extends Shape {
    protected final Font mFont;
    protected String mText;

    public Text(final float pX, final float pY, final Font pFont, final String pText,
            final HorizontalAlign pHorizontalAlign) {
        // pHorizontalAlign is ignored here; AndEngine aligns each line by it.
        super(pX, pY, measureWidth(pFont, pText), measureHeight(pFont, pText));
        this.mFont = pFont;
        this.mText = pText;
    }

    public String getText() {
        return this.mText;
    }

    protected void updateText(final String pText) {
        this.mText = pText;
        this.mWidth = measureWidth(this.mFont, pText);
        this.mHeight = measureHeight(this.mFont, pText);
    }

    private static float measureWidth(final Font pFont, final String pText) {
        int width = 0;
        for (final String line : pText.split("\n")) {
            width = Math.max(width, pFont.getStringWidth(line));
        }
        return width;
    }

    private static float measureHeight(final Font pFont, final String pText) {
        // Leaves out the line gap that AndEngine adds between lines.
        return pText.split("\n").length * pFont.getLineHeight();
    }
}
