/*
 * Plays the platform for the tgptas plug-ins: logs a user in, registers the app's service, puts
 * the platform's data, metadata and pages in place, calls each job and prints what comes back.
 * Run with `mvn -B compile exec:java`; `-Dexec.args=FILE` gives the document extraction a text file.
 */
package kd.tmc.tgptas.example;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.IFrame;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.report.ReportView;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.AmountUnitEnum;
import kd.tmc.tgptas.mservice.gpt.billcr.action.DocExtractAction;
import kd.tmc.tgptas.mservice.gpt.billcr.action.GptCreateBillAction;
import kd.tmc.tgptas.mservice.gpt.billcr.ocr.ComplexDocExtractCallBackService;
import kd.tmc.tgptas.mservice.gpt.chart.TmcGptGenEchartPicrureAction;
import kd.tmc.tgptas.mservice.gpt.tda.TdaGptDecisAnlsPageDataGenAction;
import kd.tmc.tgptas.mservice.gpt.tda.TdaGptHomeExecAllDataGenAction;
import kd.tmc.tgptas.mservice.gpt.tda.TmcGptReportDataGenAction;

/**
 * Static helpers shared by main and the tests; they put state into shared platform stores (request
 * context, saved records, EntityMetadataCache, AppCache "tda", session views), and putBoards
 * builds its AppCache keys from USER_ID, the same id login puts in the request context, so the two
 * must agree.
 */
public class PlatformExample {

    /**
     * Current user id set by login and the prefix of every AppCache "tda" key here and in the
     * tests, e.g. USER_ID + "TDA001" gives the key 10001TDA001.
     */
    public static final long USER_ID = 10001L;
    /**
     * Org put in the request context and also the id of the saved HQ bos_org record, which
     * dashboardPage reads back by this id.
     */
    public static final long ORG_ID = 100L;
    /**
     * Entity id that registerBillType registers and that createbill receives as billformid.
     */
    public static final String BILL_FORM = "tgptas_demobill";
    /**
     * Entity id of the report type that reportPage registers and opens.
     */
    public static final String REPORT_FORM = "tgptas_demorpt";
    /**
     * Field values are given as display text: status and channels hold combo captions, urgent a
     * yes text, org.number a lookup by the org's number, and memo is no property of the registered
     * type; GptCreateBillActionTest expects them stored as C, "1,3", true, {number=HQ}, with memo
     * null.
     */
    public static final String BILL_JSON = "{\"billno\":\"DEMO-001\",\"bizdate\":\"2026-12-16\",\"amount\":\"1250.50\","
            + "\"status\":\"已审核\",\"channels\":\"网银,银企直连\",\"urgent\":\"是\",\"org.number\":\"HQ\",\"memo\":\"skipped\","
            + "\"entryentity\":[{\"remark\":\"差旅费\",\"entryamount\":\"1000.50\"},{\"remark\":\"办公用品\",\"entryamount\":\"250\"}]}";
    /**
     * Model answer with one ```json block between two sentences; the chart test expects GEN_ECHART
     * to replace such a block by a form link and keep the text around it.
     */
    public static final String CHART_OUTPUT = "各类资金如下：```json{\"title\":{\"text\":\"资金存量\"},\"xAxis\":{\"data\":[\"银行存款\",\"现金\"]},"
            + "\"yAxis\":{},\"series\":[{\"type\":\"bar\",\"data\":[1200.5,30]}]}```银行存款占绝大部分。";
    /** Requests the platform's web server has answered. */
    public static final AtomicInteger WEB_REQUESTS = new AtomicInteger();

