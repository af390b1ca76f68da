// Stand-in for the host platform's StringUtils.
package kd.bos.orm.util;

public class StringUtils {
    public static boolean isEmpty(String value) {
        return null == value || value.isEmpty();
    }
}
