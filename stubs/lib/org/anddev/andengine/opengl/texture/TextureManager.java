// Stand-in for the AndEngine TextureManager: loads each texture once.
package org.anddev.andengine.opengl.texture;

import java.util.HashSet;
import java.util.Set;

public class TextureManager {
    private final Set<Texture> mTexturesLoaded = new HashSet<Texture>();

    public boolean loadTexture(final Texture pTexture) {
        if (!this.mTexturesLoaded.add(pTexture)) {
            return false;
        }
        // The texture loads at once on the calling thread, while AndEngine's TextureManager only
        // queues it for loading on the GL thread.
        pTexture.load();
        return true;
    }

    public void loadTextures(final Texture... pTextures) {
        for (final Texture texture : pTextures) {
            this.loadTexture(texture);
        }
    }
}
