package com.dalvino.downloader.httpProxy;

import java.net.Proxy;

/**
 * Builds the proxy that downloads connect through; null for none.
 */
public interface IJavaNetProxyBuilder {
    Proxy getJavaNetProxy();
}
