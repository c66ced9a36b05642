/*
 * Holds one freq_control row as nullable boxed fields filled by EntityMapper.toFreqControl, which
 * returns no object when adid is null. Readers that need primitives go through the OrDefault
 * getters, which give the caller's fallback for a null column instead of failing on unboxing.
 * Before the row is written, prepareForInsert derives scopePackageName from freqScope, so
 * freqScope must be set first.
 */
package com.dalsaria.euthenia.core.storage.db.entity;

import com.dalsaria.euthenia.storage.helper.FreqScope;

/**
 * A row of the freq_control table.
 */
public class FreqControl {
    private Long adId;
    private String scopePackageName;
    private Integer freqScope;
    private Integer dailyFreq;
    private Integer dailyFreqCount;
    private Long dailyFreqTime;
    private Integer totalFreq;
    private Integer totalFreqCount;

    public Long getAdId() {
        return adId;
    }

    public void setAdId(Long adId) {
        this.adId = adId;
    }

    public String getScopePackageName() {
        return scopePackageName;
    }

    public void setScopePackageName(String scopePackageName) {
        this.scopePackageName = scopePackageName;
    }

    public Integer getFreqScope() {
        return freqScope;
    }

    public void setFreqScope(Integer freqScope) {
        this.freqScope = freqScope;
    }

    public Integer getDailyFreq() {
        return dailyFreq;
    }

    public void setDailyFreq(Integer dailyFreq) {
        this.dailyFreq = dailyFreq;
    }

    public Integer getDailyFreqCount() {
        return dailyFreqCount;
    }

    public void setDailyFreqCount(Integer dailyFreqCount) {
        this.dailyFreqCount = dailyFreqCount;
    }

    public Long getDailyFreqTime() {
        return dailyFreqTime;
    }

    public void setDailyFreqTime(Long dailyFreqTime) {
        this.dailyFreqTime = dailyFreqTime;
    }

    public Integer getTotalFreq() {
        return totalFreq;
    }

    public void setTotalFreq(Integer totalFreq) {
        this.totalFreq = totalFreq;
    }

    public Integer getTotalFreqCount() {
        return totalFreqCount;
    }

    public void setTotalFreqCount(Integer totalFreqCount) {
        this.totalFreqCount = totalFreqCount;
    }

    /**
     * Fills the scope package from the frequency scope before the row is written.
     */
    public void prepareForInsert() {
        // Overwrites whatever scopePackageName held, including a value read from the table, with
        // one derived from freqScope at this moment; changing freqScope later does not update it.
        scopePackageName = FreqScope.toScopeString(freqScope);
    }

    public int getDailyFreqOrDefault(int def) {
        // Returning the primitive directly would throw NullPointerException when unboxing a null
        // field, so the null case is checked first; for example a row with daily_freq null and def
        // 0 reads as 0.
        return dailyFreq == null ? def : dailyFreq;
    }

    public int getDailyFreqCountOrDefault(int def) {
        return dailyFreqCount == null ? def : dailyFreqCount;
    }

    public long getDailyFreqTimeOrDefault(long def) {
        return dailyFreqTime == null ? def : dailyFreqTime;
    }

    public int getTotalFreqOrDefault(int def) {
        return totalFreq == null ? def : totalFreq;
    }

    public int getTotalFreqCountOrDefault(int def) {
        return totalFreqCount == null ? def : totalFreqCount;
    }

    @Override
    public String toString() {
        // Prints all eight fields, null ones as null.
        return "FreqControl{" + "adId=" + adId + ", " + "scopePackageName=" + scopePackageName + ", " + "freqScope=" + freqScope + ", " + "dailyFreq=" + dailyFreq + ", " + "dailyFreqCount=" + dailyFreqCount + ", " + "dailyFreqTime=" + dailyFreqTime + ", " + "totalFreq=" + totalFreq + ", " + "totalFreqCount=" + totalFreqCount + "}";
    }
}
