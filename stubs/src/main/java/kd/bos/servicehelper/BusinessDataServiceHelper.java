// Stand-in for the platform: loads rows from the in-memory store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject loadSingle(Object pk, String entity) {
        return ORM.table(entity).get(String.valueOf(pk));
    }

    public static DynamicObject loadSingle(String entity, String selectFields, QFilter[] filters) {
        DynamicObject[] rows = load(entity, selectFields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    /**
     * selectFields is ignored; the platform loads just those fields.
     */
    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return ORM.find(entity, filters).toArray(new DynamicObject[0]);
    }
}
