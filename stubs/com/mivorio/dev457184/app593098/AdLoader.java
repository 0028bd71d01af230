// Stand-in for the ad service, which is not rebuilt here: loadAd shows one plain placeholder,
// labelled with the placement, in place of what the container held.
package com.mivorio.dev457184.app593098;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdLoader {
    public static void loadAd(Activity activity, LinearLayout container, AdConfig.AdPlacement placement) {
        TextView placeholder = new TextView(activity);
        placeholder.setText("Ad: " + placement);
        container.removeAllViews();
        container.addView(placeholder);
    }
}
