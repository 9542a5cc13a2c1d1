/*
 * Builds the prompts that the tda GPT actions send to the model.
 */
package kd.tmc.tgptas.common.constant.helper;

public class TdaPromptHelper {

    /**
     * 图表生成提示词：要求模型只输出一个 ```json 代码块，内容为 ECharts 的 option；无法生成时输出 {"error": "原因"}
     */
    private static final String ECHART_PROMPT = "你是一名资金分析师。请根据报表《%s》的数据，生成一个最能体现数据特点的 ECharts 图表配置。"
            + "只输出一个以 ```json 开头、以 ``` 结尾的代码块，代码块内是可直接传给 echarts setOption 的 JSON 对象（含 title、tooltip、legend、"
            + "xAxis、yAxis、series 等），标题为报表名称，不要输出函数或注释。若数据为空或无法生成图表，则代码块内只输出 {\"error\": \"原因\"}。"
            + "报表数据：%s";

    /**
     * 生成图表提示词
     *
     * @param data  报表数据（JSON）
     * @param title 报表标题
     * @return String 提示词
     */
    public static String promptEchartData(String data, String title) {
        return String.format(ECHART_PROMPT, title, data);
    }
}
