// Stand-in for the Unity Ads SDK (an ad service), not the real library: no ads are fetched or
// shown. It answers on the main looper: a load succeeds for a non-empty placement after a completed
// initialize, and a show of a loaded placement starts and then completes with completionState. A
// shown placement must be loaded again before its next show. See README.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {

    public enum UnityAdsInitializationError {INTERNAL_ERROR, INVALID_ARGUMENT, AD_BLOCKER_DETECTED}

    public enum UnityAdsLoadError {INITIALIZE_FAILED, INTERNAL_ERROR, INVALID_ARGUMENT, NO_FILL, TIMEOUT}

    public enum UnityAdsShowError {NOT_INITIALIZED, NOT_READY, VIDEO_PLAYER_ERROR, INVALID_ARGUMENT, NO_CONNECTION, ALREADY_SHOWING, INTERNAL_ERROR}

    public enum UnityAdsShowCompletionState {SKIPPED, COMPLETED}

    /** How the next shows end; a test may set SKIPPED. */
    public static UnityAdsShowCompletionState completionState = UnityAdsShowCompletionState.COMPLETED;

    private static boolean initialized;
    private static final Set<String> loaded = new HashSet<>();

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Completes for a non-empty game id and fails otherwise; a failure leaves the SDK uninitialized.
     */
    public static void initialize(Context context, final String gameId, final IUnityAdsInitializationListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                initialized = !TextUtils.isEmpty(gameId);
                if (initialized) {
                    listener.onInitializationComplete();
                } else {
                    listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "empty game id");
                }
            }
        });
    }

    public static void load(final String placementId, final IUnityAdsLoadListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "not initialized");
                } else if (TextUtils.isEmpty(placementId)) {
                    listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INVALID_ARGUMENT, "empty placement");
                } else {
                    // Never answers NO_FILL or TIMEOUT, unlike Unity Ads, where a load can fail
                    // when no ad is available.
                    loaded.add(placementId);
                    listener.onUnityAdsAdLoaded(placementId);
                }
            }
        });
    }

    public static void show(Activity activity, final String placementId, UnityAdsShowOptions options,
                            final IUnityAdsShowListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!loaded.remove(placementId)) {
                    listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "placement not loaded");
                    return;
                }
                // Ignores activity and options and never calls onUnityAdsShowClick, unlike Unity
                // Ads, which reports clicks on the ad.
                listener.onUnityAdsShowStart(placementId);
                listener.onUnityAdsShowComplete(placementId, completionState);
            }
        });
    }
}
