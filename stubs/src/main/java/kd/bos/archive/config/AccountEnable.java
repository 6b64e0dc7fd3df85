// Stand-in for the platform: the archive switches, from the settings archive.enable and archive.account.enable.
package kd.bos.archive.config;

public class AccountEnable {
    public static boolean isEnable() {
        return Boolean.getBoolean("archive.enable");
    }

    public static boolean isAccountEnable() {
        return Boolean.getBoolean("archive.account.enable");
    }
}
