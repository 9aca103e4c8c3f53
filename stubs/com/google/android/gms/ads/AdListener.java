// Stand-in for Google Mobile Ads: ad events (none arrive, as no ad ever loads).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
