/*
 * A plain holder for one placement row: the getters and setters store and return values unchanged,
 * and wrapper types let any column stay null. Its only logic is prepareForInsert, which derives
 * scopePackageName from freqScope. A caller that sets scopePackageName itself, as
 * AppHost.storePlacement does, must not call prepareForInsert afterwards, or the value is
 * replaced.
 */
package com.dalsaria.euthenia.core.storage.db.entity;

import com.dalsaria.euthenia.storage.helper.FreqScope;

/**
 * A row of the ad_placement table.
 */
public class AdPlacement {
    /**
     * In AppHost.storePlacement this is the ad's id times ten, so ad 1 gets placement 10 and each
     * ad stored there has one placement.
     */
    private Long placementId;
    private Long adId;
    private Integer freqScope;
    private Long pTime;
    /**
     * AppHost.storePlacement sets both package fields to the app's own package name.
     */
    private String fromPackageName;
    private String scopePackageName;
    private String adKey;
    private Integer appIconSwitch;
    private String adSign;
    private Long timeStamp;

    public Long getPlacementId() {
        return placementId;
    }

    public void setPlacementId(Long placementId) {
        this.placementId = placementId;
    }

    public Long getAdId() {
        return adId;
    }

    public void setAdId(Long adId) {
        this.adId = adId;
    }

    public Integer getFreqScope() {
        return freqScope;
    }

    public void setFreqScope(Integer freqScope) {
        this.freqScope = freqScope;
    }

    public Long getPTime() {
        return pTime;
    }

    public void setPTime(Long pTime) {
        this.pTime = pTime;
    }

    public String getFromPackageName() {
        return fromPackageName;
    }

    public void setFromPackageName(String fromPackageName) {
        this.fromPackageName = fromPackageName;
    }

    public String getScopePackageName() {
        return scopePackageName;
    }

    public void setScopePackageName(String scopePackageName) {
        this.scopePackageName = scopePackageName;
    }

    public String getAdKey() {
        return adKey;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public Integer getAppIconSwitch() {
        return appIconSwitch;
    }

    public void setAppIconSwitch(Integer appIconSwitch) {
        this.appIconSwitch = appIconSwitch;
    }

    public String getAdSign() {
        return adSign;
    }

    public void setAdSign(String adSign) {
        this.adSign = adSign;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Fills the scope package from the frequency scope before the row is written.
     */
    public void prepareForInsert() {
        // Overwrites whatever scopePackageName held, so call it after setFreqScope and before the
        // row is written; the result depends only on freqScope.
        scopePackageName = FreqScope.toScopeString(freqScope);
    }

    @Override
    public String toString() {
        return "AdPlacement{" + "placementId=" + placementId + ", " + "adId=" + adId + ", " + "freqScope=" + freqScope + ", " + "pTime=" + pTime + ", " + "fromPackageName=" + fromPackageName + ", " + "scopePackageName=" + scopePackageName + ", " + "adKey=" + adKey + ", " + "appIconSwitch=" + appIconSwitch + ", " + "adSign=" + adSign + ", " + "timeStamp=" + timeStamp + "}";
    }
}