    /**
     * The jobs run in a needed order: the bill type is registered before createbill, the J4 answer
     * feeds openFormOfUrl, boards and the dashboard page exist before the tda calls, and the
     * report page before J10; the finally block stops the web server even when a job throws.
     */
    public static void main(String[] args) throws Exception {
        login();
        HttpServer webServer = startWebServer();
        try {
            // Without an argument a two-line temp file is written into the temp folder, which is
            // the folder the web server serves.
            Path file = args.length > 0 ? Paths.get(args[0]) : Files.createTempFile("tgptas-ocr", ".txt");
            if (args.length == 0) {
                Files.write(file, Arrays.asList("资金日报 2026-12-16", "银行存款余额 1200.50 万元"), StandardCharsets.UTF_8);
            }
            // fileUrl carries a gai_file record id as text; DocExtractActionTest shows an id with
            // no record fails with "fileUrl is empty".
            Map<String, String> docParam = map("fileUrl", String.valueOf(putGaiFile(file)));
            print("J1 complexDocExtract", new DocExtractAction().invokeAction("complexDocExtract", docParam));

            registerBillType();
            Map<String, String> bill = new GptCreateBillAction().invokeAction("createbill", map("billformid", BILL_FORM, "billdata", BILL_JSON));
            print("J3 createbill", bill);
            // The billid from the action's answer is used to read the stored record back.
            print("J3 stored bill", QueryServiceHelper.queryOne(BILL_FORM, "*", new QFilter("id", "=", bill.get("billid")).toArray()));

            Map<String, String> chart = new TmcGptGenEchartPicrureAction().invokeAction("gptPage", "GEN_ECHART", map("prompt_output", CHART_OUTPUT));
            print("J4 GEN_ECHART", chart);
            // openFormOfUrl reopens the chart form from the link in the J4 answer; the printed
            // client actions are what that form sent.
            print("J5 tgptas_echartshow sent to client", openFormOfUrl(chart.get("prompt_output")).getClientProxy().getActions());

            putBoards();
            // iframeap1 is the control of board 1, so GET_DATA on tdaPage answers from the TDA001
            // entries in AppCache.
            dashboardPage("tdaPage", "iframeap1", true);
            TdaGptDecisAnlsPageDataGenAction tda = new TdaGptDecisAnlsPageDataGenAction();
            print("J6 GET_DATA", tda.invokeAction("tdaPage", "GET_DATA", map()));
            // No page is added under appmiantab; execAll asks for every board with a title in one
            // list.
            print("J7 GET_DATA execAll", tda.invokeAction("appmiantab", "GET_DATA", map("execAll", "true")));
            print("J8 GET_ECHART", tda.invokeAction("tdaPage", "GET_ECHART", map("data", "[{\"项目\":\"银行存款\",\"金额\":1200.5}]", "title", "资金存量")));
            // Snapshot of the counter so the difference below counts only the requests made by J9;
            // the tda test expects one per enabled board.
            int before = WEB_REQUESTS.get();
            print("J9 GET_DATA", new TdaGptHomeExecAllDataGenAction().invokeAction("appmiantab", "GET_DATA", map()));
            print("J9 board requests seen by the web server", WEB_REQUESTS.get() - before);
            // Lists the analysis records that the earlier tda jobs saved (INIT from GET_DATA,
            // ECHART from GET_ECHART, as the tda test checks).
            for (DynamicObject rec : BusinessDataServiceHelper.load("tgptas_tdaanlsdata", new QFilter[0])) {
                print("saved tgptas_tdaanlsdata", map("datatype", rec.get("datatype"), "biztheme", rec.get("biztheme"),
                        "bizbroad", rec.get("bizbroad"), "org", rec.getString("org")));
            }

            reportPage("rptPage");
            print("J10 GET_DATA", new TmcGptReportDataGenAction().invokeAction("rptPage", "GET_DATA", map()));
        } finally {
            webServer.stop(0);
        }
    }

    /**
     * Logs the demo user in, registers the app's OCR callback service and puts the org and
     * currency records in place.
     */
    public static void login() {
        // User, session and org go into the request context; the chart test shows that a form
        // opened under another session id sends nothing.
        RequestContext.get().setCurrUserId(USER_ID);
        RequestContext.get().setGlobalSessionId("session-" + USER_ID);
        RequestContext.get().setOrgId(ORG_ID);
        // DocExtractActionTest registers a subclass under the same three names to observe the
        // callback.
        DispatchServiceHelper.register("tmc", "tgptas", "ComplexDocExtractCallBackService", new ComplexDocExtractCallBackService());
        // Number HQ is what the bill JSON's org.number refers to, and the name is what the
        // dashboard filter shows as 组织.
        save("bos_org", ORG_ID, "number", "HQ", "name", "集团总部");
        save("bd_currency", 1L, "number", "CNY", "name", "人民币");
        // dashboardPage looks this view schema up by number 01.
        save("bos_org_viewschema", 1L, "number", "01", "name", "资金组织视图");
    }

