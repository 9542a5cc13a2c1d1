/*
 * Stand-in for the treasury framework's emptiness checks: null, empty text, collection, map or
 * array count as empty.
 */
package kd.tmc.fbp.common.util;

import org.apache.commons.lang3.ObjectUtils;

public class EmptyUtil {

    public static boolean isEmpty(Object obj) {
        return ObjectUtils.isEmpty(obj);
    }

    public static boolean isNoEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
