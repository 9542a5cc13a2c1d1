/*
 * Stand-in for the platform's business data: one in-memory store of records per entity, keyed by
 * their id.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private static final Map<String, Map<Object, DynamicObject>> STORE = new ConcurrentHashMap<>();

    /**
     * The records of the entity that pass every filter, in the order they were first saved.
     */
    public static synchronized List<DynamicObject> load(String entityName, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject obj : STORE.getOrDefault(entityName, new LinkedHashMap<>()).values()) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(obj))) {
                result.add(obj);
            }
        }
        return result;
    }

    /**
     * Stores the records; one without an id gets a new one.
     */
    public static synchronized void save(DynamicObject[] objects) {
        for (DynamicObject obj : objects) {
            if (obj.getPkValue() == null) {
                obj.set("id", DBServiceHelper.genGlobalLongId());
            }
            STORE.computeIfAbsent(obj.getEntityName(), name -> new LinkedHashMap<>())
                    .put(String.valueOf(obj.getPkValue()), obj);
        }
    }
}
