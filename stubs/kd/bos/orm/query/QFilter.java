// Stand-in for the host's query filter: "=", "in" and "and", tested against a record.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** Joins the other filter to this one. */
    public QFilter and(QFilter other) {
        ands.add(other);
        return this;
    }

    public boolean test(DynamicObject obj) {
        String actual = String.valueOf(obj.get(property));
        boolean pass;
        if ("in".equals(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            pass = values.stream().anyMatch(v -> String.valueOf(v).equals(actual));
        } else if ("=".equals(cp)) {
            pass = String.valueOf(value).equals(actual);
        } else {
            // This stub tests only "in" and "=", and any other operator throws, unlike the host's
            // QFilter, which also accepts operators such as ">" and "like".
            throw new UnsupportedOperationException(cp);
        }
        return pass && ands.stream().allMatch(f -> f.test(obj));
    }
}
