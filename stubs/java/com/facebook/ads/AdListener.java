// Stand-in for the Facebook Audience Network SDK: an ad's listener.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void b(Ad ad);

    void c(Ad ad);
}
