/*
 * Supplies the java.net.Proxy for downloads by delegating to a pluggable IJavaNetProxyBuilder,
 * held either on the shared getInstance() object or on an instance built with its own builder.
 */
package com.dalvino.downloader.httpProxy;

import java.net.Proxy;

public class DownloadHttpProxy implements IJavaNetProxyBuilder {

    private static DownloadHttpProxy instance;
    private IJavaNetProxyBuilder iJavaNetProxyBuilder;

    public static DownloadHttpProxy getInstance() {
        if (instance == null) {
            synchronized (DownloadHttpProxy.class) {
                if (instance == null) {
                    instance = new DownloadHttpProxy();
                }
            }
        }
        return instance;
    }

    public DownloadHttpProxy(IJavaNetProxyBuilder iJavaNetProxyBuilder) {
        this.iJavaNetProxyBuilder = iJavaNetProxyBuilder;
    }

    public DownloadHttpProxy() {
    }

    /**
     * Can be called at any time; later getJavaNetProxy calls use the new builder.
     */
    public void setIJavaNetProxyBuilder(IJavaNetProxyBuilder iJavaNetProxyBuilder) {
        this.iJavaNetProxyBuilder = iJavaNetProxyBuilder;
    }

    @Override
    public Proxy getJavaNetProxy() {
        // With no builder set this returns null rather than throwing.
        return iJavaNetProxyBuilder == null ? null : iJavaNetProxyBuilder.getJavaNetProxy();
    }
}
