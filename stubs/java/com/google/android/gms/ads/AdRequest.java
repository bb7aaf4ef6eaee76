package com.google.android.gms.ads;

/**
 * Stand-in for the ad library's request (stubs/): ads are not rebuilt here, so a request carries
 * nothing.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
