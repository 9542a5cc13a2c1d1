/*
 * Stand-in for the platform's date formats: the configured date format is yyyy-MM-dd.
 */
package kd.bos.service;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class KDDateFormatUtils {

    public static DateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }
}
