// Stand-in for the platform: a query condition, "=" or "in", compared as text.
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String field;
    private final String cp;
    private final Object value;

    public QFilter(String field, String cp, Object value) {
        this.field = field;
        this.cp = cp;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public boolean test(DynamicObject row) {
        // Every cp but "in" means "=" here; the platform also supports ">" and "like".
        Collection<?> values = "in".equals(cp) ? (Collection<?>) value : Collections.singleton(value);
        for (Object v : values) {
            if (String.valueOf(v).equals(String.valueOf(row.get(field)))) {
                return true;
            }
        }
        return false;
    }
}
