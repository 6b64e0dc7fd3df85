// Stand-in for the platform: resource texts are the given texts, formatted when arguments are given.
package kd.bos.bundle;

import kd.bos.dataentity.resource.ResManager;

public class BosRes {
    public static String get(String project, String key, String text, Object... args) {
        return ResManager.loadKDString(text, key, project, args);
    }
}
