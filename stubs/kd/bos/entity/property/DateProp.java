/*
 * Stand-in for the platform's DateProp: a date field, a kind of date-time field.
 */
package kd.bos.entity.property;

public class DateProp extends DateTimeProp {
}
