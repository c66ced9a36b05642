package com.dalvino.downloader.notify;

/**
 * Told when a download's entry changes.
 */
public interface UpdateListen {
}
