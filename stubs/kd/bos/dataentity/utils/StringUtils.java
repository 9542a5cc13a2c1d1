/*
 * Stand-in for the platform's data-entity string utilities: equals and the rest come from
 * commons-lang3.
 */
package kd.bos.dataentity.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
