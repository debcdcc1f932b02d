// Stand-in for Unity Ads (an ad service, not rebuilt): no network; initialize makes ready the
// placements that isReady was asked about.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { INITIALIZE_FAILED, SHOW_ERROR }

    private static final Set<String> asked = new HashSet<>();
    private static final Set<String> ready = new HashSet<>();
    private static IUnityAdsListener listener;

    public static boolean isReady(String placementId) {
        if (!ready.contains(placementId)) {
            asked.add(placementId);
        }
        return ready.contains(placementId);
    }

    /** Reports on the main thread each placement made ready, or an error for an empty game id. */
    public static void initialize(Activity activity, final String gameId, final IUnityAdsListener unityListener,
                                  boolean testMode) {
        listener = unityListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (gameId == null || gameId.isEmpty()) {
                    unityListener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "Empty game id");
                    return;
                }
                for (String placementId : new ArrayList<>(asked)) {
                    ready.add(placementId);
                    asked.remove(placementId);
                    unityListener.onUnityAdsReady(placementId);
                }
            }
        });
    }

    /** Plays a ready placement to its end; one that isn't ready finishes with ERROR. */
    public static void show(Activity activity, String placementId) {
        if (!ready.contains(placementId)) {
            listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
            listener.onUnityAdsFinish(placementId, FinishState.ERROR);
            return;
        }
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }
}
