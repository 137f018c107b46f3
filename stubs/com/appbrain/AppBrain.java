// Stand-in for the AppBrain ad SDK: no registry here serves it. init does nothing and no interstitial ever shows.
package com.appbrain;

import android.content.Context;

public class AppBrain {

    public static void init(Context context) {
    }

    public static Ads getAds() {
        return new Ads();
    }

    public static class Ads {
        public boolean showInterstitial(Context context) {
            return false;
        }
    }
}
