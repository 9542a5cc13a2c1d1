/*
 * Report list data (GET_DATA) of a report page.
 */
package kd.tmc.tgptas.mservice.gpt.tda;

import static kd.tmc.tgptas.example.PlatformExample.map;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.tmc.tgptas.example.PlatformExample;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Checks the GET_DATA action of TmcGptReportDataGenAction against two pages. Logging in happens
 * once, before any test. Each test sets up a page under an id, calls invokeAction with that id and
 * an empty map, and compares the returned string map. A report page yields its title, its rows and
 * its filter as JSON text, while a plain form view yields only a fixed "no report" answer.
 */
class TmcGptReportDataGenActionTest {

    /**
     * JUnit's default lifecycle makes a new test instance for each test method, so each test gets
     * its own action.
     */
    private final TmcGptReportDataGenAction action = new TmcGptReportDataGenAction();

    /**
     * JUnit requires this method to be static because the test class uses the default per-method
     * lifecycle.
     */
    @BeforeAll
    static void login() {
        PlatformExample.login();
    }

    @Test
    void answersEveryRowAndTheFilterOfTheReportList() {
        PlatformExample.reportPage("reportPage");

        // The page id must match the one registered on the line above.
        Map<String, String> result = action.invokeAction("reportPage", "GET_DATA", map());

        assertEquals("资金余额日报", result.get("title"));
        // Both sides are parsed, so key order inside a row is ignored but row order still counts.
        // A missing key, such as the absent date in the second row, must stay absent, and values
        // compare as strings.
        assertEquals(JSON.parseArray("[{\"开户行\":\"工商银行\",\"余额\":\"12.35\",\"利率\":\"3.125\",\"日期\":\"2026-12-01 10:30:00\",\"组织\":\"华东公司\"},"
                + "{\"开户行\":\"建设银行\",\"余额\":\"1000.00\",\"组织\":\"西南公司\"},"
                + "{\"开户行\":\"招商银行\",\"余额\":\"8.50\",\"日期\":\"2026-12-02 09:00:00\",\"组织\":\"华东公司\"}]"),
                JSON.parseArray(result.get("data")));
        assertEquals(JSON.parseObject("{\"资金组织\":\"华东公司;西南公司;\",\"截止日期\":\"2026-12-16\",\"统计口径\":\"按组织\",\"含下级\":\"是\"}"),
                JSON.parseObject(result.get("filter")));
    }

    @Test
    void aPageWithoutReportListHasNoReport() {
        SessionManager.getCurrent().addView(new FormView("plainPage", "tgptas_demorpt"));

        // The whole map is compared, so any extra key in the answer fails the test.
        assertEquals(map("data", "no report"), action.invokeAction("plainPage", "GET_DATA", map()));
    }
}
