// Stand-in for the platform: reads the creation time back from an id of DB.genGlobalLongId.
package kd.bos.id;

import java.util.Date;

public class ID {
    public static Date getCreateTime(long id) {
        return new Date(id >>> 12);
    }
}
