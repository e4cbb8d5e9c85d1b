// Stand-in for the AndEngine FontManager: keeps the loaded fonts.
package org.anddev.andengine.opengl.font;

import java.util.ArrayList;
import java.util.List;

public class FontManager {
    private final List<Font> mFonts = new ArrayList<Font>();

    public void loadFont(final Font pFont) {
        this.mFonts.add(pFont);
    }
}
