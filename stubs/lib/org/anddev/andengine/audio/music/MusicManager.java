// Stand-in for the AndEngine MusicManager: keeps the music it has made.
package org.anddev.andengine.audio.music;

import java.util.ArrayList;
import java.util.List;

public class MusicManager {
    private final List<Music> mMusic = new ArrayList<Music>();

    void add(final Music pMusic) {
        this.mMusic.add(pMusic);
    }

    void remove(final Music pMusic) {
        this.mMusic.remove(pMusic);
    }

    public void releaseAll() {
        for (final Music music : new ArrayList<Music>(this.mMusic)) {
            music.release();
        }
    }
}
