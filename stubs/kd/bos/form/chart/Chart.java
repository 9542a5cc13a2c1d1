/*
 * Stand-in for the platform's chart control: refresh sends the chart's data, as toCharData builds
 * it, to the view's client.
 */
package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.control.Control;

public class Chart extends Control {

    private final ChartData data = new ChartData();

    public void refresh() {
        getView().getClientProxy().invokeControlMethod(getKey(), "refresh", toCharData(data));
    }

    protected Map<String, Object> toCharData(ChartData data) {
        return new LinkedHashMap<>(data);
    }
}
