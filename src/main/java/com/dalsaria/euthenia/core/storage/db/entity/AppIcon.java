/*
 * Holds one app_icon row keyed by fromPackageName: EntityMapper.toAppIcon returns no object when
 * that column is null, so a mapped instance always carries it, while the url and md5 may be null.
 */
package com.dalsaria.euthenia.core.storage.db.entity;

/**
 * A row of the app_icon table.
 */
public class AppIcon {
    private String fromPackageName;
    private String appIconUrl;
    private String appIconMd5;

    public String getFromPackageName() {
        return fromPackageName;
    }

    public void setFromPackageName(String fromPackageName) {
        this.fromPackageName = fromPackageName;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

    public String getAppIconMd5() {
        return appIconMd5;
    }

    public void setAppIconMd5(String appIconMd5) {
        this.appIconMd5 = appIconMd5;
    }

    @Override
    public String toString() {
        // Prints all three fields, null ones as null.
        return "AppIcon{" + "fromPackageName=" + fromPackageName + ", " + "appIconUrl=" + appIconUrl + ", " + "appIconMd5=" + appIconMd5 + "}";
    }
}
