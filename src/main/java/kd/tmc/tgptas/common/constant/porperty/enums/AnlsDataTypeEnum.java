/*
 * Kinds of tgptas_tdaanlsdata analysis records: a board's initial report data, or a chart prompt.
 */
package kd.tmc.tgptas.common.constant.porperty.enums;

public enum AnlsDataTypeEnum {
    // 大屏报表总览数据
    INIT("INIT"),
    // 图表提示词
    ECHART("ECHART");

    private final String value;

    AnlsDataTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
