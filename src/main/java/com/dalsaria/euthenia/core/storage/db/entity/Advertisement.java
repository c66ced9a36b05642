/*
 * Holds one advertisement row as nullable boxed fields, so a column that is absent or null in the
 * cursor row stays null rather than zero. EntityMapper.toAdvertisement fills it by column name and
 * returns no object when adid is null, so a mapped instance always has adId set. AdContainer reads
 * clickable, seconds and skipTime from it to decide whether the ad can be triggered, how long it
 * runs and when it can be skipped.
 */
package com.dalsaria.euthenia.core.storage.db.entity;

/**
 * A row of the advertisement table.
 */
public class Advertisement {
    private Long adId;
    private Integer adType;
    private String settlement;
    /**
     * Run length in seconds for AdContainer; when null the ad runs 5 seconds.
     */
    private Integer seconds;
    private Long openDate;
    private Long closeDate;
    /**
     * AdContainer treats only the value 1 as clickable; null or any other value leaves the enter
     * and center keys without effect.
     */
    private Integer clickable;
    private String clickParams;
    private Integer isFullscreen;
    private Integer isShowAd;
    private Integer adFrom;
    /**
     * Subtracted from seconds to give the seconds left at which skipping opens: seconds 10 and
     * skipTime 3 allow a skip from 7 left, and null means no skip.
     */
    private Long skipTime;
    private String url;
    private Integer adPosition;

    public Long getAdId() {
        return adId;
    }

    public void setAdId(Long adId) {
        this.adId = adId;
    }

    public Integer getAdType() {
        return adType;
    }

    public void setAdType(Integer adType) {
        this.adType = adType;
    }

    public String getSettlement() {
        return settlement;
    }

    public void setSettlement(String settlement) {
        this.settlement = settlement;
    }

    public Integer getSeconds() {
        return seconds;
    }

    public void setSeconds(Integer seconds) {
        this.seconds = seconds;
    }

    public Long getOpenDate() {
        return openDate;
    }

    public void setOpenDate(Long openDate) {
        this.openDate = openDate;
    }

    public Long getCloseDate() {
        return closeDate;
    }

    public void setCloseDate(Long closeDate) {
        this.closeDate = closeDate;
    }

    public Integer getClickable() {
        return clickable;
    }

    public void setClickable(Integer clickable) {
        this.clickable = clickable;
    }

    public String getClickParams() {
        return clickParams;
    }

    public void setClickParams(String clickParams) {
        this.clickParams = clickParams;
    }

    public Integer getIsFullscreen() {
        return isFullscreen;
    }

    public void setIsFullscreen(Integer isFullscreen) {
        this.isFullscreen = isFullscreen;
    }

    public Integer getIsShowAd() {
        return isShowAd;
    }

    public void setIsShowAd(Integer isShowAd) {
        this.isShowAd = isShowAd;
    }

    public Integer getAdFrom() {
        return adFrom;
    }

    public void setAdFrom(Integer adFrom) {
        this.adFrom = adFrom;
    }

    public Long getSkipTime() {
        return skipTime;
    }

    public void setSkipTime(Long skipTime) {
        this.skipTime = skipTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(Integer adPosition) {
        this.adPosition = adPosition;
    }

    @Override
    public String toString() {
        // Lists all fourteen fields in declaration order, with null for unset ones.
        return "Advertisement{" + "adId=" + adId + ", " + "adType=" + adType + ", " + "settlement=" + settlement + ", " + "seconds=" + seconds + ", " + "openDate=" + openDate + ", " + "closeDate=" + closeDate + ", " + "clickable=" + clickable + ", " + "clickParams=" + clickParams + ", " + "isFullscreen=" + isFullscreen + ", " + "isShowAd=" + isShowAd + ", " + "adFrom=" + adFrom + ", " + "skipTime=" + skipTime + ", " + "url=" + url + ", " + "adPosition=" + adPosition + "}";
    }
}
