/*
 * Deletes monitor rows by the placement or the ad they belong to.
 */
package com.dalsaria.euthenia.data.local.storage.dao;

public interface IMonitorDao {

    void deleteByPlacementId(long placementId);

    void deleteByAdId(long adid);
}
