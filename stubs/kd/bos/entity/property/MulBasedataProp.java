/*
 * Stand-in for the platform's MulBasedataProp: a multi-select basedata field.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {
}
