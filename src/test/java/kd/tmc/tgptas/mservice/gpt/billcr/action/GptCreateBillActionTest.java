/*
 * Creating a bill from JSON (createbill) through the web-API save.
 */
package kd.tmc.tgptas.mservice.gpt.billcr.action;

import static kd.tmc.tgptas.example.PlatformExample.BILL_FORM;
import static kd.tmc.tgptas.example.PlatformExample.map;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.tgptas.example.PlatformExample;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each test calls the action and reads the stored bill back by the billid it answers.
 */
class GptCreateBillActionTest {

    private final GptCreateBillAction action = new GptCreateBillAction();

    @BeforeAll
    static void registerBillType() {
        // Login saves the HQ org that the JSON's org.number refers to.
        PlatformExample.login();
        PlatformExample.registerBillType();
    }

    @Test
    void savesTheConvertedBill() {
        Map<String, String> result = action.invokeAction("createbill", map("billformid", BILL_FORM, "billdata", PlatformExample.BILL_JSON));

        assertEquals("true", result.get("success"));
        assertEquals("DEMO-001", result.get("billno"));
        DynamicObject bill = QueryServiceHelper.queryOne(BILL_FORM, "*", new QFilter("id", "=", result.get("billid")).toArray());
        // bizdate is stored as a date at midnight.
        assertEquals(Timestamp.valueOf("2026-12-16 00:00:00").getTime(), ((Date) bill.get("bizdate")).getTime());
        assertEquals(new BigDecimal("1250.50"), bill.get("amount"));
        assertEquals("C", bill.get("status"));
        // Channel captions become their values joined by a comma.
        assertEquals("1,3", bill.get("channels"));
        assertEquals(true, bill.get("urgent"));
        // The org is stored as a map of the number only.
        assertEquals(map("number", "HQ"), bill.get("org"));
        // The second entry row keeps its order and gets a BigDecimal amount.
        assertEquals(map("remark", "办公用品", "entryamount", new BigDecimal("250")), ((List<?>) bill.get("entryentity")).get(1));
        // memo is not a property of the type, so it is dropped.
        assertNull(bill.get("memo"));
    }

    @Test
    void answersFailureForMissingParametersAndIgnoresOtherActions() {
        // Form with a page id; billdata is missing, so the answer is a failure, not an exception.
        Map<String, String> result = action.invokeAction("page", "createbill", map("billformid", BILL_FORM));

        assertEquals("false", result.get("success"));
        assertEquals("billformid, billdata can't be null", result.get("errormsg"));
        // The action name is matched case-sensitively: createBill answers null.
        assertNull(action.invokeAction("createBill", map("billformid", BILL_FORM, "billdata", "{}")));
    }

    @Test
    void answersTheSavesMessageWhenTheSaveFails() {
        // JSON without billno fails the required check, and the message quotes the display name.
        Map<String, String> result = action.invokeAction("createbill", map("billformid", BILL_FORM, "billdata", "{\"amount\":\"1\"}"));

        assertEquals("false", result.get("success"));
        assertEquals("\"单据编号\" is required", result.get("errormsg"));
    }
}
