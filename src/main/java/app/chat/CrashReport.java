/*
 * Carries a crash description and a fatal flag as a Payload. toString maps both fields for the
 * inherited formatMap, and copyTo merges them into another report.
 */
package app.chat;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class CrashReport extends Payload<CrashReport> {
    public String description;
    public boolean fatal;

    @Override
    public String toString() {
        Map<String, Object> map = new HashMap<>();
        map.put("description", this.description);
        map.put("fatal", this.fatal);
        return formatMap(map);
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String str) {
        this.description = str;
    }

    /**
     * Only a non-empty description and a true flag are copied, so the target's fields can be set
     * but never cleared or reset to false.
     */
    @Override
    public void copyTo(CrashReport report) {
        if (!TextUtils.isEmpty(this.description)) {
            report.setDescription(this.description);
        }
        if (this.fatal) {
            report.setFatal(this.fatal);
        }
    }

    public void setFatal(boolean bool) {
        this.fatal = bool;
    }

    public boolean isFatal() {
        return this.fatal;
    }
}
