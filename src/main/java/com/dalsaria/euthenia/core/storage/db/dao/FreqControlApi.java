/*
 * Declares a frequency-count update by placement id and a deletion by ad id.
 */
package com.dalsaria.euthenia.core.storage.db.dao;

public interface FreqControlApi {

    void updateFreqControlCount(Long placementId) throws Throwable;

    void deleteByAdId(Long adId);
}
