/*
 * Stand-in for the platform's report query: its filter.
 */
package kd.bos.entity.report;

public class ReportQueryParam {

    private FilterInfo filter;

    public FilterInfo getFilter() {
        return filter;
    }

    public void setFilter(FilterInfo filter) {
        this.filter = filter;
    }
}
