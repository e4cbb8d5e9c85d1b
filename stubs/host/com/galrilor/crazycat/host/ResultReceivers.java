// Part of the phone stand-in: Robolectric's ShadowResultReceiver calls onReceiveResult at once on the sending
// thread, while Android posts it to the receiver's Handler (the app's main thread). This shadow runs Android's
// own ResultReceiver.send instead.
package com.galrilor.crazycat.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Bundle;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResultReceiver;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(ResultReceiver.class)
public class ResultReceivers extends ShadowResultReceiver {
    @RealObject
    private ResultReceiver receiver;

    @Implementation
    @Override
    protected void send(final int resultCode, final Bundle resultData) {
        reflector(AndroidResultReceiver.class, this.receiver).send(resultCode, resultData);
    }

    @ForType(ResultReceiver.class)
    interface AndroidResultReceiver {
        @Direct
        void send(int resultCode, Bundle resultData);
    }
}
