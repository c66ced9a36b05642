/*
 * A countdown widget that wraps a progress view in a host container. attach creates the progress
 * view once, tagged and hidden, gives it a centre-draw helper and adds this widget to the host.
 * updateProgress makes it visible and passes each progress value. updateLayout and
 * setWidgetLayoutParams change its layout. release stops its animation, hides it and drops the
 * reference, after which every method does nothing.
 */
package com.dalsaria.euthenia.ui.ad.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalsaria.euthenia.ui.ad.AdContainer;
import com.dalsaria.euthenia.ui.ad.AdWidget;
import com.dalsaria.euthenia.ui.style.progress.CenterDraw;
import com.dalsaria.euthenia.ui.style.progress.CountdownProgressView;

public class CountdownView extends AdWidget {
    private CountdownProgressView countdownView;


    @Override
    protected void attach(AdContainer host) {
        if (countdownView == null) {
            countdownView = new CountdownProgressView(context);
            countdownView.setTag("ad_timer");
            addView(countdownView);
            // The view starts INVISIBLE, so nothing shows until the first updateProgress call.
            countdownView.setVisibility(View.INVISIBLE);
            countdownView.setOnCenterDraw(new CenterDraw());
            host.addView(this);
        }

    }

    /**
     * 更新进度条
     */
    public void updateProgress(int progress) {
        if (countdownView != null) {
            // Visibility is set on every update, so the first progress value is what makes the
            // countdown appear.
            countdownView.setVisibility(View.VISIBLE);
            countdownView.setProgress(progress);
        }
    }

    @Override
    public void release() {
        if (countdownView != null) {
            // Any running animation is cleared before the view is hidden and the reference
            // dropped.
            countdownView.clearAnimation();
            countdownView.setVisibility(View.GONE);
            countdownView = null;
        }
    }

    /**
     * Applies the new layout and then passes the radius flag to the progress view, in one call.
     */
    public void updateLayout(boolean isRadiusChange, RelativeLayout.LayoutParams countdownLayoutParams) {
        if (countdownView != null) {
            countdownView.setLayoutParams(countdownLayoutParams);
            countdownView.setChange(isRadiusChange);
        }
    }

    @Override
    public void setWidgetLayoutParams(RelativeLayout.LayoutParams params) {
        if (countdownView != null) {
            countdownView.setLayoutParams(params);
        }
    }

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
