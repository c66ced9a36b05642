/*
 * Holds one monitor row as nullable fields; EntityMapper.toMonitor fills it and returns no object
 * when uuid is null, so uuid is the field a mapped instance always has.
 */
package com.dalsaria.euthenia.data.local.storage.entity;

/**
 * A row of the monitor table.
 */
public class Monitor {
    private String uuid;
    /**
     * Read from placement_id and ad_id; this table's ad column is ad_id, unlike the adid column of
     * the core tables.
     */
    private Long placementId;
    private Long adId;
    private String clickUrl;
    private String viewUrl;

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

    public Long getAdId() {
        return adId;
    }

    public void setAdId(Long adId) {
        this.adId = adId;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }

    @Override
    public String toString() {
        return "Monitor{" + "uuid=" + uuid + ", " + "placementId=" + placementId + ", " + "adId=" + adId + ", " + "clickUrl=" + clickUrl + ", " + "viewUrl=" + viewUrl + "}";
    }
}
