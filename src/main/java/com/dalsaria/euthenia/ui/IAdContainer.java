package com.dalsaria.euthenia.ui;

import android.widget.RelativeLayout;

import com.dalsaria.euthenia.manager.OnAdDisplayListener;

/**
 * An ad shown over an activity, or inside the view given to setParentView.
 */
public interface IAdContainer {

    void open();

    void close();

    boolean isDisplaying();

    void setOnAdDisplayListener(OnAdDisplayListener listener);

    void setParentView(RelativeLayout parentView);
}
