// Stand-in for the ad service's banner view: ads are an outside service and are not rebuilt here.
// It inflates from a layout as a plain area and keeps the last request it was handed in its tag.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        setTag(adRequest);
    }
}
