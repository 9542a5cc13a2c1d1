/*
 * Stand-in for the platform's main entity type: a form's entity with its properties by name.
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name, String displayName) {
        super(name, displayName);
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) getProperties().get(name);
    }
}
