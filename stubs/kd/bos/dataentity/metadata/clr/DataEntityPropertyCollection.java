/*
 * Stand-in for the platform's property collection: an entity's properties by name, in the order
 * they were added.
 */
package kd.bos.dataentity.metadata.clr;

import java.util.LinkedHashMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends LinkedHashMap<String, IDataEntityProperty> {

    public void add(IDataEntityProperty prop) {
        put(prop.getName(), prop);
    }
}
