// Stand-in for the AdMob ad service (not rebuilt): the status that initialisation reports.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
    @Override
    public String toString() {
        return "ready";
    }
}
