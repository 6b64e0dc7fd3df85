// Stand-in for the platform: deletes rows from the in-memory store.
package kd.bos.data;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataWriter {
    public static void delete(String entity, QFilter[] filters) {
        for (DynamicObject row : ORM.find(entity, filters)) {
            ORM.table(entity).remove(String.valueOf(row.getPkValue()));
        }
    }
}