    /**
     * The platform's web server on this machine; domain.contextUrl points at it. It serves the
     * files under the temp folder by their path there, and answers any other path empty.
     */
    public static HttpServer startWebServer() throws IOException {
        // Port 0 lets the system pick a free port, and the server listens on loopback only;
        // backlog 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        Path files = Paths.get(System.getProperty("java.io.tmpdir")).toAbsolutePath();
        server.createContext("/", exchange -> {
            WEB_REQUESTS.incrementAndGet();
            // The leading "." makes the request path relative so it resolves under the temp
            // folder, and normalize collapses ".." segments; any path that then falls outside the
            // folder, or is not a regular file, gets an empty body.
            Path file = files.resolve("." + exchange.getRequestURI().getPath()).normalize();
            byte[] body = file.startsWith(files) && Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            // A length of -1 tells HttpServer that no body follows; 0 would instead start a
            // chunked body.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // The real port is put into domain.contextUrl so code building urls from that property
        // reaches this server.
        System.setProperty("domain.contextUrl", "http://localhost:" + server.getAddress().getPort());
        return server;
    }

    /**
     * A gai_file record whose attachment panel holds a download url of the file; returns its id.
     */
    public static long putGaiFile(Path file) {
        // A null id makes save assign a new one.
        DynamicObject gfile = save("gai_file", null, "name", file.getFileName().toString());
        // The url carries the file's absolute path as its path parameter; DocExtractActionTest
        // shows getFilePath cutting such a url to the text after path=.
        AttachmentServiceHelper.upload("gai_file", gfile.getPkValue(), "attachmentpanelap",
                Collections.singletonList(map("url", "http://localhost/attachment/download?path=" + file.toAbsolutePath())));
        // The cast expects the id that save assigned to be a Long.
        return (Long) gfile.getPkValue();
    }

    /**
     * Builds in-memory metadata for BILL_FORM: header fields, a status combo, a multi-select
     * channels combo and an entry entryentity whose rows hold remark and entryamount; createbill
     * converts the JSON against these properties.
     */
    public static void registerBillType() {
        MainEntityType bill = new MainEntityType(BILL_FORM, "演示付款单");
        TextProp billno = prop(new TextProp(), "billno", "单据编号");
        // GptCreateBillActionTest expects a save without billno to fail with "\"单据编号\" is
        // required", which quotes this property's display name.
        billno.setMustInput(true);
        ComboProp status = prop(new ComboProp(), "status", "单据状态");
        // Each item maps a stored value to its caption, so the JSON's 已审核 is stored as C.
        status.getComboItems().add(new ValueMapItem("A", new LocaleString("暂存")));
        status.getComboItems().add(new ValueMapItem("C", new LocaleString("已审核")));
        MulComboProp channels = prop(new MulComboProp(), "channels", "付款渠道");
        // With these items the JSON's channels text becomes "1,3" (网银 is 1, 银企直连 is 3).
        channels.getComboItems().add(new ValueMapItem("1", new LocaleString("网银")));
        channels.getComboItems().add(new ValueMapItem("2", new LocaleString("柜台")));
        channels.getComboItems().add(new ValueMapItem("3", new LocaleString("银企直连")));
        DynamicObjectType row = new DynamicObjectType("entryentity", "付款明细");
        row.getProperties().add(prop(new TextProp(), "remark", "摘要"));
        row.getProperties().add(prop(new DecimalProp(), "entryamount", "明细金额"));
        EntryProp entry = prop(new EntryProp(), "entryentity", "付款明细");
        // Each element of the JSON's entryentity array becomes a row of this type.
        entry.setDynamicCollectionItemPropertyType(row);
        for (DynamicProperty p : Arrays.asList(billno, prop(new DateProp(), "bizdate", "业务日期"), prop(new DecimalProp(), "amount", "金额"),
                status, channels, prop(new BooleanProp(), "urgent", "加急"), prop(new BasedataProp(), "org", "付款组织"), entry)) {
            bill.getProperties().add(p);
        }
        // The action and QueryServiceHelper look this type up by BILL_FORM, so registration comes
        // after all properties are added.
        EntityMetadataCache.register(bill);
    }

    /**
     * Opens the form named by the formId of the first url in the text, with the url's plain
     * parameters after it as custom parameters, as the platform does for a link.
     */
    public static IFormView openFormOfUrl(String text) {
        // Group 1 is the form id and group 2 the run of &name=value pairs right after it, with
        // values of word characters or '-'; a value with any other character, such as the
        // gaiIframeSize object, ends the run, so it is not passed on. Only the first match in the
        // text counts.
        Matcher formId = Pattern.compile("formId=(\\w+)((&\\w+=[\\w-]+)*)").matcher(text);
        if (!formId.find()) {
            // No formId in the text gives null.
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        Matcher pair = Pattern.compile("&(\\w+)=([\\w-]+)").matcher(formId.group(2));
        while (pair.find()) {
            params.put(pair.group(1), pair.group(2));
        }
        // The form opens in the current session.
        return SessionManager.getCurrent().showForm(formId.group(1), params);
    }

    /**
     * Two enabled boards and a disabled one, with the report data and titles that their report
     * pages leave in AppCache "tda".
     */
    public static void putBoards() {
        // Board control is the frame key a page holds, and src carries the configtag that names
        // the board's AppCache entries.
        save("tda_qingboard", 1L, "control", "iframeap1", "src", "/tda/board?configtag=TDA001", "biztheme", "资金存量", "enable", true);
        save("tda_qingboard", 2L, "control", "iframeap2", "src", "/tda/board?configtag=TDA002", "biztheme", "融资总览", "enable", true);
        // Board 3 is disabled, so getAllBizBroadSrc's enable=true filter leaves it out and the tda
        // test expects its frame to give only the filter.
        save("tda_qingboard", 3L, "control", "iframeap3", "src", "/tda/board?configtag=TDA003", "biztheme", "投资总览", "enable", false);
        AppCache tda = AppCache.get("tda");
        // The key USER_ID + configtag holds the rows and USER_ID + configtag + "title" the title,
        // e.g. 10001TDA001 and 10001TDA001title; board 2's cached title 融资余额 differs from its
        // biztheme, and the tests expect the cached title.
        tda.put(USER_ID + "TDA001", Arrays.asList(map("项目", "银行存款", "金额", 1200.5), map("项目", "现金", "金额", 30)));
        tda.put(USER_ID + "TDA001title", "资金存量");
        tda.put(USER_ID + "TDA002", Collections.singletonList(map("项目", "银行借款", "金额", 800)));
        tda.put(USER_ID + "TDA002title", "融资余额");
    }

    /**
     * A dashboard page whose IFrame sits in a panel, under the current page of tab tabap or, without
     * the tab, under the content container; its model holds the dashboard's query.
     */
    public static FormView dashboardPage(String pageId, String frameKey, boolean withTab) {
        // With the tab the tree is tabap > tabpageap > flexpanelap > frame; without it, content >
        // flexpanelap > frame, which findsTheFrameThroughTheContentContainerWithoutATab covers.
        Container panel = control(new Container(), "flexpanelap");
        panel.getItems().add(control(new IFrame(), frameKey));
        Container top = control(withTab ? new TabPage() : new Container(), withTab ? "tabpageap" : "content");
        top.getItems().add(panel);
        // Actions invoked with this pageId find this view.
        FormView view = new FormView(pageId, "tda_decisanls");
        if (withTab) {
            Tab tab = control(new Tab(), "tabap");
            tab.getItems().add(top);
            // Makes tabpageap the tab's current page, the page the frame is looked for under.
            tab.activeTab("tabpageap");
            // The tab replaces top so it becomes the root control added to the view.
            top = tab;
        }
        view.addControl(top);
        IDataModel model = view.getModel();
        // The model values are query results carrying the name field; the tda test expects the
        // filter to show these names, and the amount unit below as 万元.
        model.setValue("orgview", QueryServiceHelper.queryOne("bos_org_viewschema", "name", new QFilter("number", "=", "01").toArray()));
        model.setValue("org", QueryServiceHelper.queryOne("bos_org", "name", new QFilter("id", "=", ORG_ID).toArray()));
        model.setValue("currency", QueryServiceHelper.queryOne("bd_currency", "name", new QFilter("number", "=", "CNY").toArray()));
        // A fixed query date, where getParamMap uses today.
        model.setValue("querydate", Timestamp.valueOf("2026-12-16 00:00:00"));
        model.setValue("amountunit", AmountUnitEnum.TENTHOUSAND.getValue());
        // Adding the view to the current session lets an action find it by pageId.
        SessionManager.getCurrent().addView(view);
        return view;
    }

    /**
     * A report page of a registered report entity: a report list of five columns and three rows,
     * and a query filter of four items.
     */
    public static ReportView reportPage(String pageId) {
        // Registered before the view opens so REPORT_FORM names a known type; the filter items
        // below use its property names orgs, bizdate, range and withsub.
        MainEntityType type = new MainEntityType(REPORT_FORM, "资金余额日报");
        ComboProp range = prop(new ComboProp(), "range", "统计口径");
        range.getComboItems().add(new ValueMapItem("1", new LocaleString("按组织")));
        for (DynamicProperty p : Arrays.asList(prop(new MulBasedataProp(), "orgs", "资金组织"), prop(new DateProp(), "bizdate", "截止日期"),
                range, prop(new BooleanProp(), "withsub", "含下级"))) {
            type.getProperties().add(p);
        }
        EntityMetadataCache.register(type);
        // Five columns, one of each field type text, amount, decimal, date and basedata.
        ReportList list = control(new ReportList(), "reportlistap");
        list.getColumns().add(column("bank", "text", "开户行"));
        list.getColumns().add(column("balance", "amount", "余额"));
        list.getColumns().add(column("rate", "decimal", "利率"));
        list.getColumns().add(column("date", "date", "日期"));
        list.getColumns().add(column("org", "basedata", "组织"));
        // These two orgs serve as basedata values both in the rows and in the orgs filter item.
        DynamicObject east = save("bos_org", 101L, "number", "E", "name", "华东公司");
        DynamicObject west = save("bos_org", 102L, "number", "W", "name", "西南公司");
        // Row 1 fills every column, with a balance of three decimals.
        list.getReportModel().addRow(map("bank", "工商银行", "balance", new BigDecimal("12.345"), "rate", new BigDecimal("3.125"),
                "date", Timestamp.valueOf("2026-12-01 10:30:00"), "org", east));
        // Row 2 has no rate or date.
        list.getReportModel().addRow(map("bank", "建设银行", "balance", new BigDecimal("1000"), "org", west));
        // Row 3 has rate as an empty string.
        list.getReportModel().addRow(map("bank", "招商银行", "balance", new BigDecimal("8.5"), "rate", "",
                "date", Timestamp.valueOf("2026-12-02 09:00:00"), "org", east));
        FilterInfo filter = new FilterInfo();
        filter.addFilterItem("orgs", Arrays.asList(east, west));
        filter.addFilterItem("bizdate", Timestamp.valueOf("2026-12-16 00:00:00"));
        filter.addFilterItem("range", "1");
        filter.addFilterItem("withsub", "1");
        ReportView view = new ReportView(pageId, REPORT_FORM);
        // The filter rides on the view's query parameter.
        view.getQueryParam().setFilter(filter);
        view.addControl(list);
        SessionManager.getCurrent().addView(view);
        return view;
    }

    /**
     * Saves a record of the entity from field and value pairs; a null id gets a new one.
     */
    public static DynamicObject save(String entityName, Object id, Object... fieldValues) {
        // fieldValues alternate name and value; an odd count throws ArrayIndexOutOfBoundsException
        // at i + 1, and a name that is not a String throws ClassCastException.
        DynamicObject obj = new DynamicObject(entityName);
        // id is set first even when null, since a null id asks for a new one.
        obj.set("id", id);
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        // The same object is returned after the save, so putGaiFile reads the id the save put into
        // it.
        BusinessDataServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /**
     * A map from key and value pairs, in order.
     */
    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> map(Object... keyValues) {
        // LinkedHashMap keeps the pairs in the order given, so printed maps keep it too; no
        // arguments give an empty map, and the cast to V is not checked at runtime, so a wrong
        // type shows only where the value is read.
        Map<String, V> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], (V) keyValues[i + 1]);
        }
        return map;
    }

    /**
     * The display name is what messages show, e.g. "单据编号".
     */
    private static <P extends DynamicProperty> P prop(P prop, String name, String displayName) {
        prop.setName(name);
        prop.setDisplayName(new LocaleString(displayName));
        return prop;
    }

    /**
     * The key is how pages and actions find a control, e.g. iframeap1.
     */
    private static <C extends Control> C control(C control, String key) {
        control.setKey(key);
        return control;
    }

    private static ReportColumn column(String fieldKey, String fieldType, String caption) {
        ReportColumn column = new ReportColumn();
        column.setFieldKey(fieldKey);
        column.setFieldType(fieldType);
        column.setCaption(new LocaleString(caption));
        return column;
    }

    /**
     * One line per result, prefixed with its job title.
     */
    private static void print(String title, Object value) {
        System.out.println("== " + title + ": " + value);
    }
}
