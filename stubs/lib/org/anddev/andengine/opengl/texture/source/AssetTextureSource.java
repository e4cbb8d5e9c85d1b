// Stand-in for the AndEngine AssetTextureSource: an image in the app's assets, sized from its bounds.
package org.anddev.andengine.opengl.texture.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.anddev.andengine.util.Debug;
import org.anddev.andengine.util.StreamUtils;

public class AssetTextureSource implements ITextureSource {
    private final Context mContext;
    private final String mAssetPath;
    private final int mWidth;
    private final int mHeight;

    public AssetTextureSource(final Context pContext, final String pAssetPath) {
        this.mContext = pContext;
        this.mAssetPath = pAssetPath;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = null;
        try {
            in = pContext.getAssets().open(pAssetPath);
            BitmapFactory.decodeStream(in, null, options);
        } catch (final IOException e) {
            Debug.e("Failed loading bounds of asset: " + pAssetPath, e);
        } finally {
            StreamUtils.close(in);
        }
        this.mWidth = options.outWidth;
        this.mHeight = options.outHeight;
    }

    private AssetTextureSource(final Context pContext, final String pAssetPath, final int pWidth, final int pHeight) {
        this.mContext = pContext;
        this.mAssetPath = pAssetPath;
        this.mWidth = pWidth;
        this.mHeight = pHeight;
    }

    @Override
    public int getWidth() {
        return this.mWidth;
    }

    @Override
    public int getHeight() {
        return this.mHeight;
    }

    @Override
    public Bitmap onLoadBitmap() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        InputStream in = null;
        try {
            in = this.mContext.getAssets().open(this.mAssetPath);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (final IOException e) {
            Debug.e("Failed loading asset: " + this.mAssetPath, e);
            return null;
        } finally {
            StreamUtils.close(in);
        }
    }

    @Override
    public AssetTextureSource clone() {
        return new AssetTextureSource(this.mContext, this.mAssetPath, this.mWidth, this.mHeight);
    }

    @Override
    public String toString() {
        return this.mAssetPath;
    }
}
