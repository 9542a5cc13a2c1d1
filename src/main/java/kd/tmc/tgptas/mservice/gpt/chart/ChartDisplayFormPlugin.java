/*
 * After data binding, reads the chart JSON cached for the current user and session under the
 * chartId that the form's URL hands in as a custom parameter. It then wraps
 * the "customchartap" control in an eChartData so the parsed map is sent unchanged, and refreshes
 * the control. When the cache holds no entry, nothing is drawn.
 */
package kd.tmc.tgptas.mservice.gpt.chart;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.chart.Chart;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * <p>
 *    TMC AI指标分析图片动态生成类
 *
 * </p>
 *
 */
public class ChartDisplayFormPlugin extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String chartDataString = TmcGptEchartDataRedis.getChartData(getView().getFormShowParameter().getCustomParam("chartId"));
        if (chartDataString != null) {
            Chart chart = getControl("customchartap");
            JSONObject jsonObject =JSONObject.parseObject(chartDataString);
            Map<String,Object> chartData = jsonObject.getInnerMap();
            eChartData dataChart = new eChartData(chart,chartData );
            dataChart.refresh();
        }
    }


}
