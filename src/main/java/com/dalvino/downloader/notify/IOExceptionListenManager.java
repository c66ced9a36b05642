package com.dalvino.downloader.notify;

/**
 * Holds one shared listener for I/O failures; setting a new one replaces the old.
 */
public class IOExceptionListenManager {

    private static IOExceptionListenManager iOExceptionListenManager;
    public IOExceptionListener listenr;

    /**
     * Lock taken without a second null check, so concurrent first calls may each create a manager.
     */
    public static IOExceptionListenManager getInstance() {
        if (iOExceptionListenManager == null) {
            synchronized (IOExceptionListenManager.class) {
                iOExceptionListenManager = new IOExceptionListenManager();
            }
        }
        return iOExceptionListenManager;
    }

    private IOExceptionListenManager() {
    }

    public IOExceptionListener getListenr() {
        return listenr;
    }

    public void setListenr(IOExceptionListener listenr) {
        this.listenr = listenr;
    }
}
