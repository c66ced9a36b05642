/*
 * Declares placement reads, timestamp updates and deletes by id; every method may throw any
 * Throwable, as BaseDao's methods do, so callers must catch or declare it.
 */
package com.dalsaria.euthenia.core.storage.db.dao;

import com.dalsaria.euthenia.core.ad.type.AdPosition;
import com.dalsaria.euthenia.core.storage.db.entity.AdPlacement;

import java.util.List;

public interface AdPlacementApi {

    List<AdPlacement> queryAvailablePlacements(AdPosition position) throws Throwable;

    void updateTimeStamps(List<AdPlacement> adPlacementList) throws Throwable;

    int deleteByPlacementId(Long placementId) throws Throwable;

    int deleteByIds(Long[] placementIds) throws Throwable;
}
