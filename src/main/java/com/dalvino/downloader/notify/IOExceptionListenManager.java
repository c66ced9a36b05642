package com.dalvino.downloader.notify;

/**
 * Holds one shared listener for I/O failures; setting a new one replaces the old.
 */
public class IOExceptionListenManager {

    private static volatile IOExceptionListenManager instance;
    public IOExceptionListener listenr;

    /**
     * The null check is repeated inside the lock, so concurrent first calls share one manager.
     */
    public static IOExceptionListenManager getInstance() {
        if (instance == null) {
            synchronized (IOExceptionListenManager.class) {
                if (instance == null) instance = new IOExceptionListenManager();
            }
        }
        return instance;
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
