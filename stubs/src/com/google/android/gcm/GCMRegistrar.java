// Stand-in for the GCM client library (not served here): the registration id that was stored,
// "" when the device is not registered. Nothing in the app registers.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE)
                .getString("regId", "");
    }
}
