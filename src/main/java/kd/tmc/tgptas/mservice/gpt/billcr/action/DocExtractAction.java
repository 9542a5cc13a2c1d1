/*
 * Runs a complex document OCR extraction through the platform's ai/cvp OcrService and waits for
 * the outcome by polling. invokeAction first normalises the caller's parameters with
 * validateParams, which may turn a numeric id into an attachment url and cut an http url down to
 * its path query value, if it has one. It then submits the job with the callback settings from
 * buildCallBackParam. The returned task id is polled through queryComplexDocExtractInfo, which
 * flattens each reply into a string map, until the status is success or error or the timeout
 * passes, and the last polled map is returned.
 */
package kd.tmc.tgptas.mservice.gpt.billcr.action;

import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.gpt.IGPTAction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 文档解析：支持复杂OCR接口
 */
public class DocExtractAction implements IGPTAction {

    private static final Log logger = LogFactory.getLog(DocExtractAction.class);
    // 复杂文档OCR处理
    private static final String ComplexDocExtractAction = "complexDocExtract";
    // 最长处理时间为 10 分钟
    private static final int DEFAULT_READ_TIMEOUT = 600;
    /**
     * Pause in milliseconds between two status polls; with the 600-second default this allows at
     * most about 200 polls, not counting the time each query takes.
     */
    private static final int QUERY_TIME_MS = 3000;
    /**
     * Cloud and app ids placed in the callback settings built by buildCallBackParam.
     */
    private static String CLOUDID = "tmc";
    private static String BIZAPPID = "tgptas";
    /**
     * Resource project name used to load the localized error messages below.
     */
    private static String SYSTEMTYPE = "tmc-tgptas-mserice";

    /**
     * Only the complexDocExtract action, matched ignoring case, is handled; any other action
     * returns null. An error status is not thrown: the map with status error is returned and its
     * progress is only logged.
     */
    @Override
    public Map<String, String> invokeAction(String action, Map<String, String> param) {
        logger.info("DocExtract action:{},param:{}", action, param);
        Map<String, String> result = new HashMap<>(15);
        if (ComplexDocExtractAction.equalsIgnoreCase(action)) {
            //S01 参数校验
            Map<String, Object> bizParams = validateParams(param);
            // 超时时间
            String timeout = param.get("timeout");
            // Timeout in seconds; an empty or non-numeric value falls back to 600, so "abc" gives
            // 600 and "120" gives 120.
            int numTimeOut;
            if (!StringUtils.isEmpty(timeout)) {
                // 如果传入是数字就设置
                if (StringUtils.isNumeric(timeout)) {
                    numTimeOut = Integer.parseInt(timeout);
                } else {
                    numTimeOut = DEFAULT_READ_TIMEOUT;
                }
            } else {
                numTimeOut = DEFAULT_READ_TIMEOUT;
            }
            logger.info("OcrService param{}", JSONObject.toJSONString(bizParams));
            //S02 非阻塞方式掉用AI服务 设置异步回调参数
            Map<String, String> bizCallBackInfo = buildCallBackParam();
            // Submits the job; the positional arguments are an empty string, the normalised file
            // url, the two extraction flags and the callback map.
            String resultStr = (String) DispatchServiceHelper.invokeBizService("ai", "cvp", "OcrService", ComplexDocExtractAction, new Object[]{"", bizParams.get("fileUrl"), bizParams.get("extractTable"),
                    bizParams.get("extractImageInDoc"), bizCallBackInfo});
            OcrResult ocrResult = SerializationUtils.fromJsonString(resultStr, OcrResult.class);
            logger.info("OcrService return {}", JSONObject.toJSONString(ocrResult));
            //S03 校验调平台服务结果
            int errCode = ocrResult.getErrorCode();
            //第三方API服务调用错误
            if (0 != errCode) {
                // Any non-zero error code aborts with the service's own description as the
                // message.
                throw new KDBizException(ocrResult.getDescription());
            }
            //S04 取异步任务ID
            String taskId = String.valueOf(ocrResult.getData());

            //S05 轮训查询OCR解析进度
            logger.info("query ocr result...");
            long start = System.currentTimeMillis();
            long end = System.currentTimeMillis();
            // timeoutClose stays true only if the loop ends without seeing success or error;
            // isError marks the error exit.
            Boolean timeoutClose = true;
            Boolean isError = false;
            // 查询结果
            while ((end - start) <= numTimeOut * 1000) {
                // end is taken before the query and the sleep, so the loop test sees the time one
                // round late and one more poll can start after the limit has passed.
                end = System.currentTimeMillis();
                // Each round replaces result with a fresh map; a missing status key gives null,
                // which counts as still running.
                result = queryComplexDocExtractInfo(taskId);
                String status = result.get("status");
                logger.info("query status:{}", status);
                if ("success".equalsIgnoreCase(status)) {
                    timeoutClose = false;
                    break;
                } else if ("error".equalsIgnoreCase(status)) {
                    timeoutClose = false;
                    isError = true;
                    logger.info("query exists:{}", status);
                    break;
                } else {
                    try {
                        // Waits 3 seconds before the next poll; an interrupt ends the whole
                        // extraction with a localized error rather than retrying.
                        Thread.sleep(QUERY_TIME_MS);
                    } catch (InterruptedException e) {
                        logger.error("failed to extract: {}", e.getMessage());
                        throw new KDBizException(ResManager.loadKDString("文件解析中断异常。", "DocExtractAction_1", SYSTEMTYPE, new Object[0]));
                    }
                }
            }
            if (timeoutClose) {
                throw new KDBizException(ResManager.loadKDString("文件解析超时，请检查后重试。", "DocExtractAction_2", SYSTEMTYPE, new Object[0]));
            }
            // On the error exit only the progress is logged; the map with status error is still
            // returned below.
            if (isError && result != null) {
                String progress = result.get("progress");
                logger.info("解析失败, progress:{}", progress);
            }
            logger.info("查询解析结果共耗时:{}s", (System.currentTimeMillis() - start) / 1000);
            logger.info("查询解析结果:{}", result);
            return result;
        }
        return null;
    }

