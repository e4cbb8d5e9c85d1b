// Stand-in for the AndEngine ITextureSource: an image with a known size that decodes its bitmap on demand.
package org.anddev.andengine.opengl.texture.source;

import android.graphics.Bitmap;

public interface ITextureSource {
    int getWidth();

    int getHeight();

    Bitmap onLoadBitmap();

    ITextureSource clone();
}
