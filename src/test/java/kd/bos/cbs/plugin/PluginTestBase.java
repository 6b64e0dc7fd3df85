/*
 * Gives every plugin test the same starting point and helpers. Before each test the store and
 * screen are emptied, the sharding, archive and mc switches are removed from the system
 * properties, and the request context gets a fixed user, org, client, language and account. Rows
 * are built and saved through the same ORM and save helper as the main code, and assertions read
 * the screen lines in order.
 */
package kd.bos.cbs.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.lang.Lang;
import kd.bos.mvc.FormView;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Resets the platform stand-in before each test and drives it as the host does. */
public abstract class PluginTestBase {

    @BeforeEach
    void resetHost() {
        ORM.STORE.clear();
        FormView.SCREEN.clear();
        // Subclass BeforeEach methods run after this one, so a test that needs a switch on sets it
        // there.
        for (String key : new String[] {"xdb.enable", "archive.enable", "archive.account.enable", "mc.server.url"}) {
            System.clearProperty(key);
        }
        RequestContext context = RequestContext.get();
        context.setUserId("7");
        context.setOrgId(100L);
        context.setClient("web");
        context.setLoginIP("127.0.0.1");
        context.setLang(Lang.zh_CN);
        context.setAccountId("1000001");
    }

    /** A new row: id, then property names and values. */
    protected static DynamicObject row(String entity, Object id, Object... properties) {
        DynamicObject row = ORM.create().newDynamicObject(entity);
        row.set("id", id);
        // Properties come in name, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException, and a name that is not a String throws
        // ClassCastException.
        for (int i = 0; i < properties.length; i += 2) {
            row.set((String) properties[i], properties[i + 1]);
        }
        return row;
    }

    protected static DynamicObject save(String entity, Object id, Object... properties) {
        DynamicObject row = row(entity, id, properties);
        // The row is returned so callers such as the archive schema helper can fill its entry
        // collection.
        SaveServiceHelper.save(new DynamicObject[] {row});
        return row;
    }

    /** The lines shown so far that start with the prefix. */
    protected static List<String> shown(String prefix) {
        return FormView.SCREEN.stream().filter(line -> line.startsWith(prefix)).collect(Collectors.toList());
    }

    protected static void assertShown(String line) {
        // Needs an exact match of a whole line, not a prefix.
        assertTrue(FormView.SCREEN.contains(line), () -> line + " not in " + FormView.SCREEN);
    }

    protected static void assertLogged(String... fields) {
        List<String> logs = shown("log: ");
        // Passes only when a single log line holds every field; fields spread over several lines
        // do not count.
        assertTrue(logs.stream().anyMatch(log -> {
            for (String field : fields) {
                if (!log.contains(field)) {
                    return false;
                }
            }
            return true;
        }), () -> String.join(", ", fields) + " not in " + logs);
    }
}
