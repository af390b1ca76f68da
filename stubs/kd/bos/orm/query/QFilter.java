// Stand-in for the host platform's QFilter: an in-memory row condition. Only "=" is supported; and()
// and or() combine in place, left to right.
package kd.bos.orm.query;

import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private Predicate<DynamicObject> condition;

    public QFilter(String property, String cp, Object value) {
        condition = row -> matches(row, property, value);
    }

    public QFilter and(String property, String cp, Object value) {
        condition = condition.and(row -> matches(row, property, value));
        return this;
    }

    public QFilter or(QFilter filter) {
        condition = condition.or(filter.condition);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public boolean test(DynamicObject row) {
        return condition.test(row);
    }

    // A referenced object compares by its pk, an empty reference as 0L.
    private static boolean matches(DynamicObject row, String property, Object value) {
        Object actual = row.get(property);
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).getPkValue();
        }
        return value.equals(null == actual ? 0L : actual);
    }
}
