// Stand-in for the AdMob ad service (not rebuilt): the adapter class that keys the AdMob extras of a request.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
