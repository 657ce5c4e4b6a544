// Stand-in for the ad SDK's listener (no ad service is reachable here); the stand-in ad never
// closes, so onAdClosed is never called by it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
