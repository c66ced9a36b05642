/*
 * Declares two advertisement operations, neither of which declares any checked exception.
 */
package com.dalsaria.euthenia.core.storage.db.dao;

public interface AdvertisementApi {

    void deleteExpired();

    int getAdPosition(long placementId);
}
