/*
 * Holds a window of a byte array (data, index, length) whose bytes the methods treat as 16-bit PCM
 * samples. It also has static converters between bytes, shorts and floats that rely on
 * SoundUtility for the byte layout. A buffer can be converted between mono and stereo, zeroed, and
 * linked to earlier buffers. encode asks a codec to encode the buffer and caches the result under
 * the codec key, so later calls for the same codec reuse it. Clones share the same data array and
 * do not copy it.
 */
package fm.icelink.webrtc;

import java.util.HashMap;

import app.chat.ArrayHelper;
import app.chat.ByteArrays;
import app.chat.DynamicObject;
import app.chat.HashMapUtil;
import app.chat.Holder;

public class AudioBuffer extends DynamicObject
{
    public AudioBuffer(byte[] data)
    {
        this(data, 0, ArrayHelper.length(data));
    }

    public AudioBuffer(byte[] data, int index, int length)
    {
        setData(data);
        setIndex(index);
        setLength(length);
    }

    /**
     * Writes 4 bytes per float starting at destinationIndex. The destination needs sourceLength *
     * 4 bytes of room from that point; for example, 3 floats fill 12 bytes.
     */
    public static void binaryFromFloats(float[] source, int sourceIndex, int sourceLength, byte[] destination, int destinationIndex)
    {
        for (int i = sourceIndex, j = destinationIndex; i < sourceIndex + sourceLength; i++, j += 4) {
            SoundUtility.writePcmFloat(source[i], destination, j);
        }
    }

    public static byte[] binaryFromFloats(float[] source, int sourceIndex, int sourceLength)
    {
        byte[] destination = new byte[sourceLength * 4];

        binaryFromFloats(
            source,
            sourceIndex,
            sourceLength,
            destination,
            0
        );

        return destination;
    }

    public static byte[] binaryFromFloats(float[] source)
    {
        return binaryFromFloats(source, 0, ArrayHelper.length(source));
    }

    public static byte[] binaryFromShorts(short[] source)
    {
        return binaryFromShorts(source, 0, ArrayHelper.length(source));
    }

    /**
     * Writes 2 bytes per short. For example, 5 shorts written from destinationIndex 10 fill bytes
     * 10 to 19.
     */
    public static void binaryFromShorts(short[] source, int sourceIndex, int sourceLength, byte[] destination, int destinationIndex)
    {
        for (int i = sourceIndex, j = destinationIndex; i < sourceIndex + sourceLength; i++, j += 2) {
            SoundUtility.writePcmShort(source[i], destination, j);
        }
    }

    public static byte[] binaryFromShorts(short[] source, int sourceIndex, int sourceLength)
    {
        byte[] destination = new byte[sourceLength * 2];

        binaryFromShorts(
            source,
            sourceIndex,
            sourceLength,
            destination,
            0
        );

        return destination;
    }

    @Override
    public AudioBuffer clone()
    {
        // The clone holds the same data array reference, so muting one, or converting it from
        // stereo to mono, changes bytes the other sees. Previous buffers and cached encodings are
        // not carried over.
        return clone(getData(), getIndex(), getLength());
    }

    public AudioBuffer clone(int index, int length)
    {
        return clone(getData(), index, length);
    }

    public AudioBuffer clone(byte[] data, int index, int length)
    {
        return new AudioBuffer(data, index, length);
    }

    public boolean convertMonoToStereo()
    {
        byte[] data = getData();
        int index = getIndex();
        int length = getLength();
        // The output is twice as long and starts at index 0. Each 2-byte sample is written twice,
        // left then right; for example, 4 bytes holding samples A and B become 8 bytes holding A,
        // A, B, B.
        byte[] newData = new byte[getLength() * 2];
        int newIndex = 0;
        int newLength = ArrayHelper.length(newData);

        // An odd byte count is not a whole number of 16-bit samples, so the buffer is left
        // unchanged and false is returned.
        if (length % 2 == 0) {
            for (int i = index; i < index + length; i += 2) {
                short sample = SoundUtility.readPcmShort(data, i);

                // left
                SoundUtility.writePcmShort(sample, newData, newIndex);
                newIndex += 2;

                // right
                SoundUtility.writePcmShort(sample, newData, newIndex);
                newIndex += 2;
            }

            setData(newData);
            setIndex(0);
            setLength(newLength);

            return true;
        }

        return false;
    }

