// Stand-in for the Play services helper (not served here): runs the task on the main thread.
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public class zzir {
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
