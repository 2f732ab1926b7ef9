// Stand-in for the ads SDK's AdView, which Maven Central does not serve: a plain view that the layouts
// size and colour as a placeholder banner; loading an ad fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    /**
     * The SDK's AdView reads its ad size and unit id from the layout attributes; this one passes
     * the attributes to View and keeps neither.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
