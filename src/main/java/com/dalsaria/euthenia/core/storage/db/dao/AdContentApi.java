/*
 * Declares two content-row operations, one keyed by uuid, one by ad id.
 */
package com.dalsaria.euthenia.core.storage.db.dao;

public interface AdContentApi {

    void updateFileMd5(String uuid, String md5);

    void deleteByAdId(long adId);
}