    public boolean convertStereoToMono()
    {
        byte[] data = getData();
        int index = getIndex();
        int length = getLength();
        // Output goes back into the same array from the same index. Each step reads 4 bytes and
        // writes 2, so the write position never passes bytes that have not yet been read.
        byte[] newData = getData();
        int newIndex = getIndex();
        int newLength = getLength() / 2;

        // Requires whole 4-byte stereo frames; otherwise the buffer is left as is and false is
        // returned.
        if (length % 4 == 0) {
            for (int i = index; i < index + length; i += 4) {
                short left = SoundUtility.readPcmShort(data, i);
                short right = SoundUtility.readPcmShort(data, i + 2);
                // The sum is computed in int, so it cannot overflow. For example, left 1000 and
                // right 3000 give 2000, and -32768 with -32768 stays -32768. The division
                // truncates toward zero.
                short sample = (short)((left + right) / 2);
                SoundUtility.writePcmShort(sample, newData, newIndex);
                newIndex += 2;
            }

            // Data and index stay the same; only the length is halved.
            setLength(newLength);

            return true;
        }

        return false;
    }

    byte[][] encode(AudioCodec codec)
    {
        Holder<byte[][]> r = new Holder<byte[][]>(null);
        // A cached encoding stored under this codec's key is used first, if there is one.
        byte[][] encodedData = HashMapUtil.getInto(this.__encodedData, codec.getKey(), r) ? (byte[][])r.getValue() : null;

        if (encodedData == null) {
            encodedData = codec.encodeInternal(this);

            // Only non-null results are cached, so a codec that returns null is asked again on the
            // next call.
            if (encodedData != null) {
                HashMapUtil.asMap(this.__encodedData).put(codec.getKey(), encodedData);
            }
        }

        return encodedData;
    }

    public static float floatFromShort(short source)
    {
        // Divides by 32768, so -32768 maps to exactly -1.0 and 32767 to just under 1.0; the result
        // is clamped to the range -1 to 1.
        float floatSample = (float)source / (float)32768.0F;
        if (floatSample > (float)1.0F) {
            floatSample = (float)1.0F;
        }
        if (floatSample < (float) - 1.0F) {
            floatSample = (float) - 1.0F;
        }
        return floatSample;
    }

    public static float[] floatsFromBinary(byte[] source)
    {
        return floatsFromBinary(source, 0, ArrayHelper.length(source));
    }

    public static void floatsFromBinary(byte[] source, int sourceIndex, int sourceLength, float[] destination, int destinationIndex)
    {
        for (int i = sourceIndex, j = destinationIndex; i < sourceIndex + sourceLength; i += 4, j++) {
            destination[j] = SoundUtility.readPcmFloat(source, i);
        }
    }

    public static float[] floatsFromBinary(byte[] source, int sourceIndex, int sourceLength)
    {
        // One float per 4 bytes; for example, 16 bytes give 4 floats.
        float[] destination = new float[sourceLength / 4];

        floatsFromBinary(
            source,
            sourceIndex,
            sourceLength,
            destination,
            0
        );

        return destination;
    }

    public static float[] floatsFromShorts(short[] source, int sourceIndex, int sourceLength)
    {
        float[] destination = new float[sourceLength];

        floatsFromShorts(
            source,
            sourceIndex,
            sourceLength,
            destination,
            0
        );

        return destination;
    }

    public static float[] floatsFromShorts(short[] source)
    {
        return floatsFromShorts(source, 0, ArrayHelper.length(source));
    }

