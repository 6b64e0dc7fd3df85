// Stand-in for the platform: resource texts are the given texts, formatted when arguments are given.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        return args.length > 0 ? String.format(text, args) : text;
    }
}
