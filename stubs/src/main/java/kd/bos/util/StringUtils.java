// Stand-in for the platform: the same string checks under kd.bos.util.
package kd.bos.util;

public class StringUtils extends kd.bos.dataentity.utils.StringUtils {
}
