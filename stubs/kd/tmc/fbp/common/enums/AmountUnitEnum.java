/*
 * Stand-in for the treasury framework's amount units: each unit's value and its name.
 */
package kd.tmc.fbp.common.enums;

public enum AmountUnitEnum {
    YUAN("1", "元"),
    TENTHOUSAND("10000", "万元"),
    HUNDREDMILLION("100000000", "亿元");

    private final String value;
    private final String name;

    AmountUnitEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    /**
     * The name of the unit with this value, null for an unknown value.
     */
    public static String getName(String value) {
        for (AmountUnitEnum unit : values()) {
            if (unit.value.equals(value)) {
                return unit.name;
            }
        }
        return null;
    }
}
