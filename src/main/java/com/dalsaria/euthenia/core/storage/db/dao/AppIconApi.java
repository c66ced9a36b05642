/*
 * An empty interface that declares no methods for implementers to provide.
 */
package com.dalsaria.euthenia.core.storage.db.dao;

public interface AppIconApi {
}
