// Stand-in for the AndEngine BaseTextureRegion: a rectangle of a Texture filled by one texture source.
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.source.ITextureSource;

public abstract class BaseTextureRegion {
    protected final Texture mTexture;
    protected final ITextureSource mTextureSource;
    protected final int mWidth;
    protected final int mHeight;

    public BaseTextureRegion(final Texture pTexture, final ITextureSource pTextureSource, final int pTexturePositionX,
            final int pTexturePositionY, final int pWidth, final int pHeight) {
        this.mTexture = pTexture;
        this.mTextureSource = pTextureSource;
        // The texture position arguments are dropped here, while AndEngine keeps them to work out
        // the region's texture coordinates.
        this.mWidth = pWidth;
        this.mHeight = pHeight;
    }

    public Texture getTexture() {
        return this.mTexture;
    }

    public ITextureSource getTextureSource() {
        return this.mTextureSource;
    }

    public int getWidth() {
        return this.mWidth;
    }

    public int getHeight() {
        return this.mHeight;
    }
}
