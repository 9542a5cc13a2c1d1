/*
 * Stand-in for the platform's BasedataProp: a basedata (reference) field.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
}
