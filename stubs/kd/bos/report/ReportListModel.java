/*
 * Stand-in for the platform's report list model: rows of cell values by field key, from row 0.
 */
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportListModel {

    private final List<Map<String, Object>> rows = new ArrayList<>();

    public void addRow(Map<String, Object> row) {
        rows.add(row);
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValue(int row, String fieldKey) {
        return rows.get(row).get(fieldKey);
    }
}
