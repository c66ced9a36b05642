/*
 * Shows one ad for a position and ends it exactly once. open starts a worker thread that reads the
 * first available placement, updates its frequency count, loads its advertisement and content by
 * adid and posts show to the main thread, or fails through end. show builds the image and widgets,
 * attaches itself to the parent view or the window's decor view, and starts tick, which counts
 * secondsLeft down once a second. Every ending, whether failure, finish, skip, trigger or close,
 * goes through end, whose ended flag lets only the first one take the ad down and reach the
 * listener.
 */
package com.dalsaria.euthenia.ui.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalsaria.euthenia.core.ad.type.AdPosition;
import com.dalsaria.euthenia.core.storage.db.entity.AdContent;
import com.dalsaria.euthenia.core.storage.db.entity.AdPlacement;
import com.dalsaria.euthenia.core.storage.db.entity.Advertisement;
import com.dalsaria.euthenia.manager.OnAdDisplayListener;
import com.dalsaria.euthenia.storage.dao.AdContentDao;
import com.dalsaria.euthenia.storage.dao.AdPlacementDao;
import com.dalsaria.euthenia.storage.dao.AdvertisementDao;
import com.dalsaria.euthenia.storage.dao.FreqControlDao;
import com.dalsaria.euthenia.ui.IAdContainer;
import com.dalsaria.euthenia.ui.ad.widget.AdTagView;
import com.dalsaria.euthenia.ui.ad.widget.CountdownView;
import com.dalsaria.euthenia.ui.ad.widget.SkipView;
import com.squareup.picasso.Picasso;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one placement of its position from the local store: full screen over the activity, or
 * inside the parent view; counts the display, counts the seconds down and ends once.
 */
public class AdContainer extends RelativeLayout implements IAdContainer {

    private final Activity activity;
    private final AdPosition position;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AdWidget> widgets = new ArrayList<>();
    private OnAdDisplayListener listener;
    private RelativeLayout parentView;
    private boolean displaying;
    /**
     * Makes open one-shot: a second call, even after the ad ended, does nothing, so a new
     * container is needed to show again.
     */
    private boolean opened;
    /**
     * Set only in end on the main thread; show and tick check it so nothing appears or keeps
     * counting after an ending.
     */
    private boolean ended;
    private boolean clickable;
    /**
     * The secondsLeft value at or below which skipping is allowed, or -1 when the ad has no skip
     * time.
     */
    private long skipAtLeft;
    private int secondsLeft;
    private SkipView skip;
    /**
     * The activity's own window callback, saved by takeKeys and put back in end; stays null when
     * the ad sits in a parent view.
     */
    private Window.Callback appCallback;

