// Stand-in for Google Mobile Ads' AdRequest: no registry here serves the ads SDK. A request holds nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
