/*
 * Serves two GPT form actions for a large-screen dashboard page. GET_DATA gathers cached report
 * overview data together with the page's query filters, and GET_ECHART wraps supplied chart data
 * into a prompt. The key of the view's embedded IFrame, found by walking the tab or content
 * containers, selects an enabled tda_qingboard record. That record's src gives a report number
 * which, prefixed with the current user id, keys the AppCache region "tda"; the cache is polled
 * until data appears, and each produced payload is compressed and stored as a tgptas_tdaanlsdata
 * record tagged INIT or ECHART. The "execAll" parameter repeats the lookup for every board from
 * TdaGptHelper.getAllBizBroadSrc and returns one combined JSON list.
 */
package kd.tmc.tgptas.mservice.gpt.tda;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.IFrame;
import kd.bos.form.gpt.IGPTFormAction;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.service.metadata.util.GzipUtils;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.tmc.fbp.common.enums.AmountUnitEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tgptas.common.constant.helper.TdaGptHelper;
import kd.tmc.tgptas.common.constant.helper.TdaPromptHelper;
import kd.tmc.tgptas.common.constant.porperty.enums.AnlsDataTypeEnum;
import kd.tmc.tgptas.common.constant.porperty.tda.PeportDesignerSyncVOProp;

import org.apache.commons.lang3.tuple.Pair;

public class TdaGptDecisAnlsPageDataGenAction extends AbstractFormPlugin implements IGPTFormAction {

    private static Log logger = LogFactory.getLog(TdaGptDecisAnlsPageDataGenAction.class);

    /**
     * Dispatches on the action name without regard to case, and any other action yields null. For
     * pageId "appmiantab" the frame stays "iframeap" and the view's controls are not inspected.
     * Otherwise the frame comes from the view and may be null, in which case GET_DATA returns an
     * empty map.
     */
    @Override
    public Map<String, String> invokeAction(String pageId, String action, Map<String, String> param) {
        IFormView formView = SessionManager.getCurrent().getView(pageId);
        //页面标识
        String frame = "iframeap";
        //如果不为工作台则取得页面标识
        if (!"appmiantab".equals(pageId)) {
            frame = getFrame(formView);
        }
        logger.info("TdaGptDecisAnlsPageDataGenAction formView = " + formView);
        //执行操作为：生成大屏总览数据
        if ("GET_DATA".equalsIgnoreCase(action)) {
            return genReportData(formView, frame, param);
            //执行操作为：生成ChartData数据
        } else if ("GET_ECHART".equalsIgnoreCase(action)) {
            //报表数据
            String data = param.get("data");
            String title = param.get("title");
            //生成ChartData数据
            String prompt = getEchartData(formView, data, title, frame);
            // When no enabled board matches the frame, the prompt is null and "data" maps to null
            // in the result.
            Map<String, String> result = new HashMap<>();
            result.put("data", prompt);
            return result;
        }
        return null;
    }

    /**
     * 生成报表数据
     *
     * @param formView 视图
     * @param frame    页面标识
     * @param param    参数
     * @return Map<String, String>
     */
    private Map<String, String> genReportData(IFormView formView, String frame, Map<String, String> param) {

        Map<String, String> result = new HashMap<>();
        logger.info("TdaGptDecisAnlsPageDataGenAction frame = " + frame);
        // Without a frame the returned map is empty: no data, title or filter key is set.
        if (EmptyUtil.isNoEmpty(frame)) {
            //报表数据
            Pair<String, String> data;
            //若参数包含执行所有（工作台）操作
            if (param.containsKey("execAll")) {
                //获取所有页面报表总览数据 => key=全部，value=各个页面报表数据
                data = getAllLargeBroadData(formView);
            } else {
                //获取当前页面报表总览数据 => key=报表标题，value=报表数据
                data = getLargeBroadData(formView, frame);
            }
            // A null pair means no enabled board matched the frame, so title and data are absent.
            // The filter is still added below.
            if (data != null) {
                result.put("data", data.getRight());
                result.put("title", data.getLeft());
            }
            //获取大屏查询过滤条件信息
            Map<String, Object> filter = queryFilter(formView);
            // The filter map is serialized whether or not any report data was found.
            result.put("filter", SerializationUtils.toJsonString(filter));

            logger.info("TdaGptDecisAnlsPageDataGenAction filter = " + filter);
        }
        logger.info("result = " + SerializationUtils.toJsonString(result));
        return result;
    }

