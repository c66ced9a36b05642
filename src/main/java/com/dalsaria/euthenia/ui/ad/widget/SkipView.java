/*
 * A skip hint made of three views: a background image, an icon and a text label. These views are
 * added straight to the host container, not inside this widget. attach loads two asset images,
 * creates the three views once, hides them and records them in widgetViews under SkipAdKey.
 * layoutSkipWidgets must follow attach; it positions the views, sets their images and styles the
 * label. setSkipVisibilityFlag shows or hides all three together, and release hides them and drops
 * the references.
 */
package com.dalsaria.euthenia.ui.ad.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsaria.euthenia.ui.ad.AdContainer;
import com.dalsaria.euthenia.ui.ad.AdWidget;

import java.io.InputStream;

public class SkipView extends AdWidget {
    private ImageView skipBgView;
    private ImageView skipIconView;
    private TextView skipTagView;
    private Drawable skipIcon;
    private Drawable skipBg;
    private int textSize;

    @Override
    protected void attach(AdContainer host) {
        // Both streams are opened before either is decoded, and try-with-resources closes them. If
        // either open fails, the exception is swallowed and both drawables keep their previous
        // values, null on the first attach. The assets are read again on every attach.
        try (InputStream bg = context.getAssets().open("db_icon_bg.png");
             InputStream icon = context.getAssets().open("db_icon_skip.png")) {
            skipBg = Drawable.createFromStream(bg, "db_icon_bg.png");
            skipIcon = Drawable.createFromStream(icon, "db_icon_skip.png");
        } catch (Throwable t) {
        }

        if (skipBgView == null) {
            skipBgView = new ImageView(context);
            // Each view goes directly into host, and attach never adds this widget itself.
            host.addView(skipBgView);
        }

        if (skipIconView == null) {
            skipIconView = new ImageView(context);
            host.addView(skipIconView);
        }

        if (skipTagView == null) {
            skipTagView = new TextView(context);
            host.addView(skipTagView);
        }

        // All three views start hidden on every attach, so a shown hint is hidden again by a
        // repeated attach.
        setSkipVisibility(View.INVISIBLE);

        widgetViews.put(SkipAdKey.SKIP_AD_BG, skipBgView);
        widgetViews.put(SkipAdKey.SKIP_AD_ICON, skipIconView);
        widgetViews.put(SkipAdKey.SKIP_AD_TAG, skipTagView);
    }


    /**
     * Expects at least three params, in the order background, icon, label; fewer throws
     * ArrayIndexOutOfBoundsException. Calling it before attach or after release throws
     * NullPointerException.
     */
    public void layoutSkipWidgets(AdContainer host, RelativeLayout.LayoutParams... params) {
        skipBgView.setLayoutParams(params[0]);
        skipIconView.setLayoutParams(params[1]);
        skipTagView.setLayoutParams(params[2]);
        skipIconView.setImageDrawable(skipIcon);
        skipBgView.setImageDrawable(skipBg);
        setUpSkipWidget(host);
    }

    /**
     * Left empty because the three views need separate parameters; they are positioned through
     * layoutSkipWidgets.
     */
    @Override
    public void setWidgetLayoutParams(RelativeLayout.LayoutParams params) {
    }

    /**
     * 初始化右键广告跳过标签
     */
    private void setUpSkipWidget(AdContainer host) {
        String content = "按 \"右键\" 跳过广告";
        // The highlighted range starts at the opening quote and spans 4 chars: the two quotes plus
        // the two characters between them.
        int start = content.indexOf("\"右键\"");
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        ForegroundColorSpan span = new ForegroundColorSpan(0xFFFF8A00);
        builder.setSpan(span, start, start + 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        skipTagView.setText(builder);
        skipTagView.setTextColor(Color.WHITE);
        skipTagView.setTextSize(getTextSize());
        // This only ever hides the views. When skipping is allowed they keep their current
        // visibility, so showing them is left to setSkipVisibilityFlag.
        if (!host.canSkip()) {
            setSkipVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void release() {
        // Release acts only when all three views exist; otherwise none of them are touched.
        if (skipBgView != null && skipIconView != null && skipTagView != null) {
            skipBgView.setVisibility(View.GONE);
            skipIconView.setVisibility(View.GONE);
            skipTagView.setVisibility(View.GONE);
            skipBgView = null;
            skipIconView = null;
            skipTagView = null;
        }
    }

    /**
     * There is no null check here, so this throws NullPointerException before attach or after
     * release.
     */
    private void setSkipVisibility(int skipVisibility) {
        skipBgView.setVisibility(skipVisibility);
        skipIconView.setVisibility(skipVisibility);
        skipTagView.setVisibility(skipVisibility);
    }

    public SkipView(Context context) {
        super(context);
    }

    public SkipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SkipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private float getTextSize() {
        return textSize / getResources().getDisplayMetrics().scaledDensity;
    }

    public boolean setSkipVisibilityFlag(int flag) {
        // Returns true only for View.VISIBLE. INVISIBLE and GONE are still applied to the views,
        // but the method reports false for them.
        boolean skipFlag = flag == View.VISIBLE;
        setSkipVisibility(flag);
        return skipFlag;
    }

    public enum SkipAdKey {
        SKIP_AD_BG,
        SKIP_AD_ICON,
        SKIP_AD_TAG
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
