/*
 * Declares message classes that nest into a tree. An EntryList holds Field entries and one
 * Profile. Each Field points to a Block of Schema.Limit inputs and outputs and Range conditions. A
 * Profile gathers string, Span, Group and Index arrays plus a Counter. Every class extends
 * MessageBase, starts its array fields at zero-length EMPTY constants rather than null, and
 * defines value equality over all its fields plus the inherited unknownFields. hashCode folds
 * those same fields into a 31-multiplier sum, so equal messages always hash alike.
 */
package app.chat;

import java.util.Arrays;

/**
 * Acts only as a namespace: every nested class is static and none reads or writes state on the
 * interface.
 */
public interface GamesProtos {

    public static final class EntryList extends MessageBase {
        /**
         * Zero-length array any EntryList[] field can start from; having no slots, one instance
         * can be shared by every owner.
         */
        public static final EntryList[] EMPTY = new EntryList[0];
        /**
         * Starts empty rather than null, and the two are not interchangeable: a null array hashes
         * differently and Arrays.equals(null, EMPTY) is false.
         */
        public Field[] entries = Field.EMPTY;
        public Profile profile = null;
        public String name = "";

        @Override
        public int hashCode() {
            // Seeds with 17, then for each element multiplies by 31 and adds its hash, or 0 for a
            // null slot. A null array yields 527, which is 17*31 plus 0, so an empty array leaves
            // 17 while a null one leaves 527.
            int result = 17;
            if (this.entries == null) {
                result = 527;
            } else {
                for (int i = 0; i < this.entries.length; i++) {
                    result = (result * 31) + (this.entries[i] == null ? 0 : this.entries[i].hashCode());
                }
            }
            int result2 = (((result * 31) + (this.profile == null ? 0 : this.profile.hashCode())) * 31) + (this.name == null ? 0 : this.name.hashCode());
            // unknownFields is folded in last; int overflow simply wraps, which only reshuffles
            // the hash and never throws.
            return (result2 * 31) + (this.unknownFields == null ? 0 : this.unknownFields.hashCode());
        }

