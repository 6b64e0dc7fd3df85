// Stand-in for the platform: the deployed apps, from the forms metadata.
package kd.bos.entity;

public class AppMetadataCache {
    /** null where no app of that number is deployed */
    public static AppInfo getAppInfo(String appNumber) {
        String id = EntityMetadataCache.meta("app." + appNumber);
        return id == null ? null : new AppInfo(id);
    }
}
