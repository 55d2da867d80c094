/*
 * Holds an analytics event's category, name, label and numeric value as a Payload of its own type.
 * toString collects the four fields into a map for the inherited formatMap. copyTo merges only the
 * fields that are set into another event.
 */
package app.chat;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsEvent extends Payload<AnalyticsEvent> {
    private static final byte[] keyData = new byte[]{75, (byte) -46, 125, (byte) -23, (byte) -1, 14, (byte) -14, 3, (byte) -4};
    private static int limit = 200;
    private String category;
    private String name;
    private String label;
    private long value;

    // Builds an obfuscated string from the bytes in keyData.
    private static String decodeString(byte seed, int shift, byte start) {
        byte[] keys = keyData;
        // Each unit of seed adds two bytes to the output on top of a base of six.
        int length = seed * 2 + 6;
        int index = start + 4;
        int value = 97 - shift * 3;
        int pos = 0;
        byte[] out = new byte[length];
        if (keys == null) {
            value = length + value + 3;
        }
        while (true) {
            index++;
            out[pos++] = (byte) value;
            if (pos == length) {
                return new String(out, 0);
            }
            // Each later byte is the previous one plus the next table entry plus 3, truncated to 8
            // bits when stored. index is advanced before use, so the first entry read is at start
            // + 5. String(byte[], 0) maps each byte to a char from 0 to 255.
            value = value + keys[index] + 3;
        }
    }

    @Override
    public String toString() {
        Map<String, Object> map = new HashMap<>();
        map.put("category", this.category);
        // The key for name is built by decodeString from arguments taken out of keyData rather
        // than written as a literal, so editing the table changes this key. intern returns the
        // pooled instance of the result.
        byte b = (byte) (keyData[4] + 1);
        map.put(decodeString(b, b, keyData[4]).intern(), this.name);
        map.put("label", this.label);
        map.put("value", this.value);
        return formatMap(map);
    }

    public String getCategory() {
        return this.category;
    }

    public void setValue(long l) {
        this.value = l;
    }

    public void setCategory(String str) {
        this.category = str;
    }

    /**
     * Null or empty strings and a zero value are skipped, so this event can set the target's
     * fields but never clear them, and a value of exactly 0 is never copied.
     */
    @Override
    public void copyTo(AnalyticsEvent event) {
        if (!TextUtils.isEmpty(this.category)) {
            event.setCategory(this.category);
        }
        if (!TextUtils.isEmpty(this.name)) {
            event.setName(this.name);
        }
        if (!TextUtils.isEmpty(this.label)) {
            event.setLabel(this.label);
        }
        if (this.value != 0) {
            event.setValue(this.value);
        }
    }

    public String getName() {
        return this.name;
    }

    public void setName(String str) {
        this.name = str;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String str) {
        this.label = str;
    }

    public long getValue() {
        return this.value;
    }
}
