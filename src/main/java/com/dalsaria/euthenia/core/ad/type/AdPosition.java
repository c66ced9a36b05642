package com.dalsaria.euthenia.core.ad.type;

/**
 * Where an ad shows; the code is what advertisement.ad_position stores.
 */
public enum AdPosition {
    SPLASH(1), VIDEO_PAUSE(2);

    private final int code;

    AdPosition(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
