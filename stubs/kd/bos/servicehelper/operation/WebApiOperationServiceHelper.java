/*
 * Stand-in for the platform's web-API operations: "save" stores the request's data as a bill of
 * the form's entity, after checking its must-input properties.
 */
package kd.bos.servicehelper.operation;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class WebApiOperationServiceHelper {

    @SuppressWarnings("unchecked")
    public static ApiResult executeOperation(String formId, String operationKey, Map<String, Object> request) {
        // Only "save" is handled in this stub, and any other operation key gives a failed result,
        // whereas the platform's web API runs the form's other operations too.
        if (!"save".equals(operationKey)) {
            return ApiResult.fail("unsupported operation: " + operationKey);
        }
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(formId);
        Map<String, Object> data = (Map<String, Object>) request.get("data");
        for (IDataEntityProperty prop : entityType.getProperties().values()) {
            DynamicProperty field = (DynamicProperty) prop;
            if (field.isMustInput() && EmptyUtil.isEmpty(data.get(field.getName()))) {
                return ApiResult.fail("\"" + field.getDisplayName().getLocaleValue() + "\" is required");
            }
        }
        DynamicObject bill = new DynamicObject(formId);
        data.forEach(bill::set);
        BusinessDataServiceHelper.save(new DynamicObject[]{bill});
        OperationResult result = new OperationResult();
        result.getSuccessPkIds().add(bill.getPkValue());
        result.getBillNos().put(String.valueOf(bill.getPkValue()), bill.getString("billno"));
        return ApiResult.success(result);
    }
}
