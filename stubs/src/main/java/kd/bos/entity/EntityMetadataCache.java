// Stand-in for the platform: the forms metadata, read from forms.properties on the class path.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

public class EntityMetadataCache {
    private static final Properties FORMS = new Properties();

    static {
        try (Reader in = new InputStreamReader(EntityMetadataCache.class.getResourceAsStream("/forms.properties"),
            StandardCharsets.UTF_8)) {
            FORMS.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String meta(String key) {
        return FORMS.getProperty(key);
    }

    /** The operation's names by language; null for an operation the entity does not have. */
    public static Map<String, Object> getDataEntityOperate(String entityId, String opKey) {
        String name = meta(entityId + ".op." + opKey);
        return name == null ? null : Collections.singletonMap("name", Collections.singletonMap("zh_CN", name));
    }
}
