/*
 * Stand-in for the StartApp ad SDK, which no registry here serves. An ad service is not rebuilt:
 * init accepts the app's ids and shows no ads.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
    /**
     * The empty body ignores the context and both ids, so no ad SDK setup happens, unlike the real
     * StartAppAd.init.
     */
    public static void init(Context context, String developerId, String appId) {
    }
}
