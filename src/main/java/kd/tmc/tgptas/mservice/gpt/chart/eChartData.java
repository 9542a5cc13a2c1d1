/*
 * A Chart that copies the key and view of an existing chart control. When it renders, it returns
 * the supplied map as the chart data instead of building that data from ChartData.
 */
package kd.tmc.tgptas.mservice.gpt.chart;

import java.util.Map;

import kd.bos.form.chart.Chart;
import kd.bos.form.chart.ChartData;

/**
 * <p>
 *    自定义Echarts数据构造类
 * </p>
 *
 */
public class eChartData extends Chart {
    private final Map<String, Object> chartData;
    public eChartData(Chart chart, Map<String, Object> chartData){
        setKey(chart.getKey());
        setView(chart.getView());
        this.chartData = chartData;
    }

    @Override
    protected Map<String, Object> toCharData(ChartData data) {
        return chartData;
    }
}
