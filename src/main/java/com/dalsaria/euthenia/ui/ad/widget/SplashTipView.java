/*
 * A pulsing image widget shown over a splash ad. attach loads one image from assets, creates the
 * image view once, adds this widget to the host and starts an endless scale animation.
 * setWidgetLayoutParams later positions the view and assigns the loaded image. release stops the
 * animation, hides the view and drops the reference.
 */
package com.dalsaria.euthenia.ui.ad.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalsaria.euthenia.ui.ad.AdContainer;
import com.dalsaria.euthenia.ui.ad.AdWidget;

import java.io.InputStream;

public class SplashTipView extends AdWidget {
    private ImageView splashIconView;
    private Drawable splashIcon;


    @Override
    protected void attach(AdContainer host) {
        // A load failure is swallowed and splashIcon keeps its previous value; if that is null,
        // setWidgetLayoutParams later sets no image. The asset is read again on every attach.
        try (InputStream in = context.getAssets().open("db_icon_splash.png")) {
            splashIcon = Drawable.createFromStream(in, "db_icon_splash.png");
        } catch (Throwable t) {
        }
        if (splashIconView == null) {
            splashIconView = new ImageView(context);
            addView(splashIconView);
            host.addView(this);
        }
        // The animation is started on every attach, even when the view already existed, and a new
        // start replaces the one running.
        startPulseAnimation();
    }

    /**
     * 启动动画,脉冲式缩放
     */
    private void startPulseAnimation() {
        // The icon scales from 70% to full size around its own centre. With REVERSE and INFINITE
        // it grows for 800 ms and then shrinks for 800 ms, so one full pulse takes 1600 ms,
        // endlessly.
        ScaleAnimation scaleAnim = new ScaleAnimation(0.7f, 1f, 0.7f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnim.setDuration(800);
        scaleAnim.setRepeatCount(Animation.INFINITE);
        scaleAnim.setRepeatMode(Animation.REVERSE);
        splashIconView.startAnimation(scaleAnim);
    }

    /**
     * 设置原生标签布局属性
     */
    @Override
    public void setWidgetLayoutParams(RelativeLayout.LayoutParams params) {
        if (splashIconView != null) {
            splashIconView.setLayoutParams(params);
            splashIconView.setImageDrawable(splashIcon);
        }
    }


    @Override
    public void release() {
        if (splashIconView != null) {
            // The endless animation is cleared before the view is hidden and the reference
            // dropped.
            splashIconView.clearAnimation();
            splashIconView.setVisibility(View.GONE);
            splashIconView = null;
        }
    }

    public SplashTipView(Context context) {
        super(context);
    }

    public SplashTipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashTipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