    /**
     * 获取ChartData数据
     *
     * @param formView 视图
     * @param data     请求时携带的参数
     * @param title    标题
     * @param frame    页面
     * @return String  ChartData数据（债券总览 - 量，...）
     */
    private String getEchartData(IFormView formView, String data, String title, String frame) {
        //获取大屏数据集
        DynamicObject largeBoard = getLargeBoard(frame);
        // Only a matching enabled board produces a prompt. Its biztheme value is stored as both
        // the theme and the board column of the saved record.
        if (largeBoard != null) {
            //重新组成prompt，日常一问（报表详情携带分析问题和数据）
            String promptData = TdaPromptHelper.promptEchartData(SerializationUtils.toJsonString(data), title);
            //保存至数据库表tgptas_tdaanlsdata
            savePromptData(formView, AnlsDataTypeEnum.ECHART.getValue(), largeBoard.getString("biztheme"),
                    largeBoard.getString("biztheme"), promptData);
            // The returned prompt is the same text that was stored as the ECHART record.
            return promptData;
        }
        return null;
    }

    /**
     * 获取所有页面报表总览数据
     *
     * @param formView 视图
     * @return Pair<String, String> key=全部，value=各个页面报表数据
     */
    private Pair<String, String> getAllLargeBroadData(IFormView formView) {

        logger.info("TdaGptDecisAnlsPageDataGenAction getAllLargeBroadData");
        //返给tgpt的数据信息（以报表标题分割）
        List broadList = new ArrayList<>();
        //获取大屏集合
        List<DynamicObject> broadSrcList = TdaGptHelper.getAllBizBroadSrc();
        // Each board with data contributes one single-entry map from its title to its serialized
        // data, so the list keeps the order in which getAllBizBroadSrc returns the boards.
        for (DynamicObject broad : broadSrcList) {
            Map broadData = new HashMap<>();
            //若大屏数据集不为空
            if (EmptyUtil.isNoEmpty(broad)) {
                //获取页面查询标识
                String frame = broad.getString("control");
                //输出该页面报表总览数据 => key=报表标题，value=报表数据
                Pair<String, String> data = getLargeBroadData(formView, frame);
                // Boards with no matching enabled record, no cached title, or data serialized as
                // the text "null" are left out of the combined list.
                if (data != null && EmptyUtil.isNoEmpty(data.getKey()) && !"null".equals(data.getValue())) {
                    //报表标题=报表数据
                    broadData.put(data.getKey(), data.getValue());
                    broadList.add(broadData);
                }
            }
        }
        logger.info("TdaGptDecisAnlsPageDataGenAction getAllLargeBroadData = " + JSON.toJSONString(broadList));
        // The left side is the fixed label "all" and the right side is a JSON array such as
        // [{"TitleA":"[...]"},{"TitleB":"[...]"}].
        return Pair.of("all", JSON.toJSONString(broadList));
    }


