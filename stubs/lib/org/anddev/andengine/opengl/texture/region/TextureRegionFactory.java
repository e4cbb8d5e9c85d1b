// Stand-in for the AndEngine TextureRegionFactory: places a source on a texture and makes its region.
package org.anddev.andengine.opengl.texture.region;

import android.content.Context;

import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.source.AssetTextureSource;
import org.anddev.andengine.opengl.texture.source.ITextureSource;

public final class TextureRegionFactory {
    private TextureRegionFactory() {
    }

    public static TextureRegion createFromAsset(final Texture pTexture, final Context pContext,
            final String pAssetPath, final int pTexturePositionX, final int pTexturePositionY) {
        // The asset path is used as given, whereas AndEngine's factory prefixes it with the base
        // path set through setAssetBasePath, which this stub lacks.
        return createFromSource(pTexture, new AssetTextureSource(pContext, pAssetPath), pTexturePositionX,
                pTexturePositionY);
    }

    public static TiledTextureRegion createTiledFromAsset(final Texture pTexture, final Context pContext,
            final String pAssetPath, final int pTexturePositionX, final int pTexturePositionY,
            final int pTileColumns, final int pTileRows) {
        // No asset base path is prefixed here either.
        return createTiledFromSource(pTexture, new AssetTextureSource(pContext, pAssetPath), pTexturePositionX,
                pTexturePositionY, pTileColumns, pTileRows);
    }

    public static TextureRegion createFromSource(final Texture pTexture, final ITextureSource pTextureSource,
            final int pTexturePositionX, final int pTexturePositionY) {
        pTexture.addTextureSource(pTextureSource, pTexturePositionX, pTexturePositionY);
        return new TextureRegion(pTexture, pTextureSource, pTexturePositionX, pTexturePositionY,
                pTextureSource.getWidth(), pTextureSource.getHeight());
    }

    public static TiledTextureRegion createTiledFromSource(final Texture pTexture,
            final ITextureSource pTextureSource, final int pTexturePositionX, final int pTexturePositionY,
            final int pTileColumns, final int pTileRows) {
        pTexture.addTextureSource(pTextureSource, pTexturePositionX, pTexturePositionY);
        return new TiledTextureRegion(pTexture, pTextureSource, pTexturePositionX, pTexturePositionY,
                pTextureSource.getWidth(), pTextureSource.getHeight(), pTileColumns, pTileRows);
    }
}
