package com.dalsaria.euthenia.ui.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * A part drawn over an ad (countdown, tag, skip hint, ...): it adds itself to the container on
 * attach and hides on release.
 */
public abstract class AdWidget extends RelativeLayout {

    protected Context context;
    protected Map<Object, View> widgetViews = new HashMap<>();

    public AdWidget(Context context) {
        super(context);
        this.context = context;
    }

    public AdWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AdWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    protected abstract void attach(AdContainer host);

    public abstract void release();

    public abstract void setWidgetLayoutParams(RelativeLayout.LayoutParams params);
}