    /**
     * 获取当前视图指定页面查询标识下的大屏总览的数据
     *
     * @param formView 视图
     * @param frame    页面查询id
     * @return Pair<String, String> key=报表标题，value=返回数据
     */
    private Pair<String, String> getLargeBroadData(IFormView formView, String frame) {
        //标识对应于某个大屏
        DynamicObject largeBoard = getLargeBoard(frame);
        // The frame has no enabled board, so there is nothing to poll or save.
        if (largeBoard == null) {
            return null;
        }
        //获取报表编号
        String largeBoardNo = largeBoard.getString("src");
        // indexOf finds the start of "configtag=", and adding 10 (its length) skips past it, so a
        // src ending in "configtag=R01" gives the report number "R01".
        if (EmptyUtil.isNoEmpty(largeBoardNo)) {
            //获取src中configtag=之后的报表编号
            largeBoardNo = largeBoardNo.substring(largeBoardNo.indexOf("configtag=") + 10);
        }
        //获取当前用户
        Long userid = RequestContext.get().getCurrUserId();
        //当前用户+报表编号 =》 报表唯一标识
        String key = userid + largeBoardNo;
        //从缓存获取报表总览数据
        List<PeportDesignerSyncVOProp> data = (List<PeportDesignerSyncVOProp>) AppCache.get("tda").get(key, List.class);
        //获取报表标题
        String title = AppCache.get("tda").get(key + "title", String.class);
        //为空则轮询(5s)最多等待7次，有数据就不等了
        for (int waitTime = 0; EmptyUtil.isEmpty(data) && waitTime <= 6; waitTime++) {
            try {
                //等5秒
                Thread.sleep(5000);
                data = (List<PeportDesignerSyncVOProp>) AppCache.get("tda").get(key, List.class);
                title = AppCache.get("tda").get(key + "title", String.class);
                if (EmptyUtil.isNoEmpty(data)) {
                    break;
                }
            } catch (InterruptedException e) {
                // An interrupt is only printed, and the loop goes on to the next wait.
                e.printStackTrace();
            }
            logger.info("TdaGptDecisAnlsPageDataGenAction key = " + key + " wait = " + waitTime);
        }
        //保存报表数据至分析数据（表）
        if (EmptyUtil.isNoEmpty(data)) {
            // Only non-empty data is stored, as an INIT analysis record.
            savePromptData(formView, AnlsDataTypeEnum.INIT.getValue(), largeBoard.getString("biztheme"),
                    largeBoard.getString("biztheme"), SerializationUtils.toJsonString(data));
        }

        logger.info("TdaGptDecisAnlsPageDataGenAction title = " + title + ", key = " + key + ", data = " + SerializationUtils.toJsonString(data));
        // The data may still be empty after polling. It is serialized anyway and returned with
        // the title read last.
        return Pair.of(title, SerializationUtils.toJsonString(data));
    }

    /**
     * 获取当前页面查询标识
     *
     * @param formView 视图
     * @return String 页面查询标识
     */
    private String getFrame(IFormView formView) {

        //页面查询标识
        String frame = null;
        //获取自己的mainTab
        Tab mainTab = (Tab) formView.getControl("tabap");
        logger.info("TdaGptDecisAnlsPageDataGenAction mainTab = " + mainTab);
        // With a "tabap" tab control, only the currently selected tab page is searched, item by
        // item, stopping at the first IFrame key found. Without it, the "content" control is
        // searched instead.
        if (EmptyUtil.isNoEmpty(mainTab)) {
            logger.info("TdaGptDecisAnlsPageDataGenAction frame = " + mainTab.getCurrentTab());
            TabPage tabPage = (TabPage) formView.getControl(mainTab.getCurrentTab());
            for (Control container : tabPage.getItems()) {
                //通过递归获取当前页面查询标识
                frame = getFrame(container);
                if (EmptyUtil.isNoEmpty(frame)) {
                    break;
                }
            }
        } else {
            Control content = formView.getControl("content");
            if (EmptyUtil.isNoEmpty(content)) {
                //通过递归获取当前页面查询标识
                frame = getFrame(content);
            }
        }
        return frame;
    }

