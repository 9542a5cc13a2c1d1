/*
 * Dashboard data (GET_DATA, GET_DATA with execAll, GET_ECHART) and running every board.
 */
package kd.tmc.tgptas.mservice.gpt.tda;

import static kd.tmc.tgptas.example.PlatformExample.map;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.tgptas.example.PlatformExample;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The boards from putBoards are shared by all tests; tests that add boards 8 and 9 disable them
 * again in finally so the request count in the last test stays at the two enabled boards.
 */
class TdaGptDecisAnlsPageDataGenActionTest {

    /**
     * Same rows as TDA001 in putBoards.
     */
    private static final String BOARD1_DATA = "[{\"项目\":\"银行存款\",\"金额\":1200.5},{\"项目\":\"现金\",\"金额\":30}]";

    private final TdaGptDecisAnlsPageDataGenAction action = new TdaGptDecisAnlsPageDataGenAction();

    @BeforeAll
    static void putBoards() {
        PlatformExample.login();
        PlatformExample.putBoards();
    }

    /**
     * Loads the saved analysis records of one datatype.
     */
    private static List<DynamicObject> saved(String dataType) {
        return BusinessDataServiceHelper.load("tgptas_tdaanlsdata", new QFilter("datatype", "=", dataType).toArray());
    }

    @Test
    void getDataAnswersTheBoardOfThePagesFrameWithThePagesFilter() {
        // The page's frame iframeap1 belongs to board 1.
        PlatformExample.dashboardPage("tabPage", "iframeap1", true);
        // Records from other tests persist, so only the increase is checked.
        int before = saved("INIT").size();

        Map<String, String> result = action.invokeAction("tabPage", "GET_DATA", map());

        // Parsed arrays are compared so spacing and number text do not matter.
        assertEquals(JSON.parseArray(BOARD1_DATA), JSON.parseArray(result.get("data")));
        assertEquals("资金存量", result.get("title"));
        JSONObject filter = JSON.parseObject(result.get("filter"));
        // Filter keys are captions and the values are the names the page's model holds.
        assertEquals("资金组织视图", filter.get("组织视图"));
        assertEquals("集团总部", filter.get("组织"));
        assertEquals("人民币", filter.get("币种"));
        assertEquals("万元", filter.get("货币单位"));
        List<DynamicObject> init = saved("INIT");
        assertEquals(before + 1, init.size());
        // The newest INIT record names the board by its title.
        assertEquals("资金存量", init.get(init.size() - 1).get("bizbroad"));
    }

    @Test
    void getDataWaitsForTheDataAndTitleOfABoardStillRunning() throws Exception {
        // Board 8 has no cached data or title yet.
        PlatformExample.save("tda_qingboard", 8L, "control", "iframeap8", "src", "/tda/board?configtag=TDA008", "biztheme", "票据总览", "enable", true);
        PlatformExample.dashboardPage("runningPage", "iframeap8", true);
        // After 500 ms the thread puts the title, then the data; the test expects GET_DATA to
        // answer with that title, so the action waits for both.
        Thread report = new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
            AppCache.get("tda").put(PlatformExample.USER_ID + "TDA008title", "票据余额");
            AppCache.get("tda").put(PlatformExample.USER_ID + "TDA008", JSON.parseArray(BOARD1_DATA));
        });
        report.start();
        try {
            assertEquals("票据余额", action.invokeAction("runningPage", "GET_DATA", map()).get("title"));
        } finally {
            report.join();
            // Disabling board 8 keeps it out of later execAll and run-all calls.
            PlatformExample.save("tda_qingboard", 8L, "control", "iframeap8", "enable", false);
        }
    }

    @Test
    void execAllAnswersEveryBoardWithATitleInOneList() {
        // Board 9 has data but no title.
        AppCache.get("tda").put(PlatformExample.USER_ID + "TDA009", JSON.parseArray(BOARD1_DATA));
        PlatformExample.save("tda_qingboard", 9L, "control", "iframeap9", "src", "/tda/board?configtag=TDA009", "biztheme", "无标题", "enable", true);
        try {
            Map<String, String> result = action.invokeAction("appmiantab", "GET_DATA", map("execAll", "true"));

            assertEquals("all", result.get("title"));
            // Each board appears as {title: data as JSON text}; board 9, without a title, is
            // missing.
            assertEquals(JSON.parseArray("[{\"资金存量\":" + JSON.toJSONString(BOARD1_DATA) + "},"
                    + "{\"融资余额\":\"[{\\\"项目\\\":\\\"银行借款\\\",\\\"金额\\\":800}]\"}]"), JSON.parseArray(result.get("data")));
            assertEquals("集团总部", JSON.parseObject(result.get("filter")).get("组织"));
        } finally {
            PlatformExample.save("tda_qingboard", 9L, "control", "iframeap9", "enable", false);
        }
    }

    @Test
    void getEchartAnswersAndSavesThePromptOfTheBoardsReport() {
        PlatformExample.dashboardPage("echartPage", "iframeap1", true);
        int before = saved("ECHART").size();

        // The prompt is built from the given title and data.
        String prompt = action.invokeAction("echartPage", "GET_ECHART", map("data", BOARD1_DATA, "title", "资金存量")).get("data");

        // 《资金存量》 comes from the title placed in the prompt template.
        assertTrue(prompt.contains("《资金存量》") && prompt.contains("银行存款") && prompt.contains("```json"), prompt);
        assertEquals(before + 1, saved("ECHART").size());
    }

    @Test
    void findsTheFrameThroughTheContentContainerWithoutATab() {
        // Frame iframeap2 under the content container, with no tab.
        PlatformExample.dashboardPage("contentPage", "iframeap2", false);

        assertEquals("融资余额", action.invokeAction("contentPage", "GET_DATA", map()).get("title"));
    }

    @Test
    void aFrameWithoutAnEnabledBoardGivesOnlyTheFilter() {
        // iframeap3 belongs to the disabled board 3.
        PlatformExample.dashboardPage("disabledPage", "iframeap3", true);

        Map<String, String> result = action.invokeAction("disabledPage", "GET_DATA", map());

        // Only the filter is answered.
        assertFalse(result.containsKey("data") || result.containsKey("title"));
        assertEquals("人民币", JSON.parseObject(result.get("filter")).get("币种"));
    }

    @Test
    void runAllRequestsEveryEnabledBoardAndAnswersErrWhenTheServerIsDown() throws Exception {
        // The server answers the requests made for each board's src.
        HttpServer server = PlatformExample.startWebServer();
        int before = PlatformExample.WEB_REQUESTS.get();
        TdaGptHomeExecAllDataGenAction runAll = new TdaGptHomeExecAllDataGenAction();

        assertEquals("success", runAll.invokeAction("appmiantab", "GET_DATA", map()).get("result"));
        // Two enabled boards (1 and 2) give two requests.
        assertEquals(2, PlatformExample.WEB_REQUESTS.get() - before);
        server.stop(0);
        // With the server stopped the run answers "err".
        assertEquals("err", runAll.invokeAction("appmiantab", "GET_DATA", map()).get("result"));
    }
}
