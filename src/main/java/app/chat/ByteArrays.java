package app.chat;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A class to handle conversions using arrays of bytes.
 */
public class ByteArrays
{
    /**
     * Indicates whether values are handled as little-endian. Always {@code false}, so every conversion uses
     * big-endian order.
     * 
     * @return Whether values are handled as little-endian.
     */
    public static boolean isLittleEndian()
    {
        // Every LE/BE pair below branches on this value. Since it returns false, each "LE" method
        // produces exactly the same bytes as its "BE" counterpart.
        return false;
    }

    /**
     * Converts an integer value to a byte.
     * 
     * @param value
     *        Value to convert to a byte.
     * @return The converted value.
     */
    public static byte toByte(int value)
    {
        // Only the low 8 bits are kept, so 300 becomes 44 and 255 becomes -1.
        return (byte)value;
    }

    /**
     * Converts a signed byte into its unsigned value.
     * 
     * @param value
     *        Value to be converted.
     * @return The converted value.
     */
    public static int toUnsigned(byte value)
    {
        // Adding 256 maps -128..-1 onto 128..255 (-1 becomes 255), so the result is always in
        // 0..255.
        if(value < 0)
        {
            return value + 256;
        }
        return value;
    }

    /**
     * Shifts to the right, after a conversion into an unsigned byte first.
     * 
     * @param b
     *        Byte to shift.
     * @param n
     *        Number of bits to shift.
     * @return The unsigned shift of the value.
     */
    public static byte shiftRight(byte b, int n)
    {
        // The value is made unsigned first so zeros shift in from the left. 0x80 >> 1 gives 0x40
        // (64), where a signed shift would give -64.
        return (byte)(toUnsigned(b) >> n);
    }
    
    /**
     * Shifts to the left, after a conversion into an unsigned byte first.
     * 
     * @param b
     *        Byte to shift.
     * @param n
     *        Number of bits to shift.
     * @return The unsigned shift of the value.
     */
    public static byte shiftLeft(byte b, int n)
    {
        // The cast drops bits pushed past the eighth, so 0x81 << 1 is 0x102 and becomes 0x02.
        return (byte)(toUnsigned(b) << n);
    }

