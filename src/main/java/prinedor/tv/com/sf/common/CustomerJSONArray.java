/*
 * JSONArray that can append every element of another array, in order, after its own.
 */
package prinedor.tv.com.sf.common;

import org.json.JSONArray;

/**
 * 可追加另一个数组的 JSONArray
 */
public class CustomerJSONArray extends JSONArray {

    public void putJsonAarray(JSONArray array) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            // A null argument adds nothing; opt copies each element reference as it is.
            put(array.opt(i));
        }
    }
}
