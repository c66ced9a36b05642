/*
 * A plain holder for one content row: each getter and setter stores and returns its value
 * unchanged, with no checks. Wrapper types (Long, Integer) let a field stay null when its column
 * is unset, so a caller unboxing getAdId, getMaterialByte, getCloseTime or getAdType must handle
 * null. toString prints every field in declaration order.
 */
package com.dalsaria.euthenia.core.storage.db.entity;

/**
 * A row of the ad_content table.
 */
public class AdContent {
    private String uuid;
    /**
     * Links this content to an advertisement row; AppHost.storePlacement gives it the same id as
     * the Advertisement it inserts just before.
     */
    private Long adId;
    private String adMediaUrl;
    private String md5;
    private String fileMd5;
    private Integer materialByte;
    private String converMd5;
    private Long closeTime;
    private String converUrl;
    private String m3u8Url;
    private Integer adType;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Long getAdId() {
        return adId;
    }

    public void setAdId(Long adId) {
        this.adId = adId;
    }

    public String getAdMediaUrl() {
        return adMediaUrl;
    }

    public void setAdMediaUrl(String adMediaUrl) {
        this.adMediaUrl = adMediaUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public Integer getMaterialByte() {
        return materialByte;
    }

    public void setMaterialByte(Integer materialByte) {
        this.materialByte = materialByte;
    }

    public String getConverMd5() {
        return converMd5;
    }

    public void setConverMd5(String converMd5) {
        this.converMd5 = converMd5;
    }

    public Long getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(Long closeTime) {
        this.closeTime = closeTime;
    }

    public String getConverUrl() {
        return converUrl;
    }

    public void setConverUrl(String converUrl) {
        this.converUrl = converUrl;
    }

    public String getM3u8Url() {
        return m3u8Url;
    }

    public void setM3u8Url(String m3u8Url) {
        this.m3u8Url = m3u8Url;
    }

    public Integer getAdType() {
        return adType;
    }

    public void setAdType(Integer adType) {
        this.adType = adType;
    }

    @Override
    public String toString() {
        // A null field prints as the text null, so a partly filled row can still be logged without
        // a check.
        return "AdContent{" + "uuid=" + uuid + ", " + "adId=" + adId + ", " + "adMediaUrl=" + adMediaUrl + ", " + "md5=" + md5 + ", " + "fileMd5=" + fileMd5 + ", " + "materialByte=" + materialByte + ", " + "converMd5=" + converMd5 + ", " + "closeTime=" + closeTime + ", " + "converUrl=" + converUrl + ", " + "m3u8Url=" + m3u8Url + ", " + "adType=" + adType + "}";
    }
}
