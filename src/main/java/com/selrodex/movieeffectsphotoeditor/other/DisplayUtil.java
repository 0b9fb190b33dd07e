package com.selrodex.movieeffectsphotoeditor.other;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.selrodex.movieeffectsphotoeditor.R;

public class DisplayUtil {

    public static int getDisplayWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 12 dp at density 2.625 is 31.5, giving 32.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Puts a banner of the container's width into the container and loads it.
     */
    public static void loadBanner2(Activity activity, FrameLayout container) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(R.string.bannerads));
        // The size is set before the view is added and loaded.
        adView.setAdSize(getAdSize(activity, container));
        // Removes a banner from an earlier call so the container holds just one.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The anchored banner size for the container's width, or the display's while the container
     * has not been laid out.
     */
    public static AdSize getAdSize(Activity activity, FrameLayout container) {
        float width = container.getWidth();
        if (width == 0) {
            width = getDisplayWidthPixels(activity);
        }
        // The ad size is asked in dp: 1080 px at density 2.625 gives 411.
        int adWidth = (int) (width / activity.getResources().getDisplayMetrics().density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }
}
