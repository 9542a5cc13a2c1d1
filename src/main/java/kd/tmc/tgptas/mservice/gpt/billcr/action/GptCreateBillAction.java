/*
 * Creates and saves a bill of a given form from JSON data for a GPT action. Both invokeAction
 * entry points accept only the exact, case-sensitive action createbill, ignore the page id and
 * delegate to create; other actions return null. create converts the JSON through
 * ConvertUtil.convert4WebApi for the entity type, runs the save operation through the web API
 * helper, and answers with string values for success, billid, billno and errormsg.
 */
package kd.tmc.tgptas.mservice.gpt.billcr.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.gpt.IGPTAction;
import kd.bos.form.gpt.IGPTFormAction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.WebApiOperationServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tgptas.mservice.gpt.billcr.convert.ConvertUtil;

public class GptCreateBillAction implements IGPTFormAction, IGPTAction {
    private static final Log logger = LogFactory.getLog(GptCreateBillAction.class);

    private static final String ACTION_CREATE_BILL = "createbill";

    private static final String RETURN_PARAM_BILLID = "billid";
    private static final String RETURN_PARAM_BILLNO = "billno";
    private static final String RETURN_PARAM_ERRMSG = "errormsg";
    private static final String RETURN_PARAM_SUCCESS = "success";

    @Override
    public Map<String, String> invokeAction(String pageId, String action, Map<String, String> param) {
        logger.info("GptCreateBillAction param:{}", param);
        if (ACTION_CREATE_BILL.equals(action)) {
            return create(param);
        }
        return null;
    }

    @Override
    public Map<String, String> invokeAction(String action, Map<String, String> param) {
        logger.info("GptCreateBillAction param:{}", param);
        if (ACTION_CREATE_BILL.equals(action)) {
            return create(param);
        }
        return null;
    }

    private Map<String, String> create(Map<String, String> param) {
        // Missing billformid or billdata returns success false with a fixed message instead of
        // throwing.
        Map<String, String> result = new HashMap<>();
        String entityNum = param.get("billformid");
        String billdataStr = param.get("billdata");
        if (EmptyUtil.isEmpty(entityNum) || EmptyUtil.isEmpty(billdataStr)) {
            result.put(RETURN_PARAM_SUCCESS, Boolean.FALSE.toString());
            result.put(RETURN_PARAM_ERRMSG, "billformid, billdata can't be null");
            return result;
        }
        JSONObject billdataJsObj = JSON.parseObject(billdataStr);
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNum);
        Map<String, Object> billDataMap = ConvertUtil.convert4WebApi(entityType, billdataJsObj);

        // The converted bill map is sent under the data key of the save request, using the
        // metadata name of the entity given by billformid.
        Map<String, Object> request = new HashMap<>(2);
        request.put("data", billDataMap);
        ApiResult apiResult = WebApiOperationServiceHelper.executeOperation(entityType.getName(), "save", request);

        // All four keys get defaults first, so callers always receive billno, billid and errormsg,
        // empty when not set.
        result.put(RETURN_PARAM_SUCCESS, Boolean.TRUE.toString());
        result.put(RETURN_PARAM_BILLNO, "");
        result.put(RETURN_PARAM_BILLID, "");
        result.put(RETURN_PARAM_ERRMSG, "");
        if (apiResult.getSuccess()) {
            OperationResult opResult = (OperationResult) apiResult.getData();
            // Only the first saved primary key is reported; its bill number is looked up in
            // getBillNos by the key's string form, so pk 123 reads entry "123".
            Object pkId = opResult.getSuccessPkIds().get(0);
            result.put(RETURN_PARAM_BILLNO, opResult.getBillNos().get(String.valueOf(pkId)));
            result.put(RETURN_PARAM_BILLID, pkId.toString());
        } else {
            // On failure success becomes false and errormsg carries the API message; billid and
            // billno stay empty.
            result.put(RETURN_PARAM_SUCCESS, Boolean.FALSE.toString());
            result.put(RETURN_PARAM_ERRMSG, apiResult.getMessage());
        }
        return result;
    }
}
