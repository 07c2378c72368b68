// Stand-in for NewbieGuide's GuidePage: the views to highlight (each with its options) and the layout
// drawn over the screen. A tap anywhere closes the guide, as the app's page allows.
package com.app.hubert.guide.model;

import android.view.View;

import androidx.annotation.LayoutRes;

import java.util.LinkedHashMap;
import java.util.Map;

public class GuidePage {

    public final Map<View, HighlightOptions> highlights = new LinkedHashMap<>();
    public int layoutRes;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLightWithOptions(View view, HighlightOptions options) {
        highlights.put(view, options);
        return this;
    }

    public GuidePage setLayoutRes(@LayoutRes int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public GuidePage setEverywhereCancelable(boolean cancelable) {
        return this;
    }
}
