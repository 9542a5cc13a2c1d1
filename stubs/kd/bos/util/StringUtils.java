/*
 * Stand-in for the platform's string utilities: isEmpty, isNumeric and the rest come from
 * commons-lang3.
 */
package kd.bos.util;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
