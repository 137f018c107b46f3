// Stand-in for Google Mobile Ads' AdListener: no registry here serves the ads SDK. No ad loads, so no call comes.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
