// Stand-in for the AndEngine MusicFactory: a MediaPlayer prepared from an asset's file descriptor.
package org.anddev.andengine.audio.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public final class MusicFactory {
    private MusicFactory() {
    }

    public static Music createMusicFromAsset(final MusicManager pMusicManager, final Context pContext,
            final String pAssetPath) throws IOException {
        final MediaPlayer mediaPlayer = new MediaPlayer();
        // The asset path is opened exactly as given, with no base path put in front, unlike
        // AndEngine's MusicFactory, which prefixes the path set by setAssetBasePath.
        final AssetFileDescriptor descriptor = pContext.getAssets().openFd(pAssetPath);
        try {
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                    descriptor.getLength());
        } finally {
            descriptor.close();
        }
        mediaPlayer.prepare();
        final Music music = new Music(pMusicManager, mediaPlayer);
        pMusicManager.add(music);
        return music;
    }
}
