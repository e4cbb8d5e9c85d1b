// Stand-in for the AndEngine Texture: a sized atlas holding texture sources; loading decodes their bitmaps.
package org.anddev.andengine.opengl.texture;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.opengl.texture.source.ITextureSource;
import org.anddev.andengine.util.Debug;

public class Texture {
    private final int mWidth;
    private final int mHeight;
    private final List<ITextureSource> mTextureSources = new ArrayList<ITextureSource>();

    /**
     * pTextureOptions is ignored here, while AndEngine keeps it to set the texture's filtering and
     * alpha handling.
     */
    public Texture(final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
        this.mWidth = pWidth;
        this.mHeight = pHeight;
    }

    public int getWidth() {
        return this.mWidth;
    }

    public int getHeight() {
        return this.mHeight;
    }

    public void addTextureSource(final ITextureSource pTextureSource, final int pTexturePositionX,
            final int pTexturePositionY) {
        this.mTextureSources.add(pTextureSource);
    }

    /** Decodes every source's bitmap (there is no GPU to upload to); a null bitmap is logged and skipped. */
    void load() {
        for (final ITextureSource source : this.mTextureSources) {
            final Bitmap bitmap = source.onLoadBitmap();
            if (bitmap == null) {
                Debug.w("Texture source gave no bitmap: " + source);
            } else {
                bitmap.recycle();
            }
        }
    }
}
