// Stand-in for the legacy AdMob SDK 4 (com.google.ads), which no registry serves. No ad ever loads.
// A banner view: it stays empty.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void stopLoading() {
    }

    /** Ends the banner: its views go. */
    public void destroy() {
        removeAllViews();
    }
}
