/*
 * Stand-in for the platform's DecimalProp: a decimal field.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DecimalProp extends DynamicProperty {
}
