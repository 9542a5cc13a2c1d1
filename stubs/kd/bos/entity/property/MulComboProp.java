/*
 * Stand-in for the platform's MulComboProp: a multi-select combo field.
 */
package kd.bos.entity.property;

public class MulComboProp extends ComboProp {
}
