// Part of the phone stand-in: Robolectric's ShadowActivity builds managed dialogs with onCreateDialog(int)
// only, while Android builds them with onCreateDialog(int, Bundle), which the app overrides. This shadow
// runs Android's own Activity.showDialog and removeDialog instead.
package com.galrilor.crazycat.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Activity.class)
public class ActivityDialogs extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected boolean showDialog(final int id, final Bundle args) {
        return reflector(AndroidActivity.class, this.activity).showDialog(id, args);
    }

    @Implementation
    @Override
    protected void removeDialog(final int id) {
        reflector(AndroidActivity.class, this.activity).removeDialog(id);
    }

    @ForType(Activity.class)
    interface AndroidActivity {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void removeDialog(int id);
    }
}
