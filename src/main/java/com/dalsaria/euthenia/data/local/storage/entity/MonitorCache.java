/*
 * Holds one monitor_cache row; EntityMapper.toMonitorCache returns no object when uuid is null, so
 * uuid is always set on a mapped instance and every other field may be null.
 */
package com.dalsaria.euthenia.data.local.storage.entity;

/**
 * A row of the monitor_cache table.
 */
public class MonitorCache {
    private String uuid;
    private Long placementId;
    private String monitor;
    /**
     * Boxed, so a row whose retry_count column is null or absent reads as null, not 0; callers
     * doing arithmetic must handle that.
     */
    private Integer retryCount;
    private String packageName;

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

    public String getMonitor() {
        return monitor;
    }

    public void setMonitor(String monitor) {
        this.monitor = monitor;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        // Prints all five fields, null ones as null.
        return "MonitorCache{" + "uuid=" + uuid + ", " + "placementId=" + placementId + ", " + "monitor=" + monitor + ", " + "retryCount=" + retryCount + ", " + "packageName=" + packageName + "}";
    }
}
