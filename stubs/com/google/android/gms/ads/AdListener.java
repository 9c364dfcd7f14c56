/* Stand-in for the ad SDK (not served by any registry here): no ad is ever requested or shown. */
package com.google.android.gms.ads;

public class AdListener {
    /** Called when an ad has loaded; never happens with this stand-in. */
    public void onAdLoaded() {
    }
}