    public static void floatsFromShorts(short[] source, int sourceIndex, int sourceLength, float[] destination, int destinationIndex)
    {
        for (int i = sourceIndex, j = destinationIndex; i < sourceIndex + sourceLength; i++, j++) {
            destination[j] = floatFromShort(source[i]);
        }
    }

    public byte[] getData() {return _data;}
    private byte[] _data;

    byte[][] getEncodedData(String key)
    {
        Holder<byte[][]> r = new Holder<byte[][]>(null);
        return HashMapUtil.getInto(this.__encodedData, key, r) ? (byte[][])r.getValue() : null;
    }
    /**
     * Encodings keyed by codec key, filled by encode and read by getEncodedData.
     */
    private HashMap<String, byte[][]> __encodedData = new HashMap<String, byte[][]>();

    public int getIndex() {return _index;}
    private int _index;

    public int getLength() {return _length;}
    private int _length;

    public AudioBuffer getPreviousBuffer()
    {
        // Returns the first linked buffer, or null when none is set or the array is empty.
        if (getPreviousBuffers() != null && ArrayHelper.length(getPreviousBuffers()) != 0) {
            return getPreviousBuffers()[0];
        }

        return null;
    }

    public AudioBuffer[] getPreviousBuffers() {return _previousBuffers;}
    public void setPreviousBuffers(AudioBuffer[] value) {_previousBuffers = value;}
    private AudioBuffer[] _previousBuffers;

    public void mute()
    {
        // Only the window starting at index is cleared; zero bytes are silence for the 16-bit PCM
        // the rest of the class assumes.
        ByteArrays.fill(getData(), getIndex(), getLength(), (byte)0x00);
    }

    public void setData(byte[] value) {_data = value;}

    public void setIndex(int value) {_index = value;}

    public void setLength(int value) {_length = value;}

    public void setPreviousBuffer(AudioBuffer value)
    {
        // null clears the link; any other value becomes a one-element array.
        if (value == null) {
            setPreviousBuffers(null);
        }
        else {
            setPreviousBuffers(new AudioBuffer[] { value });
        }
    }

    public static short shortFromFloat(float source)
    {
        // 1.0 scales to 32768, which is clamped to 32767, and -1.0 gives -32768. The cast
        // truncates toward zero; for example, 0.50001 gives 16384.
        float sample = source * (float)32768.0F;
        if (sample > (float)32767.0F) {
            sample = (float)32767.0F;
        }
        if (sample < (float) - 32768.0F) {
            sample = (float) - 32768.0F;
        }
        return (short)sample;
    }

    public static short[] shortsFromBinary(byte[] source)
    {
        return shortsFromBinary(source, 0, ArrayHelper.length(source));
    }

    public static short[] shortsFromBinary(byte[] source, int sourceIndex, int sourceLength)
    {
        // One short per 2 bytes; for example, 6 bytes give 3 shorts.
        short[] destination = new short[sourceLength / 2];

        shortsFromBinary(
            source,
            sourceIndex,
            sourceLength,
            destination,
            0
        );

        return destination;
    }

    public static void shortsFromBinary(byte[] source, int sourceIndex, int sourceLength, short[] destination, int destinationIndex)
    {
        for (int i = sourceIndex, j = destinationIndex; i < sourceIndex + sourceLength; i += 2, j++) {
            destination[j] = SoundUtility.readPcmShort(source, i);
        }
    }

    public static short[] shortsFromFloats(float[] source)
    {
        return shortsFromFloats(source, 0, ArrayHelper.length(source));
    }

    public static void shortsFromFloats(float[] source, int sourceIndex, int sourceLength, short[] destination, int destinationIndex)
    {
        for (int i = sourceIndex, j = destinationIndex; i < sourceIndex + sourceLength; i++, j++) {
            destination[j] = shortFromFloat(source[i]);
        }
    }

    public static short[] shortsFromFloats(float[] source, int sourceIndex, int sourceLength)
    {
        short[] destination = new short[sourceLength];

        shortsFromFloats(
            source,
            sourceIndex,
            sourceLength,
            destination,
            0
        );

        return destination;
    }
}
