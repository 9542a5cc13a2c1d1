/*
 * Stand-in for the platform's report column: the field it shows and that field's type.
 */
package kd.bos.entity.report;

public class ReportColumn extends AbstractReportColumn {

    private String fieldKey;
    private String fieldType;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }
}
