/*
 * Stand-in for the platform's exception utilities.
 */
package kd.bos.util;

public class ExceptionUtils {

    /**
     * The exception's full stack trace as text.
     */
    public static String getExceptionStackTraceMessage(Throwable e) {
        return org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(e);
    }
}
