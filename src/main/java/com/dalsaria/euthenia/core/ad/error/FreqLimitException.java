package com.dalsaria.euthenia.core.ad.error;

/**
 * A frequency cap is reached: the ad may not show again now.
 */
public class FreqLimitException extends Exception {

    public FreqLimitException(String message) {
        super(message);
    }
}