    /**
     * Indicates whether two arrays of bytes are equivalent.
     * 
     * @param array1
     *        The first array to compare.
     * @param array2
     *        The second array to compare.
     * @return Whether the two vectors have the same lengths and content.
     */
    public static boolean arraysEqual(byte[] array1, byte[] array2)
    {
        // Two null arrays count as equal, but a null array never equals a non-null one.
        if(array1 == null && array2 == null)
        {
            return true;
        }
        if(array1 == null || array2 == null)
        {
            return false;
        }

        if(array1.length != array2.length)
        {
            return false;
        }

        for(int i = 0; i < array1.length; i++)
        {
            if(array1[i] != array2[i])
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Indicates whether two arrays of bytes are equivalent.
     * 
     * @param firstArray
     *        The first array to compare.
     * @param firstOffset
     *        The first index within the first array.
     * @param secondArray
     *        The second array to compare.
     * @param secondOffset
     *        The first index withing the second array.
     * @param length
     *        The number of elements to compare.
     * @return {@code true}, if the compared portions of the arrays have the same content. {@code false} otherwise.
     */
    public static boolean rangesEqual(byte[] firstArray, int firstOffset, byte[] secondArray, int secondOffset, int length)
    {
        if(firstArray == null && secondArray == null)
        {
            return true;
        }
        if(firstArray == null || secondArray == null)
        {
            return false;
        }

        // A range that runs past the end of either array gives false rather than an exception.
        if(firstArray.length < firstOffset + length || secondArray.length < secondOffset + length)
        {
            return false;
        }

        for(int i = 0; i < length; i++)
        {
            if(firstArray[firstOffset + i] != secondArray[secondOffset + i])
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Indicates whether two arrays of bytes are equivalent in a constant amount of time.
     * 
     * @param array1
     *        The first array to compare.
     * @param array2
     *        The second array to compare.
     * @return Whether the two vectors have the same lengths and content.
     */
    public static boolean arraysEqualConstantTime(byte[] array1, byte[] array2)
    {
        // The null rules are the same as in arraysEqual.
        if(array1 == null && array2 == null)
        {
            return true;
        }
        if(array1 == null || array2 == null)
        {
            return false;
        }

        if(array1.length != array2.length)
        {
            return false;
        }

        boolean equal = true;

        // The loop does not stop at the first mismatch, so for equal-length inputs the work
        // depends only on the length.
        for(int i = 0; i < array1.length; i++)
        {
            if(array1[i] != array2[i])
            {
                equal = false;
            }
        }

        return equal;
    }

    /**
     * Creates a new byte array, containing a copy of the content of the input array beginning from the given index. 
     * 
     * @param array
     *        The array to copy.
     * @param index
     *        The index to start.
     * @return The copy.
     */
    public static byte[] copyFrom(byte[] array, int index)
    {
        // This copies from index to the end. An index equal to array.length gives an empty array.
        return copyRange(array, index, array.length - index);
    }

    /**
     * Creates a new byte array, containing a copy of the content of the input array beginning from the given index,
     * with given the length.
     * 
     * @param array
     *        The array to copy.
     * @param index
     *        The copyed data's offset within the input array.
     * @param length
     *        The copyed data length.
     * @return The copy.
     */
    public static byte[] copyRange(byte[] array, int index, int length)
    {
        // A zero length gives an empty array. A range past the end throws
        // ArrayIndexOutOfBoundsException.
        byte[] r = new byte[length];

        for(int i = 0; i < length; i++)
        {
            r[i] = array[index + i];
        }

        return r;
    }

    /**
     * Reverses the contents of an array of bytes. <strong>It is modified in place</strong>.
     * 
     * @param array
     *        Array to reverse in place.
     */
    public static void reverse(byte[] array)
    {
        // Only the first half is walked, and each byte is swapped with its mirror. With an odd
        // length the middle byte stays put, so {1,2,3} becomes {3,2,1}.
        for(int i = 0; i < array.length / 2; i++)
        {
            byte temp = array[array.length - i - 1];
            array[array.length - i - 1] = array[i];
            array[i] = temp;
        }
    }

    /**
     * Copies the contents of one array of bytes to another.
     * 
     * @param sourceArray
     *        Source array.
     * @param sourceIndex
     *        Index of the first byte from the source array to copy.
     * @param destinationArray
     *        Destination array.
     * @param destinationIndex
     *        Index of the position to place the first byte.
     * @param length
     *        Number of bytes to copy.
     */
    public static void copy(byte[] sourceArray, int sourceIndex, byte[] destinationArray, int destinationIndex, int length)
    {
        // Arguments follow System.arraycopy order. Overlapping ranges in one array are copied as
        // if through a temporary buffer.
        System.arraycopy(sourceArray, sourceIndex, destinationArray, destinationIndex, length);
    }

    /**
     * Fills an array with a given value.
     * 
     * @param array
     *        Array to fill.
     * @param index
     *        The index of the first byte to be filled.
     * @param length
     *        The number of bytes to fill.
     * @param value
     *        Value to fill with.
     */
    public static void fill(byte[] array, int index, int length, int value)
    {
        // The value is cut to its low byte, and the end bound index + length is exclusive.
        Arrays.fill(array, index, index + length, (byte)value);
    }

    /**
     * Converts an array of bytes into the equivalent hex string.
     * 
     * @param array
     *        The array to convert.
     * @return The hexadecimal string representation of the array.
     */
    public static String toHex(byte[] array)
    {
        return toHexRange(array, 0, array.length);
    }

    /**
     * Converts an array of bytes into the equivalent hex string.
     * 
     * @param array
     *        The array to convert.
     * @param index
     *        The array offset, inclusive.
     * @param length
     *        The number of bytes to convert.
     * @return The hexadecimal string representation of the array.
     */
    public static String toHexRange(byte[] array, int index, int length)
    {
        StringBuilder result = new StringBuilder();

        for(int i = index; i < index + length; i++)
        {
            // Masking with 0xFF gives 0..255, so a negative byte yields two digits, not eight. For
            // example, -1 becomes "ff".
            String hex = Integer.toHexString(array[i] & 0xFF);

            // toHexString drops leading zeros, so a single digit is padded. 10 becomes "0a", which
            // keeps exactly two characters per byte.
            if(hex.length() == 1)
            {
                result.append('0');
            }

            result.append(hex);
        }

        return result.toString();
    }

    /**
     * Converts a hex string into an array of bytes.
     * 
     * @param s
     *        The hexadecimal representation of a byte array.
     * @return Converted array of bytes.
     */
    public static byte[] fromHex(String s)
    {
        int len = s.length();
        // Each pair of characters makes one byte, so "0aff" gives {10, -1}.
        byte[] r = new byte[len / 2];

        for(int i = 0; i < len; i += 2)
        {
            // Character.digit accepts both upper and lower case and returns -1 for a non-hex
            // character.
            r[i / 2] = (byte)((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }

        return r;
    }

    /**
     * Converts an array of bytes into a string of the equivalent binary digits, eight per byte.
     * 
     * @param array
     *        The bytes array to convert.
     * @param index
     *        The beginning of the range to be converted.
     * @param length
     *        The number of bytes from the range.
     * @return A string representation of the array.
     */
    public static String toBinary(byte[] array, int index, int length)
    {
        StringBuilder result = new StringBuilder(length * 8);

        for(int i = index; i < index + length; i++)
        {
            // toBinaryString omits leading zeros. Padding to width 8 and swapping the spaces for
            // '0' turns 5 into "00000101".
            result.append(String.format("%8s", Integer.toBinaryString(array[i] & 0xFF)).replace(' ', '0'));
        }

        return result.toString();
    }

    /**
     * Converts a string of 0's and 1's into an array of bytes.
     * The length of the input string should be a multiple of 8. Otherwise, an empty array is returned.
     * 
     * @param binary
     *        The string representation of sequence of bits.
     * @return Converted array of bytes.
     */
    public static byte[] fromBinary(String binary)
    {
        // An empty string, or any length that is not a multiple of 8, gives an empty array.
        if(binary.length() % 8 == 0)
        {
            byte[] result = new byte[binary.length() / 8];

            for(int i = 0, index = 0; i < result.length; i++, index += 8)
            {
                // Parsing in base 2 gives 0..255, and the cast maps "11111111" to -1. Any
                // character other than 0 or 1 throws NumberFormatException.
                result[i] = (byte)Integer.parseInt(binary.substring(index, index + 8), 2);
            }

            return result;
        }

        return new byte[0];
    }

    /**
     * Returns an array of bytes containing an encoded boolean value. Used to store values in byte arrays.
     * 
     * @param value
     *        The value to be encoded into bytes.
     * @return An array of bytes containing the encoded data.
     */
    public static byte[] fromBoolean(boolean value)
    {
        // A single byte holds the value: 1 for true, 0 for false.
        byte[] r = new byte[1];

        if(value)
        {
            r[0] = 1;
        }
        else
        {
            r[0] = 0;
        }

        return r;
    }

    /**
     * Returns an array containing the bytes of a value. Used to store values in byte arrays.
     * 
     * @param value
     *        The value to be encoded into bytes.
     * @return An array of bytes containing the encoded data.
     */
    public static byte[] intToBytesBE(int value)
    {
        byte[] r = new byte[4];
        // ByteBuffer defaults to big-endian, so 0x01020304 is written as {1,2,3,4}.
        ByteBuffer.wrap(r).putInt(value);
        return r;
    }

    /**
     * Returns an array containing the four low-order bytes of a value. Used to store values in byte arrays.
     * 
     * @param value
     *        The value to be encoded into bytes.
     * @return An array of bytes containing the encoded data.
     */
    public static byte[] longToIntBytesBE(long value)
    {
        byte[] b = longToBytesBE(value);

        if(ByteArrays.isLittleEndian())
        {
            return ByteArrays.copyRange(b, 0, 4);
        }
        else
        {
            // In big-endian order the low four bytes are the last four. So 0x100000002L gives
            // {0,0,0,2}, and the higher bits are dropped.
            return ByteArrays.copyRange(b, 4, 4);
        }
    }

    /**
     * Returns an array containing the bytes of a value. Used to store values in byte arrays.
     * 
     * @param value
     *        The value to be encoded into bytes.
     * @return An array of bytes containing the encoded data.
     */
    public static byte[] longToBytesBE(long value)
    {
        byte[] r = new byte[8];
        // Big-endian, so the most significant byte comes first.
        ByteBuffer.wrap(r).putLong(value);
        return r;
    }

    /**
     * Returns an array containing the bytes of a value. Used to store values in byte arrays.
     * 
     * @param value
     *        The value to be encoded into bytes.
     * @return An array of bytes containing the encoded data.
     */
    public static byte[] shortToBytesBE(short value)
    {
        byte[] r = new byte[2];
        ByteBuffer.wrap(r).putShort(value);
        return r;
    }

    /**
     * Returns an array containing the two low-order bytes of a value. Used to store values in byte arrays.
     * 
     * @param value
     *        The value to be encoded into bytes.
     * @return An array of bytes containing the encoded data.
     */
    public static byte[] intToShortBytesBE(int value)
    {
        byte[] b = intToBytesBE(value);

        if(ByteArrays.isLittleEndian())
        {
            return ByteArrays.copyRange(b, 0, 2);
        }
        else
        {
            // The last two bytes hold the low 16 bits, so 0x12345 gives {0x23, 0x45}.
            return ByteArrays.copyRange(b, 2, 2);
        }
    }

    /**
     * Returns an array of bytes containing an encoded boolean value. Used to store values in byte arrays.
     * 
     * @param value
     *        The value to be encoded into bytes.
     * @return An array of bytes containing the encoded data.
     */
    public static byte[] fromBooleanLE(boolean value)
    {
        // A single byte reads the same either way, so reversing it would change nothing.
        byte[] b = fromBoolean(value);

        if(ByteArrays.isLittleEndian())
        {
            reverse(b);
        }

        return b;
    }

    /**
     * Returns an array containing the bytes of a value. Used to store values in byte arrays.
     * 
     * @param value
     *        The value to be encoded into bytes.
     * @return An array of bytes containing the encoded data.
     */
    public static byte[] intToBytesLE(int value)
    {
        // No reversal happens, so the result is big-endian, the same as intToBytesBE.
        byte[] b = intToBytesBE(value);

        if(ByteArrays.isLittleEndian())
        {
            reverse(b);
        }

        return b;
    }

    /**
     * Returns an array containing the four low-order bytes of a value. Used to store values in byte arrays.
     * 
     * @param value
     *        The value to be encoded into bytes.
     * @return An array of bytes containing the encoded data.
     */
    public static byte[] longToIntBytesLE(long value)
    {
        byte[] b = longToIntBytesBE(value);

        if(ByteArrays.isLittleEndian())
        {
            reverse(b);
        }

        return b;
    }

    /**
     * Returns an array containing the bytes of a value. Used to store values in byte arrays.
     * 
     * @param value
     *        The value to be encoded into bytes.
     * @return An array of bytes containing the encoded data.
     */
    public static byte[] longToBytesLE(long value)
    {
        byte[] b = longToBytesBE(value);

        if(ByteArrays.isLittleEndian())
        {
            reverse(b);
        }

        return b;
    }

    /**
     * Returns an array containing the bytes of a value. Used to store values in byte arrays.
     * 
     * @param value
     *        The value to be encoded into bytes.
     * @return An array of bytes containing the encoded data.
     */
    public static byte[] shortToBytesLE(short value)
    {
        byte[] b = shortToBytesBE(value);

        if(ByteArrays.isLittleEndian())
        {
            reverse(b);
        }

        return b;
    }

    /**
     * Returns an array containing the two low-order bytes of a value. Used to store values in byte arrays.
     * 
     * @param value
     *        The value to be encoded into bytes.
     * @return An array of bytes containing the encoded data.
     */
    public static byte[] intToShortBytesLE(int value)
    {
        byte[] b = intToShortBytesBE(value);

        if(ByteArrays.isLittleEndian())
        {
            reverse(b);
        }

        return b;
    }

    /**
     * Reads a Boolean from an array of bytes. Used to extract values stored as bytes inside an array.
     * 
     * @param bytes
     *        The array to read from.
     * @param offset
     *        The index of the byte to read.
     * @return The Boolean encoded in the bytes.
     */
    public static boolean readBooleanBE(byte[] bytes, int offset)
    {
        // Any nonzero byte reads as true, not only 1.
        return bytes[offset] != 0;
    }

    /**
     * Reads a Integer from an array of bytes. Used to extract values stored as bytes inside an array.
     * 
     * @param bytes
     *        The array to read from.
     * @param offset
     *        The index of the first byte to read.
     * @return The Integer encoded in the bytes.
     */
    public static int readIntBE(byte[] bytes, int offset)
    {
        // This reads big-endian at an absolute offset. Fewer than four bytes after the offset
        // throws IndexOutOfBoundsException.
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        
        return buffer.getInt(offset);
    }

    /**
     * Reads a Short from an array of bytes as an Integer. Used to extract values stored as bytes inside an array.
     * 
     * @param bytes
     *        The array to read from.
     * @param offset
     *        The index of the first byte to read.
     * @return The Short encoded in the bytes.
     */
    public static int readShortAsIntBE(byte[] bytes, int offset)
    {
        byte[] b = new byte[4];

        if(ByteArrays.isLittleEndian())
        {
            b[0] = bytes[offset];
            b[1] = bytes[offset + 1];
            b[2] = 0;
            b[3] = 0;
        }
        else
        {
            // The two bytes fill the low half of a zeroed int, so the result is unsigned
            // (0..65535). {0xFF,0xFF} gives 65535, not -1.
            b[0] = 0;
            b[1] = 0;
            b[2] = bytes[offset];
            b[3] = bytes[offset + 1];
        }

        return readIntBE(b, 0);
    }

    /**
     * Reads a Long from an array of bytes. Used to extract values stored as bytes inside an array.
     * 
     * @param bytes
     *        The array to read from.
     * @param offset
     *        The index of the first byte to read.
     * @return The Long encoded in the bytes.
     */
    public static long readLongBE(byte[] bytes, int offset)
    {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        
        return buffer.getLong(offset);
    }

    /**
     * Reads an Integer from an array of bytes as a Long. Used to extract values stored as bytes inside an array.
     * 
     * @param bytes
     *        The array to read from.
     * @param offset
     *        The index of the first byte to read.
     * @return The Long encoded in the bytes.
     */
    public static long readIntAsLongBE(byte[] bytes, int offset)
    {
        byte[] b = new byte[8];

        if(ByteArrays.isLittleEndian())
        {
            b[0] = bytes[offset];
            b[1] = bytes[offset + 1];
            b[2] = bytes[offset + 2];
            b[3] = bytes[offset + 3];
            b[4] = 0;
            b[5] = 0;
            b[6] = 0;
            b[7] = 0;
        }
        else
        {
            // The four bytes fill the low half of a zeroed long, so the result is unsigned.
            // {0xFF,0xFF,0xFF,0xFF} gives 4294967295.
            b[0] = 0;
            b[1] = 0;
            b[2] = 0;
            b[3] = 0;
            b[4] = bytes[offset];
            b[5] = bytes[offset + 1];
            b[6] = bytes[offset + 2];
            b[7] = bytes[offset + 3];
        }

        return readLongBE(b, 0);
    }

    /**
     * Reads a Short from an array of bytes. Used to extract values stored as bytes inside an array.
     * 
     * @param bytes
     *        The array to read from.
     * @param offset
     *        The index of the first byte to read.
     * @return The Short encoded in the bytes.
     */
    public static short readShortBE(byte[] bytes, int offset)
    {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        
        // The result is signed, so {0xFF,0xFF} gives -1, unlike readShortAsIntBE.
        return buffer.getShort(offset);
    }

    /**
     * Reads a Boolean from an array of bytes. Used to extract values stored as bytes inside an array.
     * 
     * @param bytes
     *        The array to read from.
     * @param offset
     *        The index of the byte to read.
     * @return The Boolean encoded in the bytes.
     */
    public static boolean readBooleanLE(byte[] bytes, int offset)
    {
        byte[] b = new byte[1];

        for(int i = 0; i < b.length; i++)
        {
            b[i] = bytes[offset + i];
        }

        if(ByteArrays.isLittleEndian())
        {
            reverse(b);
        }

        return readBooleanBE(b, 0);
    }

    /**
     * Reads a Integer from an array of bytes. Used to extract values stored as bytes inside an array.
     * 
     * @param bytes
     *        The array to read from.
     * @param offset
     *        The index of the first byte to read.
     * @return The Integer encoded in the bytes.
     */
    public static int readIntLE(byte[] bytes, int offset)
    {
        byte[] b = new byte[4];

        // Copying first keeps the reverse step from touching the caller's array. The copy throws
        // if fewer than four bytes follow the offset.
        for(int i = 0; i < b.length; i++)
        {
            b[i] = bytes[offset + i];
        }

        if(ByteArrays.isLittleEndian())
        {
            reverse(b);
        }

        return readIntBE(b, 0);
    }

    /**
     * Reads a Short from an array of bytes as an Integer. Used to extract values stored as bytes inside an array.
     * 
     * @param bytes
     *        The array to read from.
     * @param offset
     *        The index of the first byte to read.
     * @return The Short encoded in the bytes.
     */
    public static int readShortAsIntLE(byte[] bytes, int offset)
    {
        byte[] b = new byte[2];

        for(int i = 0; i < b.length; i++)
        {
            b[i] = bytes[offset + i];
        }

        if(ByteArrays.isLittleEndian())
        {
            reverse(b);
        }

        return readShortAsIntBE(b, 0);
    }

    /**
     * Reads a Long from an array of bytes. Used to extract values stored as bytes inside an array.
     * 
     * @param bytes
     *        The array to read from.
     * @param offset
     *        The index of the first byte to read.
     * @return The Long encoded in the bytes.
     */
    public static long readLongLE(byte[] bytes, int offset)
    {
        byte[] b = new byte[8];

        for(int i = 0; i < b.length; i++)
        {
            b[i] = bytes[offset + i];
        }

        if(ByteArrays.isLittleEndian())
        {
            reverse(b);
        }

        return readLongBE(b, 0);
    }

    /**
     * Reads an Integer from an array of bytes as a Long. Used to extract values stored as bytes inside an array.
     * 
     * @param bytes
     *        The array to read from.
     * @param offset
     *        The index of the first byte to read.
     * @return The Long encoded in the bytes.
     */
    public static long readIntAsLongLE(byte[] bytes, int offset)
    {
        byte[] b = new byte[4];

        for(int i = 0; i < b.length; i++)
        {
            b[i] = bytes[offset + i];
        }

        if(ByteArrays.isLittleEndian())
        {
            reverse(b);
        }

        // Only the four copied bytes are passed on, and readIntAsLongBE widens them as unsigned.
        return readIntAsLongBE(b, 0);
    }

    /**
     * Reads a Short from an array of bytes. Used to extract values stored as bytes inside an array.
     * 
     * @param bytes
     *        The array to read from.
     * @param offset
     *        The index of the first byte to read.
     * @return The Short encoded in the bytes.
     */
    public static short readShortLE(byte[] bytes, int offset)
    {
        byte[] b = new byte[2];

        for(int i = 0; i < b.length; i++)
        {
            b[i] = bytes[offset + i];
        }

        if(ByteArrays.isLittleEndian())
        {
            reverse(b);
        }

        return readShortBE(b, 0);
    }
}
