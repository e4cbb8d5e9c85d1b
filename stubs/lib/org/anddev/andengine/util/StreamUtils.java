// Stand-in for the AndEngine StreamUtils: only the members this project calls.
package org.anddev.andengine.util;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtils {
    private StreamUtils() {
    }

    public static void close(final Closeable pCloseable) {
        if (pCloseable != null) {
            try {
                pCloseable.close();
            } catch (final IOException e) {
                Debug.e(e);
            }
        }
    }
}
