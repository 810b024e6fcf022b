// Stand-in for the AdMob banner (not served here): a plain view that shows "Ad" once an ad is
// requested; no ad is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
    }

    public void pause() {
    }

    public void resume() {
    }
}
