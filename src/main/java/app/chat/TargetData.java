/*
 * Holds three strings (primary, secondary and target) as a Payload. toString maps them for the
 * inherited formatMap, taking the first two keys from decodeString instead of literals. copyTo
 * merges only non-empty fields into another instance.
 */
package app.chat;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class TargetData extends Payload<TargetData> {
    private static final byte[] keyData = new byte[]{25, (byte) -125, (byte) -118, 116, 1, (byte) -14, 14, (byte) -3, 4, 12, (byte) -12, 0, 11, 0, 10};
    private static int limit = 131;
    public String primary;
    public String secondary;
    public String target;

    // Builds an obfuscated string from the bytes in keyData.
    private static String decodeString(int seed, byte shift, short start) {
        byte[] keys = keyData;
        // shift sets the first byte, stepping by 13 per unit. start fixes the length as 7 minus
        // start, so a larger start gives a shorter string. seed sets where reading begins in the
        // table, stepping by 5 per unit.
        int value = 110 - shift * 13;
        int pos = 0;
        int length = 7 - start;
        int index = 8 - seed * 5;
        byte[] out = new byte[length];
        int last = length - 1;
        if (keys == null) {
            value = value + -index + 3;
        }
        while (true) {
            index++;
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            pos++;
            // Each later byte is the previous one minus the next table entry plus 3, truncated to
            // 8 bits when stored. String(byte[], 0) turns each byte into a char from 0 to 255.
            value = value + -keys[index] + 3;
        }
    }

    @Override
    public String toString() {
        Map<String, Object> map = new HashMap<>();
        // The arguments come from keyData[11] here and keyData[4] below, so editing the table
        // changes both map keys.
        byte b = (byte) keyData[11];
        byte b2 = (byte) (b);
        map.put(decodeString(b, b2, b2).intern(), this.primary);
        byte b3 = (byte) keyData[4];
        byte b4 = (byte) (b3);
        map.put(decodeString(b3, b4, b4).intern(), this.secondary);
        map.put("target", this.target);
        return formatMap(map);
    }

    public String getPrimary() {
        return this.primary;
    }

    public void setPrimary(String str) {
        this.primary = str;
    }

    @Override
    public void copyTo(TargetData target) {
        if (!TextUtils.isEmpty(this.primary)) {
            target.setPrimary(this.primary);
        }
        if (!TextUtils.isEmpty(this.secondary)) {
            target.setSecondary(this.secondary);
        }
        if (!TextUtils.isEmpty(this.target)) {
            target.setTarget(this.target);
        }
    }

    public String getSecondary() {
        return this.secondary;
    }

    public void setSecondary(String str) {
        this.secondary = str;
    }

    public String getTarget() {
        return this.target;
    }

    public void setTarget(String str) {
        this.target = str;
    }
}
