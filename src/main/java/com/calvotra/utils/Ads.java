package com.calvotra.utils;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.calvotra.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Ads {

    /**
     * Puts a banner into the page's ad area and asks it to load.
     */
    public static void loadBannerAd(Activity activity, RelativeLayout adLayout) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(R.string.banner_id));
        adLayout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
