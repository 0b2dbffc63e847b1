// Stand-in for the AdMob ad service (not rebuilt): the reward that a rewarded ad gives.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
