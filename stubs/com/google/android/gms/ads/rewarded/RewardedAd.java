// Stand-in for the AdMob ad service (not rebuilt): every load gives an ad, which the viewer sees
// to the end, earning the reward, and then closes; only a test's call to closeNextBeforeReward
// makes the next viewer close it first.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    private static boolean closeNextEarly;

    private RewardedAd(AdRequest request) {
        super(request);
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedAdLoadCallback callback) {
        callback.onAdLoaded(new RewardedAd(request));
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        FullScreenContentCallback callback = getFullScreenContentCallback();
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        if (closeNextEarly) {
            closeNextEarly = false;
        } else {
            listener.onUserEarnedReward(new RewardItem());
        }
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }

    /** For tests: the next ad shown is closed before the reward is earned. */
    public static void closeNextBeforeReward() {
        closeNextEarly = true;
    }
}
