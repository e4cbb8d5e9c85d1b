// Stand-in for the AndEngine ChangeableText: a Text whose string can be replaced.
package org.anddev.andengine.entity.text;

import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.util.HorizontalAlign;

public class ChangeableText extends Text {
    public ChangeableText(final float pX, final float pY, final Font pFont, final String pText,
            final HorizontalAlign pHorizontalAlign, final int pCharactersMaximum) {
        // Ignores pCharactersMaximum, which sizes AndEngine's text buffers.
        super(pX, pY, pFont, pText, pHorizontalAlign);
    }

    public void setText(final String pText) {
        this.updateText(pText);
    }
}
