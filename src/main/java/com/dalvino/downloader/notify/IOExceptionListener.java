package com.dalvino.downloader.notify;

/**
 * Told when a download fails on I/O.
 */
public interface IOExceptionListener {
}