    /**
     * 构建回调参数
     */
    private Map<String, String> buildCallBackParam() {
        Map<String, String> bizCallBackInfo = new HashMap<>(15);
        bizCallBackInfo.put("bizCloudId", CLOUDID);
        bizCallBackInfo.put("bizAppId", BIZAPPID);
        bizCallBackInfo.put("bizCallBackService", "ComplexDocExtractCallBackService");
        bizCallBackInfo.put("bizCallBackMethod", "callback");
        return bizCallBackInfo;
    }

    /**
     * 若传入的是url,获取path链接
     */
    public String getFilePath(String fileUrl) {
        if (fileUrl == null || !fileUrl.startsWith("http")) {
            return fileUrl;
        }
        try {
            URI uri = new URI(fileUrl);
            // An http-prefixed string without a scheme, a url with no query string or one with no
            // path pair is kept as it is.
            if (EmptyUtil.isEmpty(uri.getScheme())) {
                return fileUrl;
            }
            String queryStr = uri.getQuery();
            if (EmptyUtil.isEmpty(queryStr)) {
                return fileUrl;
            }
            String[] pairs = queryStr.split("&");
            for (String p : pairs) {
                // A pair with no '=' makes idx -1 and substring throws; that and any url syntax
                // error fall to the catch, which returns the input unchanged.
                int idx = p.indexOf("=");
                String key = p.substring(0, idx);
                if ("path".equals(key)) {
                    return p.substring(idx + 1);
                }
            }
            return fileUrl;
        } catch (Exception e) {
            logger.error("getFilePath error:", e);
        }
        return fileUrl;
    }

    /**
     * 参数校验
     */
    private Map<String, Object> validateParams(Map<String, String> param) {
        // Builds the service parameters; only fileUrl is required and a missing one throws. Unset
        // flags default to extractTable true, extractImageInDoc true and docWithSiteAndPage false;
        // a set value other than true, ignoring case, parses to false.
        Map<String, Object> bizParams = new HashMap<>(15);
        String fileUrl = param.get("fileUrl");
        if (StringUtils.isEmpty(fileUrl)) {
            throw new KDBizException("fileUrl param is required");
        }
        // A purely numeric fileUrl is taken as a gai_file id and replaced by its first attachment
        // url, which is null when the record or attachment is missing.
        if (StringUtils.isNumeric(fileUrl)) {//参数是实体ID
            fileUrl = queryFileUrl(Long.parseLong(fileUrl));//取附件
        }
        fileUrl = getFilePath(fileUrl);
        bizParams.put("fileUrl", fileUrl);
        // 解析表格
        String extractTable = param.get("extractTable");
        bizParams.put("extractTable", EmptyUtil.isEmpty(extractTable) ? Boolean.TRUE : Boolean.parseBoolean(extractTable));
        // 提取图片文字
        String extractImageInDoc = param.get("extractImageInDoc");
        bizParams.put("extractImageInDoc", EmptyUtil.isEmpty(extractImageInDoc) ? Boolean.TRUE : Boolean.parseBoolean(extractImageInDoc));
        // 提取坐标（暂无）
        String docWithSiteAndPage = param.get("docWithSiteAndPage");
        bizParams.put("docWithSiteAndPage", EmptyUtil.isEmpty(docWithSiteAndPage) ? Boolean.FALSE : Boolean.parseBoolean(docWithSiteAndPage));
        // 表格输出格式，默认 markdown
        String tableOutType = param.get("tableOutType");
        bizParams.put("tableOutType", EmptyUtil.isEmpty(tableOutType) ? "markdown" : tableOutType);
        bizParams.put("bizTaskId", "");
        return bizParams;
    }

