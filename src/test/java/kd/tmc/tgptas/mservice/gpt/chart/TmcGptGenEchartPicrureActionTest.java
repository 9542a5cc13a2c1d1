/*
 * Chart links (GEN_ECHART) and the chart form tgptas_echartshow that they open.
 */
package kd.tmc.tgptas.mservice.gpt.chart;

import static kd.tmc.tgptas.example.PlatformExample.map;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.tmc.tgptas.example.PlatformExample;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Every test opens the generated link through openFormOfUrl to check what the chart form sends.
 */
class TmcGptGenEchartPicrureActionTest {

    /**
     * chartId is any run of word characters or '-', and the frame size is fixed at 800 by 300; the
     * backslashes escape '?' and '{' for the regex.
     */
    private static final String URL = "http://localhost:8000\\?formId=tgptas_echartshow&chartId=[\\w-]+&gaiIframeSize=\\{\"width\":800,\"height\":300}";
    private static final String CHART = "{\"series\":[{\"type\":\"pie\",\"data\":[1,2]}]}";

    private final TmcGptGenEchartPicrureAction action = new TmcGptGenEchartPicrureAction();

    @BeforeEach
    void login() {
        PlatformExample.login();
        // A fixed contextUrl lets URL match the link; running before each test also resets the
        // session id that the last test changes.
        System.setProperty("domain.contextUrl", "http://localhost:8000");
    }

    private Map<String, String> genEchart(String output) {
        return action.invokeAction("page", "GEN_ECHART", map("prompt_output", output));
    }

    @Test
    void replacesTheBlockByAUrlWhoseFormSendsTheChart() {
        // Text before and after the block must stay around the link.
        Map<String, String> result = genEchart("前文```json" + CHART + "```后文");

        assertTrue(result.get("prompt_output").matches("前文" + URL + "后文"), result.get("prompt_output"));
        assertEquals("true", result.get("hasurl"));
        // The opened form sends the chart as the first argument of an action for control
        // customchartap.
        List<Map<String, Object>> sent = PlatformExample.openFormOfUrl(result.get("prompt_output")).getClientProxy().getActions();
        assertEquals("customchartap", sent.get(0).get("key"));
        assertEquals(JSON.parseObject(CHART), ((List<?>) sent.get(0).get("args")).get(0));
    }

    @Test
    void eachBlocksUrlOpensItsOwnChart() {
        // 及 separates the two links, so each half opens its own chart.
        String[] urls = genEchart("```json" + CHART + "```及```json{\"series\":[]}```").get("prompt_output").split("及");

        assertEquals(JSON.parseObject(CHART), sentChart(urls[0]));
        assertEquals(JSON.parseObject("{\"series\":[]}"), sentChart(urls[1]));
    }

    private static Object sentChart(String url) {
        return ((List<?>) PlatformExample.openFormOfUrl(url).getClientProxy().getActions().get(0).get("args")).get(0);
    }

    @Test
    void keepsAnUnclosedBlockAsTextAndGivesABadBlockAnEmptyFrame() {
        // A block without its closing ``` stays as text.
        assertEquals("a```json{\"series\":[", genEchart("a```json{\"series\":[").get("prompt_output"));
        // Invalid JSON and the literal null still give a link, but with a 0 by 0 frame.
        for (String bad : new String[]{"{\"series\":[", "null"}) {
            assertTrue(genEchart("```json" + bad + "```").get("prompt_output").endsWith("{\"width\":0,\"height\":0}"), bad);
        }
    }

    @Test
    void hasUrlOnlyWhenAUrlWentIntoTheOutput() {
        // An error block is removed without a link, so hasurl is false.
        Map<String, String> error = genEchart("a```json{\"error\":\"no data\"}```b");
        assertEquals("ab", error.get("prompt_output"));
        assertEquals("false", error.get("hasurl"));

        Map<String, String> plain = genEchart("no chart here");
        assertEquals("no chart here", plain.get("prompt_output"));
        assertEquals("false", plain.get("hasurl"));

        // One valid block is enough for hasurl true, even next to an error block.
        assertEquals("true", genEchart("```json" + CHART + "``````json{\"error\":\"x\"}```").get("hasurl"));
    }

    @Test
    void theFormOpenedInAnotherSessionSendsNothing() {
        String output = genEchart("```json" + CHART + "```").get("prompt_output");
        // A new session id makes the form open in another session.
        RequestContext.get().setGlobalSessionId("another-session");

        assertEquals(Collections.emptyList(), PlatformExample.openFormOfUrl(output).getClientProxy().getActions());
    }
}
