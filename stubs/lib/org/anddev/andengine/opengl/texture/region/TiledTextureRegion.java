// Stand-in for the AndEngine TiledTextureRegion: a sheet of columns x rows equal tiles; the width and
// height are the whole sheet's.
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.source.ITextureSource;

public class TiledTextureRegion extends BaseTextureRegion {
    private final int mTileColumns;
    private final int mTileRows;

    public TiledTextureRegion(final Texture pTexture, final ITextureSource pTextureSource,
            final int pTexturePositionX, final int pTexturePositionY, final int pWidth, final int pHeight,
            final int pTileColumns, final int pTileRows) {
        super(pTexture, pTextureSource, pTexturePositionX, pTexturePositionY, pWidth, pHeight);
        this.mTileColumns = pTileColumns;
        this.mTileRows = pTileRows;
    }

    public int getTileColumns() {
        return this.mTileColumns;
    }

    public int getTileCount() {
        return this.mTileColumns * this.mTileRows;
    }

    public int getTileWidth() {
        return this.mWidth / this.mTileColumns;
    }

    public int getTileHeight() {
        return this.mHeight / this.mTileRows;
    }
}
