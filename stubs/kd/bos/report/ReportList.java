/*
 * Stand-in for the platform's report list control: its columns and its row model.
 */
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.form.control.Control;

public class ReportList extends Control {

    private final List<AbstractReportColumn> columns = new ArrayList<>();
    private final ReportListModel reportModel = new ReportListModel();

    public List<AbstractReportColumn> getColumns() {
        return columns;
    }

    public ReportListModel getReportModel() {
        return reportModel;
    }
}