        @Override
        public final boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            // instanceof also rejects a null argument, and because the class is final the check is
            // symmetric between two instances.
            if (!(o instanceof EntryList)) {
                return false;
            }
            EntryList other = (EntryList) o;
            // Arrays.equals compares length and then each element with its own equals; two null
            // arrays are equal, a null and an empty one are not.
            boolean has = Arrays.equals(this.entries, other.entries);
            // Each later check runs only while has is still true, so the first mismatch decides
            // the result.
            if (has) {
                has = this.profile == null ? other.profile == null : this.profile.equals(other.profile);
            }
            if (has) {
                has = this.name == null ? other.name == null : this.name.equals(other.name);
            }
            if (has) {
                has = this.unknownFields == null ? other.unknownFields == null : this.unknownFields.equals(other.unknownFields);
            }
            return has;
        }
    }

    public static final class Field extends MessageBase {
        public static final Field[] EMPTY = new Field[0];
        public String name = "";
        public Schema.Limit type = null;
        public Block block = null;

        @Override
        public int hashCode() {
            int i;
            int i2;
            // Adding 527 (17*31) is the same as seeding with 17. With an empty name and null type,
            // block and unknownFields, each later step adds 0, giving 527*31*31*31 = 15699857.
            int result = (this.name == null ? 0 : this.name.hashCode()) + 527;
            // Stays 0 unless unknownFields is non-null, matching the null-tolerant comparison in
            // equals.
            int i3 = 0;
            if (this.type == null) {
                i = 0;
            } else {
                i = this.type.hashCode();
            }
            int result2 = (result * 31) + i;
            if (this.block == null) {
                i2 = 0;
            } else {
                i2 = this.block.hashCode();
            }
            int result3 = (result2 * 31) + i2;
            if (this.unknownFields != null) {
                i3 = this.unknownFields.hashCode();
            }
            return (result3 * 31) + i3;
        }

        @Override
        public final boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Field)) {
                return false;
            }
            Field other = (Field) o;
            // Null-aware: two null names are equal, while a null name never equals a non-null one,
            // even an empty string.
            boolean has = this.name == null ? other.name == null : this.name.equals(other.name);
            if (has) {
                has = this.type == null ? other.type == null : this.type.equals(other.type);
            }
            if (has) {
                has = this.block == null ? other.block == null : this.block.equals(other.block);
            }
            if (has) {
                has = this.unknownFields == null ? other.unknownFields == null : this.unknownFields.equals(other.unknownFields);
            }
            return has;
        }
    }

    public static final class Block extends MessageBase {
        public static final Block[] EMPTY = new Block[0];
        public Schema.Limit[] inputs = Schema.Limit.EMPTY;
        public Schema.Limit[] outputs = Schema.Limit.EMPTY;
        public Range[] conditions = Range.EMPTY;

        @Override
        public int hashCode() {
            // The three arrays are folded one after another into one running value; only the first
            // uses the 527 shortcut for null.
            int result = 17;
            if (this.inputs == null) {
                result = 527;
            } else {
                for (int i = 0; i < this.inputs.length; i++) {
                    result = (result * 31) + (this.inputs[i] == null ? 0 : this.inputs[i].hashCode());
                }
            }
            if (this.outputs == null) {
                // A null array past the first adds nothing but one multiply by 31, the same as
                // hashing a single 0 term.
                result *= 31;
            } else {
                for (int i = 0; i < this.outputs.length; i++) {
                    result = (result * 31) + (this.outputs[i] == null ? 0 : this.outputs[i].hashCode());
                }
            }
            if (this.conditions == null) {
                result *= 31;
            } else {
                for (int i = 0; i < this.conditions.length; i++) {
                    result = (result * 31) + (this.conditions[i] == null ? 0 : this.conditions[i].hashCode());
                }
            }
            return (result * 31) + (this.unknownFields == null ? 0 : this.unknownFields.hashCode());
        }

        @Override
        public final boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Block)) {
                return false;
            }
            Block other = (Block) o;
            // Checks inputs, outputs, then conditions, matching the order they enter hashCode.
            boolean has = Arrays.equals(this.inputs, other.inputs);
            if (has) {
                has = Arrays.equals(this.outputs, other.outputs);
            }
            if (has) {
                has = Arrays.equals(this.conditions, other.conditions);
            }
            if (has) {
                has = this.unknownFields == null ? other.unknownFields == null : this.unknownFields.equals(other.unknownFields);
            }
            return has;
        }
    }

    public static final class Range extends MessageBase {
        public static final Range[] EMPTY = new Range[0];
        public String label = "";
        public long minValue = 0;
        /**
         * Defaults to the largest int value, held in a long field.
         */
        public long maxValue = 2147483647L;
        public boolean required = false;
        public long offset = 0;

        @Override
        public int hashCode() {
            int result = (this.label == null ? 0 : this.label.hashCode()) + 527;
            // Folds a long to an int by XOR of its high and low halves, the same value
            // Long.hashCode gives. For the default maxValue the high half is 0, so it adds
            // 2147483647.
            int result2 = ((result * 31) + ((int) (this.minValue ^ (this.minValue >>> 32)))) * 31;
            // A boolean contributes 1 when true and 2 when false, so a default Range adds 2 here.
            int result3 = ((result2 + ((int) (this.maxValue ^ (this.maxValue >>> 32)))) * 31) + (this.required ? 1 : 2);
            int result4 = ((result3 * 31) + ((int) (this.offset ^ (this.offset >>> 32)))) * 31;
            int result5 = result4 + (this.unknownFields == null ? 0 : this.unknownFields.hashCode());
            return result5;
        }

        @Override
        public final boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Range)) {
                return false;
            }
            Range other = (Range) o;
            boolean has = this.label == null ? other.label == null : this.label.equals(other.label);
            if (has) {
                // The long fields are compared with ==, matching the exact-value folding in
                // hashCode.
                has = this.minValue == other.minValue;
            }
            if (has) {
                has = this.maxValue == other.maxValue;
            }
            if (has) {
                has = this.required == other.required;
            }
            if (has) {
                has = this.offset == other.offset;
            }
            if (has) {
                has = this.unknownFields == null ? other.unknownFields == null : this.unknownFields.equals(other.unknownFields);
            }
            return has;
        }
    }

    public static final class Profile extends MessageBase {
        /**
         * Private table read only by decodeString.
         */
        private static final byte[] encodedBytes = {9, -19, -13, 7};
        private static int decodeKey = 52;
        public static final Profile[] EMPTY = new Profile[0];
        public String[] keys = EmptyArrays.EMPTY_STRINGS;
        public String[] values = EmptyArrays.EMPTY_STRINGS;
        public Schema.Limit[] bindings = Schema.Limit.EMPTY;
        public Span[] types = Span.EMPTY;
        public Group[] alternatives = Group.EMPTY;
        public Group[] options = Group.EMPTY;
        public Group[] variants = Group.EMPTY;
        public Index[] details = Index.EMPTY;
        public String title = "";
        public String subtitle = "";
        /**
         * Computed by decodeString for every new instance and interned, so all instances share one
         * String object for it; equals below still compares it by content.
         */
        public String tag = decodeString((short) 0, -1, (byte) 0).intern();
        public String description = "";
        public Counter range = null;
        public float weight = 0.0f;
        public boolean enabled = false;
        public String[] aliases = EmptyArrays.EMPTY_STRINGS;
        public int priority = 0;

        @Override
        public int hashCode() {
            // Folds the eight arrays keys through details in order, then the four strings, range,
            // weight, enabled, aliases, priority and unknownFields.
            int result = 17;
            if (this.keys == null) {
                result = 527;
            } else {
                for (int i = 0; i < this.keys.length; i++) {
                    result = (result * 31) + (this.keys[i] == null ? 0 : this.keys[i].hashCode());
                }
            }
            if (this.values == null) {
                result *= 31;
            } else {
                for (int i = 0; i < this.values.length; i++) {
                    result = (result * 31) + (this.values[i] == null ? 0 : this.values[i].hashCode());
                }
            }
            if (this.bindings == null) {
                result *= 31;
            } else {
                for (int i = 0; i < this.bindings.length; i++) {
                    result = (result * 31) + (this.bindings[i] == null ? 0 : this.bindings[i].hashCode());
                }
            }
            if (this.types == null) {
                result *= 31;
            } else {
                for (int i = 0; i < this.types.length; i++) {
                    result = (result * 31) + (this.types[i] == null ? 0 : this.types[i].hashCode());
                }
            }
            if (this.alternatives == null) {
                result *= 31;
            } else {
                for (int i = 0; i < this.alternatives.length; i++) {
                    result = (result * 31) + (this.alternatives[i] == null ? 0 : this.alternatives[i].hashCode());
                }
            }
            if (this.options == null) {
                result *= 31;
            } else {
                for (int i = 0; i < this.options.length; i++) {
                    result = (result * 31) + (this.options[i] == null ? 0 : this.options[i].hashCode());
                }
            }
            if (this.variants == null) {
                result *= 31;
            } else {
                for (int i = 0; i < this.variants.length; i++) {
                    result = (result * 31) + (this.variants[i] == null ? 0 : this.variants[i].hashCode());
                }
            }
            if (this.details == null) {
                result *= 31;
            } else {
                for (int i = 0; i < this.details.length; i++) {
                    result = (result * 31) + (this.details[i] == null ? 0 : this.details[i].hashCode());
                }
            }
            int result2 = (result * 31) + (this.title == null ? 0 : this.title.hashCode());
            result2 = (result2 * 31) + (this.subtitle == null ? 0 : this.subtitle.hashCode());
            result2 = (result2 * 31) + (this.tag == null ? 0 : this.tag.hashCode());
            result2 = (result2 * 31) + (this.description == null ? 0 : this.description.hashCode());
            // floatToIntBits hashes the exact bit pattern of weight, consistent with the
            // comparison in equals.
            result2 = (((((result2 * 31) + (this.range == null ? 0 : this.range.hashCode())) * 31) + Float.floatToIntBits(this.weight)) * 31) + (this.enabled ? 1 : 2);
            if (this.aliases == null) {
                result2 *= 31;
            } else {
                for (int i = 0; i < this.aliases.length; i++) {
                    result2 = (result2 * 31) + (this.aliases[i] == null ? 0 : this.aliases[i].hashCode());
                }
            }
            // priority is added as its own int value before the final multiply by 31.
            int result3 = ((result2 * 31) + this.priority) * 31;
            return result3 + (this.unknownFields == null ? 0 : this.unknownFields.hashCode());
        }

        @Override
        public final boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Profile)) {
                return false;
            }
            Profile other = (Profile) o;
            boolean has = Arrays.equals(this.keys, other.keys);
            if (has) {
                has = Arrays.equals(this.values, other.values);
            }
            if (has) {
                has = Arrays.equals(this.bindings, other.bindings);
            }
            if (has) {
                has = Arrays.equals(this.types, other.types);
            }
            if (has) {
                has = Arrays.equals(this.alternatives, other.alternatives);
            }
            if (has) {
                has = Arrays.equals(this.options, other.options);
            }
            if (has) {
                has = Arrays.equals(this.variants, other.variants);
            }
            if (has) {
                has = Arrays.equals(this.details, other.details);
            }
            if (has) {
                has = this.title == null ? other.title == null : this.title.equals(other.title);
            }
            if (has) {
                has = this.subtitle == null ? other.subtitle == null : this.subtitle.equals(other.subtitle);
            }
            if (has) {
                has = this.tag == null ? other.tag == null : this.tag.equals(other.tag);
            }
            if (has) {
                has = this.description == null ? other.description == null : this.description.equals(other.description);
            }
            if (has) {
                has = this.range == null ? other.range == null : this.range.equals(other.range);
            }
            if (has) {
                // Comparing bit patterns makes NaN equal to NaN and keeps 0.0f apart from -0.0f,
                // unlike ==, so equals agrees with hashCode.
                has = Float.floatToIntBits(this.weight) == Float.floatToIntBits(other.weight);
            }
            if (has) {
                has = this.enabled == other.enabled;
            }
            if (has) {
                // aliases is checked after the scalar fields, at the same point it enters
                // hashCode.
                has = Arrays.equals(this.aliases, other.aliases);
            }
            if (has) {
                has = this.priority == other.priority;
            }
            if (has) {
                has = this.unknownFields == null ? other.unknownFields == null : this.unknownFields.equals(other.unknownFields);
            }
            return has;
        }

        // Builds a string by accumulating steps from the encoded byte table.
        private static String decodeString(short count, int pos, byte delta) {
            int j = 0;
            byte[] source = encodedBytes;
            // The first output byte comes from count; each later byte is the previous one plus the
            // next table entry.
            int value = 48 - count * 4;
            // index is bumped before each table read, so reads start at pos+5; they must stay
            // inside the table or an ArrayIndexOutOfBoundsException is thrown.
            int index = pos + 4;
            // length is 1 - 2*delta, so delta must be 0 or below; delta 1 gives -1 and new byte[]
            // throws NegativeArraySizeException.
            int length = 1 - delta * 2;
            byte[] buf = new byte[length];
            int last = length - 1;
            if (source == null) {
                value += index;
            }
            while (true) {
                buf[j] = (byte) value;
                index++;
                // Returns right after filling the last slot, so the table is read length - 1
                // times.
                if (j == last) {
                    // The String(byte[], int) constructor with high byte 0 turns each byte into
                    // the char with the same low 8 bits, treating negative bytes as 128 to 255.
                    return new String(buf, 0);
                }
                byte step = source[index];
                j++;
                value += step;
            }
        }
    }

    public static final class Counter extends MessageBase {
        public static final Counter[] EMPTY = new Counter[0];
        /**
         * scale defaults to 1 while the other fields default to 0.
         */
        public int scale = 1;
        public int offset = 0;
        public int count = 0;

        @Override
        public int hashCode() {
            // With default fields and null unknownFields: 1 + 527 = 528, then 528*31*31*31 =
            // 15729648, returned unchanged.
            int result = this.scale + 527;
            int result2 = ((((result * 31) + this.offset) * 31) + this.count) * 31;
            // unknownFields is added only when present; otherwise the folded value is returned as
            // is.
            if (this.unknownFields != null) {
                return result2 + this.unknownFields.hashCode();
            }
            return result2;
        }

        @Override
        public final boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Counter)) {
                return false;
            }
            Counter other = (Counter) o;
            boolean has = this.scale == other.scale;
            if (has) {
                has = this.offset == other.offset;
            }
            if (has) {
                has = this.count == other.count;
            }
            if (has) {
                has = this.unknownFields == null ? other.unknownFields == null : this.unknownFields.equals(other.unknownFields);
            }
            return has;
        }
    }

    public static final class Index extends MessageBase {
        public static final Index[] EMPTY = new Index[0];
        /**
         * Ten int arrays that equals and hashCode treat as one ordered sequence of fields.
         */
        public int[] ids = EmptyArrays.EMPTY_INTS;
        public int[] keys = EmptyArrays.EMPTY_INTS;
        public int[] ranks = EmptyArrays.EMPTY_INTS;
        public int[] sizes = EmptyArrays.EMPTY_INTS;
        public int[] weights = EmptyArrays.EMPTY_INTS;
        public int[] counts = EmptyArrays.EMPTY_INTS;
        public int[] limits = EmptyArrays.EMPTY_INTS;
        public int[] masks = EmptyArrays.EMPTY_INTS;
        public int[] levels = EmptyArrays.EMPTY_INTS;
        public int[] codes = EmptyArrays.EMPTY_INTS;

        @Override
        public int hashCode() {
            int result = 17;
            if (this.ids == null) {
                result = 527;
            } else {
                for (int i = 0; i < this.ids.length; i++) {
                    // An int element is added as its own hash, with no call needed.
                    result = (result * 31) + this.ids[i];
                }
            }
            // Array boundaries are not marked in the sum: ids [1] with empty keys and empty ids
            // with keys [1] both give 528 at this point. equals still tells them apart, so only
            // the hash collides.
            if (this.keys == null) {
                result *= 31;
            } else {
                for (int i = 0; i < this.keys.length; i++) {
                    result = (result * 31) + this.keys[i];
                }
            }
            if (this.ranks == null) {
                result *= 31;
            } else {
                for (int i = 0; i < this.ranks.length; i++) {
                    result = (result * 31) + this.ranks[i];
                }
            }
            if (this.sizes == null) {
                result *= 31;
            } else {
                for (int i = 0; i < this.sizes.length; i++) {
                    result = (result * 31) + this.sizes[i];
                }
            }
            if (this.weights == null) {
                result *= 31;
            } else {
                for (int i = 0; i < this.weights.length; i++) {
                    result = (result * 31) + this.weights[i];
                }
            }
            if (this.counts == null) {
                result *= 31;
            } else {
                for (int i = 0; i < this.counts.length; i++) {
                    result = (result * 31) + this.counts[i];
                }
            }
            if (this.limits == null) {
                result *= 31;
            } else {
                for (int i = 0; i < this.limits.length; i++) {
                    result = (result * 31) + this.limits[i];
                }
            }
            if (this.masks == null) {
                result *= 31;
            } else {
                for (int i = 0; i < this.masks.length; i++) {
                    result = (result * 31) + this.masks[i];
                }
            }
            if (this.levels == null) {
                result *= 31;
            } else {
                for (int i = 0; i < this.levels.length; i++) {
                    result = (result * 31) + this.levels[i];
                }
            }
            if (this.codes == null) {
                result *= 31;
            } else {
                for (int i = 0; i < this.codes.length; i++) {
                    result = (result * 31) + this.codes[i];
                }
            }
            return (result * 31) + (this.unknownFields == null ? 0 : this.unknownFields.hashCode());
        }

        @Override
        public final boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Index)) {
                return false;
            }
            Index other = (Index) o;
            // Compares the ten arrays in declaration order and stops at the first that differs.
            boolean has = Arrays.equals(this.ids, other.ids);
            if (has) {
                has = Arrays.equals(this.keys, other.keys);
            }
            if (has) {
                has = Arrays.equals(this.ranks, other.ranks);
            }
            if (has) {
                has = Arrays.equals(this.sizes, other.sizes);
            }
            if (has) {
                has = Arrays.equals(this.weights, other.weights);
            }
            if (has) {
                has = Arrays.equals(this.counts, other.counts);
            }
            if (has) {
                has = Arrays.equals(this.limits, other.limits);
            }
            if (has) {
                has = Arrays.equals(this.masks, other.masks);
            }
            if (has) {
                has = Arrays.equals(this.levels, other.levels);
            }
            if (has) {
                has = Arrays.equals(this.codes, other.codes);
            }
            if (has) {
                has = this.unknownFields == null ? other.unknownFields == null : this.unknownFields.equals(other.unknownFields);
            }
            return has;
        }
    }

    public static final class Group extends MessageBase {
        public static final Group[] EMPTY = new Group[0];
        public int[] items = EmptyArrays.EMPTY_INTS;
        public int start = 0;
        public int end = 0;
        public boolean hidden = false;
        public boolean locked = false;

        @Override
        public int hashCode() {
            int result = 17;
            if (this.items == null) {
                result = 527;
            } else {
                for (int i = 0; i < this.items.length; i++) {
                    result = (result * 31) + this.items[i];
                }
            }
            // Folds start, end and then the two booleans, each boolean as 1 for true and 2 for
            // false.
            int result2 = ((((((((result * 31) + this.start) * 31) + this.end) * 31) + (this.hidden ? 1 : 2)) * 31) + (this.locked ? 1 : 2));
            int result3 = (result2 * 31) + (this.unknownFields == null ? 0 : this.unknownFields.hashCode());
            return result3;
        }

        @Override
        public final boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Group)) {
                return false;
            }
            Group other = (Group) o;
            // Arrays.equals on int[] compares values element by element, so two Groups built from
            // separate arrays with the same items are equal.
            boolean has = Arrays.equals(this.items, other.items);
            if (has) {
                has = this.start == other.start;
            }
            if (has) {
                has = this.end == other.end;
            }
            if (has) {
                has = this.hidden == other.hidden;
            }
            if (has) {
                has = this.locked == other.locked;
            }
            if (has) {
                has = this.unknownFields == null ? other.unknownFields == null : this.unknownFields.equals(other.unknownFields);
            }
            return has;
        }
    }

    public static final class Span extends MessageBase {
        public static final Span[] EMPTY = new Span[0];
        public int minIndex = 0;
        public int maxIndex = 0;

        @Override
        public int hashCode() {
            // For minIndex 1 and maxIndex 2: (1 + 527)*31 + 2 = 16370, and with null unknownFields
            // the result is 16370*31 = 507470.
            int result = ((this.minIndex + 527) * 31) + this.maxIndex;
            int result2 = (result * 31) + (this.unknownFields == null ? 0 : this.unknownFields.hashCode());
            return result2;
        }

        @Override
        public final boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Span)) {
                return false;
            }
            Span other = (Span) o;
            // Both indices must match; nothing here checks that minIndex is at most maxIndex.
            boolean has = this.minIndex == other.minIndex;
            if (has) {
                has = this.maxIndex == other.maxIndex;
            }
            if (has) {
                has = this.unknownFields == null ? other.unknownFields == null : this.unknownFields.equals(other.unknownFields);
            }
            return has;
        }
    }
}
