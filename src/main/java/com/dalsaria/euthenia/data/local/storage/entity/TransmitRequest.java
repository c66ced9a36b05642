/*
 * Holds one transmit_request row of eighteen nullable fields. EntityMapper.toTransmitRequest fills
 * it by column name and returns no object when uuid is null, so uuid is the one field a mapped
 * instance always has; every other field stays null when its column is null or missing from the
 * query. Numeric fields are boxed, so code that reads them into primitives has to handle null
 * itself.
 */
package com.dalsaria.euthenia.data.local.storage.entity;

/**
 * A row of the transmit_request table.
 */
public class TransmitRequest {
    private String uuid;
    private Long placementId;
    /**
     * Read as a long from display_time; closeDate is read the same way from close_date.
     */
    private Long displayTime;
    private Integer duration;
    private Integer adFrom;
    /**
     * Read from freq_type, while dailyFreq and totalFreq come from this row's daily_freq and
     * total_freq columns.
     */
    private Integer freqType;
    private Integer dailyFreq;
    private Integer totalFreq;
    private Integer adPosition;
    /**
     * Boxed like every numeric field here, so a null retry_count reads as null rather than 0.
     */
    private Integer retryCount;
    /**
     * Read from the ad_id column, not the adid column the core tables use.
     */
    private Long adId;
    private String adKey;
    private String appVersion;
    private String packageName;
    private String adSign;
    /**
     * Kept as an Integer read with getInt from is_triggered, not a boolean.
     */
    private Integer isTriggered;
    private Long closeDate;
    /**
     * Read from result_url; may be null like every field but uuid.
     */
    private String resultUrl;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Long getPlacementId() {
        return placementId;
    }

    public void setPlacementId(Long placementId) {
        this.placementId = placementId;
    }

    public Long getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(Long displayTime) {
        this.displayTime = displayTime;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getAdFrom() {
        return adFrom;
    }

    public void setAdFrom(Integer adFrom) {
        this.adFrom = adFrom;
    }

    public Integer getFreqType() {
        return freqType;
    }

    public void setFreqType(Integer freqType) {
        this.freqType = freqType;
    }

    public Integer getDailyFreq() {
        return dailyFreq;
    }

    public void setDailyFreq(Integer dailyFreq) {
        this.dailyFreq = dailyFreq;
    }

    public Integer getTotalFreq() {
        return totalFreq;
    }

    public void setTotalFreq(Integer totalFreq) {
        this.totalFreq = totalFreq;
    }

    public Integer getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(Integer adPosition) {
        this.adPosition = adPosition;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public Long getAdId() {
        return adId;
    }

    public void setAdId(Long adId) {
        this.adId = adId;
    }

    public String getAdKey() {
        return adKey;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAdSign() {
        return adSign;
    }

    public void setAdSign(String adSign) {
        this.adSign = adSign;
    }

    public Integer getIsTriggered() {
        return isTriggered;
    }

    public void setIsTriggered(Integer isTriggered) {
        this.isTriggered = isTriggered;
    }

    public Long getCloseDate() {
        return closeDate;
    }

    public void setCloseDate(Long closeDate) {
        this.closeDate = closeDate;
    }

    public String getResultUrl() {
        return resultUrl;
    }

    public void setResultUrl(String resultUrl) {
        this.resultUrl = resultUrl;
    }

    @Override
    public String toString() {
        // Prints all eighteen fields in declaration order, nulls as null.
        return "TransmitRequest{" + "uuid=" + uuid + ", " + "placementId=" + placementId + ", " + "displayTime=" + displayTime + ", " + "duration=" + duration + ", " + "adFrom=" + adFrom + ", " + "freqType=" + freqType + ", " + "dailyFreq=" + dailyFreq + ", " + "totalFreq=" + totalFreq + ", " + "adPosition=" + adPosition + ", " + "retryCount=" + retryCount + ", " + "adId=" + adId + ", " + "adKey=" + adKey + ", " + "appVersion=" + appVersion + ", " + "packageName=" + packageName + ", " + "adSign=" + adSign + ", " + "isTriggered=" + isTriggered + ", " + "closeDate=" + closeDate + ", " + "resultUrl=" + resultUrl + "}";
    }
}
