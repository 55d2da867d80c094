// Stand-in for a Play Services (analytics) internal that the app.chat copies CrashReport, TargetData
// and AnalyticsEvent extend (Play Services is not served); only the members they use.
package app.chat;

import java.util.Map;
import java.util.TreeMap;

/** A hit payload that can merge its set fields into another payload of its kind. */
public abstract class Payload<T extends Payload<T>> {
    /** Copies the fields set here into target. */
    public abstract void copyTo(T target);

    /**
     * "key=value" pairs in key order, joined by ", "; values that are unset (null, empty, zero or
     * false) are left out.
     */
    protected static String formatMap(Map<String, Object> map) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(map).entrySet()) {
            Object value = entry.getValue();
            if (value == null || "".equals(value) || Boolean.FALSE.equals(value)
                    || (value instanceof Number && ((Number) value).doubleValue() == 0)) {
                continue;
            }
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(entry.getKey()).append('=').append(value);
        }
        return text.toString();
    }
}
