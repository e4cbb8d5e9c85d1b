// Stand-in for the AndEngine TextureOptions: the two option sets this project names.
package org.anddev.andengine.opengl.texture;

public class TextureOptions {
    public static final TextureOptions DEFAULT = new TextureOptions(false, false);
    public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions(true, true);

    /**
     * Both arguments are ignored, so all option sets act alike here, unlike AndEngine.
     */
    public TextureOptions(final boolean pBilinear, final boolean pPreMultiplyAlpha) {
    }
}
