// Stand-in for the platform: saves rows into the in-memory store, giving a new id to a row without one.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.ORM;

public class SaveServiceHelper {
    public static void save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            if (row.getPkValue() == null) {
                row.set("id", DB.genGlobalLongId());
            }
            ORM.table(row.getEntityName()).put(String.valueOf(row.getPkValue()), row);
        }
    }
}