    /**
     * 轮训查询处理结果
     *
     * @param taskId 异步句柄
     */
    private Map<String, String> queryComplexDocExtractInfo(String taskId) {
        // One poll: calls queryComplexDocExtractInfo on the same service, throws on a non-zero
        // error code like the submit step, and hands the reply data to
        // handlerQueryComplexDocResult.
        Map<String, String> result = new HashMap<>(15);
        logger.info("解析结果查询,taskId{}", taskId);
        String resultStr = (String) DispatchServiceHelper.invokeBizService("ai", "cvp", "OcrService", "queryComplexDocExtractInfo", new Object[]{taskId});
        logger.info("解析结果查询结果{}", resultStr);
        OcrResult ocrResult = SerializationUtils.fromJsonString(resultStr, OcrResult.class);
        // 校验结果
        int errCode = ocrResult.getErrorCode();
        //第三方API服务调用错误
        if (0 != errCode) {
            throw new KDBizException(ocrResult.getDescription());
        }
        Object obj = ocrResult.getData();
        // data arrives as an untyped object, so it is turned back into JSON text before being read
        // field by field.
        String data = JSONObject.toJSONString(obj);
        result.putAll(handlerQueryComplexDocResult(data));
        return result;
    }

    /**
     * 解析每次查询的结果
     */
    private Map<String, String> handlerQueryComplexDocResult(String data) {
        // Copies progress, status, taskId, endDataTimestamps and docContent as strings; an empty
        // data string gives an empty map, and a missing endDataTimestamps becomes "0" through
        // getLongValue.
        Map<String, String> result = new HashMap<>(15);
        if (!StringUtils.isEmpty(data)) {
            JSONObject ocrRes = JSONObject.parseObject(data);
            result.put("progress", ocrRes.getString("progress"));
            result.put("status", ocrRes.getString("status"));
            result.put("taskId", ocrRes.getString("taskId"));
            result.put("endDataTimestamps", String.valueOf(ocrRes.getLongValue("endDataTimestamps")));
            result.put("docContent", ocrRes.getString("docContent"));
        }
        return result;
    }

    /**
     * Returns null when no gai_file row has this id; otherwise the url of the first attachment in
     * the attachmentpanelap panel, or null when the panel holds none.
     */
    public String queryFileUrl(Long gfileId) {
        QFilter qFilter = new QFilter("id", "=", gfileId);
        QFilter[] qFilters = {qFilter};
        String selectFields = "id,name,number,filesize,filetype,purpose";
        DynamicObject gfile = QueryServiceHelper.queryOne("gai_file", selectFields, qFilters);
        if (gfile == null) {
            return null;
        }
        List<Map<String, Object>> list = AttachmentServiceHelper.getAttachments("gai_file", gfileId, "attachmentpanelap", false);
        if (list.size() > 0) {
            return (String) list.get(0).get("url");
        }
        return null;
    }

    /**
     * Reply shape shared by the submit and poll calls, filled by SerializationUtils from the
     * service JSON; errorCode 0 means success, and data holds the task id after submit or the
     * status object after a poll.
     */
    static class OcrResult {
        private String requestId;
        private int errorCode;
        private String description;
        private Object data;

        public String getRequestId() {
            return this.requestId;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public int getErrorCode() {
            return this.errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public String getDescription() {
            return this.description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public Object getData() {
            return this.data;
        }

        public void setData(Object data) {
            this.data = data;
        }
    }

}
