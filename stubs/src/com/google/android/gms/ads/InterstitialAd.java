// Stand-in for the AdMob interstitial (not served here): an ad loads whenever the device has a
// network and fails to load without one, and show has no ad to show, so it closes straight away.
// The callbacks come on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private AdListener listener = new AdListener() {
    };
    private boolean loaded;
    private boolean loading;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        main.post(new Runnable() {
            public void run() {
                NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                loading = false;
                loaded = network != null && network.isConnected();
                if (loaded) {
                    listener.onAdLoaded();
                } else {
                    // 2: a network error.
                    listener.onAdFailedToLoad(2);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void show() {
        loaded = false;
        main.post(new Runnable() {
            public void run() {
                listener.onAdClosed();
            }
        });
    }
}
