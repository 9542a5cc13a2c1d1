/*
 * Stand-in for the platform's report filter: its items, in order.
 */
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

public class FilterInfo {

    private final List<FilterItemInfo> filterItems = new ArrayList<>();

    public void addFilterItem(String propName, Object value) {
        filterItems.add(new FilterItemInfo(propName, value));
    }

    public List<FilterItemInfo> getFilterItems() {
        return filterItems;
    }
}
