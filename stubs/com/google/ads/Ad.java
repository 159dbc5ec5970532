/*
 * Stand-in for the AdMob SDK (com.google.ads), an ad service that is not rebuilt here: with no
 * ad network a load answers NO_FILL through the listener on the main thread, unless a test lets
 * the network fill (AdRequest.networkFills).
 */
package com.google.ads;

/** An ad that a listener hears about: a banner view or an interstitial. */
public interface Ad {
}
