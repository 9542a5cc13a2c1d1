/*
 * Stand-in for the platform's query helper, over the in-memory store.
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /**
     * The first record that passes the filters, null when there is none.
     */
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        List<DynamicObject> found = BusinessDataServiceHelper.load(entityName, filters);
        return found.isEmpty() ? null : found.get(0);
    }
}
