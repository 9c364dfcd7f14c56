/*
 * Abstract base whose protected helper calls c_() on the holder's a() result, skipping it when
 * that result is null.
 */
package com.google.android.gms.b;

import android.content.Context;

@qk
public abstract class rr {
    public abstract void a(Context context, rl holder, uq target);

    protected void a(rl holder) {
        if (holder.a() != null) {
            holder.a().c_();
        }
    }
}
