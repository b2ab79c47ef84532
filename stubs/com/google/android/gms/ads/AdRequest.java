// A plain stand-in for the ad service's SDK, not the real one: it never has an ad to show.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