    /**
     * 递归获取容器中的IFrame（报表）的key（id）
     *
     * @param container 容器
     * @return String 容器中的IFrame（报表）的key（id）
     */
    private String getFrame(Control container) {
        // Depth-first search: within a container, a direct IFrame child returns its key at once,
        // and a nested container is searched fully before the next sibling. Input that is not a
        // container returns null.
        if (container instanceof Container) {
            for (Control ctl : ((Container) container).getItems()) {
                if (ctl instanceof IFrame) {
                    return ctl.getKey();
                }
                if (ctl instanceof Container) {
                    String frame = getFrame(ctl);
                    if (EmptyUtil.isNoEmpty(frame)) {
                        return frame;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取大屏数据集：控件为当前页面查询标识 && 启用
     *
     * @param frame 当前页面查询标识
     * @return DynamicObject 大屏数据集
     */
    private DynamicObject getLargeBoard(String frame) {
        // Matches boards whose control equals the frame key and whose enable flag is true. Only
        // the control, src and biztheme fields are loaded, through the cache helper.
        QFilter filter = new QFilter("control", "=", frame);
        filter.and(new QFilter("enable", "=", true));

        Map<Object, DynamicObject> broads = TmcDataServiceHelper.loadFromCache("tda_qingboard", "control,src,biztheme", filter.toArray());

        if (broads.size() > 0) {
            // If several boards match, the first value the map yields is used.
            return broads.values().stream().findFirst().get();
        }
        return null;
    }

    /**
     * 组织过滤信息
     *
     * @param formView 视图
     * @return Map<String, Object> 当前页面查询过滤条件信息
     */
    private Map<String, Object> queryFilter(IFormView formView) {
        // Keys are localized labels from the tmc-tda-common resources, so the filter keys change
        // with the user's language.
        Map<String, Object> gptParamMap = new HashMap<>();
        //获取系统中的默认参数
        Map<String, Object> paramMap = TdaGptHelper.getParamMap();
        //组织视图
        String orgView = ResManager.loadKDString("组织视图", "ORGVIEW", "tmc-tda-common");
        //组织
        String org = ResManager.loadKDString("组织", "ORG", "tmc-tda-common");
        //币种
        String currency = ResManager.loadKDString("币种", "CURRENCY", "tmc-tda-common");
        //查询日期
        String queryDate = ResManager.loadKDString("查询日期", "QUERYDATE", "tmc-tda-common");
        //货币单位
        String amountUnit = ResManager.loadKDString("货币单位", "AMOUNTUNIT", "tmc-tda-common");
        //组合查询过滤条件信息
        if (EmptyUtil.isNoEmpty(formView)) {
            //组织视图(大屏查询条件)
            gptParamMap.put(orgView, ((DynamicObject) formView.getModel().getValue("orgview")).getString("name"));
            //组织(大屏查询条件)
            gptParamMap.put(org, ((DynamicObject) formView.getModel().getValue("org")).getString("name"));
            //币种(大屏查询条件)
            gptParamMap.put(currency, ((DynamicObject) formView.getModel().getValue("currency")).getString("name"));
            //查询日期(大屏查询条件)
            gptParamMap.put(queryDate, formView.getModel().getValue("querydate"));
            //货币单位(大屏查询条件)
            gptParamMap.put(amountUnit, AmountUnitEnum.getName((String) formView.getModel().getValue("amountunit")));
        } else {
            // Without a view, the values come from TdaGptHelper's default parameter map instead of
            // the page model.
            gptParamMap.put(orgView, ((DynamicObject) paramMap.get("orgview")).getString("name"));
            gptParamMap.put(org, ((DynamicObject) paramMap.get("orgview")).getString("name"));
            gptParamMap.put(currency, ((DynamicObject) paramMap.get("currency")).getString("name"));
            gptParamMap.put(queryDate, paramMap.get("querydate"));
            gptParamMap.put(amountUnit, AmountUnitEnum.getName((String) paramMap.get("amountunit")));
        }
        return gptParamMap;
    }

    /**
     * 保存分析数据
     *
     * @param formView    视图
     * @param dataType    数据类型
     * @param bizTheme    业务主题
     * @param bizBroad    业务大屏
     * @param anlsDataTag 分析数据
     */
    private void savePromptData(IFormView formView, String dataType, String bizTheme, String bizBroad, String anlsDataTag) {

        //新建单据为分析数据（表）的动态实体
        DynamicObject anlsData = TmcDataServiceHelper.newDynamicObject("tgptas_tdaanlsdata");
        // Each record gets a new global long id as its bill number. The org comes from the view
        // or, when there is no view, from the default parameters.
        anlsData.set("billno", DBServiceHelper.genGlobalLongId());
        anlsData.set("org", getOrg(formView));
        anlsData.set("datatype", dataType);
        anlsData.set("biztheme", bizTheme);
        anlsData.set("bizbroad", bizBroad);
        try {
            // The payload is first serialized to Base64 and then gzip-compressed as UTF-8. If
            // compression throws IOException, the error is logged and the record is still saved
            // without this field.
            anlsData.set("anlsdata_tag", GzipUtils.compress(SerializationUtils.serializeToBase64(anlsDataTag), "UTF-8"));
        } catch (IOException e) {
            logger.error(ExceptionUtils.getExceptionStackTraceMessage(e));
        }
        //将动态实体保存至分析数据（表）
        TmcDataServiceHelper.save(new DynamicObject[]{anlsData});
    }

    /**
     * 查询时获取组织
     *
     * @param formView 视图
     * @return DynamicObject 组织视图
     */
    private DynamicObject getOrg(IFormView formView) {

        if (EmptyUtil.isNoEmpty(formView)) {
            return (DynamicObject) formView.getModel().getValue("org");
        }
        // Without a view, the orgview entry of the default parameter map is used as the
        // organisation.
        return (DynamicObject) TdaGptHelper.getParamMap().get("orgview");
    }
}
