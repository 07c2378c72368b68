// Stand-in for NewbieGuide's Builder: the label (the guide shows once per label) and the page (the
// app adds one).
package com.app.hubert.guide.core;

import android.app.Activity;

import com.app.hubert.guide.model.GuidePage;

public class Builder {

    final Activity activity;
    String label;
    GuidePage page;

    public Builder(Activity activity) {
        this.activity = activity;
    }

    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        this.page = page;
        return this;
    }

    public Controller build() {
        return new Controller(this);
    }
}
