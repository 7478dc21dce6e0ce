/*
 * Stand-in for MobSDK of the Mob SDKs (share and SMS; not served by any registry this build
 * reaches). The share and SMS stand-ins need no set-up, so initialising does nothing.
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    /**
     * Empty here, while the real init sets the Mob SDKs up for the app.
     */
    public static void init(Context context) {
    }
}
