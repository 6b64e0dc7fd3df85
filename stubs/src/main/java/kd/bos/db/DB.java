// Stand-in for the platform: the database access the plug-ins use, on the in-memory store.
package kd.bos.db;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.orm.ORM;

public class DB {
    private static final Pattern TRUNCATE = Pattern.compile("(?i)\\s*truncate\\s+table\\s+t_(\\w+)\\s*");
    private static long lastId;

    /** Runs "truncate table t_X" by emptying entity bos_X. */
    public static void execute(DBRoute route, String sql, Object... params) {
        Matcher m = TRUNCATE.matcher(sql);
        if (!m.matches()) {
            throw new UnsupportedOperationException(sql);
        }
        ORM.table("bos_" + m.group(1)).clear();
    }

    /** The id carries its creation time in milliseconds above 12 bits of sequence. */
    public static synchronized long genGlobalLongId() {
        lastId = Math.max(lastId + 1, System.currentTimeMillis() << 12);
        return lastId;
    }

    public static boolean isXDBEnable() {
        return Boolean.getBoolean("xdb.enable");
    }

    public static <T> T __setupExtContextForUsingXdbTableManager(DBRoute route, boolean b, Callable<T> callable)
        throws Exception {
        return callable.call();
    }
}
