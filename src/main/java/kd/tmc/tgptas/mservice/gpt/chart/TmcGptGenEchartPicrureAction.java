/*
 * Handles the GPT form action GEN_ECHART, and returns null for any other action. It scans the
 * model's "prompt_output" text for fenced ```json blocks. Each block is stored as chart data under
 * its own chart id and replaced in the output by a URL to the tgptas_echartshow form, which renders
 * the cached chart of that id. The text outside the blocks is kept in order, and so is a block with
 * no closing fence, as in cut-off output.
 */
package kd.tmc.tgptas.mservice.gpt.chart;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.form.gpt.IGPTFormAction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * <p>
 *    Ai分析Echarts图表渲染类
 * </p>
 *
 */
public class TmcGptGenEchartPicrureAction extends AbstractReportFormPlugin implements IGPTFormAction {
    private static final Log logger = LogFactory.getLog(TmcGptGenEchartPicrureAction.class);
    @Override
    public Map<String, String> invokeAction(String pageId, String action, Map<String, String> params) {
        if ("GEN_ECHART".equalsIgnoreCase(action)) {
            return handleChartData(params);
        }
        return null;
    }

    private Map<String, String> handleChartData(Map<String, String> inputParams) {
        Map<String, String> result = new HashMap<>(8);
        result.put("hasurl","false");
        String input = inputParams.get("prompt_output");
        logger.info("inputParams = " + input);
        String url;
        StringBuilder outPutData = new StringBuilder(16);
        // Trace: "Hi ```json{..}``` end" appends "Hi ", then the URL for {..}, then the remaining
        // " end".
        while(input.indexOf("```json") >= 0 && input.indexOf("```", input.indexOf("```json") + 7) >= 0) {
            String begin = input.substring(0, input.indexOf("```json"));
            outPutData.append(begin);
            // Seven is the length of "```json", so input now starts at the block's JSON.
            input = input.substring(input.indexOf("```json") + 7);
            String json = input.substring(0, input.indexOf("```"));
            logger.info("json = " + json);
            Map object = null;
            try {
                object = JSONObject.parseObject(json, Map.class);
            } catch (Exception e) {
                // Not a JSON object: genChartUrl logs it and gives a 0 by 0 frame.
            }
            // A block whose JSON has an "error" key adds no URL, so it vanishes from the output.
            if (object == null || !object.containsKey("error")) {
                url = genChartUrl(json);
                logger.info("url = " + url);

                outPutData.append(url);
                // "hasurl" becomes "true" only once a URL has gone into the output.
                result.put("hasurl","true");
            }

            // Skips the three-character closing fence.
            input = input.substring(input.indexOf("```") + 3);
        }
        if(EmptyUtil.isNoEmpty(input)) {
            outPutData.append(input);
        }

        result.put("prompt_output", outPutData.toString());
        logger.info("result = " + result.get("prompt_output"));
        return result;
    }

    private String  genChartUrl(String inputData) {
        StringBuilder stringBuilder = new StringBuilder();
        // The URL is built on the JVM system property domain.contextUrl.
        String domainUrl = System.getProperty("domain.contextUrl");
        String formId = "tgptas_echartshow";
        stringBuilder.append(domainUrl)
                .append("?formId=")
                .append(formId);
        String url;
        try {
            JSONObject  jsonChartData = JSONObject.parseObject(inputData);
            // Each chart gets its own id, which the URL hands to the form.
            String chartId = UUID.randomUUID().toString();
            TmcGptEchartDataRedis.setChartData(chartId, jsonChartData.toJSONString());
            url = stringBuilder.append("&chartId=").append(chartId).append("&gaiIframeSize={\"width\":800,\"height\":300}").toString();
        } catch (Exception e) {
            logger.info("handleChartAndText,parseJsonError,Exception:{}", e);
            // A parse failure gives a 0 by 0 iframe size, so the chart frame takes no space.
            url = stringBuilder.append("&gaiIframeSize={\"width\":0,\"height\":0}").toString();
        }
        return url;
    }
}
