// Stand-in for the ad network's mediation adapter: only its class names the extras bundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
