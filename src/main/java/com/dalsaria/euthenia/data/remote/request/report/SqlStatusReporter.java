package com.dalsaria.euthenia.data.remote.request.report;

import com.dalsaria.euthenia.storage.helper.EutheniaPrefs;
import com.dalsaria.euthenia.util.log.Logger;

/**
 * Stand-in for the report of where the SDK's database opened: the ad service that takes it is not
 * rebuilt, so it sends nothing, logs the status and marks it reported.
 */
public class SqlStatusReporter {

    public void report(Integer errorCode, String errorMessage) {
        Logger.debug("SqlStatusReporter", "database status " + errorCode + " " + errorMessage);
        EutheniaPrefs.setRequestSql(true);
    }
}
