/*
 * Stand-in for the platform's report view: a form view with its query.
 */
package kd.bos.mvc.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.mvc.form.FormView;
import kd.bos.report.IReportView;

public class ReportView extends FormView implements IReportView {

    private final ReportQueryParam queryParam = new ReportQueryParam();

    public ReportView(String pageId, String formId) {
        super(pageId, formId);
    }

    @Override
    public ReportQueryParam getQueryParam() {
        return queryParam;
    }
}
