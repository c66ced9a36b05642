package com.dalsaria.euthenia.manager;

/**
 * What happens to an opened ad, on the main thread: onDisplaying once it shows, then exactly one
 * of the endings.
 */
public interface OnAdDisplayListener {

    void onDisplaying();

    void onFailed(Throwable throwable);

    void onFinished();

    void onClosed();

    void onSkipped();

    void onTriggered();

    void onTerminated();
}
