// Part of the phone stand-in: Robolectric's ShadowMediaPlayer applies a seek later, on its handler, so a
// start() right after seekTo() plays on from the old position, while Android plays from the sought one.
// This shadow completes a pending seek before start().
package com.galrilor.crazycat.host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaPlayer.class)
public class MediaPlayers extends ShadowMediaPlayer {
    @Implementation
    @Override
    protected void start() {
        if (getPendingSeek() >= 0) {
            getHandler().removeMessages(MEDIA_EVENT,
                    ReflectionHelpers.getStaticField(ShadowMediaPlayer.class, "seekCompleteCallback"));
            invokeSeekCompleteListener();
        }
        super.start();
    }
}
