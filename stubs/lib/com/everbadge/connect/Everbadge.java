// Stand-in for the Everbadge connector: a connection request is only logged, no network.
package com.everbadge.connect;

import android.content.Context;
import android.util.Log;

public class Everbadge {
    public void requestConnection(Context context) {
        Log.i("Everbadge", "connection requested for " + context.getPackageName());
    }
}
