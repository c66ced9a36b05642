/*
 * An icon widget that shows a bitmap in the lower right of the host. attach creates one image view
 * inside this widget and adds the widget to the host. setIconBitmap stores the bitmap and sets
 * visibility, but the image is drawn only when setWidgetLayoutParams runs afterwards.
 * buildLayoutParams computes a size and margins that a caller can pass to setWidgetLayoutParams.
 */
package com.dalsaria.euthenia.ui.ad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalsaria.euthenia.ui.ad.AdContainer;
import com.dalsaria.euthenia.ui.ad.AdWidget;

public class AppIconView extends AdWidget {
    private ImageView iconView;
    private Bitmap bitmap;


    @Override
    protected void attach(AdContainer host) {
        if (iconView == null) {
            iconView = new ImageView(context);
            addView(iconView);
            host.addView(this);
        }
    }


    @Override
    public void setWidgetLayoutParams(RelativeLayout.LayoutParams params) {
        if (iconView != null) {
            iconView.setLayoutParams(params);
            // A recycled bitmap cannot be drawn, so it is skipped and the view keeps whatever
            // image it had.
            if (bitmap != null && !bitmap.isRecycled()) {
                iconView.setImageBitmap(bitmap);
            }
        }
    }


    public void setIconBitmap(Bitmap iconBitmap, boolean isVipFlag) {
        if (iconView != null) {
            // Before attach or after release the whole call is ignored, including storing the
            // bitmap.
            bitmap = iconBitmap;
            // true shows the icon; false makes it INVISIBLE, which keeps its layout space.
            if (isVipFlag) {
                if (iconView.getVisibility() != View.VISIBLE) {
                    iconView.setVisibility(View.VISIBLE);
                }
            } else {
                iconView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void release() {
        if (iconView != null) {
            iconView.setVisibility(View.GONE);
            iconView = null;
        }
    }

    public void show() {
        if (iconView != null) {
            if (iconView.getVisibility() != View.VISIBLE) {
                iconView.setVisibility(View.VISIBLE);
            }
        }
    }

    public RelativeLayout.LayoutParams buildLayoutParams(int screenWidth, int screenHeight, final int iconWidth, int iconHeight) {
        // Height is fixed at a sixteenth of the screen height and width keeps the icon's aspect
        // ratio, all with integer division. Example for a 1920x1080 screen and a 200x100 icon:
        // height is 67, width is 200*67/100 = 134, and the margins are 57 and 64. That gives left
        // 1920-134-57 = 1729 and top 1080-67-64 = 949. An iconHeight of 0 throws
        // ArithmeticException.
        int width = iconWidth * (screenHeight / 16) / iconHeight;
        int wMargin = screenWidth * 3 / 100;
        int hMargin = screenHeight * 3 / 50;
        int leftMargin = screenWidth - width - wMargin;
        int topMargin = screenHeight - screenHeight / 16 - hMargin;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, screenHeight / 16);
        layoutParams.setMargins(leftMargin, topMargin, 0, 0);
        return layoutParams;
    }

    public AppIconView(Context context) {
        super(context);
    }

    public AppIconView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AppIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageView getAppIcon() {
        return iconView;
    }
}
