/* Stand-in for the ad SDK's internal types that rr.java names (not served by any registry here). */
package com.google.android.gms.b;

public @interface qk {
}
