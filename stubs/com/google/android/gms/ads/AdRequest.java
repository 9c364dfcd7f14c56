/* Stand-in for the ad SDK (not served by any registry here): no ad is ever requested or shown. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
