package com.dalvino.downloader.entities;

/**
 * The state of a download as DownloadEntry stores it.
 */
public enum DownloadStatus {
    idle, waiting, connecting, downloading, paused, cancelled, completed, error
}
