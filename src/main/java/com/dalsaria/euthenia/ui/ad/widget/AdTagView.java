/*
 * A label widget that puts a fixed text tag over an ad inside a host container. attach creates one
 * hidden text view and adds this widget to the host. setWidgetLayoutParams then positions the
 * label and applies its colour, text and size, so setTextSize must be called before it for the
 * size to take effect. applyVisibility and setAdTagVisibility show or hide the label. release
 * hides it and drops the reference, after which every method here does nothing.
 */
package com.dalsaria.euthenia.ui.ad.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsaria.euthenia.ui.ad.AdContainer;
import com.dalsaria.euthenia.ui.ad.AdWidget;

public class AdTagView extends AdWidget {
    private TextView adTextView;

    private int textSize;


    @Override
    protected void attach(AdContainer host) {
        // The null check means a repeated attach adds nothing a second time.
        if (adTextView == null) {
            adTextView = new TextView(context);
            adTextView.setTag("ad_tag");
            // The label stays hidden until applyVisibility or setAdTagVisibility shows it;
            // INVISIBLE still reserves its layout space.
            adTextView.setVisibility(View.INVISIBLE);
            addView(adTextView);
            host.addView(this);
        }
    }

    /**
     * 初始化广告标签风格
     */
    private void applyStyle() {
        adTextView.setTextColor(0xFFFCFDFD);
        adTextView.setGravity(Gravity.CENTER);
        adTextView.setBackgroundColor(0x66B5BCC2);
        adTextView.setText("广告");
        adTextView.setTextSize(getTextSize());
    }

    /**
     * 设置原生标签布局属性
     */
    @Override
    public void setWidgetLayoutParams(RelativeLayout.LayoutParams params) {
        // Before attach or after release there is no text view to lay out or style.
        if (adTextView != null) {
            adTextView.setLayoutParams(params);
            // Styling runs on every layout change, so a textSize changed in between is picked up
            // here.
            applyStyle();
        }
    }

    @Override
    public void release() {
        if (adTextView != null) {
            adTextView.setVisibility(View.GONE);
            adTextView = null;
        }
    }

    /**
     * Returns true only when the label exists and isVip is false. A VIP gets GONE, so the label
     * takes no space. Before attach or after release the method returns false.
     */
    public boolean applyVisibility(boolean isVip) {
        boolean available = false;
        if (adTextView != null) {
            if (isVip) {
                adTextView.setVisibility(View.GONE);
            } else {
                adTextView.setVisibility(View.VISIBLE);
                available = true;
            }
        }
        return available;
    }

    /**
     * Visibility is only written when it differs from the current value, so repeated calls with
     * the same flag change nothing.
     */
    public void setAdTagVisibility(boolean isVisibility) {
        if (adTextView != null) {
            if (!isVisibility) {
                if (adTextView.getVisibility() != View.GONE) {
                    adTextView.setVisibility(View.GONE);
                }
            } else {
                if (adTextView.getVisibility() != View.VISIBLE) {
                    adTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public AdTagView(Context context) {
        super(context);
    }

    public AdTagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdTagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Turns the stored pixel size into sp, the unit TextView.setTextSize(float) expects. For
     * example, 30 px at a scaledDensity of 2.0 gives 15 sp, which draws at 30 px again.
     */
    private float getTextSize() {
        return textSize / getResources().getDisplayMetrics().scaledDensity;
    }

    public TextView getAdTextTv() {
        return adTextView;
    }

    /**
     * This stores a raw pixel value. It is read only by applyStyle, during setWidgetLayoutParams.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
