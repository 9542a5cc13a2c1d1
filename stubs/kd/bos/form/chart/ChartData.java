/*
 * Stand-in for the platform's chart data: the chart's options by name.
 */
package kd.bos.form.chart;

import java.util.LinkedHashMap;

public class ChartData extends LinkedHashMap<String, Object> {
}
