/*
 * Stand-in for the treasury framework's data helper, over the platform's in-memory store.
 */
package kd.tmc.fbp.common.helper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TmcDataServiceHelper {

    /**
     * The records that pass the filters, keyed by their id.
     */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectFields, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject obj : BusinessDataServiceHelper.load(entityName, filters)) {
            result.put(obj.getPkValue(), obj);
        }
        return result;
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    public static void save(DynamicObject[] objects) {
        BusinessDataServiceHelper.save(objects);
    }
}
