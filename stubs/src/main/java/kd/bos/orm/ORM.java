// Stand-in for the platform: the ORM over one in-memory store of DynamicObjects by entity and primary key.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class ORM {
    /** entity -> primary key (as text) -> row, in the order saved */
    public static final Map<String, Map<String, DynamicObject>> STORE = new HashMap<>();

    public static ORM create() {
        return new ORM();
    }

    public DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }

    public static Map<String, DynamicObject> table(String entity) {
        return STORE.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    public static List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            boolean match = true;
            for (QFilter filter : filters) {
                match &= filter.test(row);
            }
            if (match) {
                rows.add(row);
            }
        }
        return rows;
    }
}
