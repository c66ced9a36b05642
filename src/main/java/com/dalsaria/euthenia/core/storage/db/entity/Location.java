/*
 * Holds one location row; EntityMapper.toLocation returns no object when id is null and fills lat
 * and lng from location_lat and location_lng, each null when absent.
 */
package com.dalsaria.euthenia.core.storage.db.entity;

/**
 * A row of the location table.
 */
public class Location {
    private Long id;
    private Double lat;
    private Double lng;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    @Override
    public String toString() {
        return "Location{" + "id=" + id + ", " + "lat=" + lat + ", " + "lng=" + lng + "}";
    }
}
