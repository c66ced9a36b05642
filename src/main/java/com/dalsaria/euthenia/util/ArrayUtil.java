/*
 * Holds a null-tolerant check on object arrays.
 */
package com.dalsaria.euthenia.util;

public class ArrayUtil {

    public static boolean isEmpty(Object[] array) {
        // A null array and a zero-length array both count as empty.
        return array == null || array.length == 0;
    }
}
