// Stand-in for the AndEngine SoundFactory: loads an asset into the SoundManager's SoundPool.
package org.anddev.andengine.audio.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.IOException;

public final class SoundFactory {
    private SoundFactory() {
    }

    public static Sound createSoundFromAsset(final SoundManager pSoundManager, final Context pContext,
            final String pAssetPath) throws IOException {
        // The path is used as given, with no prefix from setAssetBasePath as in AndEngine's
        // SoundFactory.
        final AssetFileDescriptor descriptor = pContext.getAssets().openFd(pAssetPath);
        try {
            return new Sound(pSoundManager, pSoundManager.getSoundPool().load(descriptor, 1));
        } finally {
            descriptor.close();
        }
    }
}
