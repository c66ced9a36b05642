/*
 * Builds one ad overlay widget for a requested type and attaches it to the container given at
 * construction. createWidget compares the type by identity against five AdWidgetType constants and
 * creates the matching view with the ad manager's application context. Any other value, including
 * null, returns null and attaches nothing.
 */
package com.dalsaria.euthenia.ui.ad;

import android.content.Context;

import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.ui.ad.AdContainer;
import com.dalsaria.euthenia.ui.ad.widget.AdTagView;
import com.dalsaria.euthenia.ui.ad.widget.AppIconView;
import com.dalsaria.euthenia.ui.ad.widget.CountdownView;
import com.dalsaria.euthenia.ui.ad.widget.SkipView;
import com.dalsaria.euthenia.ui.ad.widget.SplashTipView;

public class AdWidgetFactory {

    private AdContainer host;

    public AdWidgetFactory(AdContainer host) {
        this.host = host;
    }

    public AdWidget createWidget(Enum widgetType) {
        Context context = DalsariaAdManager.getInstance().getApplicationContext();
        AdWidget widget = null;
        if (widgetType == AdWidgetType.COUNTDOWN) {
            widget = new CountdownView(context);
        } else if (widgetType == AdWidgetType.APP_ICON) {
            widget = new AppIconView(context);
        } else if (widgetType == AdWidgetType.SPLASH_TIP) {
            widget = new SplashTipView(context);
        } else if (widgetType == AdWidgetType.AD_FONT) {
            widget = new AdTagView(context);
        } else if (widgetType == AdWidgetType.SKIP) {
            widget = new SkipView(context);
        }
        // attach is called only on a created widget, so the caller gets back a widget that has
        // already added its views to host.
        if (widget != null) {
            widget.attach(host);
        }
        return widget;
    }

    /**
     * With this constructor host stays null, and createWidget passes that null to attach.
     */
    public AdWidgetFactory() {
    }
}
