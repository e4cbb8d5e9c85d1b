// Stand-in for the AndEngine TextureRegion: a single-image region.
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.source.ITextureSource;

public class TextureRegion extends BaseTextureRegion {
    public TextureRegion(final Texture pTexture, final ITextureSource pTextureSource, final int pTexturePositionX,
            final int pTexturePositionY, final int pWidth, final int pHeight) {
        super(pTexture, pTextureSource, pTexturePositionX, pTexturePositionY, pWidth, pHeight);
    }
}