    public AdContainer(Activity activity, AdPosition position) {
        super(activity);
        this.activity = activity;
        this.position = position;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public void setOnAdDisplayListener(OnAdDisplayListener listener) {
        this.listener = listener;
    }

    @Override
    public void setParentView(RelativeLayout parentView) {
        this.parentView = parentView;
    }

    @Override
    public boolean isDisplaying() {
        return displaying;
    }

    public boolean canSkip() {
        // With seconds 10 and skipTime 3, skipAtLeft is 7: at 8 seconds left this is false, at 7
        // true. A skipTime above seconds makes skipAtLeft negative, so the ad can never be
        // skipped.
        return skipAtLeft >= 0 && secondsLeft <= skipAtLeft;
    }

    /**
     * Reads the store off the main thread, then shows on it.
     */
    @Override
    public void open() {
        if (opened) {
            return;
        }
        opened = true;
        // The DAO queries run on this worker thread; only show and end touch views, and both post
        // to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<AdPlacement> placements = new AdPlacementDao() {
                    }.queryAvailablePlacements(position);
                    if (placements == null || placements.isEmpty()) {
                        throw new IllegalStateException("No available placement for " + position);
                    }
                    AdPlacement placement = placements.get(0);
                    // The count is updated before the ad and content are looked up, so it rises
                    // even when the check below then throws.
                    new FreqControlDao() {
                    }.updateFreqControlCount(placement.getPlacementId());
                    String[] adid = {String.valueOf(placement.getAdId())};
                    List<Advertisement> ads = new AdvertisementDao() {
                    }.query(null, "adid = ?", adid, null);
                    List<AdContent> contents = new AdContentDao() {
                    }.query(null, "adid = ?", adid, null);
                    // A missing ad or content is a failure; when several rows match, only the
                    // first of each is used.
                    if (ads.isEmpty() || contents.isEmpty()) {
                        throw new IllegalStateException("Placement " + placement.getPlacementId() + " has no content");
                    }
                    show(placement, ads.get(0), contents.get(0));
                } catch (final Throwable throwable) {
                    end(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onFailed(throwable);
                        }
                    });
                }
            }
        }).start();
    }

    private void show(final AdPlacement placement, final Advertisement ad, final AdContent content) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ended) {
                    return;
                }
                ImageView image = new ImageView(activity);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                // Picasso loads the media asynchronously, so the image may still be blank when
                // onDisplaying fires.
                Picasso.with(activity).load(content.getAdMediaUrl()).into(image);
                clickable = ad.getClickable() != null && ad.getClickable() == 1;
                secondsLeft = ad.getSeconds() == null ? 5 : ad.getSeconds();
                // Example: seconds 10 and skipTime 3 give skipAtLeft 7; a null skipTime gives -1,
                // which also keeps the skip widget from being built below.
                skipAtLeft = ad.getSkipTime() == null ? -1 : secondsLeft - ad.getSkipTime();
                AdWidgetFactory factory = new AdWidgetFactory(AdContainer.this);
                CountdownView countdown = (CountdownView) factory.createWidget(AdWidgetType.COUNTDOWN);
                LayoutParams lp = new LayoutParams(60, 60);
                lp.addRule(ALIGN_PARENT_RIGHT);
                lp.setMargins(0, 20, 20, 0);
                countdown.setWidgetLayoutParams(lp);
                widgets.add(countdown);
                AdTagView tag = (AdTagView) factory.createWidget(AdWidgetType.AD_FONT);
                LayoutParams tp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tp.addRule(ALIGN_PARENT_BOTTOM);
                tag.setWidgetLayoutParams(tp);
                tag.setAdTagVisibility(true);
                widgets.add(tag);
                // The skip widget exists only when a skip time is set; its background, icon and
                // text are stacked at the bottom right, the text offset left of the icon.
                if (skipAtLeft >= 0) {
                    skip = (SkipView) factory.createWidget(AdWidgetType.SKIP);
                    LayoutParams bg = new LayoutParams(220, 44);
                    bg.addRule(ALIGN_PARENT_RIGHT);
                    bg.addRule(ALIGN_PARENT_BOTTOM);
                    bg.setMargins(0, 0, 20, 20);
                    LayoutParams icon = new LayoutParams(24, 24);
                    icon.addRule(ALIGN_PARENT_RIGHT);
                    icon.addRule(ALIGN_PARENT_BOTTOM);
                    icon.setMargins(0, 0, 30, 30);
                    LayoutParams text = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    text.addRule(ALIGN_PARENT_RIGHT);
                    text.addRule(ALIGN_PARENT_BOTTOM);
                    text.setMargins(0, 0, 60, 30);
                    skip.layoutSkipWidgets(AdContainer.this, bg, icon, text);
                    widgets.add(skip);
                }
                // The app icon widget is added only when the placement's switch is exactly 1.
                if (placement.getAppIconSwitch() != null && placement.getAppIconSwitch() == 1) {
                    widgets.add(factory.createWidget(AdWidgetType.APP_ICON));
                }
                // Only the full-screen case takes over the window callback; inside a parent view,
                // keys reach the container through focus alone.
                if (parentView == null) {
                    takeKeys();
                }
                ViewGroup host = parentView != null ? parentView : (ViewGroup) activity.getWindow().getDecorView();
                host.addView(AdContainer.this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (parentView != null) {
                    // The parent view is made visible here; end removes the container but leaves
                    // the parent's visibility as it is.
                    parentView.setVisibility(VISIBLE);
                }
                requestFocus();
                // displaying turns true only now, after the view is attached and focused, so close
                // and key handling do nothing before the ad is on screen.
                displaying = true;
                if (listener != null) listener.onDisplaying();
                // The first tick shows the full count at once and schedules the next one a second
                // later.
                tick(countdown);
            }
        });
    }

    /**
     * Full screen over the activity, the ad takes the remote's keys before the activity does,
     * until it ends.
     */
    private void takeKeys() {
        appCallback = activity.getWindow().getCallback();
        // The proxy passes every window callback to the saved one, except dispatchKeyEvent while
        // displaying, which goes to this container instead.
        activity.getWindow().setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[] {Window.Callback.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (displaying && method.getName().equals("dispatchKeyEvent")) {
                            return dispatchKeyEvent((KeyEvent) args[0]);
                        }
                        return method.invoke(appCallback, args);
                    }
                }));
    }

    private void tick(final CountdownView countdown) {
        if (ended) {
            return;
        }
        countdown.updateProgress(secondsLeft);
        refreshSkip();
        // With seconds 5, ticks show 5, 4, 3, 2, 1 and 0 and the ad finishes about 5 seconds after
        // display; a count of 0 or less finishes at once.
        if (secondsLeft <= 0) {
            end(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onFinished();
                }
            });
            return;
        }
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                secondsLeft--;
                tick(countdown);
            }
        }, 1000);
    }

    /**
     * The skip hint shows once the skip time has passed.
     */
    private void refreshSkip() {
        // It only ever shows the hint; once visible it stays until end releases the widgets.
        if (skip != null && canSkip()) {
            skip.setSkipVisibilityFlag(VISIBLE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-up and other non-down events are swallowed while displaying and left unhandled
        // otherwise.
        if (!displaying || event.getAction() != KeyEvent.ACTION_DOWN) {
            return displaying;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Right skips only once canSkip holds; before that the key is still consumed.
                if (canSkip()) {
                    end(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onSkipped();
                        }
                    });
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Center and enter trigger the ad only when it is clickable, and are consumed
                // either way.
                if (clickable) {
                    end(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onTriggered();
                        }
                    });
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                close();
                return true;
        }
        return true;
    }

    @Override
    public void close() {
        // Does nothing before show has made the ad display or after it ended.
        if (displaying) {
            end(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onClosed();
                }
            });
        }
    }

    /**
     * Ends once, on the main thread: takes the ad down, then tells the listener.
     */
    private void end(final Runnable ending) {
        // Posting lets end be called from the worker thread in open as well as from the main
        // thread.
        main.post(new Runnable() {
            @Override
            public void run() {
                // The first ending posted wins; for example a skip pressed as the countdown
                // reaches 0 yields only one of onSkipped and onFinished.
                if (ended) {
                    return;
                }
                ended = true;
                displaying = false;
                for (AdWidget widget : widgets) {
                    if (widget != null) widget.release();
                }
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(AdContainer.this);
                }
                if (appCallback != null) {
                    // Restores the activity's callback so its keys work normally again.
                    activity.getWindow().setCallback(appCallback);
                }
                // The listener hears last, after the ad is already off screen.
                ending.run();
            }
        });
    }
}
