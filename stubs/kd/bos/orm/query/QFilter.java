/*
 * Stand-in for the platform's query filter: "property = value" conditions joined by and, tested
 * against records in memory.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;

public class QFilter {

    private final String property;
    private final String compareType;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String compareType, Object value) {
        if (!"=".equals(compareType)) {
            throw new KDBizException("unsupported compare type: " + compareType);
        }
        this.property = property;
        this.compareType = compareType;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * Values are compared by their text, so a Long id matches an Integer one.
     */
    public boolean test(DynamicObject obj) {
        return String.valueOf(value).equals(String.valueOf(obj.get(property)))
                && ands.stream().allMatch(filter -> filter.test(obj));
    }
}
